/*
 * Exercises the static fetch helpers of GtcpFetchDataBussiness: the business parameters for a
 * draft, the rule-engine parameters for a declaration request, the cell values fetched on the
 * declaration (Sb) and year-to-date (Jt) paths, and the mapping of pay-refund status to tax
 * status. setUp saves one enabled tax-main record for ORG with two tax categories and a CIT
 * tax-year setting that starts in April, and every tax-year bound asserted later depends on it.
 * The second test shows the call order the helpers need: getSbRuleEngineParamDto, then
 * dealWithSbRuleEngineParamDto to move the period start, then getSbFetchConfigParams, which also
 * writes a flag back into the request.
 */
package kd.taxc.gtcp.business.draft;

import static kd.taxc.gtcp.TestData.date;
import static kd.taxc.gtcp.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.gtcp.RuleData;
import kd.taxc.gtcp.TestData;

class GtcpFetchDataBussinessTest {

    private static final long ORG = 41L;
    private static final long SYS = 9L;
    private static final long CIT = 1641488655174373376L;
    private static final long FEDERAL_TAX = 1682650334692126720L;
    private static final long FEDERAL_AREA = 1681071243350195200L;

    @BeforeEach
    void setUp() {
        // Empties the rule tables and the four entities the helpers read, so rows left by another
        // test cannot change the area list or the tax-year start.
        TestData.clear(RuleData.ENTITIES);
        TestData.clear("tctb_tax_main", "tctb_taxcyear", "gtcp_fetchitem", "gtcp_usasharefactor");
        DynamicObject taxMain = new DynamicObject("tctb_tax_main");
        taxMain.set("org", ORG);
        taxMain.set("taxationsys", SYS);
        taxMain.set("enable", "1");
        DynamicObjectCollection categories = taxMain.getDynamicObjectCollection("categoryentryentity");
        // Each pair is saved as taxtype then taxareagroup. The expected area list later puts 555
        // first although it is saved second, so the helper does not keep save order.
        for (long[] category : new long[][]{{FEDERAL_TAX, FEDERAL_AREA}, {CIT, 555L}}) {
            DynamicObject row = categories.addNew();
            row.set("taxtype", category[0]);
            row.set("taxareagroup", category[1]);
            row.set("enable", "1");
        }
        SaveServiceHelper.save(new DynamicObject[]{taxMain});
        // Only the month and day of this start matter. A date of 2024-06-30 falls on or after
        // 2024-04-01, so the tax year asserted below runs from 2024-04-01 to 2025-03-31.
        save("tctb_taxcyear", "org", ORG, "taxationsys", SYS, "taxcategory", CIT, "startdate", date("2023-04-01"), "enable", "1");
    }

    @Test
    void bizParamsTagAreasFormulasAndTaxYearBounds() {
        // With purpose "nssb" the bounds follow the saved April start, and the "USA_CIT" template
        // type adds the tax-area list built from the tax-main category rows.
        Map<String, String> params = GtcpFetchDataBussiness.getBizParams("USA_CIT", ORG, SYS, CIT, date("2024-06-30"), "nssb");
        assertEquals("taxarea", params.get("ttctag"));
        assertEquals("[555," + FEDERAL_AREA + "]", params.get("USA_CIT_TAX_AREA_LIST"));
        assertEquals("usa_cit_federation", params.get("usa_cit_federation"));
        assertEquals("2024-04-01", params.get("firstDateOfTaxYear"));
        assertEquals("2025-03-31", params.get("lastDateOfTaxYear"));

        // With purpose "sjjt" the same date gives the calendar year instead, and the
        // "Overseas_CIT" type adds no area list.
        Map<String, String> sjjt = GtcpFetchDataBussiness.getBizParams("Overseas_CIT", ORG, SYS, CIT, date("2024-06-30"), "sjjt");
        assertEquals("2024-01-01", sjjt.get("firstDateOfTaxYear"));
        assertEquals("2024-12-31", sjjt.get("lastDateOfTaxYear"));
        assertNull(sjjt.get("USA_CIT_TAX_AREA_LIST"));
    }

    @Test
    void sbFetchBuildsEngineParamsFromTemplateAndFetchItemsAndFetchesFromTaxYearStart() {
        DynamicObject bizType = new DynamicObject("gtcp_biztype");
        bizType.set("number", "WP-00023");
        DynamicObject usaFt = new DynamicObject("bd_taxcategory");
        usaFt.set("number", "USA-FT");
        // Items 701 and 702 share the biz type and area but differ in tax category. The third item
        // has no biz type at all.
        save("gtcp_fetchitem", "id", 701L, "biztype", bizType, "taxationsys", SYS, "taxcategory", usaFt, "taxareagroup", FEDERAL_AREA);
        save("gtcp_fetchitem", "id", 702L, "biztype", bizType, "taxationsys", SYS, "taxcategory", CIT, "taxareagroup", FEDERAL_AREA);
        save("gtcp_fetchitem", "id", 1858840376929123328L, "taxationsys", SYS);
        DynamicObject ds = RuleData.dataSource("amount");
        // The first two rows lie between the April tax-year start and 2024-06-30 (30 + 12 = 42).
        // The 2024-03-31 row counts only when the fetch starts on the calendar-year start (500 +
        // 30 + 12 = 542).
        RuleData.bizRow(ORG, "2024-04-10", new BigDecimal("30"));
        RuleData.bizRow(ORG, "2024-06-30", new BigDecimal("12"));
        RuleData.bizRow(ORG, "2024-03-31", new BigDecimal("500"));
        // Both fetch items get an "nssb" access config on the same data source and entry, so any
        // difference in results comes only from the item filter.
        RuleData.accessConfig(ORG, 701L, "nssb", ds, "entryentity", "1", "0");
        RuleData.accessConfig(ORG, 702L, "nssb", ds, "entryentity", "1", "0");
        DynamicObject template = new DynamicObject("tctb_template");
        template.set("id", 300L);
        template.set("model", 2L);
        template.set("templatetype", "USA_CIT");
        template.set("startdate", date("2024-01-01"));
        // The formula row binds cell "usa_ft#amount" to fetch item 701 through its formulaname.
        DynamicObject formula = template.getDynamicObjectCollection("formulaentity").addNew();
        formula.set("formulakey", "usa_ft#amount");
        formula.set("formulaname", "701");
        SaveServiceHelper.save(new DynamicObject[]{template});
        // This share factor for the federal area over 2024 comes back as the cell "sharefactor_"
        // plus the area id.
        save("gtcp_usasharefactor", "org", ORG, "taxareagroup", FEDERAL_AREA, "startdate", date("2024-01-01"), "enddate", date("2024-12-31"), "sharefactor", new BigDecimal("0.25"));

        DeclareRequestModel request = new DeclareRequestModel();
        request.setOrgId(ORG);
        request.setTaxationsys(SYS);
        request.setModelId(2L);
        request.setTemplateType("USA_CIT");
        request.setSkssqq("2024-06-01");
        request.setSkssqz("2024-06-30");
        request.setCustomEvent("regetdata");
        // This is a pre-filled cell value that the fetch must pass through unchanged.
        request.getPreData().put("kept#amount", "5");
        request.getExtendParams().put("draftpurpose", "nssb");
        request.getExtendParams().put("USA_CIT_TAX_AREA_LIST", "[" + FEDERAL_AREA + "]");

        // Template 300 is found from the request's model 2 and template type "USA_CIT".
        RuleEngineParamDto param = GtcpFetchDataBussiness.getSbRuleEngineParamDto(request, SYS, CIT, 7L);
        assertEquals(300L, param.getTemplateId());
        // Moves the param's period start back to the tax-year start and keeps the request's own
        // start under "originalSkssqq".
        GtcpFetchDataBussiness.dealWithSbRuleEngineParamDto(request, param, "USA-CIT", ORG, SYS, CIT, "nssb", false);
        assertEquals(date("2024-04-01"), param.getSkssqq());
        assertEquals(date("2024-06-01"), param.getExtendParams().get("originalSkssqq"));

        // Besides returning the cells, this call sets usaCitOrgIncludeUsaFt in the request's
        // extend params.
        Map<String, String> cells = GtcpFetchDataBussiness.getSbFetchConfigParams(request, SYS, CIT, 7L, param);
        assertEquals("true", request.getExtendParams().get("usaCitOrgIncludeUsaFt"));
        assertEquals("5", cells.get("kept#amount"));
        assertEquals("0.25", cells.get("sharefactor_" + FEDERAL_AREA));
        // item 701 only (702 is not USA-FT), from the tax-year start to skssqz: 30 + 12
        assertEquals("42", cells.get("usa_ft#amount"));
        // Exactly three cells come back: the pre-filled value, the share factor and the fetched
        // amount.
        assertEquals(3, cells.size());
        // the year-to-date fetch of the tax (Jt) starts on the calendar year's first day
        assertEquals("542", GtcpFetchDataBussiness.getJtFetchConfigParams(request, SYS, CIT, 7L, "USA-CIT", false).get("usa_ft#amount"));
        // an ordinary fetch has no custom event
        request.setCustomEvent(null);
        assertEquals("542", GtcpFetchDataBussiness.getJtFetchConfigParams(request, SYS, CIT, 7L, "USA-CIT", false).get("usa_ft#amount"));
        // The param is rebuilt because dealWithSbRuleEngineParamDto already changed the earlier
        // one in place.
        param = GtcpFetchDataBussiness.getSbRuleEngineParamDto(request, SYS, CIT, 7L);
        GtcpFetchDataBussiness.dealWithSbRuleEngineParamDto(request, param, "USA-CIT", ORG, SYS, CIT, "nssb", false);
        assertEquals("42", GtcpFetchDataBussiness.getSbFetchConfigParams(request, SYS, CIT, 7L, param).get("usa_ft#amount"));

        // Without a draft purpose the Sb path returns an empty map but the Jt path returns null,
        // so callers must handle both shapes.
        request.getExtendParams().remove("draftpurpose");
        assertTrue(GtcpFetchDataBussiness.getSbFetchConfigParams(request, SYS, CIT, 7L, param).isEmpty());
        assertNull(GtcpFetchDataBussiness.getJtFetchConfigParams(request, SYS, CIT, 7L, "USA-CIT", false));
    }

    @Test
    void payRefundStatusMapsToTaxStatus() {
        // A null object maps to "unpaid", the same result as an unknown status code.
        assertEquals("unpaid", GtcpFetchDataBussiness.declareMapTaxablePaystatus((DynamicObject) null));
        assertEquals("unpaid", GtcpFetchDataBussiness.declareMapTaxablePaystatus("unpayrefund"));
        assertEquals("paying", GtcpFetchDataBussiness.declareMapTaxablePaystatus("partpayrefund"));
        assertEquals("paid", GtcpFetchDataBussiness.declareMapTaxablePaystatus("payrefund"));
        assertEquals("nopay", GtcpFetchDataBussiness.declareMapTaxablePaystatus("nopayrefund"));
        assertEquals("unpaid", GtcpFetchDataBussiness.declareMapTaxablePaystatus("other"));
    }
}
