// Stand-in for the tax-base module's change-data extension point: called after cells of a declaration form change.
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportchangedata.service;

import java.util.Map;

import kd.taxc.bdtaxr.common.vo.DeclareChangeDataCheckCustomVo;

public interface DeclareReportChangeDataService {

    Map<String, String> afterChangeData(DeclareChangeDataCheckCustomVo declareChangeDataCheckCustomVo);
}
