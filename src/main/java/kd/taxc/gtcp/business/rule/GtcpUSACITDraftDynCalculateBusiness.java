/*
 * US CIT rule calculation service that registers only GtcpUSACITDraftDynEngineBusiness, in a new
 * list on every call.
 */
package kd.taxc.gtcp.business.rule;

import java.util.ArrayList;
import java.util.List;

import kd.taxc.bdtaxr.business.rule.RuleEngineService;
import kd.taxc.bdtaxr.business.rule.impl.AbstractRuleCalculateService;

/**
 * US CIT draft dynamic-row rule calculation: runs the US CIT dynamic-row engine.
 */
public class GtcpUSACITDraftDynCalculateBusiness extends AbstractRuleCalculateService {

    @Override
    protected List<RuleEngineService> registerRuleEngineService() {
        List<RuleEngineService> list = new ArrayList<>();
        list.add(new GtcpUSACITDraftDynEngineBusiness());
        return list;
    }
}
