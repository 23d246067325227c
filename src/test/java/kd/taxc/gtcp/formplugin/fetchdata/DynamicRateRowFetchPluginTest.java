/*
 * Checks the plugin that fills one report row with a tax worked out from a tax code's rate and its
 * bands. Each test saves a tax code and its rate, builds the context the plugin reads the code's
 * results from, then queries rows by formula key. It checks the returned "name|number" text, the
 * row's sum left in the context's params, the kept band details and the list of row keys. The
 * context is shared by every query in a test, so these lists grow from row to row, while the
 * stored tax codes are cleared before each test.
 */
package kd.taxc.gtcp.formplugin.fetchdata;

import static kd.taxc.gtcp.TestData.date;
import static kd.taxc.gtcp.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dlock.DLock;
import kd.taxc.bdtaxr.common.dto.taxCodeCaculate.TaxcodeDetailDto;
import kd.taxc.bdtaxr.common.dto.taxCodeCaculate.TaxcodeTaxDetailsOldDto;
import kd.taxc.bdtaxr.common.helper.TaxcCombineBusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.bastax.taxccode.TaxcCodeDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.ttc.TtcCalculateServiceHelper;
import kd.taxc.bdtaxr.common.refactor.formula.context.Context;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.util.json.JsonUtil;
import kd.taxc.gtcp.TestData;

class DynamicRateRowFetchPluginTest {

    /**
     * Pairs of extent label and percent rate, split at 36000 and 144000; the worked sums below
     * rely on these rates of 3, 10 and 20.
     */
    static final String[] BANDS = {"小于36000", "3", "36000-144000", "10", "大于144000", "20"};

    @BeforeEach
    void setUp() {
        // Clears the codes, rates, rate types and kept details so that each test sees only the
        // codes it saves itself.
        TestData.clear("bastax_taxcode", "bd_taxrate", "bd_taxratetype", "bdtaxr_tax_details");
    }

    /** A tax code of the tax type (taxation system 1) with one rate row; bands are extent, rate pairs. */
    static void taxcode(String number, long taxtype, String rateType, String taxrate, String... bands) {
        DynamicObjectCollection entries = new DynamicObjectCollection();
        // Steps by two through extent and rate pairs; an odd count throws at bands[i + 1], and no
        // bands leaves an empty entry list, as in the proportional case.
        for (int i = 0; i < bands.length; i += 2) {
            DynamicObject band = entries.addNew();
            band.set("extent", bands[i]);
            band.set("minimumtax", new BigDecimal(bands[i + 1]));
        }
        // Valuetype "1" marks the rate as a percent, which is why the relief case turns 25 into
        // 0.25.
        DynamicObject rate = save("bd_taxrate", "taxratetype", save("bd_taxratetype", "number", rateType),
                "taxrate", taxrate, "valuetype", "1", "entryentity", entries);
        save("bastax_taxcode", "number", number, "name", "N-" + number, "enable", true, "taxationsys", 1L,
                "taxtype", taxtype, "taxrate", rate);
    }

    /** The engine's part: the context holding the tax-code results of the tax type for area group 30. */
    static Context engineContext(long taxtype) {
        List<TaxcodeDetailDto> details = new ArrayList<>();
        // The org 7 and tag "t" asked for here match what param supplies, so the codes found are
        // those the plugin is meant to see; every rate row of each code becomes one detail.
        for (String no : TtcCalculateServiceHelper.getTaxCodeAndRateByCondition(7L, 0L, 1L, "t", new Date(),
                Arrays.asList(taxtype), null, null, null, null).getData()) {
            String name = TaxcCodeDataServiceHelper.loadTaxcCodeByNumber(no).getData().getString("name");
            for (DynamicObject rate : TaxcCombineBusinessDataServiceHelper.loadExtentByTaxcCodeNumbers(Arrays.asList(no)).getData()) {
                details.add(new TaxcodeDetailDto(no, name, rate));
            }
        }
        Context context = new Context();
        // The key is built as taxation system, tax type and area group; the "1" and "30" here must
        // equal the taxationsys and taxareagroup given in param.
        context.getBusinessParam().put("1_" + taxtype + "_30_minimumtaxdetail", details);
        return context;
    }

    /**
     * Amount and strategy go in as codePluginParam_<row>_0 and _2; a null is stored as given,
     * which the default tests rely on.
     */
    static Map<String, Object> param(long taxtype, String row, String amount, String rateType) {
        Map<String, Object> p = new HashMap<>();
        p.put("orgid", "7");
        p.put("taxationsys", "1");
        p.put("taxtype", String.valueOf(taxtype));
        p.put("taxareagroup", "30");
        p.put("templateId", 40L);
        p.put("reportId", 50L);
        p.put("skssqq", "2024-01-01");
        p.put("skssqz", "2024-12-31");
        p.put("ttctag", "t");
        p.put("draftpurpose", "sbb");
        p.put("codePluginParam_" + row + "_0", amount);
        p.put("codePluginParam_" + row + "_2", rateType);
        return p;
    }

    /**
     * A new plugin is made for every call, but the context is passed in, so sums and kept details
     * pile up in the one context.
     */
    static String query(Context context, Map<String, Object> param, String row) {
        DynamicRateRowFetchPlugin plugin = new DynamicRateRowFetchPlugin();
        plugin.setContext(context);
        FormulaVo formulaVo = new FormulaVo();
        formulaVo.setFormulaKey(row);
        return plugin.queryByFormulaVo(param, formulaVo);
    }

    static BigDecimal sum(Context context, String row) {
        // Goes through toString because the sum is read back as text such as "0.00".
        return new BigDecimal(context.getParam().get(row + "_sumAmount").toString());
    }

    @Test
    void excessProgressiveTaxesEachBandAndKeepsTheDetailsOfEveryRow() {
        // Rate "0" with bands and no strategy gives excess progressive banding.
        taxcode("IIT-04", 11L, "SLLX-04", "0", BANDS);
        Context context = engineContext(11L);
        assertEquals("N-IIT-04|IIT-04", query(context, param(11L, "r1", "150000", null), "r1"));
        // 36000 x 3% + 108000 x 10% + 6000 x 20%
        assertEquals(0, new BigDecimal("13080").compareTo(sum(context, "r1")));
        // 30000 lies wholly in the first band: 30000 x 3% = 900.
        query(context, param(11L, "r2", "30000", null), "r2");
        assertEquals(0, new BigDecimal("900").compareTo(sum(context, "r2")));

        List<TaxcodeTaxDetailsOldDto> kept = JsonUtil.fromJsonList(
                context.getBusinessParam().get("saveTaxcodeTempList").toString(), TaxcodeTaxDetailsOldDto.class);
        // Two rows of three bands each give 6 details; index 1 is r1's second band, 108000 x 10% =
        // 10800, and index 3 is r2's first band.
        assertEquals(6, kept.size());
        assertEquals(0, new BigDecimal("10800").compareTo(kept.get(1).intervalrateamount));
        assertEquals("r2", kept.get(3).reportkey);
        assertEquals(date("2024-12-31"), kept.get(3).skssqz);
        assertEquals(Arrays.asList("r1", "r2"), context.getBusinessParam().get("deleteCellkeyList"));
    }

    @Test
    void fullProgressiveTaxesTheWholeAmountAtTheMatchingBandsRate() {
        taxcode("IIT-05", 12L, "SLLX-05", "0", BANDS);
        Context context = engineContext(12L);
        // The "rate" strategy taxes the whole amount at its band: 100000 falls in the middle band,
        // so 100000 x 10% = 10000.
        assertEquals("N-IIT-05|IIT-05", query(context, param(12L, "r1", "100000", "rate"), "r1"));
        assertEquals(0, new BigDecimal("10000").compareTo(sum(context, "r1")));
        // 144001 passes the upper bound, so 144001 x 20% = 28800.2.
        query(context, param(12L, "r2", "144001", "rate"), "r2");
        assertEquals(0, new BigDecimal("28800.2").compareTo(sum(context, "r2")));
    }

    @Test
    void proportionalRateAndReliefRate() {
        taxcode("VAT-03", 13L, "SLLX-03", "25");
        Context context = engineContext(13L);
        // A strategy equal to the rate type number gives the proportional tax 1000 x 25% = 250.
        assertEquals("N-VAT-03|VAT-03", query(context, param(13L, "r1", "1000", "SLLX-03"), "r1"));
        assertEquals(0, new BigDecimal("250").compareTo(sum(context, "r1")));
        // the relief strategy gives the rate itself, in percent when valuetype is "1"
        assertEquals("0.250000", query(context, param(13L, "r2", "1000", "relief"), "r2"));
        assertEquals(0, new BigDecimal("0.25").compareTo(sum(context, "r2")));
    }

    @Test
    void defaultsWithoutTaxCodeResultOrOnFailure() {
        // Tax type 14 has no saved code, so the detail list is empty.
        Context empty = engineContext(14L);
        assertEquals("0.00%", query(empty, param(14L, "r1", "1000", null), "r1"));
        assertEquals("0.00", empty.getParam().get("r1_sumAmount"));
        assertEquals("0.00", query(empty, param(14L, "r2", "1000", "relief"), "r2"));
        assertEquals("0.00", empty.getParam().get("r2_sumAmount"));
        assertEquals("0.00", query(empty, param(14L, "r3", "1000", "unknown"), "r3"));
        // Rows that fall back to the default are still recorded, in query order.
        assertEquals(Arrays.asList("r1", "r2", "r3"), empty.getBusinessParam().get("deleteCellkeyList"));
        // without parameters the row gets the default as well
        assertEquals("0.00%", query(empty, null, "r4"));

        taxcode("VAT-03", 13L, "SLLX-03", "25");
        Context context = engineContext(13L);
        // without the row's amount the calculation fails and the row gets the strategy's default
        assertEquals("0.00%", query(context, param(13L, "r1", null, null), "r1"));
        assertFalse(context.getBusinessParam().containsKey("saveTaxcodeTempList"));
    }

    @Test
    void aRowWaitsForItsOwnLockOnly() throws Exception {
        taxcode("VAT-03", 13L, "SLLX-03", "25");
        // The lock name is built from org, taxation system, tax type, row, area group, template,
        // purpose and both dates, so it matches r1's parameters only; tryLock(0) takes it without
        // waiting.
        DLock held = DLock.create("7_1_13_r1_30_40_sbb_" + date("2024-01-01") + "_" + date("2024-12-31"));
        held.tryLock(0);
        Context first = engineContext(13L);
        // r1 runs on another thread and stays blocked on the held lock.
        CompletableFuture<String> waiting = CompletableFuture.supplyAsync(() -> query(first, param(13L, "r1", "1000", null), "r1"));
        Context second = engineContext(13L);
        // r2's lock name differs only in the row, so it completes while r1 waits.
        assertEquals("N-VAT-03|VAT-03", query(second, param(13L, "r2", "1000", null), "r2"));
        Thread.sleep(200);
        assertFalse(waiting.isDone());
        held.unlock();
        // Once the lock is released, r1 finishes with the same result and its own sum.
        assertEquals("N-VAT-03|VAT-03", waiting.get());
        assertEquals(0, new BigDecimal("250").compareTo(sum(first, "r1")));
    }
}
