// Stand-in for the tax-base module's remote-call helper: calls a tax app's service through the dispatch service and wraps its answer.
package kd.taxc.bdtaxr.common.utils;

import com.alibaba.fastjson.JSON;

import kd.bos.servicehelper.DispatchServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class ServiceInvokeUtils {

    /** Calls the declaration app's (tpo) service; its answer, as the given type, is the result's data. */
    public static <T> TaxResult<T> invokeTaxcTpoService(Class<T> type, String serviceName, String methodName, Object[] args) {
        Object answer = DispatchServiceHelper.invokeBizService("taxc", "tpo", serviceName, methodName, args);
        if (answer instanceof TaxResult) {
            answer = ((TaxResult<?>) answer).getData();
        }
        T data = answer == null || type.isInstance(answer) ? type.cast(answer) : JSON.parseObject(JSON.toJSONString(answer), type);
        return new TaxResult<>(data);
    }
}
