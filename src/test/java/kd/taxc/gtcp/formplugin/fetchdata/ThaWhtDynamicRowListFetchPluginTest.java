/*
 * Checks that ThaWhtDynamicRowListFetchPlugin.globalDynrowQuery turns the business rows of org 31
 * that fall in May 2024 into rows of dynamic block tha_wht_3_dynrow#1. It also checks that each
 * tax-amount cell is stored in a tctb_rulefetch record tied to draft 5000. setUp uses RuleData to
 * seed three business rows and two access configs. rows builds the request and asserts that
 * exactly one row model comes back. storedCells reads the saved cells. The first test fetches
 * once, edits the stored result and fetches again with "regetdata" to show that adjustments are
 * merged.
 */
package kd.taxc.gtcp.formplugin.fetchdata;

import static kd.taxc.gtcp.TestData.date;
import static kd.taxc.gtcp.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;
import kd.taxc.gtcp.RuleData;
import kd.taxc.gtcp.TestData;

class ThaWhtDynamicRowListFetchPluginTest {

    private static final long ORG = 31L;
    /**
     * Cell keys read block#rowNo#field, with rows numbered from 1. ROW is the prefix for the first
     * row.
     */
    private static final String ROW = "tha_wht_3_dynrow#1#";

    @BeforeEach
    void setUp() {
        TestData.clear(RuleData.ENTITIES);
        TestData.clear("bd_supplier");
        save("bd_supplier", "id", 7001L, "name", "Acme");
        // Data source naming the fields that every business row below carries.
        DynamicObject ds = RuleData.dataSource("amount", "payee", "payeetaxcode", "taxpayer", "sourcebillid");
        // The amount -40 comes back as "40". The taxpayer text becomes code "1", and "Paid tax for
        // recipient one time" becomes "3".
        RuleData.bizRow(ORG, "2024-05-02", new BigDecimal("-40"), "payee", 7001L, "payeetaxcode", "TX1",
                "taxpayer", "Withhold at source", "sourcebillid", 9001L);
        RuleData.bizRow(ORG, "2024-05-20", new BigDecimal("15"), "payee", 7001L, "payeetaxcode", "TX2",
                "taxpayer", "Paid tax for recipient one time", "sourcebillid", 9002L);
        // Dated in June, after the period end of 2024-05-31, so this row never yields a ledger
        // row.
        RuleData.bizRow(ORG, "2024-06-02", new BigDecimal("99"), "payee", 7001L, "payeetaxcode", "TX9",
                "taxpayer", "Withhold at source", "sourcebillid", 9009L);
        RuleData.accessConfig(ORG, 2287184272639202304L, "sbb", ds, "entryentity", "1", "1");
        // the WHT 53 form's rule is not asked for
        RuleData.accessConfig(ORG, 2287183088847106048L, "sbb", ds, "entryentity", "1", "1");
    }

    private static List<Map<String, String>> rows(String event) {
        BussinessParamsVo vo = new BussinessParamsVo();
        vo.setOrgId(String.valueOf(ORG));
        vo.setStartDate(date("2024-05-01"));
        vo.setEndDate(date("2024-05-31"));
        Map<String, Object> extend = vo.getExtendParams();
        extend.put("taxsystem", 9L);
        extend.put("taxtype", 8L);
        extend.put("taxareagroup", 7L);
        // The template id is given as a Long under templateId and as a String under templateid.
        // The returned model must carry 300L.
        extend.put("templateId", 300L);
        extend.put("templateid", "300");
        extend.put("dynRowNo", "tha_wht_3_dynrow#1");
        extend.put("sbbid", "5000");
        // An empty event asks for a plain fetch, and "regetdata" asks for a fetch merged with the
        // stored result.
        extend.put("customEvent", event);
        // The payee tax code and fid columns identify a row. Their values are joined into each
        // cell's dynamicuniquevalue, e.g. "tha_wht_3_dynrow#tha_wht_taxamount#TX1,9001", and that
        // key lets a later fetch find the stored adjustment again.
        extend.put("identityColumnMap", Collections.singletonMap("tha_wht_3_dynrow#1",
                "tha_wht_3_dynrow#tha_wht_payeetaxcode,tha_wht_3_dynrow#tha_wht_fid"));
        List<DynamicRowModel> models = new ThaWhtDynamicRowListFetchPlugin().globalDynrowQuery(vo);
        assertEquals(1, models.size());
        assertEquals("tha_wht_3_dynrow#1", models.get(0).getDynRowNo());
        assertEquals(300L, models.get(0).getTemplateId());
        return models.get(0).getRowList();
    }

    private static DynamicObject[] storedCells() {
        // Reads the first tctb_rulefetch record after each fetch and requires it to belong to
        // draft 5000.
        DynamicObject record = BusinessDataServiceHelper.load("tctb_rulefetch", null, null)[0];
        assertEquals(5000L, record.getLong("draftid"));
        return record.getDynamicObjectCollection("cellentity").toArray(new DynamicObject[0]);
    }

    @Test
    void oneLedgerRowPerDetailResultSavedAndMergedOnRegetdata() {
        List<Map<String, String>> rows = rows("");
        // Two rows result, because the June row is out of range. Rows follow business date order:
        // TX1 on 05-02, then TX2 on 05-20.
        assertEquals(2, rows.size());
        Map<String, String> first = rows.get(0);
        assertEquals("1", first.get(ROW + "tha_wht_seq"));
        assertEquals("TX1", first.get(ROW + "tha_wht_payeetaxcode"));
        assertEquals("Acme", first.get(ROW + "tha_wht_payeename"));
        assertEquals("40", first.get(ROW + "tha_wht_taxamount"));
        assertEquals("1", first.get(ROW + "tha_wht_taxpayer"));
        assertEquals("9001", first.get(ROW + "tha_wht_fid"));
        assertEquals("3", rows.get(1).get("tha_wht_3_dynrow#2#tha_wht_taxpayer"));
        assertEquals("15", rows.get(1).get("tha_wht_3_dynrow#2#tha_wht_taxamount"));

        DynamicObject[] cells = storedCells();
        // Only the tax-amount column is stored, one cell per ledger row.
        assertEquals(2, cells.length);
        assertEquals(ROW + "tha_wht_taxamount", cells[0].getString("reportitem"));
        assertEquals("tha_wht_3_dynrow#tha_wht_taxamount#TX1,9001", cells[0].getString("dynamicuniquevalue"));

        // an adjustment kept on the stored result and a new business row
        DynamicObject record = BusinessDataServiceHelper.load("tctb_rulefetch", null, null)[0];
        // Adjusts the TX1 cell by 5 and adds a third May row, so the refetch must both merge and
        // append.
        record.getDynamicObjectCollection("cellentity").get(0).set("adjustamount", new BigDecimal("5"));
        SaveServiceHelper.save(new DynamicObject[]{record});
        RuleData.bizRow(ORG, "2024-05-25", new BigDecimal("10"), "payee", 7001L, "payeetaxcode", "TX3",
                "taxpayer", "Withhold at source", "sourcebillid", 9003L);

        rows = rows("regetdata");
        assertEquals(3, rows.size());
        // 40 fetched plus 5 adjusted gives 45. The new TX3 row (05-25) becomes row 3, and the
        // stored cell records 45 as lastamount.
        assertEquals("45", rows.get(0).get(ROW + "tha_wht_taxamount"));
        assertEquals("10", rows.get(2).get("tha_wht_3_dynrow#3#tha_wht_taxamount"));
        cells = storedCells();
        assertEquals(3, cells.length);
        assertEquals(0, new BigDecimal("45").compareTo(cells[0].getBigDecimal("lastamount")));
    }

    @Test
    void aDetailWithoutPayeeStillGetsItsRow() {
        // This row has no payee field, yet it still yields row 3, with its tax code and amount but
        // no payee name.
        RuleData.bizRow(ORG, "2024-05-21", new BigDecimal("8"), "payeetaxcode", "TX4", "taxpayer", "Withhold at source",
                "sourcebillid", 9004L);
        List<Map<String, String>> rows = rows("");
        assertEquals(3, rows.size());
        assertEquals("TX4", rows.get(2).get("tha_wht_3_dynrow#3#tha_wht_payeetaxcode"));
        assertEquals("8", rows.get(2).get("tha_wht_3_dynrow#3#tha_wht_taxamount"));
        assertNull(rows.get(2).get("tha_wht_3_dynrow#3#tha_wht_payeename"));
    }
}
