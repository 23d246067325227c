// Stand-in for the tax-base module's emptiness check.
package kd.taxc.bdtaxr.common.utils;

public class EmptyCheckUtils {

    /** Null, an empty (or blank) text, collection, map or array. */
    public static boolean isEmpty(Object value) {
        return value instanceof CharSequence ? value.toString().trim().isEmpty() : org.apache.commons.lang3.ObjectUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }
}
