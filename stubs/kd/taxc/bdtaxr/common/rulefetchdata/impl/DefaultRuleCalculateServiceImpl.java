// Stand-in for the tax-base module's detail rule calculation: runs each detail engine with the access-config service.
package kd.taxc.bdtaxr.common.rulefetchdata.impl;

import java.util.ArrayList;
import java.util.List;

import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.dto.rulefetchdata.RuleEngineParamDto;

public class DefaultRuleCalculateServiceImpl {

    /** One result per engine, in the given order. */
    public List<RuleFetchMainDto> calculateRuleAccess(RuleEngineParamDto paramDto, List<? extends DetailRuleEngineServiceImpl> engines,
                                                      DefaultRuleAccessConfigServiceImpl accessConfigService) {
        List<RuleFetchMainDto> result = new ArrayList<>();
        engines.forEach(engine -> result.add(engine.businessHandler(paramDto, accessConfigService)));
        return result;
    }
}
