// Stand-in for the tax-base module's declaration-report dimension extension point: the extra dimensions a report is queried by.
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportdimension.service;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.vo.DimensionCollectionVo;

public interface DeclareReportDimensionService {

    DimensionCollectionVo getDeclareReportDimension(DeclareRequestModel requestModel);
}
