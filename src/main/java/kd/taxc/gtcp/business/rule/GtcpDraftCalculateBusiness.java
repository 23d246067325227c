/*
 * Rule calculation service whose only registered engine is GtcpDraftEngineBusiness; a new list is
 * built each time the engines are registered.
 */
package kd.taxc.gtcp.business.rule;

import java.util.ArrayList;
import java.util.List;

import kd.taxc.bdtaxr.business.rule.RuleEngineService;
import kd.taxc.bdtaxr.business.rule.impl.AbstractRuleCalculateService;

/**
 * Draft rule calculation: runs the draft engine.
 */
public class GtcpDraftCalculateBusiness extends AbstractRuleCalculateService {

    @Override
    protected List<RuleEngineService> registerRuleEngineService() {
        List<RuleEngineService> list = new ArrayList<>();
        list.add(new GtcpDraftEngineBusiness());
        return list;
    }
}
