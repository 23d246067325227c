// Stand-in for the tax-base module's second decimal helper: null or empty counts as 0.
package kd.taxc.bdtaxr.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import static kd.taxc.bdtaxr.common.util.number.BigDecimalUtil.toBigDecimal;

public class BigDecimalUtil {

    public static BigDecimal addObject(Object a, Object b) {
        return kd.taxc.bdtaxr.common.util.number.BigDecimalUtil.addObject(a, b);
    }

    public static BigDecimal subtractObject(Object a, Object b, int scale) {
        return toBigDecimal(a).subtract(toBigDecimal(b)).setScale(scale, RoundingMode.HALF_UP);
    }

    public static BigDecimal multiplyObject(Object a, Object b, int scale) {
        return toBigDecimal(a).multiply(toBigDecimal(b)).setScale(scale, RoundingMode.HALF_UP);
    }

    public static BigDecimal divideObject(Object a, Object b, int scale) {
        return toBigDecimal(a).divide(toBigDecimal(b), scale, RoundingMode.HALF_UP);
    }
}
