// Stand-in for the tax-base module's report-calculation extension point.
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportcalculate.service;

import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.enums.CalTypeEnum;
import kd.taxc.bdtaxr.common.refactor.formula.context.CalFormulaContext;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaCollectionVo;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.FormulaCalVo;

public interface DeclareReportCalculateService {

    /** Called before the report's formulas are calculated; may add parameter values to the calculation input. */
    default void beforeCalFormula(DeclareRequestModel requestModel, CalFormulaContext context, Map<String, String> data,
                                  FormulaCalVo formulaCalVo, FormulaCollectionVo formulas, Map<String, String> variableKeys,
                                  CalTypeEnum calTypeEnum) {
    }
}
