/*
 * Resolves and shifts tax-year period dates. The tax-year start date comes from
 * TaxcYearDataServiceHelper.queryTaxcyearsByPriority, either for one org, taxation system and tax
 * category, or in bulk into a map keyed "org_system_category" that
 * getTaxPeriodStartDateByCondition reads back. getTaxPeriodStartMonthAndDay moves that start into
 * the year of a declaration period start, and getFirstDayOfYearByDraftPurpose picks between it and
 * a natural-year start. calDate and preTaxPeriod shift natural calendar periods by the tax-year
 * start's month and day, using getMonthBetweenInOneYear to size a period and getLast to step back
 * to a period that ends before a given day.
 */
package kd.taxc.gtcp.business.tctb;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.tctb.taxcyear.TaxcYearDataServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;

public class TaxPeriodBusiness {

    /**
     * 获取期初日期
     * @param orgId
     * @param taxationsysId
     * @param taxcategoryId
     * @return
     */
    public static Date getTaxPeriodStartDate(Long orgId, Long taxationsysId, Long taxcategoryId) {
        // 期初日期
        Date newStartDate = null;
        // orgId is unboxed for the comparison, so it must be non-null; a zero org id or a missing
        // or zero taxation system skips the query and returns null.
        if(orgId != 0 && taxationsysId != null && taxationsysId != 0){
            List<Map<String, Object>> list = new ArrayList<>();
            Map<String, Object> map = new HashMap<>();
            map.put("key_orgId", orgId);
            map.put("key_taxationsysId", taxationsysId);
            map.put("key_taxcategoryId", taxcategoryId);
            list.add(map);
            // The request holds one row, so only the first result row is read; a failed result, an
            // empty list, or a row without key_taxyear leaves the date null.
            TaxResult<List<Map<String,Object>>> taxResult = TaxcYearDataServiceHelper.queryTaxcyearsByPriority(list);

            if (taxResult.isSuccess()) {
                List<Map<String, Object>> resultList = taxResult.getData();
                if (ObjectUtils.isNotEmpty(resultList)){
                    Map<String, Object> rowMap = resultList.get(0);
                    if (ObjectUtils.isNotEmpty(rowMap) && ObjectUtils.isNotEmpty(rowMap.get("key_taxyear"))){
                        DynamicObject taxYear = (DynamicObject) rowMap.get("key_taxyear");
                        newStartDate = taxYear.getDate("startdate");
                    }
                }
            }

        }
        return newStartDate;
    }

    /**
     * 获取上一级替换后的申报所属期起期日期
     * @param orgId
     * @param taxationsysId
     * @param taxcategoryId
     * @param skssqq
     * @return
     */
    public static Date getTaxPeriodStartMonthAndDay(Long orgId, Long taxationsysId, Long taxcategoryId,Date skssqq) {
        // 期初日期
        Date startMonthAndDay = null;
        // Any missing input returns null without querying.
        if(orgId != 0 && taxationsysId != null && taxationsysId != 0 && skssqq != null){
            // 替换日期
            Date newStartDate = null;
            startMonthAndDay = getTaxPeriodStartDate(orgId,taxationsysId,taxcategoryId);
            if (null == startMonthAndDay){
                return null;
            }
            Calendar calendar = Calendar.getInstance();
            // 申报期起起期所属年
            int skssqqYear = DateUtils.getYearOfDate(skssqq);
            // 申报期起起期所属月份
            int skssqqMonth = DateUtils.getMonthOfDate(skssqq);
            // 申报期起起期所属日期
            int skssqqDay = DateUtils.getDayOfDate(skssqq);
            // 转化后起起期所属月份
            int newStartMonth = DateUtils.getMonthOfDate(startMonthAndDay);
            // 转化后起起期所属日期
            int newStartDay = DateUtils.getDayOfDate(startMonthAndDay);
            // Only month and day are compared: a declaration start on or after the tax-year
            // start's month and day keeps its own year, and an earlier one takes the year before.
            // Example: tax-year start 2020-04-01 with skssqq 2024-03-15 gives 2023-04-01, while
            // skssqq 2024-04-01 gives 2024-04-01.
            if (skssqqMonth == newStartMonth){
                if (skssqqDay >= newStartDay){
                    // 申报期起起期到申报期起止期应为同一年
                    calendar.setTime(startMonthAndDay);
                    calendar.set(Calendar.YEAR, skssqqYear);
                }else {
                    // 申报期起起期到申报期起止期应为申报所属期起期上一年
                    calendar.setTime(startMonthAndDay);
                    calendar.set(Calendar.YEAR, skssqqYear -1);
                }
                newStartDate = calendar.getTime();
                return newStartDate;
            }else if (skssqqMonth > newStartMonth) {
                // 申报期起起期到申报期起止期应为同一年
                calendar.setTime(startMonthAndDay);
                calendar.set(Calendar.YEAR, skssqqYear);
                newStartDate = calendar.getTime();
                return newStartDate;
            }else if (skssqqMonth < newStartMonth){
                // 申报期起起期到申报期起止期应为申报所属期起期上一年
                calendar.setTime(startMonthAndDay);
                calendar.set(Calendar.YEAR, skssqqYear -1);
                newStartDate = calendar.getTime();
                return newStartDate;
            }
            return startMonthAndDay;
        }
        return startMonthAndDay;
    }
    
    /**
     * 按底稿用途获取所属年度起始日期: nssb 为税务年度期初（按 skssqq 平移），sjjt 为 skssqq 所属自然年首日，其他为 null
     */
    public static Date getFirstDayOfYearByDraftPurpose(Long orgId, Long taxationsysId, Long taxcategoryId, String draftPurpose, Date skssqq) {
        // Purposes match case-insensitively; a null purpose matches neither branch and yields
        // null, as does sjjt with a null skssqq.
        if ("nssb".equalsIgnoreCase(draftPurpose)) {
            return getTaxPeriodStartMonthAndDay(orgId, taxationsysId, taxcategoryId, skssqq);
        }
        if ("sjjt".equalsIgnoreCase(draftPurpose) && skssqq != null) {
            return DateUtils.getFirstDateOfYear(skssqq);
        }
        return null;
    }

    /**
     * 获取组织和税种 征期日期
     * [组织_税制_税种,日期]
     */
    public static Map<String, Date> getOrgTaxPeriodStartDateMap(List<Map<String,Object>> paramsList){
        // Empty input, a failed query or no rows all give an empty map rather than null.
        Map<String, Date> result = new HashMap<>(12);
        if (ObjectUtils.isEmpty(paramsList)) {
            return result;
        }
        TaxResult<List<Map<String,Object>>> taxResult = TaxcYearDataServiceHelper.queryTaxcyearsByPriority(paramsList);
        if (!taxResult.isSuccess()) {
            return result;
        }
        List<Map<String, Object>> list = taxResult.getData();
        if (ObjectUtils.isEmpty(list)){
            return result;
        }
        for (Map<String, Object> rowMap : list) {
            DynamicObject taxYear = (DynamicObject) rowMap.get("key_taxyear");
            if (ObjectUtils.isNotEmpty(taxYear)){
                Date startDate = taxYear.getDate("startdate");
                // Each id goes through String.valueOf, so the key has the same format that
                // getTaxPeriodStartDateByCondition builds, and a missing id becomes the text null.
                // Rows without a tax year are skipped, and a later row with the same key
                // overwrites an earlier one.
                String key = String.valueOf(rowMap.get("key_orgId")) + "_" + String.valueOf(rowMap.get("key_taxationsysId")) + "_" + String.valueOf(rowMap.get("key_taxcategoryId"));
                result.put(key, startDate);
            }
        }
        return result;
    }

    /**
     * 获取征期日期
     */
    public static Date getTaxPeriodStartDateByCondition(Long orgId, Long taxationsysId, Long taxcategoryId, Map<String, Date> taxPeriodMap){
        if (ObjectUtils.isEmpty(taxPeriodMap)) {
            return null;
        }
        // Same key format as getOrgTaxPeriodStartDateMap; a null or empty map, or an absent key,
        // returns null.
        String key = String.valueOf(orgId) + "_" + String.valueOf(taxationsysId) + "_" + String.valueOf(taxcategoryId);

        return taxPeriodMap.get(key);

    }

    /**
     * 通过标准税款所属期起止期，申报期起起期，申报期起止期，通过替换，平移日期来计算标准税款所属起止期
     *
     * @param taxYearStartDate 期初日期--比如：1月15日
     * @param modelStartDate   标准所属期起期--比如：1月01日
     * @param modelEndDate     标准所属期止期--比如：3月31日
     * @return 转后日期
     */
    public static ImmutablePair<Date, Date> calDate(Date taxYearStartDate, Date modelStartDate, Date modelEndDate) {
        if (taxYearStartDate == null || modelStartDate == null || modelEndDate == null) {
            return null;
        }
        // The offsets are one minus the tax-year start's month and day numbers. A start in month 4
        // on day 1 gives -3 months and 0 days, so a model start in month 4 moves to month 1 of the
        // same year.
        int monthInt = 1 - DateUtils.getMonthOfDate(taxYearStartDate);
        int dateInt = 1 - DateUtils.getDayOfDate(taxYearStartDate);
        //计算平移后所属期的起期
        Date offSetStartDate = DateUtils.addDay(DateUtils.addMonth(modelStartDate, monthInt), dateInt);
        // The period length is taken from the unshifted model dates and then applied again from
        // the shifted start. A model range that is not a whole number of months, or is longer than
        // 12 months, makes the method return null.
        Integer monthBetweenInOneYear = getMonthBetweenInOneYear(modelStartDate, modelEndDate);
        if(monthBetweenInOneYear != null){
            Date offSetEndDate=DateUtils.addDay(DateUtils.addMonth(offSetStartDate, monthBetweenInOneYear),-1);
            return ImmutablePair.of(offSetStartDate, offSetEndDate);

        }else{
            return null;
        }
    }

    /**
     * 找出某个期间内做多有多少个月
     * @param minDate
     * @param maxDate
     * @return
     */
    public static Integer getMonthBetweenInOneYear(Date minDate, Date maxDate) {
        // A null date, or a max that is not after min, returns null.
        if (minDate == null || maxDate == null || maxDate.compareTo(minDate) <=  0) {
            return null;
        }
        int result = 0;
        Calendar min = Calendar.getInstance();
        Calendar max = Calendar.getInstance();
        min.setTime(minDate);
        max.setTime(maxDate);
        // Moves min forward one month at a time while it is before max, at most 12 times. From 1
        // Jan to 31 Mar it reaches 1 Apr after 3 steps.
        while(min.before(max) && result < 12) {
            result++;
            min.add(Calendar.MONTH, 1);
        }
        // Stepping back one day must land exactly on max, so the range must end the day before a
        // whole-month boundary: 1 Apr minus a day equals 31 Mar, giving 3. Calendar.equals also
        // compares the time of day, so a max with a different time returns null, as does a range
        // longer than 12 months.
        min.add(Calendar.DATE, -1);

        if (result > 12 || !min.equals(max)) {
            return null;
        }
        return result;
    }
    /**
     * 计算上一税款所属期
     * @param provisionPeriod
     * @param taxYearStartDate
     * @return
     */
    public static ImmutablePair<Date, Date> preTaxPeriod(String provisionPeriod, Date taxYearStartDate) {
        Date startDate;
        Date endDate;
        int adj ; // 每个申报周期的月数
        Date now = new Date();
        //计算平移后的日期
        int monthInt = DateUtils.getMonthOfDate(taxYearStartDate) - 1;
        int dateInt = DateUtils.getDayOfDate(taxYearStartDate) - 1;

        // Each branch picks a natural period start relative to the current date, together with its
        // length in months. The provisionPeriod match is case-sensitive, and any other value
        // returns null. The year branch starts in the current year and relies on getLast to step
        // back a year.
        if ("season".equals(provisionPeriod)) {
            Date date = DateUtils.addMonth(now, -3);
            startDate = DateUtils.getFirstDateOfSeason(date);
            adj = 3;
        } else if ("year".equals(provisionPeriod)) {
            startDate = DateUtils.getFirstDateOfYear(now);
            adj = 12;
        } else if ("month".equals(provisionPeriod)) {
            Date xtqDate = DateUtils.addMonth(now, -1);
            startDate = DateUtils.getFirstDateOfMonth(xtqDate);
            adj = 1;
        } else if ("halfyear".equals(provisionPeriod)) {
            Date date = DateUtils.addMonth(now, -6);
            startDate = DateUtils.getFirstDateOfHalfYear(date);
            adj = 6;
        } else {
            return null;
        }
        startDate = DateUtils.addDay(DateUtils.addMonth(startDate, monthInt), dateInt);
        // The end is one day before the shifted start plus adj months.
        endDate = DateUtils.addDay(DateUtils.addMonth(startDate, adj), -1);

        // For month, with tax-year start 1 Jan and today 10 May 2024, the candidate is 1 to 30 Apr
        // 2024. It already ends before today, so getLast returns it unchanged.
        return getLast(startDate, endDate, adj);

    }
    /**
     * 计算上一税款所属期
     * @param provisionPeriod
     * @param taxYearStartDate
     * @return
     */
    public static ImmutablePair<Date, Date> preTaxPeriod(String provisionPeriod, Date taxYearStartDate,Date nowDate) {
        // Same steps as the two-argument overload, but anchored on nowDate instead of the system
        // clock; a null or empty nowDate or taxYearStartDate returns null.
        if(ObjectUtils.isEmpty(nowDate) || ObjectUtils.isEmpty(taxYearStartDate)) {
            return null;
        }
        Date startDate;
        Date endDate;
        int adj ; // 每个申报周期的月数
        Date now = nowDate;
        //计算平移后的日期
        int monthInt = DateUtils.getMonthOfDate(taxYearStartDate) - 1;
        int dateInt = DateUtils.getDayOfDate(taxYearStartDate) - 1;

        if ("season".equals(provisionPeriod)) {
            Date date = DateUtils.addMonth(now, -3);
            startDate = DateUtils.getFirstDateOfSeason(date);
            adj = 3;
        } else if ("year".equals(provisionPeriod)) {
            // For example, year with tax-year start 1 Jan and nowDate 10 May 2024 gives 1 Jan to
            // 31 Dec 2024, which getLast moves back to 2023.
            startDate = DateUtils.getFirstDateOfYear(now);
            adj = 12;
        } else if ("month".equals(provisionPeriod)) {
            Date xtqDate = DateUtils.addMonth(now, -1);
            startDate = DateUtils.getFirstDateOfMonth(xtqDate);
            adj = 1;
        } else if ("halfyear".equals(provisionPeriod)) {
            Date date = DateUtils.addMonth(now, -6);
            startDate = DateUtils.getFirstDateOfHalfYear(date);
            adj = 6;
        } else {
            return null;
        }
        startDate = DateUtils.addDay(DateUtils.addMonth(startDate, monthInt), dateInt);
        endDate = DateUtils.addDay(DateUtils.addMonth(startDate, adj), -1);

        return getLast(startDate, endDate, adj, nowDate);

    }

    /**
     * 上一税款所属期应该要小于当前日期(小于当前日期的日期时，应该再往上寻找一个)
     * @param startDate
     * @param endDate
     * @param month
     * @return
     */
    public static ImmutablePair<Date, Date> getLast(Date startDate, Date endDate, int month) {
        // A period qualifies only when its end is before the start of today. Otherwise the whole
        // period moves back by month months and the check repeats.
        if (endDate.compareTo(DateUtils.getDayFirst(new Date())) < 0) {
            return ImmutablePair.of(startDate, endDate);
        }
        startDate = DateUtils.addMonth(startDate, -month);
        // The end is rebuilt from the shifted start, so it stays one day before start plus month
        // months.
        endDate = DateUtils.addDay(DateUtils.addMonth(startDate, month), -1);

        // Each call goes back one period, so the recursion depth is the number of periods stepped
        // back; month must be positive for the recursion to end.
        return getLast(startDate, endDate, month);
    }
    /**
     * 上一税款所属期应该要小于当前日期(小于当前日期的日期时，应该再往上寻找一个)
     * @param startDate
     * @param endDate
     * @param month
     * @return
     */
    public static ImmutablePair<Date, Date> getLast(Date startDate, Date endDate, int month,Date nowDate) {
        // Same step-back as the overload above, compared against the start of nowDate's day.
        if (endDate.compareTo(DateUtils.getDayFirst(nowDate)) < 0) {
            return ImmutablePair.of(startDate, endDate);
        }
        startDate = DateUtils.addMonth(startDate, -month);
        endDate = DateUtils.addDay(DateUtils.addMonth(startDate, month), -1);

        return getLast(startDate, endDate, month,nowDate);
    }
}
