/*
 * Rule engine for the Singapore return. It reuses the base engine's fetch-result building, then
 * sets the period start, purpose and custom event from the request. It maps report items to access
 * projects from the constructor's map when one is given. Each rule-fetch call is marked as
 * new-version before the base class makes it. All instances share one static
 * GtcpDraftAccessConfigBusiness.
 */
package kd.taxc.gtcp.business.rule;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.taxc.bdtaxr.business.rule.RuleAccessConfigService;
import kd.taxc.bdtaxr.business.rule.impl.AbstractRuleEngineService;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.rule.dto.RuleAccessDetailDto;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;

/**
 * 新加坡消费税纳税申报规则引擎业务处理类
 */
public class GtcpSgVatSbbRuleEngineBusiness extends AbstractRuleEngineService {

    /**
     * 规则引擎业务处理类初始时就将对应的规则取数业务处理类初始化好
     */
    private static final RuleAccessConfigService ruleFetchBusiness = new GtcpDraftAccessConfigBusiness();
    //明细项 和报表项取数项对应关系
    private Map<String,String> pFormulaKeyNameMap;
    public GtcpSgVatSbbRuleEngineBusiness(Map<String,String> pFormulaKeyNameMap) {
        this.accessConfigEntityName = "gtcp_accessconfig";
        this.pFormulaKeyNameMap=pFormulaKeyNameMap;
    }

    protected RuleAccessConfigService registerRuleAccessConfigService() {
        return ruleFetchBusiness;
    }

    protected void saveOrDelDraftData(RuleFetchMainDto ruleFetchMainDto) {
    }

    @Override
    protected RuleFetchMainDto handleBuildRuleFetchMainDto(RuleEngineParamDto engineParamDto, List<Map<Long, List<Map<String, List<RuleAccessDetailDto>>>>> allOrgAccessResult) {
        RuleFetchMainDto ruleFetchMainDto=super.handleBuildRuleFetchMainDto(engineParamDto,allOrgAccessResult);
        //有原始所属期起时以其作为所属期起
        Date originalSkssqq = (Date) engineParamDto.getExtendParams().get("originalSkssqq");
        if (null != originalSkssqq) {
            ruleFetchMainDto.setSkssqq(originalSkssqq);
        }
        //有草稿用途时带上用途
        if(null!=engineParamDto.getDraftPurpose()){
            ruleFetchMainDto.setPurpose(engineParamDto.getDraftPurpose());
        }
        // When the customEvent key is absent, the custom event is set to "".
        ruleFetchMainDto.setCustomEvent(engineParamDto.getExtendParams().getOrDefault("customEvent", "").toString());
        return ruleFetchMainDto;
    }

    @Override
    protected Map<String, String> getReportItemAccessProjectMap(RuleEngineParamDto engineParamDto, Set<String> accessProjectIdList) {
        if(pFormulaKeyNameMap!=null){
            // Inverts the map, keeping only entries whose value is a requested project id. For
            // example, {"a"->"p1", "c"->"p2"} with ids {"p1"} gives {"p1"->"a"}. When two keys
            // share a project, the merge keeps whichever the stream meets first.
            return pFormulaKeyNameMap.entrySet().stream().filter(entry->accessProjectIdList.contains(entry.getValue())).collect(Collectors.toMap(entry->entry.getValue(),entry->entry.getKey(),(first,second)->first));
        }else{
            // With no constructor map, the base class's report-item lookup is used.
            return super.getReportItemAccessProjectMap(engineParamDto,accessProjectIdList);
        }
    }

    @Override
    protected long callRuleFetchService(RuleFetchMainDto ruleFetchMainDto) {
        // The new-version flag is set on the DTO before the base class sends it.
        ruleFetchMainDto.setNewVersion(true);
        return super.callRuleFetchService(ruleFetchMainDto);
    }
}
