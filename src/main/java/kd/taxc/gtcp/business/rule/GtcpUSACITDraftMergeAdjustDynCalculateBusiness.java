/*
 * Calculation service that registers one rule engine, a new
 * GtcpUSACITDraftMergeAdjustDynEngineBusiness, built afresh on each registerRuleEngineService
 * call.
 */
package kd.taxc.gtcp.business.rule;

import java.util.ArrayList;
import java.util.List;

import kd.taxc.bdtaxr.business.rule.RuleEngineService;
import kd.taxc.bdtaxr.business.rule.impl.AbstractRuleCalculateService;

public class GtcpUSACITDraftMergeAdjustDynCalculateBusiness extends AbstractRuleCalculateService{

    protected List<RuleEngineService> registerRuleEngineService() {
        List<RuleEngineService> list = new ArrayList<>();
        list.add(new GtcpUSACITDraftMergeAdjustDynEngineBusiness());
        return list;
    }
}
