/*
 * Rule engine for draft fetching that reads access configs from gtcp_accessconfig through one
 * shared GtcpDraftAccessConfigBusiness. The base class builds the fetch result, and this class
 * then puts back the original period start and the custom event passed in the engine's extend
 * params. Its save-or-delete hook does nothing.
 */
package kd.taxc.gtcp.business.rule;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.business.rule.RuleAccessConfigService;
import kd.taxc.bdtaxr.business.rule.impl.AbstractRuleEngineService;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.rule.dto.RuleAccessDetailDto;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;

/**
 * Draft fetch engine: fetches by the access configs; report items are the template cells that name the fetch item; the result is kept by the rule fetch service.
 */
public class GtcpDraftEngineBusiness extends AbstractRuleEngineService {

    /**
     * One instance is shared by every engine of this class, and registerRuleAccessConfigService
     * hands out this instance.
     */
    private static final RuleAccessConfigService ruleFetchBusiness = new GtcpDraftAccessConfigBusiness();

    public GtcpDraftEngineBusiness() {
        this.accessConfigEntityName = "gtcp_accessconfig";
    }

    @Override
    protected RuleAccessConfigService registerRuleAccessConfigService() {
        return ruleFetchBusiness;
    }

    /**
     * The body is empty, so this engine itself neither saves nor deletes draft data for a fetch
     * result.
     */
    @Override
    protected void saveOrDelDraftData(RuleFetchMainDto ruleFetchMainDto) {
    }

    /**
     * The result keeps the original period start when one is given, and the custom event.
     */
    @Override
    protected RuleFetchMainDto handleBuildRuleFetchMainDto(RuleEngineParamDto engineParamDto, List<Map<Long, List<Map<String, List<RuleAccessDetailDto>>>>> allOrgAccessResult) {
        RuleFetchMainDto ruleFetchMainDto = super.handleBuildRuleFetchMainDto(engineParamDto, allOrgAccessResult);
        // The extend params map must not be null; originalSkssqq, when present, must be a Date or
        // the cast fails, and when absent the period start set by the base class stays.
        Date originalSkssqq = (Date) engineParamDto.getExtendParams().get("originalSkssqq");
        if (null != originalSkssqq) {
            ruleFetchMainDto.setSkssqq(originalSkssqq);
        }
        // With no customEvent entry the event is an empty string; any other value is stored by its
        // toString.
        ruleFetchMainDto.setCustomEvent(engineParamDto.getExtendParams().getOrDefault("customEvent", "").toString());
        return ruleFetchMainDto;
    }
}
