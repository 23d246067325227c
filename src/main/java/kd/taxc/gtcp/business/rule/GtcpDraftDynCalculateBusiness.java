/*
 * Rule calculation service that registers only GtcpDraftDynEngineBusiness, in a list built fresh
 * on each call.
 */
package kd.taxc.gtcp.business.rule;

import java.util.ArrayList;
import java.util.List;

import kd.taxc.bdtaxr.business.rule.RuleEngineService;
import kd.taxc.bdtaxr.business.rule.impl.AbstractRuleCalculateService;

/**
 * Draft dynamic-row rule calculation: runs the dynamic-row draft engine.
 */
public class GtcpDraftDynCalculateBusiness extends AbstractRuleCalculateService {

    @Override
    protected List<RuleEngineService> registerRuleEngineService() {
        List<RuleEngineService> list = new ArrayList<>();
        list.add(new GtcpDraftDynEngineBusiness());
        return list;
    }
}
