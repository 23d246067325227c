// Stand-in for the tax-base module's code-get-value plug-in base: the formula engine sets its context and asks it for a row's value.
package kd.taxc.bdtaxr.common.refactor.template.plugin;

import java.util.Map;

import kd.taxc.bdtaxr.common.refactor.formula.context.Context;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;

public abstract class AbstractCodeGetValueBasePlugin {

    protected Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public abstract String query(Map<String, Object> param);

    public abstract String queryByFormulaVo(Map<String, Object> param, FormulaVo formulaVo);
}
