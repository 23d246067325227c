// Stand-in for the tax-base module's rule calculation: runs each registered rule engine on the param.
package kd.taxc.bdtaxr.business.rule.impl;

import java.util.ArrayList;
import java.util.List;

import kd.taxc.bdtaxr.business.rule.RuleEngineService;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;

public abstract class AbstractRuleCalculateService {

    protected abstract List<RuleEngineService> registerRuleEngineService();

    /** One fetch result per registered engine, in the order of registration. */
    public List<RuleFetchMainDto> calculateRuleAccess(RuleEngineParamDto engineParamDto) {
        List<RuleFetchMainDto> result = new ArrayList<>();
        for (RuleEngineService engine : registerRuleEngineService()) {
            RuleFetchMainDto ruleFetchMainDto = engine.businessHandler(engineParamDto);
            if (ruleFetchMainDto != null) {
                result.add(ruleFetchMainDto);
            }
        }
        return result;
    }
}
