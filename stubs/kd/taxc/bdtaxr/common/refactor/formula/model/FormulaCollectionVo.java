// Stand-in for the tax-base module's formulas of a report: all formulas by cell key and the fetch (p) formulas among them.
package kd.taxc.bdtaxr.common.refactor.formula.model;

import java.util.HashMap;
import java.util.Map;

public class FormulaCollectionVo {

    private Map<String, FormulaVo> formulas = new HashMap<>();
    private Map<String, FormulaVo> pformulas = new HashMap<>();

    public Map<String, FormulaVo> getFormulas() {
        return formulas;
    }

    public void setFormulas(Map<String, FormulaVo> formulas) {
        this.formulas = formulas;
    }

    public Map<String, FormulaVo> getPformulas() {
        return pformulas;
    }

    public void setPformulas(Map<String, FormulaVo> pformulas) {
        this.pformulas = pformulas;
    }
}
