// Stand-in for the tax-base module's formula engine: evaluates arithmetic text with commons-jexl3, numbers as decimals.
package kd.taxc.bdtaxr.common.refactor.formula.fel;

import java.math.MathContext;
import java.util.regex.Pattern;

import org.apache.commons.jexl3.JexlArithmetic;
import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.MapContext;

public class FelEngineImpl {

    private static final JexlEngine JEXL = new JexlBuilder()
            .arithmetic(new JexlArithmetic(true, MathContext.DECIMAL128, 10)).create();

    /** A number literal, with decimals and an exponent, that stands alone. */
    private static final Pattern NUMBER = Pattern.compile("(?<![\\w.])(\\d+(?:\\.\\d+)?(?:[eE][+-]?\\d+)?)(?![\\w.])");

    /** The value of the expression; every number literal is read as a BigDecimal, so no precision is lost. */
    public Object eval(String expression) {
        String decimals = NUMBER.matcher(expression).replaceAll("$1B");
        return JEXL.createExpression(decimals).evaluate(new MapContext());
    }
}
