/*
 * Calculation service that registers exactly one rule engine, a new GtcpThaVatDraftEngineBusiness,
 * built afresh on each registerRuleEngineService call.
 */
package kd.taxc.gtcp.business.rule;

import java.util.ArrayList;
import java.util.List;

import kd.taxc.bdtaxr.business.rule.RuleEngineService;
import kd.taxc.bdtaxr.business.rule.impl.AbstractRuleCalculateService;

/**
 * @Description 泰国增值税草稿生成引擎
 */
public class GtcpThaVatDraftCalculateBussiness extends AbstractRuleCalculateService {
    protected List<RuleEngineService> registerRuleEngineService() {
        List<RuleEngineService> list = new ArrayList<>();
        list.add(new GtcpThaVatDraftEngineBusiness());
        return list;
    }
}
