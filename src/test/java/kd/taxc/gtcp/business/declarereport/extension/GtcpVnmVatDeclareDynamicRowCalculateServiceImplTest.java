/*
 * Checks that choosing a project name in the Vietnam VAT dynamic rows fills the forwarded
 * deductible VAT. The value is the input VAT of the nearest earlier declaration for that project.
 * setUp stores four declarations of org 7, each with a project-name cell and an input-VAT cell.
 * calculate sends a change for a period starting 2024-04-01 with the stored tax system, area group
 * and version, and only a change to the name cell yields an answer.
 */
package kd.taxc.gtcp.business.declarereport.extension;

import static kd.taxc.gtcp.TestData.date;
import static kd.taxc.gtcp.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.gtcp.TestData;

class GtcpVnmVatDeclareDynamicRowCalculateServiceImplTest {

    private static final String MAIN = "tpo_declare_main_tsc";
    private static final String DETAIL = "tpo_declare_detail_tsc";
    private static final String NAME = "vnm_vat_name_of_investment_project#vnm_vat_value";
    private static final String INPUT = "vnm_vat_input_vat_32#vnm_vat_vat";
    private static final String FORWARDED = "vnm_vat_deductive_vat_forwarded#vnm_vat_vat";

    @BeforeEach
    void setUp() {
        TestData.clear(MAIN, DETAIL);
        // P1 is declared in January with 100 and in February with 200, and P2 in March. For P1 the
        // February declaration is the nearest earlier match.
        declaration("2024-01-01", 30L, "P1", "100");
        declaration("2024-02-01", 30L, "P1", "200");
        declaration("2024-03-01", 30L, "P2", "300");
        // another tax type, nearer but not matching
        declaration("2024-03-01", 31L, "P1", "400");
    }

    /**
     * Each declaration runs from its start date to day 28 of that month, built by keeping the
     * "yyyy-MM-" prefix of start and adding "28". start must be in yyyy-MM-dd form.
     */
    private static void declaration(String start, Long taxtype, String project, String inputVat) {
        DynamicObject main = save(MAIN, "templatetype", "vnm_vat", "org", 7L, "skssqq", date(start),
                "skssqz", date(start.substring(0, 8) + "28"), "taxsystem", 5L, "taxtype", taxtype,
                "taxareagroup", 40L, "declareversiontype", 50L);
        save(DETAIL, "entryid", main.getPkValue(), "cellnumber", NAME, "value", project);
        save(DETAIL, "entryid", main.getPkValue(), "cellnumber", INPUT, "value", inputVat);
    }

    /**
     * The business map holds strings while the stored declarations hold longs. They must match 50,
     * 30 and 40 for a declaration to be found.
     */
    private static Map<String, String> calculate(Map<String, String> changed) {
        DeclareRequestModel request = new DeclareRequestModel();
        request.setModelId(1L);
        request.setTemplateType("vnm_vat");
        request.setOrgId(7L);
        request.setTaxationsys(5L);
        request.setSkssqq("2024-04-01");
        request.getBusinessMap().put("declareversiontype", "50");
        request.getBusinessMap().put("taxtype", "30");
        request.getBusinessMap().put("taxareagroup", "40");
        return new GtcpVnmVatDeclareDynamicRowCalculateServiceImpl().dynamicRowCalculate(changed, request,
                new DeclareResponseModel(), new HashMap<>(), new HashMap<>()).getChangeCells();
    }

    @Test
    void projectNameCarriesTheNearestEarlierInputVat() {
        // Of the March declarations, P2 does not match the name and the P1 with tax type 31 does
        // not match tax type 30, so February's 200 is taken.
        assertEquals(Collections.singletonMap(FORWARDED, "200"), calculate(Collections.singletonMap(NAME, "P1")));
        // No declaration carries P9, so the forwarded cell is set to "0" rather than left out.
        assertEquals(Collections.singletonMap(FORWARDED, "0"), calculate(Collections.singletonMap(NAME, "P9")));
        // A change to the input-VAT cell does not trigger the look-up, so no cell changes.
        assertTrue(calculate(Collections.singletonMap(INPUT, "1")).isEmpty());
    }
}
