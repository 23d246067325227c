/*
 * Tests the prefill maps that the Singapore GST and Vietnam VAT edit extension services build for
 * a declaration page. Each prefill puts the system, category, area group, version type and period
 * on a FormView's page, builds a request for org 7, and returns the service's business map of cell
 * keys to values. Earlier declarations, saved with the same org, system, category 30 and area
 * group 40, give the services data to carry over. Each test starts from emptied tax org and
 * declaration tables, so it sees only the rows it saves.
 */
package kd.taxc.gtcp.business.declarereport.extension;

import static kd.taxc.gtcp.TestData.date;
import static kd.taxc.gtcp.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.unifieddeclarereportedit.service.impl.gtcp.AbstractGtcpDeclareReportEditExtendService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.gtcp.TestData;

class DeclareReportEditExtendServiceTest {

    /**
     * These version type ids are used both in prefill and in saved declarations; the services'
     * results differ by them.
     */
    private static final long F5 = 2153905289600998400L;
    private static final long F7 = 2153905928880036864L;
    private static final long F8 = 2153906212423375872L;
    private static final long VNM_CORRECTION = 2314498960020084736L;
    private static final long ORG = 7L;
    private static final long SYS = 20L;

    /**
     * JUnit Jupiter creates a new test instance per test method by default, so each test gets its
     * own view and page values do not carry across tests.
     */
    private final FormView view = new FormView(new FormShowParameter());

    @BeforeEach
    void setUp() {
        TestData.clear("bastax_taxorg", "tpo_declare_main_tsc", "tpo_declare_detail_tsc");
    }

    /** The page the framework hands the service: system, category 30, area group 40, version and period. */
    private Map<String, String> prefill(AbstractGtcpDeclareReportEditExtendService service, String template, long version, String start, String end) {
        DynamicObject page = view.getModel().getDataEntity();
        page.set("taxationsys", SYS);
        page.set("taxcategory", 30L);
        page.set("taxareagroup", 40L);
        page.set("declareversiontype", version);
        page.set("skssqq", date(start));
        page.set("skssqz", date(end));
        DeclareRequestModel request = new DeclareRequestModel();
        request.setOrgId(ORG);
        request.setTaxationsys(SYS);
        request.setModelId(1L);
        request.setTemplateType(template);
        // The request takes the period as the yyyy-MM-dd strings, while the page above holds the
        // parsed dates.
        request.setSkssqq(start);
        request.setSkssqz(end);
        // The view is attached before the request is set, and the map is read from the object that
        // setRequestModel returns.
        service.setView(view);
        return service.setRequestModel(request).getBusinessMap();
    }

    private static void declaration(String template, long version, String start, String end, String cell, String value) {
        // The declaration carries the same org, system, category and area group as the page, plus
        // one detail row holding a single cell.
        DynamicObject main = save("tpo_declare_main_tsc", "templatetype", template, "org", ORG, "taxsystem", SYS, "taxtype", 30L,
                "taxareagroup", 40L, "declareversiontype", version, "skssqq", date(start), "skssqz", date(end));
        save("tpo_declare_detail_tsc", "entryid", main.getPkValue(), "cellnumber", cell, "value", value);
    }

    @Test
    void singaporeF5AndF8TakeTheDesignationAndBoxesByPeriod() {
        // The F8 return ends on 2023-12-31, before the F5 period, and its designation is carried
        // over, while the later F7 return's is not.
        declaration("SG_GST", F8, "2023-10-01", "2023-12-31", "designation#designation", "CFO");
        declaration("SG_GST", F7, "2023-12-01", "2023-12-31", "designation#designation", "F7 only");
        Map<String, String> cells = prefill(new GtcpSgSbbDeclareReportEditExtendServiceImpl(), "SG_GST", F5, "2024-01-01", "2024-03-31");
        assertEquals("CFO", cells.get("designation#designation"));
        assertEquals("1", cells.get("i_declare_ttip#globaltax_radio"));
        assertEquals("1", cells.get("f7_i_understand_tpmb#globaltax_radio"));
        // Box numbers follow the period: a 2024 period gives 18 and 21, and the 2022 period below
        // gives 14 and 17.
        assertEquals("18", cells.get("net_gst_pb8a#box"));
        assertEquals("21", cells.get("total_vogiuts#box"));

        Map<String, String> old = prefill(new GtcpSgSbbDeclareReportEditExtendServiceImpl(), "SG_GST", F8, "2022-10-01", "2022-12-31");
        // No designation is found for 2022, because the only F8 return comes after that period.
        assertNull(old.get("designation#designation"));
        assertEquals("14", old.get("net_gst_pb8a#box"));
        assertEquals("17", old.get("total_vogiuts#box"));
    }

    @Test
    void singaporeF7TakesTheSamePeriodNetGstAndItsBoxes() {
        declaration("SG_GST", F5, "2024-01-01", "2024-03-31", "equals_ngtbpfi#globaltax_amount", "50");
        Map<String, String> cells = prefill(new GtcpSgSbbDeclareReportEditExtendServiceImpl(), "SG_GST", F7, "2024-01-01", "2024-03-31");
        // The F5 net GST of the same quarter, 50, fills the F7's less-net-GST cell.
        assertEquals("50", cells.get("less_net_gst_pftap#globaltax_amount"));
        assertEquals("20", cells.get("rdi_gst_payable#box"));
        assertEquals("26", cells.get("revised_value_ogiuts#box"));
        assertNull(cells.get("designation#designation"));

        Map<String, String> old = prefill(new GtcpSgSbbDeclareReportEditExtendServiceImpl(), "SG_GST", F7, "2022-01-01", "2022-03-31");
        // There is no F5 return for the first quarter of 2022, so the cell is missing rather than
        // zero.
        assertNull(old.get("less_net_gst_pftap#globaltax_amount"));
        assertEquals("16", old.get("rdi_gst_payable#box"));
        assertEquals("22", old.get("revised_value_ogiuts#box"));

        // Version 1 matches none of the F5, F7 or F8 ids and gets only four cells.
        assertEquals(4, prefill(new GtcpSgSbbDeclareReportEditExtendServiceImpl(), "SG_GST", 1L, "2024-01-01", "2024-03-31").size());
    }

    @Test
    void vietnamVatTakesTheTaxOrgAndTheCorrectionsCarriedVat() {
        // Of the tax org's two entry rows, only the one whose taxation system is SYS (20) supplies
        // the taxpayer and code, so "Other" is ignored.
        DynamicObjectCollection entries = new DynamicObjectCollection("entryentity");
        DynamicObject other = entries.addNew();
        other.set("entry_taxationsys", 99L);
        other.set("entry_taxpayer", "Other");
        DynamicObject entry = entries.addNew();
        entry.set("entry_taxationsys", SYS);
        entry.set("entry_taxpayer", "VN Co");
        entry.set("entry_unifiedsocialcode", "0101");
        save("bastax_taxorg", "id", ORG, "entryentity", entries);
        declaration("VNM_VAT", VNM_CORRECTION, "2023-11-01", "2023-11-30", "vnm_vat_01_deductible_vat_fttnp#vnm_vat_vat", "8");
        // The carried VAT for January 2024 comes from the latest earlier correction, December's 9,
        // not November's 8.
        declaration("VNM_VAT", VNM_CORRECTION, "2023-12-01", "2023-12-31", "vnm_vat_01_deductible_vat_fttnp#vnm_vat_vat", "9");

        Map<String, String> cells = prefill(new GtcpVnmVatSbbDeclareReportEditExtendServiceImpl(), "VNM_VAT", VNM_CORRECTION, "2024-01-01", "2024-01-31");
        // The period cell joins the start and end with "~".
        assertEquals("2024-01-01~2024-01-31", cells.get("vnm_vat_tax_period#vnm_vat_value"));
        assertEquals("1", cells.get("vnm_vat_initial_submission#vnm_vat_value"));
        assertEquals("VN Co", cells.get("vnm_vat_taxpayer#vnm_vat_value"));
        assertEquals("0101", cells.get("vnm_vat_05_tax_code#vnm_vat_value"));
        assertEquals("9", cells.get("vnm_vat_01_dvffpp#vnm_vat_vat"));

        Map<String, String> first = prefill(new GtcpVnmVatSbbDeclareReportEditExtendServiceImpl(), "VNM_VAT", VNM_CORRECTION, "2023-11-01", "2023-11-30");
        // November 2023 has no earlier correction, so the carried VAT key is missing altogether.
        assertFalse(first.containsKey("vnm_vat_01_dvffpp#vnm_vat_vat"));
        // A version other than the correction type never gets the carried VAT cell.
        assertFalse(prefill(new GtcpVnmVatSbbDeclareReportEditExtendServiceImpl(), "VNM_VAT", 1L, "2024-01-01", "2024-01-31")
                .containsKey("vnm_vat_01_dvffpp#vnm_vat_vat"));
    }
}
