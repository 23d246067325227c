/*
 * Exercises the static draft helpers against stored drafts of org 7, tax system 1 and tax type 20.
 * It covers look-ups by id and period, period shifts by the org's tax year, and reading
 * dynamic-row cells paired by row and index. It also covers period arithmetic and overlap checks.
 * setUp clears drafts, detail cells, tax-year settings and declarations, so each test sees only
 * what it saves. Id look-ups answer "0" when nothing matches and an empty string when the org has
 * no tax year to shift by.
 */
package kd.taxc.gtcp.business.draft;

import static kd.taxc.gtcp.business.draft.GtcpDraftBussiness.*;
import static kd.taxc.gtcp.TestData.date;
import static kd.taxc.gtcp.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.taxc.gtcp.TestData;

class GtcpDraftBussinessTest {

    private static final String DRAFT = "gtcp_normal_draft_list";
    private static final String CELL = "tpo_declare_detail_tsd";
    private static final String VAT = "Overseas_VAT";

    @BeforeEach
    void setUp() {
        TestData.clear(DRAFT, CELL, "tctb_taxcyear", "tpo_declare_main_tsc");
    }

    /**
     * Saves a draft with purpose "nssb" and returns its id as a string, the form the id look-ups
     * are compared against.
     */
    private static String draft(String billno, String start, String end) {
        return save(DRAFT, "billno", billno, "org", 7L, "taxsystem", 1L, "taxtype", 20L, "templatetype", VAT,
                "draftpurpose", "nssb", "skssqq", date(start), "skssqz", date(end)).getString("id");
    }

    /**
     * A detail cell keyed by draft id, dynamic row, row index and cell number. A null row number
     * with index 0 stands for a fixed cell.
     */
    private static void cell(Long entryid, String dynrowno, int index, String cellnumber, String value) {
        save(CELL, "entryid", entryid, "dynrowno", dynrowno, "index", index, "cellnumber", cellnumber, "value", value);
    }

    @Test
    void findsDraftsByIdAndPeriod() {
        // Tax type code "ZZS" maps to the VAT template type used by every draft here.
        assertEquals(VAT, getTemplateTypeByTaxtype("ZZS"));
        String jan = draft("J-1", "2024-01-01", "2024-01-31");
        String q1 = draft("J-2", "2024-01-01", "2024-03-31");
        // This draft starts in December 2023, before the range used below, so the range look-up
        // does not count it.
        draft("J-3", "2023-12-01", "2024-02-29");
        Long q1Id = Long.valueOf(q1);
        assertEquals("J-2", queryDraftMainDataByDraftId(7L, 1L, 20L, null, "nssb", q1Id).getString("billno"));
        // Purpose "sjjt" matches none of the "nssb" drafts, so the array is empty.
        assertEquals(0, queryDraftMainDataByDraftId("sjjt", Collections.singletonList(q1Id)).length);
        assertEquals(1, queryDraftMainDataByDraftId(Collections.singletonList(q1Id)).length);
        // only drafts lying wholly inside the range
        assertEquals(2, queryRangeDraftMainDataByOrgsAndTaxType(Arrays.asList(7L), Arrays.asList(20L),
                Arrays.asList(VAT), "nssb", date("2024-01-01"), date("2024-12-31")).length);
        // The exact period returns the Q1 draft's id, and another purpose returns "0".
        assertEquals(q1, getSbbId(VAT, 7L, date("2024-01-01"), date("2024-03-31"), 1L, 20L, null, "nssb"));
        assertEquals("0", getSbbId(VAT, 7L, date("2024-01-01"), date("2024-03-31"), 1L, 20L, null, "sjjt"));
        // With "month" the list holds only the one-month January draft, not the quarter.
        assertEquals(Arrays.asList(jan), getSbbIdListByPeriod(VAT, 7L, date("2024-01-01"), date("2024-12-31"), 1L, 20L, null, "nssb", "month"));
    }

    @Test
    void offsetLookUpsShiftThePeriodByTheOrgsTaxYear() {
        // Tax year for org 7 starts 1 April and is enabled, which lets the offset look-ups shift
        // the asked period.
        save("tctb_taxcyear", "org", 7L, "taxationsys", 1L, "startdate", date("2020-04-01"), "enable", "1");
        String q1 = draft("J-1", "2024-01-01", "2024-03-31");
        // April to June leads to the January to March draft, while July to September finds no
        // draft and gives "0".
        assertEquals(q1, getSbbIdWithOffset(VAT, 7L, date("2024-04-01"), date("2024-06-30"), 1L, 20L, null, "nssb"));
        assertEquals("0", getSbbIdWithOffset(VAT, 7L, date("2024-07-01"), date("2024-09-30"), 1L, 20L, null, "nssb"));
        assertEquals(Arrays.asList(q1), getSbbIdListByPeriodWithOffset(VAT, 7L, date("2024-04-01"), date("2024-06-30"), 1L, 20L, null, "nssb"));
        // an org without tax-year settings cannot be shifted
        assertEquals("", getSbbIdWithOffset(VAT, 8L, date("2024-04-01"), date("2024-06-30"), 1L, 20L, null, "nssb"));
        // The list form gives an empty list for org 8, which has no tax-year settings.
        assertEquals(0, getSbbIdListByPeriodWithOffset(VAT, 8L, date("2024-04-01"), date("2024-06-30"), 1L, 20L, null, "nssb").size());
    }

    @Test
    void cellReadsPairKeyAndValueCellsOfTheSameRow() {
        // Draft a holds two r1 rows, an r2 row with no code cell and a fixed box1; draft b holds
        // one r1 row and its own box1.
        Long a = Long.valueOf(draft("J-1", "2024-01-01", "2024-01-31"));
        Long b = Long.valueOf(draft("J-2", "2024-02-01", "2024-02-29"));
        cell(a, "r1", 1, "r1#code", "K1");
        cell(a, "r1", 1, "r1#amount", "10.50");
        cell(a, "r1", 2, "r1#code", "K2");
        cell(a, "r1", 2, "r1#amount", "3");
        cell(a, "r2", 1, "r2#amount", "99");
        cell(a, null, 0, "box1", "100");
        cell(b, "r1", 1, "r1#code", "K1");
        cell(b, "r1", 1, "r1#amount", "2");
        cell(b, null, 0, "box1", "200");
        // The result is keyed by row number, then by key-cell value, then by each requested
        // suffix, so r1 row 1 sits under "K1" with its "#amount".
        Map<String, Map<String, Map<String, String>>> one = queryCellValue(a, "r1", "#code", "#amount");
        assertEquals("10.50", one.get("r1").get("K1").get("#amount"));
        assertEquals("K2", one.get("r1").get("K2").get("#code"));
        assertEquals("3", one.get("r1").get("K2").get("#amount"));
        // a row lacking its key cell drops out
        assertNull(batchQueryCellValue(a, Arrays.asList("r1", "r2"), "#code", "#amount").get("r2"));
        Map<String, Map<String, Map<String, String>>> sum = batchQueryCellValueWithSum(
                Arrays.asList(a, b), Arrays.asList("r1"), "#code", "#amount");
        // Summing across a and b joins the r1 rows by their key K1: 10.50 + 2 gives 12.50, with
        // two decimals kept.
        assertEquals("12.50", sum.get("r1").get("K1").get("#amount"));
        // Without suffixes, rows are keyed by index "1" and cells by their full cell number.
        assertEquals("99", batchQueryCellValue(a, Arrays.asList("r2")).get("r2").get("1").get("r2#amount"));
        Map<Long, List<String>> keys = new HashMap<>();
        keys.put(a, Arrays.asList("box1"));
        keys.put(b, Arrays.asList("r1#amount"));
        // Each draft id has its own list of fixed cell numbers, and only the cells asked for come
        // back.
        Map<Long, Map<String, String>> fixed = batchFixCellValue(keys);
        assertEquals("100", fixed.get(a).get("box1"));
        assertEquals(Collections.singletonMap("r1#amount", "2"), fixed.get(b));
        // box9 is not stored, so it is absent rather than mapped to null or empty.
        assertEquals(Collections.singletonMap("box1", "200"), queryFixCellValue(b, Arrays.asList("box1", "box9")));
    }

    @Test
    void periodHelpers() {
        // January to March within one year counts as 3 months, both ends included.
        assertEquals(Integer.valueOf(3), getMonthBetweenInOneYear(date("2024-01-01"), date("2024-03-31")));
        // A tax year starting 2020-04-01 with a period ending 2024-03-30 gives null. The period
        // from 2024-04-01 to 2024-06-30 gives a pair whose left date is 2024-01-01.
        assertNull(calDate(date("2020-04-01"), date("2024-01-01"), date("2024-03-30")));
        assertEquals(date("2024-01-01"), calDate(date("2020-04-01"), date("2024-04-01"), date("2024-06-30")).left);
        // For a period ending 2024-06-30, "halfyear" starts at 2024-01-01 and "season" at
        // 2024-04-01, while "year" gives null.
        assertEquals(date("2024-01-01"), getLastPeriod(null, date("2024-06-30"), "halfyear").left);
        assertEquals(date("2024-04-01"), getLastPeriod(null, date("2024-06-30"), "season").left);
        assertNull(getLastPeriod(null, date("2024-06-30"), "year"));
        assertEquals("sb", comparePeroid("month", "season", "SEASON"));
        assertEquals("jt", comparePeroid("month", "season", "month"));
    }

    @Test
    void overlapChecksSkipTheCurrentPeriod() {
        // Six drafts around Q1 2024; M-old and M-next lie wholly outside both periods tested.
        draft("Q1", "2024-01-01", "2024-03-31");
        draft("M2", "2024-02-01", "2024-02-29");
        draft("S", "2024-01-15", "2024-04-14");
        draft("Q2", "2024-04-01", "2024-06-30");
        draft("M-old", "2023-11-01", "2023-11-30");
        draft("M-next", "2025-01-01", "2025-01-31");
        // For Q1 only S, which crosses Q1's end, is reported; Q1 itself and M2, which lies inside
        // it, are not.
        assertEquals(Arrays.asList("S"), getDateIntersectionDraftNumber(7L, VAT, "2024-01-01", "2024-03-31", null));
        // the draft of exactly the new period is the current one and is left out
        assertEquals(Arrays.asList("Q2", "M2", "Q1"), getDateIntersectionDraftNumber(7L, VAT, "2024-01-15", "2024-04-14", null));
        // The declaration check reads tpo_declare_main_tsc rather than drafts and finds T, which
        // overlaps the start of Q1.
        save("tpo_declare_main_tsc", "billno", "T", "org", 7L, "templatetype", VAT, "skssqq", date("2023-12-15"), "skssqz", date("2024-01-14"));
        assertEquals(Arrays.asList("T"), getDateIntersectionTscNumber(7L, VAT, "2024-01-01", "2024-03-31", null));
        // the newest draft of the same tax limit, not later than the period's year
        assertEquals(Long.valueOf(draft("M1", "2024-01-01", "2024-01-31")),
                queryBeforeLastDraftId(7L, VAT, "2024-02-01", "2024-02-29", null, "month"));
    }
}
