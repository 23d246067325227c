// Stand-in for the tax-base module's second string helper; it hands on to the first.
package kd.taxc.bdtaxr.common.utils.string;

public class StringUtil {

    public static boolean equalsIgnoreCase(String a, String b) {
        return kd.taxc.bdtaxr.common.util.string.StringUtil.equalsIgnoreCase(a, b);
    }

    public static boolean isNotEmpty(String text) {
        return kd.taxc.bdtaxr.common.util.string.StringUtil.isNotEmpty(text);
    }
}
