// Stand-in for the tax-base module's formula calculation input: the parameter values the formulas read.
package kd.taxc.bdtaxr.common.tctb.common.vo.formula;

import java.util.HashMap;
import java.util.Map;

public class FormulaCalVo {

    private Map<String, String> paramMap = new HashMap<>();

    public Map<String, String> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, String> paramMap) {
        this.paramMap = paramMap;
    }
}
