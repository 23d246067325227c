// Stand-in for the tax-base module's object helper; it hands on to the emptiness check.
package kd.taxc.bdtaxr.common.utils;

public class ObjectUtils {

    public static boolean isEmpty(Object value) {
        return EmptyCheckUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(Object value) {
        return EmptyCheckUtils.isNotEmpty(value);
    }
}
