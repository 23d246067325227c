// Stand-in for the tax-base module's formula context: business parameters and the calculation's parameters.
package kd.taxc.bdtaxr.common.refactor.formula.context;

import java.util.HashMap;
import java.util.Map;

public class Context {

    private Map<String, Object> businessParam = new HashMap<>();
    private Map<String, Object> param = new HashMap<>();

    public Map<String, Object> getBusinessParam() {
        return businessParam;
    }

    public void setBusinessParam(Map<String, Object> businessParam) {
        this.businessParam = businessParam;
    }

    public Map<String, Object> getParam() {
        return param;
    }

    public void setParam(Map<String, Object> param) {
        this.param = param;
    }
}
