/*
 * Keeps the ratio cell of a Vietnam CIT declaration within 0 to 1 during row calculation. When the
 * value is out of range, a result is returned whose modify map replaces it with the nearer bound.
 * When the value is in range or the cell is absent, null is returned.
 */
package kd.taxc.gtcp.business.declarereport.extension;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declaredynamicrowcalculate.service.DeclareDynamicRowCalculateService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.model.result.DeclareDynamicRowCalculateServiceResult;

/**
 * @Description: 越南企业所得税-行级缺省计算服务实现类
 */
public class GtcpVnmCitDeclareDynamicRowCalculateServiceImpl implements DeclareDynamicRowCalculateService {

    @Override
    public DeclareDynamicRowCalculateServiceResult dynamicRowCalculate(Map<String, String> data,
                                                                       DeclareRequestModel requestModel,
                                                                       DeclareResponseModel responseModel,
                                                                       Map<String, String> lastData,
                                                                       Map<String, String> hiddenData) {

        // Only requests that carry the ratio cell are checked; the value must be numeric, or
        // BigDecimal throws.
        if (data.containsKey("vnm_cit_ratio#vnm_cit_percent_value")) {
            Map<String, String> modifyMap = new HashMap<>();
            // modifyMap is shared with the result, so entries put after construction are visible
            // through it.
            DeclareDynamicRowCalculateServiceResult result = new DeclareDynamicRowCalculateServiceResult(new HashMap<>(), new HashMap<>(), modifyMap);
            // For example, "1.2" is replaced by "1", "-0.1" by "0", and "0.5" falls through to
            // null.
            if (new BigDecimal(data.get("vnm_cit_ratio#vnm_cit_percent_value")).compareTo(BigDecimal.ONE) > 0) {
                modifyMap.put("vnm_cit_ratio#vnm_cit_percent_value", "1");
                return result;
            }
            if (new BigDecimal(data.get("vnm_cit_ratio#vnm_cit_percent_value")).compareTo(BigDecimal.ZERO) < 0) {
                modifyMap.put("vnm_cit_ratio#vnm_cit_percent_value", "0");
                return result;
            }
        }
        // Null means the row calculation changes nothing.
        return null;
    }
}
