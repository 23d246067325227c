// Stand-in for the tax-base module's decimal helper: null or empty counts as 0.
package kd.taxc.bdtaxr.common.util.number;

import java.math.BigDecimal;

public class BigDecimalUtil {

    public static BigDecimal toBigDecimal(Object value) {
        if (value == null || value.toString().trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString().trim());
    }

    public static BigDecimal addObject(Object a, Object b) {
        return toBigDecimal(a).add(toBigDecimal(b));
    }
}
