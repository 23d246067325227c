// Stand-in for the tax-base module's context of one report formula calculation.
package kd.taxc.bdtaxr.common.refactor.formula.context;

public class CalFormulaContext extends Context {
}
