/*
 * Plugs into the declare report formula calculation. Before formulas run, it collects rule-engine
 * amounts for formulas whose names are digit strings and adds them, keyed by report item, to the
 * formula parameter map. This work runs only for the add, recalc and regetdata custom events, and
 * never when calTypeEnum is CHANGEDATA. Subclasses can add further values through the protected
 * hook, whose entries are put in after the rule values.
 */
package kd.taxc.gtcp.business.declarereport.extension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportcalculate.service.DeclareReportCalculateService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.enums.CalTypeEnum;
import kd.taxc.bdtaxr.common.refactor.formula.context.CalFormulaContext;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaCollectionVo;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.FormulaCalVo;
import kd.taxc.bdtaxr.common.utils.string.StringUtil;
import kd.taxc.gtcp.business.draft.GtcpFetchDataBussiness;
import kd.taxc.gtcp.business.rule.GtcpSgVatSbbCalculateBusiness;

import org.apache.commons.lang.math.NumberUtils;

public class GtcpDeclareReportCalculateServiceImpl implements DeclareReportCalculateService {

    @Override
    public void beforeCalFormula(DeclareRequestModel requestModel, CalFormulaContext context, Map<String, String> data,
                                 FormulaCalVo formulaCalVo, FormulaCollectionVo formulas, Map<String, String> variableKeys, CalTypeEnum calTypeEnum) {
        // 不执行计算逻辑
        boolean skipCalValueLogic = calTypeEnum == CalTypeEnum.CHANGEDATA || Stream.of("add", "recalc", "regetdata").noneMatch(p -> p.equals(requestModel.getCustomEvent()));
        if (skipCalValueLogic) {
            return;
        }
        Map<String, String> businessMap = getCellKeyValueMapByRuleFetch(requestModel, formulas);
        // The defaults receive the rule values and are put in after them, so a default with the
        // same key replaces the rule value.
        Map<String, String> defaultDataMap = getDefaultDataMapByRuleFetchData(businessMap, requestModel);
        formulaCalVo.getParamMap().putAll(businessMap);
        formulaCalVo.getParamMap().putAll(defaultDataMap);
    }

    /**
     * Only pformulas whose formula name is all digits take part; that name is used as the project
     * id passed to the rule engine, and pFormulaMap links each key to it.
     */
    private Map<String, String> getCellKeyValueMapByRuleFetch(DeclareRequestModel requestModel, FormulaCollectionVo formulas) {
        Map<String, String> businessMap = new HashMap<>(16);
        Map<String, String> pFormulaMap = new HashMap<>(formulas.getPformulas().size());
        List<Long> projectIdList = new ArrayList<>(16);
        // Keys come from pformulas, but each FormulaVo is looked up in the full formulas map under
        // the same key.
        for (String key : formulas.getPformulas().keySet()) {
            FormulaVo formulaVo = formulas.getFormulas().get(key);
            // For example, a formula named "1001" adds project id 1001 and maps its key to "1001",
            // while a name such as "A1" is skipped.
            if (NumberUtils.isDigits(formulaVo.getFormulaName())) {
                pFormulaMap.put(key, formulaVo.getFormulaName());
                projectIdList.add(Long.parseLong(formulaVo.getFormulaName()));
            }
        }
        // A missing taxtype becomes 0 and a missing taxareagroup becomes 0L, so the rule engine
        // still gets numeric ids. A non-numeric value makes Long.parseLong throw
        // NumberFormatException.
        String taxType = requestModel.getExtendParams().containsKey("taxtype") ? requestModel.getExtendParams().get("taxtype").toString() : "0";
        Object taxAreaGroup = requestModel.getExtendParams().get("taxareagroup");
        Long taxAreaGroupId =  taxAreaGroup != null ? Long.parseLong(taxAreaGroup.toString()) : 0L;
        RuleEngineParamDto ruleEngineParam = GtcpFetchDataBussiness.getDeclareReportRuleEngineParamDto(requestModel, requestModel.getTaxationsys(), Long.parseLong(taxType), taxAreaGroupId, projectIdList);
        ruleEngineParam.setDraftId(requestModel.getId());
        // The calculation is built with pFormulaMap, the links from formula key to project name
        // gathered above.
        GtcpSgVatSbbCalculateBusiness gtcpCalculateService = new GtcpSgVatSbbCalculateBusiness(pFormulaMap);
        List<RuleFetchMainDto> ruleFetchMains = gtcpCalculateService.calculateRuleAccess(ruleEngineParam);
        // Cells without a report item are skipped; when several cells share a report item, the
        // last one read overwrites the earlier ones. A cell with no last amount yet gives its amount.
        ruleFetchMains.forEach(row -> row.getRuleFetchCellSummaryList().forEach(cell -> {
            if (StringUtil.isNotEmpty(cell.getReportItem())){
                businessMap.put(cell.getReportItem(), String.valueOf(cell.getLastAmount() != null ? cell.getLastAmount() : cell.getAmount()));
            }
        }));
        return businessMap;
    }

    /**
     * Returns an empty map here, so by default only rule-fetch values reach the parameter map. A
     * subclass can override it to add values derived from ruleFetchDataMap.
     */
    protected Map<String, String> getDefaultDataMapByRuleFetchData(Map<String, String> ruleFetchDataMap, DeclareRequestModel requestModel) {
        return new HashMap<>(0);
    }
}
