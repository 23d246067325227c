/*
 * Checks that OnlyRatioTaxRateRowFetchPlugin finds a tax code through its address condition,
 * returns that code's rate as a fraction, and rewrites the stored detail of report row r1. setUp
 * seeds three tax codes and two otherwise identical detail records for area group 30. query builds
 * the engine parameters and runs the plugin. details reads the records back by area group and
 * status. query changes stored details, so each test depends on the store that setUp has just
 * rebuilt.
 */
package kd.taxc.gtcp.formplugin.fetchdata;

import static kd.taxc.gtcp.TestData.date;
import static kd.taxc.gtcp.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.refactor.formula.context.Context;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.gtcp.TestData;

class OnlyRatioTaxRateRowFetchPluginTest {

    /**
     * Dimension type written on every code's condition row and passed as the map value in
     * addressType, so a condition can match an area group.
     */
    static final long ADDRESS_TYPE = 1036241275604686848L;

    @BeforeEach
    void setUp() {
        TestData.clear("bastax_taxcode", "bd_taxrate", "bd_taxratetype", "bdtaxr_tax_details");
        // proportional codes of tax type 21 for area groups 30 and 31, a progressive one for 32
        taxcode("VAT-A", 21L, 30L, "SLLX-03", "7");
        taxcode("VAT-B", 21L, 31L, "SLLX-03", "10");
        taxcode("VAT-C", 21L, 32L, "SLLX-05", "15");
        // The two details differ only in datastatus, so the tests can show that the status "0"
        // record is replaced while the status "1" record survives.
        for (String status : new String[]{"0", "1"}) {
            save("bdtaxr_tax_details", "orgid", 7L, "taxationsys", 1L, "taxtype", 21L, "reportkey", "r1", "taxareagroup", 30L,
                    "templateid", 40L, "draftpurpose", "sbb", "skssqq", date("2024-01-01"), "skssqz", date("2024-03-31"),
                    "datastatus", status, "taxrate", new BigDecimal("5"));
        }
    }

    /**
     * Saves a rate that points at a rate type of the given number, then an enabled code of
     * taxation system 1 with one condition row pairing ADDRESS_TYPE with the area group. The rate
     * is a percentage string, e.g. "7", which query returns as 0.07.
     */
    static void taxcode(String number, long taxtype, long areagroup, String rateType, String taxrate) {
        DynamicObject rate = save("bd_taxrate", "taxratetype", save("bd_taxratetype", "number", rateType), "taxrate", taxrate);
        DynamicObjectCollection conditions = new DynamicObjectCollection("conditionentry");
        DynamicObject condition = conditions.addNew();
        condition.set("dimtype", ADDRESS_TYPE);
        condition.set("dimvalue", areagroup);
        save("bastax_taxcode", "number", number, "name", "N-" + number, "enable", true, "taxationsys", 1L,
                "taxtype", taxtype, "taxrate", rate, "conditionentry", conditions);
    }

    static String query(long areagroup, Map<Long, Long> addressType) {
        // Reuses the sibling test's parameter builder for tax type 21 and key r1. The area group
        // and end date are added as strings, and addressType may be null.
        Map<String, Object> param = DynamicRateRowFetchPluginTest.param(21L, "r1", null, null);
        param.put("taxareagroup", String.valueOf(areagroup));
        param.put("skssqz", "2024-03-31");
        param.put("addressType", addressType);
        OnlyRatioTaxRateRowFetchPlugin plugin = new OnlyRatioTaxRateRowFetchPlugin();
        plugin.setContext(new Context());
        FormulaVo formulaVo = new FormulaVo();
        formulaVo.setFormulaKey("r1");
        return plugin.queryByFormulaVo(param, formulaVo);
    }

    static DynamicObject[] details(long areagroup, String status) {
        return BusinessDataServiceHelper.load("bdtaxr_tax_details", null, new QFilter[]{
                new QFilter("taxareagroup", "=", areagroup).and(new QFilter("datastatus", "=", status))});
    }

    @Test
    void rateOfTheCodeFoundByConditionReplacesTheRowsDetail() {
        // Rate "7" of VAT-A is divided by 100 and returned at scale 10. The one status "0" detail
        // left for group 30 now holds 7 and takes its report key and end date from the parameters,
        // while the status "1" detail stays.
        assertEquals("0.0700000000", query(30L, null));
        DynamicObject[] details = details(30L, "0");
        assertEquals(1, details.length);
        assertEquals(0, new BigDecimal("7").compareTo(details[0].getBigDecimal("taxrate")));
        assertEquals("r1", details[0].getString("reportkey"));
        assertEquals(date("2024-03-31"), details[0].getDate("skssqz"));
        assertEquals(1, details(30L, "1").length);

        // an address type given by the engine replaces the area group's own
        assertEquals("0.1000000000", query(30L, Collections.singletonMap(31L, ADDRESS_TYPE)));
        assertEquals(0, new BigDecimal("10").compareTo(details(30L, "0")[0].getBigDecimal("taxrate")));
    }

    @Test
    void noProportionalRateGivesZeroAndDropsTheOldDetail() {
        // a code is found, but its rate is not proportional
        assertEquals("0.00", query(32L, null));
        // no code: the old detail of the row goes all the same
        assertEquals("0.00", query(30L, Collections.singletonMap(33L, ADDRESS_TYPE)));
        // The status "0" detail of group 30 is deleted with no replacement, and the status "1" one
        // is untouched.
        assertEquals(0, details(30L, "0").length);
        assertEquals(1, details(30L, "1").length);
    }
}
