/*
 * Tests the declare main and detail lookups against two saved drafts for org 7 and template
 * sg_gst. January 2024 has cells box1 and box2, and February 2024 has box1 only. Each test starts
 * from emptied main and detail tables, so counts and nearest-period searches see only these rows.
 */
package kd.taxc.gtcp.business.declare;

import static kd.taxc.gtcp.TestData.date;
import static kd.taxc.gtcp.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.taxc.gtcp.TestData;

class DeclareBusinessTest {

    private static final String MAIN = "tpo_declare_main_tsc";
    private static final String DETAIL = "tpo_declare_detail_tsc";

    private DynamicObject january;
    private DynamicObject february;

    @BeforeEach
    void setUp() {
        // The draft model's table tpo_declare_detail_tsd is emptied too, so the last assertion
        // cannot pick up leftover cells.
        TestData.clear(MAIN, DETAIL, "tpo_declare_detail_tsd");
        january = save(MAIN, "templatetype", "sg_gst", "org", 7L, "skssqq", date("2024-01-01"), "skssqz", date("2024-01-31"), "billno", "D-1");
        february = save(MAIN, "templatetype", "sg_gst", "org", 7L, "skssqq", date("2024-02-01"), "skssqz", date("2024-02-29"), "billno", "D-2");
        save(DETAIL, "entryid", january.getPkValue(), "cellnumber", "box1", "value", "100");
        save(DETAIL, "entryid", january.getPkValue(), "cellnumber", "box2", "value", "5");
        save(DETAIL, "entryid", february.getPkValue(), "cellnumber", "box1", "value", "200");
    }

    @Test
    void findsRecordsByIdAndPeriod() {
        assertEquals("D-2", DeclareMainBusiness.getDataById((Long) february.getPkValue()).getString("billno"));
        // With no detail filter, the latest period before 2024-03-01 is February's, so its id
        // comes back.
        assertEquals(february.getPkValue(), DeclareMainBusiness.getNearCurPeriodDataId(null, "sg_gst", 7L, date("2024-03-01"), null, null));
        // An exact org and period match returns January's id.
        assertEquals(january.getPkValue(), DeclareMainBusiness.getDeclareReportDataId(0L, "sg_gst", 7L, date("2024-01-01"), date("2024-01-31"), null));
        // Org 8 has no draft, so the lookup gives 0 rather than null.
        assertEquals(0L, DeclareMainBusiness.getDeclareReportDataId(0L, "sg_gst", 8L, date("2024-01-01"), date("2024-01-31"), null));
    }

    @Test
    void nearestEarlierPeriodNarrowedByDetailRows() {
        QFilter onlyWithBox2 = new QFilter("cellnumber", "=", "box2");
        // February has no box2 row, so the detail filter drops it and the search falls back to
        // January.
        assertEquals(january.getPkValue(), DeclareMainBusiness.getNearCurPeriodDataId(null, "sg_gst", 7L, date("2024-03-01"), null, onlyWithBox2));
        // No draft has a cell named "none", so nothing qualifies and the result is 0.
        assertEquals(0L, DeclareMainBusiness.getNearCurPeriodDataId(null, "sg_gst", 7L, date("2024-03-01"), null, new QFilter("cellnumber", "=", "none")));
        // 2024-01-15 lies inside January's period, and January's draft is not returned for it; the
        // result is 0.
        assertEquals(0L, DeclareMainBusiness.getNearCurPeriodDataId(null, "sg_gst", 7L, date("2024-01-15"), null, null));
    }

    @Test
    void readsCellsOfTheModelsDetailTable() {
        // January's cells come back as cellnumber-to-value strings from the detail table given.
        Map<String, String> cells = DeclareDetailBusiness.getDeclareCellKeyValueMap((Long) january.getPkValue(), DETAIL);
        assertEquals("100", cells.get("box1"));
        assertEquals("5", cells.get("box2"));
        // a null or 0 model id reads the TSCOO1 detail table
        Map<String, String> byKeys = DeclareDetailBusiness.getDeclareCellValue(null, (Long) january.getPkValue(), Arrays.asList("box2"));
        // Only the requested key is returned, so the size is 1 even though January has two cells.
        assertEquals(1, byKeys.size());
        assertEquals("5", byKeys.get("box2"));
        // the draft model (TSD001) reads its own detail table, which holds none of these cells
        assertNull(DeclareDetailBusiness.getDeclareCellValue(2L, (Long) january.getPkValue(), Arrays.asList("box2")).get("box2"));
    }
}
