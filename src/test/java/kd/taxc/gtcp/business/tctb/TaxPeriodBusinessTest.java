/*
 * Checks TaxPeriodBusiness's tax-year and period helpers against the tctb_taxcyear settings for
 * org 7. setUp saves three settings: a general one starting 2020-04-15, an enabled one for
 * category 30 starting 2020-07-01, and a disabled one for category 31. A lookup prefers an enabled
 * category setting, falls back to the general one, and gives null for an org with neither. The
 * date helpers then place the start's month and day in the year of a given date and work out the
 * previous period of a given length.
 */
package kd.taxc.gtcp.business.tctb;

import static kd.taxc.gtcp.business.tctb.TaxPeriodBusiness.*;
import static kd.taxc.gtcp.TestData.date;
import static kd.taxc.gtcp.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.taxc.gtcp.TestData;

class TaxPeriodBusinessTest {

    private static final String YEAR = "tctb_taxcyear";

    @BeforeEach
    void setUp() {
        TestData.clear(YEAR);
        save(YEAR, "org", 7L, "taxationsys", 1L, "startdate", date("2020-04-15"), "enable", "1");
        save(YEAR, "org", 7L, "taxationsys", 1L, "taxcategory", 30L, "startdate", date("2020-07-01"), "enable", "1");
        save(YEAR, "org", 7L, "taxationsys", 1L, "taxcategory", 31L, "startdate", date("2020-10-01"), "enable", "0");
    }

    /**
     * Builds a condition map with the key names getOrgTaxPeriodStartDateMap reads. The taxation
     * system is always 1.
     */
    private static Map<String, Object> key(Long org, Long category) {
        Map<String, Object> key = new HashMap<>();
        key.put("key_orgId", org);
        key.put("key_taxationsysId", 1L);
        key.put("key_taxcategoryId", category);
        return key;
    }

    @Test
    void taxYearStartByPriority() {
        assertEquals(date("2020-07-01"), getTaxPeriodStartDate(7L, 1L, 30L));
        // a disabled category setting falls back to the org's general one
        assertEquals(date("2020-04-15"), getTaxPeriodStartDate(7L, 1L, 31L));
        // Org 8 has no setting at all.
        assertNull(getTaxPeriodStartDate(8L, 1L, null));
        // Both conditions are loaded into one map up front, and getTaxPeriodStartDateByCondition
        // then reads from that map.
        Map<String, Date> map = getOrgTaxPeriodStartDateMap(Arrays.asList(key(7L, 30L), key(7L, null)));
        assertEquals(date("2020-07-01"), getTaxPeriodStartDateByCondition(7L, 1L, 30L, map));
        assertEquals(date("2020-04-15"), getTaxPeriodStartDateByCondition(7L, 1L, null, map));
    }

    @Test
    void periodStartIsTheLatestTaxYearStartNotAfterTheDate() {
        // 2024-03-10 and 2024-04-14 both come before April 15, so the start falls in 2023. On
        // 2024-04-15 the start is that same day.
        assertEquals(date("2023-04-15"), getTaxPeriodStartMonthAndDay(7L, 1L, null, date("2024-03-10")));
        assertEquals(date("2023-04-15"), getTaxPeriodStartMonthAndDay(7L, 1L, null, date("2024-04-14")));
        assertEquals(date("2024-04-15"), getTaxPeriodStartMonthAndDay(7L, 1L, null, date("2024-04-15")));
        // "nssb" uses category 30's start of July 1, while "sjjt" uses January 1.
        assertEquals(date("2024-07-01"), getFirstDayOfYearByDraftPurpose(7L, 1L, 30L, "nssb", date("2024-09-01")));
        assertEquals(date("2024-01-01"), getFirstDayOfYearByDraftPurpose(7L, 1L, 30L, "sjjt", date("2024-09-01")));
    }

    private static void assertPeriod(String start, String end, ImmutablePair<Date, Date> period) {
        assertEquals(date(start), period.left);
        assertEquals(date(end), period.right);
    }

    @Test
    void previousTaxPeriodIsTheLastOneEndedBeforeTheDay() {
        Date now = date("2024-05-15");
        // Working back from 2024-05-15: the previous month is April. The quarters from the 15th
        // run 01-15 to 04-14. The half-years from July end with 2023-07-01 to 12-31, and the April
        // year ends on 2024-03-31. An unknown period type returns null.
        assertPeriod("2024-04-01", "2024-04-30", preTaxPeriod("month", date("2020-01-01"), now));
        assertPeriod("2024-01-15", "2024-04-14", preTaxPeriod("season", date("2020-01-15"), now));
        assertPeriod("2023-07-01", "2023-12-31", preTaxPeriod("halfyear", date("2020-07-01"), now));
        assertPeriod("2023-04-01", "2024-03-31", preTaxPeriod("year", date("2020-04-01"), now));
        assertNull(preTaxPeriod("week", date("2020-04-01"), now));
        // a period ending on the day has not ended yet
        assertPeriod("2024-03-01", "2024-03-31", getLast(date("2024-04-01"), date("2024-04-30"), 1, date("2024-04-30")));
    }
}
