/*
 * Tests the InitParams classes that turn a DeclareRequestModel into a report's initial cell map.
 * Each class builds the common base params and adds per-country header cells read from the tax org
 * entry row of the request's taxation system and the enabled tax main. Some classes also use the
 * tax year setup, earlier declarations and fetch rules. setUp saves the other system's entry row
 * first and a disabled tax main before the enabled one, so a reader that took the first row would
 * fail. Header cells appear only for some events, such as add, regetdata and recalc, while open
 * and save get fewer keys.
 */
package kd.taxc.gtcp.formplugin.fetchdata;

import static kd.taxc.gtcp.TestData.date;
import static kd.taxc.gtcp.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.declare.initparam.InitParams;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.gtcp.RuleData;
import kd.taxc.gtcp.TestData;

/**
 * Does the declaration framework's part: builds the request of a report being opened or refreshed
 * and asks the report's InitParams for its initial values.
 */
class DeclareReportInitParamsTest {

    /**
     * ORG is both the tax org id and the org on every row, and the request always uses SYS; rows
     * for OTHER_SYS must never be read.
     */
    private static final long ORG = 7001L;
    private static final long SYS = 66L;
    private static final long OTHER_SYS = 1L;
    private static final String TAX_ORG = "bastax_taxorg";
    private static final String TAX_MAIN = "tctb_tax_main";
    private static final String MAIN = "tpo_declare_main_tsc";
    private static final String DETAIL = "tpo_declare_detail_tsc";
    /**
     * The output-tax cell, filled by the fetch rule that is marked for sbb.
     */
    private static final String OUTPUT_TAX = "tha_vat_us_lsst0tria#tha_vat_us_amount";

    @BeforeEach
    void setUp() {
        TestData.clear(TAX_ORG, TAX_MAIN, "tctb_taxcyear", MAIN, DETAIL);
        TestData.clear(RuleData.ENTITIES);
        // the entry row of another taxation system comes first
        DynamicObjectCollection entries = new DynamicObjectCollection("entryentity");
        row(entries, "entry_taxationsys", OTHER_SYS, "entry_taxpayer", "Other Co", "entry_unifiedsocialcode", "CN-1");
        // Expected values are "Siam Co" and "0105", so this row is read because of its system and
        // not because of its position.
        row(entries, "entry_taxationsys", SYS, "entry_taxpayer", "Siam Co", "entry_unifiedsocialcode", "0105");
        save(TAX_ORG, "id", ORG, "status", "C", "enable", "1", "entryentity", entries);
        taxMain(OTHER_SYS, "1", "Beijing", "X-11", "010");
        // A disabled tax main for SYS saved before the enabled one; "Disabled Rd" must never
        // appear.
        taxMain(SYS, "0", "Disabled Rd", "X-22", "000");
        taxMain(SYS, "1", "Jl. Sudirman 1", "K-62010", "021-555");
        // The tax year for category 30 begins on 1 April, and only that category has one.
        save("tctb_taxcyear", "org", ORG, "taxationsys", SYS, "taxcategory", 30L, "startdate", date("2020-04-01"), "enable", "1");
    }

    private static DynamicObject row(DynamicObjectCollection rows, Object... nameValues) {
        DynamicObject row = rows.addNew();
        for (int i = 0; i < nameValues.length; i += 2) {
            row.set((String) nameValues[i], nameValues[i + 1]);
        }
        return row;
    }

    /**
     * Each tax main gets an industry class with id 500 plus the system id and the given number,
     * and one contact row with the given fixed phone and mobile "0812".
     */
    private static void taxMain(long sys, String enable, String address, String industry, String phone) {
        DynamicObject codeAndName = new DynamicObject("bd_industryclass");
        codeAndName.set("id", 500L + sys);
        codeAndName.set("number", industry);
        DynamicObjectCollection persons = new DynamicObjectCollection("personalinformation");
        row(persons, "fixedtelephone", phone, "mobilephone", "0812");
        save(TAX_MAIN, "org", ORG, "taxationsys", sys, "enable", enable, "registeraddrdetail", address,
                "codeandname", codeAndName, "personalinformation", persons);
    }

    /**
     * Every request uses template id 900 and type tha_wht, with the event passed as the custom
     * event; the period strings are stored as given.
     */
    private static DeclareRequestModel request(String event, String skssqq, String skssqz) {
        DeclareRequestModel request = new DeclareRequestModel();
        request.setOrgId(ORG);
        request.setTaxationsys(SYS);
        request.setTemplateId(900L);
        request.setTemplateType("tha_wht");
        request.setSkssqq(skssqq);
        request.setSkssqz(skssqz);
        request.setCustomEvent(event);
        return request;
    }

    private static Map<String, String> build(InitParams initParams, String event) {
        // All helper-built requests cover May 2024.
        return initParams.buildBizParam(request(event, "2024-05-01", "2024-05-31"));
    }

    @Test
    void baseParamsAndDraftPurpose() {
        DeclareRequestModel request = request("open", "2024-03-01", "2024-03-31");
        Map<String, Object> extend = new HashMap<>();
        extend.put("taxtype", 30L);
        request.setExtendParams(extend);
        // Base params are all strings: ids become their decimal text and dates stay yyyy-MM-dd.
        Map<String, String> params = new GtcpDeclareReportInitParams().buildBizParam(request);
        assertEquals("7001", params.get("orgid"));
        assertEquals("66", params.get("taxationsys"));
        assertEquals("30", params.get("taxtype"));
        // the tax year starting 1 April: March 2024 belongs to the one begun in 2023
        assertEquals("2023-04-01", params.get("taxPeriodyear"));
        assertEquals("2024-03-01", params.get("skssqq"));
        assertEquals("2024-03-31", params.get("skssqz"));
        assertEquals("900", params.get("templateid"));
        // For a period in 2024 this cell holds 2025, one year after the period's year.
        assertEquals("2025", params.get("sgp_cit_ya#sgp_cit_ya"));
        // buildBizParam also writes draftpurpose "sbb" into the request's extend and business
        // maps, so the request changes as a side effect.
        assertEquals("sbb", request.getExtendParams().get("draftpurpose"));
        assertEquals("sbb", request.getBusinessMap().get("draftpurpose"));

        // no tax type: "0", whose tax year is not set up
        request = request("open", "2024-03-01", "2024-03-31");
        // With no extend map the tax type is "0" and its tax year is empty, and an extend map is
        // still created to hold draftpurpose.
        request.setExtendParams(null);
        params = new GtcpDeclareReportInitParams().buildBizParam(request);
        assertEquals("0", params.get("taxtype"));
        assertEquals("", params.get("taxPeriodyear"));
        assertEquals("sbb", request.getExtendParams().get("draftpurpose"));
    }

    @Test
    void indonesiaHeaderCellsFromTaxOrgAndEnabledTaxMain() {
        Map<String, String> cit = build(new GtcpIdnCitDeclareReportInitParams(), "add");
        assertEquals("Siam Co", cit.get("IDN_CIT_NAMAWAJIBPAJAK#IDN_CIT_1771_text50"));
        assertEquals("0105", cit.get("IDN_CIT_NPWP#IDN_CIT_1771_text30"));
        assertEquals("021-555", cit.get("IDN_CIT_NOTELEPON#IDN_CIT_1771_text30"));
        // The period cell joins the years of skssqq and skssqz, giving "2024 s.d 2024" for May
        // 2024.
        assertEquals("2024 s.d 2024", cit.get("IDN_CIT_PERIODEPEMBUKUAN#IDN_CIT_1771_text30"));
        // The industry number "K-62010" becomes "62010", the part after the single dash.
        assertEquals("62010", cit.get("IDN_CIT_KLU#IDN_CIT_1771_text30"));
        // On "open" the CIT header cells are not added at all.
        assertFalse(build(new GtcpIdnCitDeclareReportInitParams(), "open").containsKey("IDN_CIT_NPWP#IDN_CIT_1771_text30"));

        Map<String, String> vat = build(new GtcpIdnDeclareReportInitParams(), "regetdata");
        assertEquals("Siam Co", vat.get("NAMA_PKP#1111_Text"));
        assertEquals("Jl. Sudirman 1", vat.get("ALAMAT#1111_Text"));
        assertEquals("0812", vat.get("HP#1111_Text"));
        // The first part is the month without padding (5), and the second is the period's month
        // and year as MM-yyyy.
        assertEquals("5 s.d 05-2024", vat.get("MASA#1111_Text"));
        // This cell uses today's date instead of the period, so the expected text is computed when
        // the test runs.
        assertEquals(LocalDate.now().getMonthValue() + " s.d " + LocalDate.now().getYear(), vat.get("Thu_Buku#1111_Text"));
        assertEquals("62010", vat.get("KLU#1111_Text"));
        assertFalse(build(new GtcpIdnDeclareReportInitParams(), "open").containsKey("NAMA_PKP#1111_Text"));
    }

    @Test
    void indonesiaCellsEmptyWithoutDataAndKluOnlyFromTwoPartNumber() {
        // The tax org is cleared, so name and NPWP become empty strings. The only tax main now has
        // the number "K-62-010", which has two dashes, so KLU is "" too.
        TestData.clear(TAX_ORG, TAX_MAIN);
        taxMain(SYS, "1", "Jl. Thamrin 2", "K-62-010", "021-777");
        Map<String, String> vat = build(new GtcpIdnDeclareReportInitParams(), "recalc");
        assertEquals("", vat.get("KLU#1111_Text"));
        assertEquals("", vat.get("NAMA_PKP#1111_Text"));
        assertEquals("", vat.get("NPWP#1111_Text"));
        assertEquals("Jl. Thamrin 2", vat.get("ALAMAT#1111_Text"));

        // With no tax main either, the phone and KLU cells are still present as empty strings.
        TestData.clear(TAX_MAIN);
        Map<String, String> cit = build(new GtcpIdnCitDeclareReportInitParams(), "recalc");
        assertEquals("", cit.get("IDN_CIT_NOTELEPON#IDN_CIT_1771_text30"));
        assertEquals("", cit.get("IDN_CIT_KLU#IDN_CIT_1771_text30"));
    }

    @Test
    void qatarHeaderCells() {
        Map<String, String> params = build(new GtcpQatDeclareReportInitParams(), "recalc");
        assertEquals("Siam Co", params.get("qta_Name#qta_text"));
        assertEquals("0105", params.get("qta_TIN#qta_text"));
        assertEquals("Jl. Sudirman 1", params.get("qta_Address#qta_text"));
        // The taxable year is the period's dates as dd/MM/yyyy joined by " - ".
        assertEquals("01/05/2024 - 31/05/2024", params.get("qta_TaxableYear#qta_text"));
        assertFalse(build(new GtcpQatDeclareReportInitParams(), "save").containsKey("qta_Name#qta_text"));
    }

    @Test
    void thaiVat36AndWht54CellsFromTheTaxOrgRowOfTheTaxationSystem() {
        Map<String, String> vat36 = build(new GtcpThaVat36DeclareReportInitParams(), "regetdata");
        assertEquals("0105", vat36.get("tha_vat_7_tax_id#tha_vat_36_text_1"));
        assertEquals("Siam Co", vat36.get("tha_vat_9_sends_more_value#tha_vat_36_text_1"));
        // The regular-filing box is always "1" on the events that fill headers, as the last case
        // of this test shows.
        assertEquals("1", vat36.get("tha_vat_12_just_regular#tha_vat_36_checkbox_nodefault"));
        assertFalse(build(new GtcpThaVat36DeclareReportInitParams(), "open").containsKey("tha_vat_12_just_regular#tha_vat_36_checkbox_nodefault"));

        Map<String, String> wht54 = build(new GtcpThaWht54DeclareReportInitParams(), "add");
        assertEquals("0105", wht54.get("tha_wht_3_tax_id#tha_vat_54_text"));
        assertEquals("Siam Co", wht54.get("tha_wht_5_tax_leader#tha_vat_54_text"));
        assertEquals("1", wht54.get("tha_wht_6_clearly#tha_vat_54_checkbox_nodefault"));
        assertFalse(build(new GtcpThaWht54DeclareReportInitParams(), "open").containsKey("tha_wht_6_clearly#tha_vat_54_checkbox_nodefault"));

        // a tax org without the taxation system: the checkbox only
        TestData.clear(TAX_ORG);
        DynamicObjectCollection entries = new DynamicObjectCollection("entryentity");
        row(entries, "entry_taxationsys", OTHER_SYS, "entry_taxpayer", "Other Co", "entry_unifiedsocialcode", "CN-1");
        // A tax org whose only entry row belongs to the other system: the ID and name cells are
        // omitted, not blanked.
        save(TAX_ORG, "id", ORG, "entryentity", entries);
        vat36 = build(new GtcpThaVat36DeclareReportInitParams(), "add");
        assertFalse(vat36.containsKey("tha_vat_7_tax_id#tha_vat_36_text_1"));
        assertEquals("1", vat36.get("tha_vat_12_just_regular#tha_vat_36_checkbox_nodefault"));
    }

    /**
     * Saves a declaration of ORG and SYS with the given period and template type, and zero ids
     * elsewhere; it returns its pk for comparison with preDecalreMainId.
     */
    private static Object declaration(String skssqq, String skssqz, String templateType) {
        return save(MAIN, "org", ORG, "skssqq", date(skssqq), "skssqz", date(skssqz), "templatetype", templateType,
                "taxsystem", SYS, "taxtype", 0L, "taxareagroup", 0L, "declareversiontype", 0L).getPkValue();
    }

    @Test
    void thaiWhtPndCellsAndPreviousPeriodDeclaration() {
        // The April tha_vat_us row shares the April tha_wht period, so only a lookup that also
        // filters on the template type returns the right row.
        Object april = declaration("2024-04-01", "2024-04-30", "tha_wht");
        declaration("2024-04-01", "2024-04-30", "tha_vat_us");
        Object firstQuarter = declaration("2024-01-01", "2024-03-31", "tha_wht");

        Map<String, String> params = build(new GtcpThaWhtDeclareReportInitParams(), "recalc");
        assertEquals("0105", params.get("taxcode"));
        assertEquals("Siam Co", params.get("taxpayername"));
        // For the 2024 period the year cell is 2567, which is 543 more.
        assertEquals("2567", params.get("tha_wht_y#tha_wht_text_4"));
        // The May period ticks the fman month box; the section box wta and the filing box b are
        // ticked as well.
        assertEquals("1", params.get("tha_wht_fman#tha_wht_checkbox_456"));
        assertEquals("1", params.get("tha_wht_wta#tha_wht_checkbox"));
        assertEquals("1", params.get("tha_wht_b#tha_wht_checkbox"));
        // The previous declaration is the April tha_wht row, not the tha_vat_us row with the same
        // dates.
        assertEquals(april.toString(), params.get("preDecalreMainId"));

        // other events: the previous declaration and the fixed checkbox only
        params = build(new GtcpThaWhtDeclareReportInitParams(), "open");
        assertFalse(params.containsKey("taxcode"));
        assertEquals(april.toString(), params.get("preDecalreMainId"));
        // Even on open, the previous declaration is found and this fixed box is set.
        assertEquals("1", params.get("tha_wht_aopnd3ehnors#tha_wht_checkbox"));

        // a quarter looks back one quarter; with no earlier one the id is "null"
        params = new GtcpThaWhtDeclareReportInitParams().buildBizParam(request("add", "2024-04-01", "2024-06-30"));
        // The April–June quarter finds the January–March row and ticks the mjsd month box instead.
        assertEquals(firstQuarter.toString(), params.get("preDecalreMainId"));
        assertEquals("1", params.get("tha_wht_mjsd#tha_wht_checkbox_456"));
        params = new GtcpThaWhtDeclareReportInitParams().buildBizParam(request("add", "2024-01-01", "2024-03-31"));
        // January–March has no earlier declaration, so the id is the text "null" rather than a
        // missing key.
        assertEquals("null", params.get("preDecalreMainId"));
    }

    /** April's PP30 with its refund checkbox and excess tax; output tax of May fetched by a PP30 sbb rule. */
    private static Object thaVatData(String refund) {
        // April's PP30 declaration holds the refund box set to the given value and an excess-tax
        // amount of 250.00.
        Object april = declaration("2024-04-01", "2024-04-30", "tha_vat_us");
        save(DETAIL, "entryid", april, "cellnumber", "tha_vat_us_trr#tha_vat_us_checkbox_nodefault", "value", refund);
        save(DETAIL, "entryid", april, "cellnumber", "tha_vat_us_tetpacosap121314#tha_vat_us_amount", "value", "250.00");
        DynamicObject ds = RuleData.dataSource("amount");
        // Two rule rows: 70 on 10 May falls inside the May period, and 5 on 30 April falls outside
        // it.
        RuleData.bizRow(ORG, "2024-05-10", new BigDecimal("70"));
        RuleData.bizRow(ORG, "2024-04-30", new BigDecimal("5"));
        for (long project : new long[]{2280593998299122688L, 2280596915118911488L}) {
            // The first project's access config is marked sbb and the second nssb; both use the
            // same data source and are set to SYS so they match the request.
            DynamicObject config = RuleData.accessConfig(ORG, project, project == 2280593998299122688L ? "sbb" : "nssb", ds, "entryentity", "1", "0");
            config.set("taxationsys", SYS);
            SaveServiceHelper.save(new DynamicObject[]{config});
        }
        return april;
    }

    private static Map<String, String> thaVat(String event, Map<String, String> preData) {
        DeclareRequestModel request = request(event, "2024-05-01", "2024-05-31");
        request.setTemplateType("tha_vat_us");
        request.setPreData(preData);
        return new GtcpThaVatDeclareReportInitParams().buildBizParam(request);
    }

    @Test
    void thaiVatPp30CellsRuleAmountsAndCarriedForwardTax() {
        Object april = thaVatData("0");
        Map<String, String> params = thaVat("add", new HashMap<>());
        // The refund box was "0", so April's excess of 250.00 is carried into lastmonthamount.
        assertEquals("250.00", params.get("lastmonthamount"));
        assertEquals("1", params.get("headoffice"));
        assertEquals("1", params.get("tha_vat_ordinary_filing#tha_vat_us_checkbox_nodefault"));
        // Only the May row is fetched, so the output tax is 70 and not 75.
        assertEquals("70", params.get(OUTPUT_TAX));
        // the input-tax rule is not an sbb rule
        assertFalse(params.containsKey("tha_vat_us_lesia#tha_vat_us_amount"));
        assertEquals("0105", params.get("tha_vat_taxpayer_identi_number#tha_vat_us_text"));
        assertEquals("Siam Co", params.get("tha_vat_name_of_vat_operator#tha_vat_us_text"));
        // The month box matches the period's month, and the year follows the same plus-543 rule as
        // above.
        assertEquals("1", params.get("tha_vat_May#tha_vat_us_checkbox_nodefault"));
        assertEquals("2567", params.get("tha_vat_year_be#tha_vat_us_text"));
        assertEquals(april.toString(), params.get("preDecalreMainId"));

        params = thaVat("open", new HashMap<>());
        // On open there are no header cells, no rule amounts and no carried tax, but the previous
        // declaration is still found.
        assertFalse(params.containsKey("headoffice") || params.containsKey(OUTPUT_TAX) || params.containsKey("lastmonthamount"));
        assertEquals(april.toString(), params.get("preDecalreMainId"));
    }

    @Test
    void thaiVatPp30RegetKeepsPreDataRefundClearsCarriedTaxAndNoTaxOrgStopsEarly() {
        thaVatData("1");
        Map<String, String> preData = new HashMap<>();
        preData.put("tha_vat_us_bb#tha_vat_us_checkbox_nodefault", "1");
        preData.put(OUTPUT_TAX, "9");
        preData.put("tha_vat_us_note#tha_vat_us_text", "kept");
        Map<String, String> params = thaVat("regetdata", preData);
        // With bb ticked in preData, headoffice becomes "0" and the g box is ticked.
        assertEquals("0", params.get("headoffice"));
        assertEquals("1", params.get("tha_vat_us_g#tha_vat_us_checkbox_default"));
        // The preData output tax of 9 is replaced by the fetched 70, while an unrelated preData
        // cell is kept as it was.
        assertEquals("70", params.get(OUTPUT_TAX));
        assertEquals("kept", params.get("tha_vat_us_note#tha_vat_us_text"));
        // refund requested last month: nothing carried forward
        assertEquals("0", params.get("lastmonthamount"));

        // With no tax org the build stops early: lastmonthamount is still "0", but no previous
        // declaration id is added.
        TestData.clear(TAX_ORG, MAIN);
        params = thaVat("recalc", new HashMap<>());
        assertEquals("0", params.get("lastmonthamount"));
        assertFalse(params.containsKey("preDecalreMainId"));
    }
}
