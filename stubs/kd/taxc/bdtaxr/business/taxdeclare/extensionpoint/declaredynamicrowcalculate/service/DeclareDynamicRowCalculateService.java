// Stand-in for the tax-base module's dynamic-row calculate extension point: called with the changed cells of a declaration form.
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declaredynamicrowcalculate.service;

import java.util.HashMap;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.model.result.DeclareDynamicRowCalculateServiceResult;

public interface DeclareDynamicRowCalculateService {

    /**
     * Returns the cells to change after changeCellMap was entered; by default none.
     */
    default DeclareDynamicRowCalculateServiceResult dynamicRowCalculate(Map<String, String> changeCellMap, DeclareRequestModel requestModel,
            DeclareResponseModel responseModel, Map<String, String> oldData, Map<String, String> hiddenSheetData) {
        return new DeclareDynamicRowCalculateServiceResult(new HashMap<>(), new HashMap<>(), new HashMap<>());
    }
}
