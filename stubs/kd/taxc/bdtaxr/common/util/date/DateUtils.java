// Stand-in for the tax-base module's date helper.
package kd.taxc.bdtaxr.common.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static final String YYYY_MM_DD = "yyyy-MM-dd";
    public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

    public static String format(Date date) {
        return format(date, YYYY_MM_DD);
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static String formatHMS(Date date) {
        return format(date, YYYY_MM_DD_HH_MM_SS);
    }

    /** Reads yyyy-MM-dd text, with or without a time; null for null or empty text. */
    public static Date stringToDate(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String value = text.trim();
        return stringToDate(value, value.length() > 10 ? YYYY_MM_DD_HH_MM_SS : YYYY_MM_DD);
    }

    public static Date stringToDate(String text, String pattern) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(text.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a date of the form " + pattern + ": " + text, e);
        }
    }

    public static Date stringToDate2(String text) {
        return stringToDate(text);
    }

    public static Date stringToDate2(String text, String pattern) {
        return stringToDate(text, pattern);
    }

    public static Date addDay(Date date, int days) {
        return add(date, Calendar.DATE, days);
    }

    public static Date addMonth(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = calendar(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    public static int getYearOfDate(Date date) {
        return calendar(date).get(Calendar.YEAR);
    }

    /** 1 for January. */
    public static int getMonthOfDate(Date date) {
        return calendar(date).get(Calendar.MONTH) + 1;
    }

    public static int getDayOfDate(Date date) {
        return calendar(date).get(Calendar.DAY_OF_MONTH);
    }

    /** The start (00:00) of the date's day. */
    public static Date getDayFirst(Date date) {
        Calendar calendar = calendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date getFirstDateOfMonth(Date date) {
        return firstOfMonth(date, getMonthOfDate(date));
    }

    public static Date getLastDateOfMonth(Date date) {
        return addDay(addMonth(getFirstDateOfMonth(date), 1), -1);
    }

    public static Date getFirstDateOfSeason(Date date) {
        return firstOfMonth(date, (getMonthOfDate(date) - 1) / 3 * 3 + 1);
    }

    public static Date getFirstDateOfHalfYear(Date date) {
        return firstOfMonth(date, getMonthOfDate(date) <= 6 ? 1 : 7);
    }

    public static Date getFirstDateOfYear(Date date) {
        return firstOfMonth(date, 1);
    }

    public static Date getLastDateOfYear(Date date) {
        return addDay(addMonth(getFirstDateOfYear(date), 12), -1);
    }

    private static Date firstOfMonth(Date date, int month) {
        Calendar calendar = calendar(getDayFirst(date));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month - 1);
        return calendar.getTime();
    }

    /** The overlap of two periods, or null when they do not overlap. */
    public static Date[] getIntersectionDate(Date start1, Date end1, Date start2, Date end2) {
        Date start = start1.after(start2) ? start1 : start2;
        Date end = end1.before(end2) ? end1 : end2;
        return start.after(end) ? null : new Date[]{start, end};
    }

    /** The tax limit a period spans: month, season, halfyear or year; "" for any other span. */
    public static String getTaxLimit(Date start, Date end) {
        if (start == null || end == null) {
            return "";
        }
        for (int months : new int[]{1, 3, 6, 12}) {
            if (getDayFirst(addDay(addMonth(start, months), -1)).equals(getDayFirst(end))) {
                return months == 1 ? "month" : months == 3 ? "season" : months == 6 ? "halfyear" : "year";
            }
        }
        return "";
    }

    /** Whether the period spans the given tax limit. */
    public static boolean validDateRange(String taxLimit, Date start, Date end) {
        return taxLimit != null && taxLimit.equalsIgnoreCase(getTaxLimit(start, end));
    }

    private static Calendar calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
