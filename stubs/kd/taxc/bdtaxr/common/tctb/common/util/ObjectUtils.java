// Stand-in for the tax-base module's tax-period object helper.
package kd.taxc.bdtaxr.common.tctb.common.util;

import java.math.BigDecimal;

import kd.taxc.bdtaxr.common.utils.EmptyCheckUtils;

public class ObjectUtils {

    public static boolean isEmpty(Object value) {
        return EmptyCheckUtils.isEmpty(value);
    }

    /** The value as text: a decimal's plain digits, "" for null. */
    public static String getStringByType(Object value) {
        if (value == null) {
            return "";
        }
        return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
    }
}
