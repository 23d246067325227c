// Stand-in for the tax-base module's second date helper; it hands on to the first.
package kd.taxc.bdtaxr.common.utils.date;

import java.util.Date;

public class DateUtils {

    public static Date stringToDate(String text) {
        return kd.taxc.bdtaxr.common.util.date.DateUtils.stringToDate(text);
    }

    public static Date getFirstDateOfYear(Date date) {
        return kd.taxc.bdtaxr.common.util.date.DateUtils.getFirstDateOfYear(date);
    }
}
