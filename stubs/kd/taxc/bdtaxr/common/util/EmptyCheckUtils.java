// Stand-in for the tax-base module's second emptiness check; it hands on to the first.
package kd.taxc.bdtaxr.common.util;

public class EmptyCheckUtils {

    public static boolean isEmpty(Object value) {
        return kd.taxc.bdtaxr.common.utils.EmptyCheckUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(Object value) {
        return kd.taxc.bdtaxr.common.utils.EmptyCheckUtils.isNotEmpty(value);
    }
}
