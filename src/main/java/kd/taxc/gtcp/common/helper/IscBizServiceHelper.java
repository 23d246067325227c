/*
 * Static wrappers forward calls to two ISC services through
 * DispatchServiceHelper.invokeBizService, packing number and params into the argument array that
 * each remote method receives.
 */
package kd.taxc.gtcp.common.helper;

import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 描述：ISC 的 flow 调用服务
 */
public class IscBizServiceHelper {

    private static final String ISC = "isc";
    private static final String ISCB = "iscb";
    private static final String ISC_FLOW_SERVICE = "IscFlowService";

    private static final String ISC_DATACOPY_SERVICE = "ISCDataCopyService";



    /**
     * Targets IscFlowService and returns the result as an untyped Object.
     */
    public static Object invokeIscService(String methodName, String number, List<Object> params) {
        return DispatchServiceHelper.invokeBizService(ISC, ISCB, ISC_FLOW_SERVICE, methodName, new Object[]{number, params});
    }

    public static Map<String, Object> invokeStartIscService(String methodName, String number, Map<String, Object> params) {
        // A null third argument follows number and params, and the result is cast unchecked to a
        // map.
        return (Map<String, Object>) DispatchServiceHelper.invokeBizService(ISC, ISCB, ISC_DATACOPY_SERVICE, methodName, new Object[]{number, params, null});
    }
}
