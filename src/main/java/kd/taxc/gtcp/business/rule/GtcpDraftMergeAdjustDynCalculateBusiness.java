/*
 * Supplies the rule calculation framework with one engine, a new
 * GtcpDraftMergeAdjustDynEngineBusiness in a new list on each registerRuleEngineService call.
 */
package kd.taxc.gtcp.business.rule;

import java.util.ArrayList;
import java.util.List;

import kd.taxc.bdtaxr.business.rule.RuleEngineService;
import kd.taxc.bdtaxr.business.rule.impl.AbstractRuleCalculateService;

public class GtcpDraftMergeAdjustDynCalculateBusiness extends AbstractRuleCalculateService {
    @Override
    protected List<RuleEngineService> registerRuleEngineService() {
        List<RuleEngineService> list = new ArrayList<>();
        list.add(new GtcpDraftMergeAdjustDynEngineBusiness());
        return list;
    }
}
