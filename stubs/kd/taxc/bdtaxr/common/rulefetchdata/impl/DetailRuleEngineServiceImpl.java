// Stand-in for the tax-base module's detail rule engine: one cell summary per business row the access configs fetch, with the row's selected fields.
package kd.taxc.bdtaxr.common.rulefetchdata.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.business.rule.impl.RuleDataSource;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.dto.rulefetchdata.DetailRuleFetchCellSummaryDto;
import kd.taxc.bdtaxr.common.dto.rulefetchdata.RuleAccessDetailDto;
import kd.taxc.bdtaxr.common.dto.rulefetchdata.RuleEngineParamDto;
import kd.taxc.bdtaxr.common.rulefetchdata.RuleEngineDetailDataHandler;

public class DetailRuleEngineServiceImpl {

    private static final String AMOUNT = "ruleamount";

    private final RuleEngineDetailDataHandler ruleEngineDetailDataHandler;

    public DetailRuleEngineServiceImpl(RuleEngineDetailDataHandler ruleEngineDetailDataHandler) {
        this.ruleEngineDetailDataHandler = ruleEngineDetailDataHandler;
    }

    /** Data-source field id to field name of the fields a row's business data holds: here the amount field. */
    public Map<Long, String> getDatasourceSelectFields(RuleAccessDetailDto ruleAccessDetail) {
        Map<Long, String> fields = new HashMap<>(1);
        fields.put(ruleAccessDetail.getAmountField(), ruleAccessDetail.getAmountFieldNum());
        return fields;
    }

    /** The org's result over the param's period: one detail summary per fetched business row. */
    public RuleFetchMainDto businessHandler(RuleEngineParamDto paramDto, DefaultRuleAccessConfigServiceImpl accessConfigService) {
        Long orgId = paramDto.getOrgId();
        RuleFetchMainDto ruleFetchMainDto = new RuleFetchMainDto(orgId, paramDto.getStartDate(), paramDto.getEndDate(), paramDto.getTemplateId(), null);
        List<RuleAccessDetailDto> details = new ArrayList<>();
        accessConfigService.getOrgMatchAccessConfig(orgId, paramDto.getAccessWhereFilter(), paramDto.getSharingPlanWhereFilter())
                .getOrDefault(orgId, new ArrayList<>())
                .forEach(config -> details.addAll(accessConfigService.getAccessDetails(orgId, paramDto.getStartDate(), paramDto.getEndDate(), config)));
        ruleEngineDetailDataHandler.handleDetailData(details);
        String reportItemKey = ruleEngineDetailDataHandler.getReportItemIdKey();
        for (RuleAccessDetailDto detail : details) {
            Map<String, String> fields = new LinkedHashMap<>();
            getDatasourceSelectFields(detail).values().forEach(field -> fields.put(field, field));
            if (reportItemKey != null && !reportItemKey.isEmpty()) {
                fields.putIfAbsent(reportItemKey, reportItemKey);
            }
            fields.put(AMOUNT, RuleDataSource.fieldPath(detail.getDataSource(), detail.getAmountFieldEntity(), detail.getAmountFieldNum()));
            DynamicObject accessConfig = detail.getAccessConfig();
            for (DynamicObject row : RuleDataSource.queryRows(detail.getDataSource(), orgId, detail.getStartDate(), detail.getEndDate(),
                    detail.getFilterCondition(), fields)) {
                BigDecimal origin = row.getBigDecimal(AMOUNT);
                BigDecimal amount = RuleDataSource.fetchAmount(origin, detail.getDataDirection(), detail.getAbsolute());
                DetailRuleFetchCellSummaryDto summary = new DetailRuleFetchCellSummaryDto(accessConfigService.getAccessConfigEntity(),
                        accessConfig.getString("id"), accessConfig.getString("accessproject"),
                        reportItemKey == null ? null : row.getString(reportItemKey), amount, origin, detail.getEntryName());
                summary.setLastAmount(amount);
                fields.keySet().stream().filter(field -> !AMOUNT.equals(field)).forEach(field -> summary.getBizData().put(field, row.get(field)));
                ruleFetchMainDto.getRuleFetchCellSummaryList().add(summary);
            }
        }
        return ruleFetchMainDto;
    }
}
