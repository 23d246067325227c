/*
 * Calculation service whose single rule engine is a GtcpSgVatSbbRuleEngineBusiness, built with the
 * detail-to-report-item map passed to this service's constructor.
 */
package kd.taxc.gtcp.business.rule;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.taxc.bdtaxr.business.rule.RuleEngineService;
import kd.taxc.bdtaxr.business.rule.impl.AbstractRuleCalculateService;

/**
 * 新加坡
 */
public class GtcpSgVatSbbCalculateBusiness extends AbstractRuleCalculateService {

    /**
     * 明细项和报表项取数项对应关系
     */
    private Map<String,String> pFormulaKeyNameMap;

    public GtcpSgVatSbbCalculateBusiness(Map<String,String> pFormulaKeyNameMap) {
        this.pFormulaKeyNameMap = pFormulaKeyNameMap;
    }

    /**
     * A new engine is built on each call, and every such engine holds the same map reference.
     */
    protected List<RuleEngineService> registerRuleEngineService() {
        return Stream.of(new GtcpSgVatSbbRuleEngineBusiness(pFormulaKeyNameMap)).collect(Collectors.toList());
    }

}
