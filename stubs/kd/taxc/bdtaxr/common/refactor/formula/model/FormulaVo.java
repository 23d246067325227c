// Stand-in for the tax-base module's formula of one report cell: key, name, type and expression.
package kd.taxc.bdtaxr.common.refactor.formula.model;

public class FormulaVo {

    private String formulaKey;
    private String formulaName;
    private String formulaType;
    private String formula;

    public String getFormulaKey() {
        return formulaKey;
    }

    public void setFormulaKey(String formulaKey) {
        this.formulaKey = formulaKey;
    }

    public String getFormulaName() {
        return formulaName;
    }

    public void setFormulaName(String formulaName) {
        this.formulaName = formulaName;
    }

    public String getFormulaType() {
        return formulaType;
    }

    public void setFormulaType(String formulaType) {
        this.formulaType = formulaType;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }
}
