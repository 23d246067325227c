// Stand-in for the tax-base module's declaration-report extension point that gives a report's initial values.
package kd.taxc.bdtaxr.common.declare.initparam;

import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;

public interface InitParams {

    /** The initial values of the report opened or refreshed by the request: cell keys "item#type" or parameter names. */
    Map<String, String> buildBizParam(DeclareRequestModel requestModel);
}
