// Stand-in for the tax-base module's rule engine base: matches access configs, fetches their amounts from the data sources and builds the fetch result.
package kd.taxc.bdtaxr.business.rule.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.business.rule.RuleAccessConfigService;
import kd.taxc.bdtaxr.business.rule.RuleEngineService;
import kd.taxc.bdtaxr.business.rulefetch.RuleFetchServiceImpl;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCardDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCellSummaryDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchDetailDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.rule.dto.RuleAccessDetailDto;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;

/**
 * The engine's run: the access configs of the org ({@link #getAllOrgMatchAccessConfigMap}), one detail
 * per entry row of each config with the amount it fetches ({@link #getAllOrgAccessAmount}), one cell
 * summary per config entry with its card and details and the report item of its access project
 * ({@link #handleBuildRuleFetchMainDto}), then the result is kept by the rule fetch service.
 */
public abstract class AbstractRuleEngineService implements RuleEngineService {

    private static final Log logger = LogFactory.getLog(AbstractRuleEngineService.class);

    /** Access-config fields; the entry fields carry the entry's suffix (entryentity1 has bizname1, ...). */
    public static final String accessConfig_ProjectId = "accessproject";
    public static final String entryentity = "entryentity";
    public static final String bizname = "bizname";
    public static final String amountfield = "amountfield";
    public static final String datadirection = "datadirection";
    public static final String absolute = "absolute";
    public static final String filtercondition = "filtercondition";
    public static final String datatype = "datatype";
    public static final String ftable = "ftable";
    public static final String advancedconf = "advancedconf";
    public static final String conditionjson = "conditionjson";
    public static final String advancedconfjson = "advancedconfjson";
    public static final String vatrate = "vatrate";

    /** The template whose formula rows ({@code formulaentity}: formulakey, formulaname) map projects to report items. */
    public static final String TEMPLATE_ENTITY = "tctb_template";

    protected String accessConfigEntityName;

    protected abstract RuleAccessConfigService registerRuleAccessConfigService();

    protected abstract void saveOrDelDraftData(RuleFetchMainDto ruleFetchMainDto);

    @Override
    public RuleFetchMainDto businessHandler(RuleEngineParamDto engineParamDto) {
        Map<Long, List<DynamicObject>> orgMatchAccessConfigMap = getAllOrgMatchAccessConfigMap(engineParamDto);
        RuleFetchMainDto ruleFetchMainDto = handleBuildRuleFetchMainDto(engineParamDto, getAllOrgAccessAmount(engineParamDto, orgMatchAccessConfigMap));
        ruleFetchMainDto.setTaxsystem(engineParamDto.getTaxationSys());
        ruleFetchMainDto.setTaxareagroup(engineParamDto.getTaxareagroup());
        ruleFetchMainDto.setDraftId(engineParamDto.getDraftId());
        callRuleFetchService(ruleFetchMainDto);
        saveOrDelDraftData(ruleFetchMainDto);
        return ruleFetchMainDto;
    }

    /** The access configs of the param's org, keyed by the org. */
    protected Map<Long, List<DynamicObject>> getAllOrgMatchAccessConfigMap(RuleEngineParamDto engineParamDto) {
        return registerRuleAccessConfigService().getOrgMatchAccessConfig(engineParamDto.getTaxOrgId(),
                engineParamDto.getAccessWhereFilter(), engineParamDto.getSharingPlanWhereFilter());
    }

    /**
     * One map per org: for each config, its details by entry name, each with the amount it fetched
     * from its data source for the org and the param's period.
     */
    protected List<Map<Long, List<Map<String, List<RuleAccessDetailDto>>>>> getAllOrgAccessAmount(RuleEngineParamDto engineParamDto,
                                                                                                 Map<Long, List<DynamicObject>> orgMatchAccessConfigMap) {
        List<Map<Long, List<Map<String, List<RuleAccessDetailDto>>>>> result = new ArrayList<>();
        for (Map.Entry<Long, List<DynamicObject>> orgConfigs : orgMatchAccessConfigMap.entrySet()) {
            List<Map<String, List<RuleAccessDetailDto>>> configResults = new ArrayList<>();
            for (DynamicObject accessConfig : orgConfigs.getValue()) {
                Map<String, List<RuleAccessDetailDto>> details = handleBuildRuleAccessDetailDto(orgConfigs.getKey(), engineParamDto, accessConfig);
                details.values().forEach(list -> list.forEach(detail -> fetchAmount(orgConfigs.getKey(), detail)));
                configResults.add(details);
            }
            Map<Long, List<Map<String, List<RuleAccessDetailDto>>>> orgResult = new HashMap<>(1);
            orgResult.put(orgConfigs.getKey(), configResults);
            result.add(orgResult);
        }
        return result;
    }

    /** Sums the detail's amount field over the data-source rows of the org and the detail's period. */
    private void fetchAmount(Long orgId, RuleAccessDetailDto detail) {
        String amountPath = RuleDataSource.fieldPath(detail.getDataSource(), detail.getAmountFieldEntity(), detail.getAmountFieldNum());
        Map<String, String> fields = Collections.singletonMap("ruleamount", amountPath);
        BigDecimal origin = RuleDataSource.queryRows(detail.getDataSource(), orgId, detail.getSkssqq(), detail.getSkssqz(),
                detail.getFilterCondition(), fields).stream().map(row -> row.getBigDecimal("ruleamount")).reduce(BigDecimal.ZERO, BigDecimal::add);
        detail.setOriginAmount(origin);
        detail.setFetchAmount(RuleDataSource.fetchAmount(origin, detail.getFetchDirection(), detail.getAbsolute()));
    }

    /** One detail per row of each entry of the config, keyed by the entry's name, over the param's period. */
    protected Map<String, List<RuleAccessDetailDto>> handleBuildRuleAccessDetailDto(Long orgId, RuleEngineParamDto engineParamDto, DynamicObject accessConfig) {
        Map<String, List<RuleAccessDetailDto>> map = new LinkedHashMap<>();
        for (IDataEntityProperty property : accessConfig.getDataEntityType().getProperties()) {
            if (!(property instanceof EntryProp) || !property.getName().startsWith(entryentity)) {
                continue;
            }
            String name = property.getName();
            String suffix = name.substring(entryentity.length());
            List<RuleAccessDetailDto> list = new ArrayList<>();
            for (DynamicObject row : accessConfig.getDynamicObjectCollection(name)) {
                DynamicObject amountField = row.getDynamicObject(amountfield + suffix);
                DynamicObject dataSource = row.getDynamicObject(ftable + suffix);
                list.add(new RuleAccessDetailDto(accessConfig, orgId, engineParamDto.getSkssqq(), engineParamDto.getSkssqz(),
                        row.getString(bizname + suffix), dataSource == null ? null : dataSource.getLong("id"),
                        amountField == null ? null : amountField.getLong("id"), row.getString(datadirection + suffix),
                        row.getString(absolute + suffix), row.getString(filtercondition + suffix), row.getString(datatype + suffix),
                        row.getString(advancedconf + suffix), row.getString(conditionjson + suffix), row.getString(advancedconfjson + suffix),
                        amountField == null ? null : amountField.getString("fieldsubname"),
                        amountField == null ? null : amountField.getString("fieldname"),
                        row.containsProperty(vatrate + suffix) ? row.getBigDecimal(vatrate + suffix) : null));
            }
            map.put(name, list);
        }
        return map;
    }

    /**
     * The result of the param's org: one summary per config entry, holding one card (the config) with
     * the entry's details, the fetched and original sums, and as report item (on the entryentity
     * summary) the template cell of the config's access project.
     */
    protected RuleFetchMainDto handleBuildRuleFetchMainDto(RuleEngineParamDto engineParamDto,
                                                           List<Map<Long, List<Map<String, List<RuleAccessDetailDto>>>>> allOrgAccessResult) {
        Long orgId = engineParamDto.getTaxOrgId();
        RuleFetchMainDto ruleFetchMainDto = new RuleFetchMainDto(orgId, engineParamDto.getSkssqq(), engineParamDto.getSkssqz(),
                engineParamDto.getTemplateId(), engineParamDto.getDraftPurpose());
        List<Map<String, List<RuleAccessDetailDto>>> configResults = new ArrayList<>();
        allOrgAccessResult.stream().filter(orgMap -> orgMap.containsKey(orgId)).forEach(orgMap -> configResults.addAll(orgMap.get(orgId)));
        Set<String> accessProjectIds = new HashSet<>();
        configResults.forEach(configMap -> configMap.values().forEach(details -> details.forEach(
                detail -> accessProjectIds.add(detail.getAccessConfigObject().getString(accessConfig_ProjectId)))));
        Map<String, String> reportItemMap = getReportItemAccessProjectMap(engineParamDto, accessProjectIds);
        for (Map<String, List<RuleAccessDetailDto>> configMap : configResults) {
            for (Map.Entry<String, List<RuleAccessDetailDto>> entry : configMap.entrySet()) {
                if (entry.getValue().isEmpty()) {
                    continue;
                }
                DynamicObject accessConfig = entry.getValue().get(0).getAccessConfigObject();
                String ruleId = accessConfig.getString("id");
                String ruleName = accessConfig.getString("name");
                String projectId = accessConfig.getString(accessConfig_ProjectId);
                BigDecimal sumFetchAmount = BigDecimal.ZERO;
                BigDecimal sumOriginAmount = BigDecimal.ZERO;
                RuleFetchCardDto card = new RuleFetchCardDto(ruleName, ruleId, ruleName, orgId, null);
                for (RuleAccessDetailDto detail : entry.getValue()) {
                    card.getRuleFetchDetailList().add(new RuleFetchDetailDto(detail.getSkssqq(), detail.getSkssqz(), detail.getBizName(),
                            detail.getDataSource(), detail.getAmountField(), detail.getFetchType(), detail.getFetchDirection(),
                            detail.getFetchAmount(), detail.getOriginAmount(), detail.getAbsolute(), detail.getFilterCondition(), detail.getConditionJson()));
                    sumFetchAmount = sumFetchAmount.add(detail.getFetchAmount());
                    sumOriginAmount = sumOriginAmount.add(detail.getOriginAmount());
                }
                card.setAmount(sumFetchAmount);
                card.setTotalAmount(sumFetchAmount);
                String reportItem = entryentity.equals(entry.getKey()) ? reportItemMap.get(projectId) : null;
                RuleFetchCellSummaryDto summary = new RuleFetchCellSummaryDto(accessConfigEntityName, ruleId, projectId, reportItem,
                        sumFetchAmount, sumOriginAmount, entry.getKey());
                summary.getRuleFetchCardList().add(card);
                summary.setLastAmount(sumFetchAmount);
                ruleFetchMainDto.getRuleFetchCellSummaryList().add(summary);
            }
        }
        return ruleFetchMainDto;
    }

    /** Access project id to report item: the cells of the param's template whose formula names the project. */
    protected Map<String, String> getReportItemAccessProjectMap(RuleEngineParamDto engineParamDto, Set<String> accessProjectIdList) {
        Map<String, String> map = new HashMap<>(accessProjectIdList.size());
        if (engineParamDto.getTemplateId() == null || accessProjectIdList.isEmpty()) {
            return map;
        }
        QFilter filter = new QFilter("id", "=", engineParamDto.getTemplateId())
                .and("formulaentity.formulaname", "in", accessProjectIdList);
        QueryServiceHelper.query(TEMPLATE_ENTITY, "formulaentity.formulakey,formulaentity.formulaname", new QFilter[]{filter})
                .forEach(row -> map.putIfAbsent(row.getString("formulaentity.formulaname"), row.getString("formulaentity.formulakey")));
        return map;
    }

    /** Keeps the result through the rule fetch service; the kept record's id, 0 when nothing was kept. */
    protected long callRuleFetchService(RuleFetchMainDto ruleFetchMainDto) {
        try {
            return new RuleFetchServiceImpl().saveFetchResult(ruleFetchMainDto, true);
        } catch (RuntimeException e) {
            logger.error("callRuleFetchService", e);
            return 0L;
        }
    }
}
