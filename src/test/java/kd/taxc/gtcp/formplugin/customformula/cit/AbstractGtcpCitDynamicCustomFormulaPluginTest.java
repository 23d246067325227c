/*
 * Tests how the CIT formula plug-in fills the loss cells of dynamic rows. A template's subclass
 * maps a dynamic-row prefix to its taxable-income cell. For each loss row of a matching dynamic
 * row the plug-in returns a type-1 formula: either the current-year formula on that cell, or a P
 * reference to the same loss cell in the prior period. Which row counts as current comes from
 * comparing the row's incurred year with the period's year, and that year depends on the draft
 * purpose and on the tax-year record saved in setUp.
 */
package kd.taxc.gtcp.formplugin.customformula.cit;

import static kd.taxc.gtcp.TestData.date;
import static kd.taxc.gtcp.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.gtcp.TestData;

class AbstractGtcpCitDynamicCustomFormulaPluginTest {

    private static final String CURRENT = "if({Q[2_2_0_024]} >=0,0,{Q[2_2_0_024]})";

    /** A template's plug-in: its loss rows and the taxable-income cell of each. */
    private final AbstractGtcpCitDynamicCustomFormulaPlugin plugin = new AbstractGtcpCitDynamicCustomFormulaPlugin() {
        @Override
        public Map<String, String> getDynRowNoTaxableIncomeRowCol() {
            return Collections.singletonMap("flex_2_2_0_024", "2_2_0_024");
        }
    };

    @BeforeEach
    void setUp() {
        TestData.clear("tctb_taxcyear");
        // A tax year for org 51, system 9 and category 8 that starts on 1 July; the request
        // carries the same three keys, so the nssb purpose can find it.
        save("tctb_taxcyear", "org", 51L, "taxationsys", 9L, "taxcategory", 8L, "startdate", date("2020-07-01"), "enable", "1");
    }

    /**
     * One loss row: its incurred-year cell and an empty loss cell, both keyed by dynamic-row
     * prefix, row index and field name.
     */
    private static Map<String, String> lossRow(int index, String year) {
        Map<String, String> row = new HashMap<>();
        row.put("flex_2_2_0_024#" + index + "#years_losses_incurred", year);
        row.put("flex_2_2_0_024#" + index + "#loss", "");
        return row;
    }

    private Map<String, FormulaVo> formulas(String purpose) {
        DeclareRequestModel request = new DeclareRequestModel();
        request.setOrgId(51L);
        request.setSkssqq("2024-06-01");
        request.getExtendParams().put("taxationsys", 9L);
        request.getExtendParams().put("taxcategory", 8L);
        request.getExtendParams().put("draftpurpose", purpose);
        DynamicRowModel loss = new DynamicRowModel();
        loss.setDynRowNo("flex_2_2_0_024#1");
        loss.setRowList(Arrays.asList(lossRow(1, "2024"), lossRow(2, "2023")));
        DynamicRowModel other = new DynamicRowModel();
        other.setDynRowNo("flex_9#1");
        // A dynamic row whose prefix has no taxable-income mapping; it gets no formulas, which the
        // size check below bears out.
        other.setRowList(Collections.singletonList(lossRow(1, "2024")));
        return plugin.queryByDeclareRequestModel(request, Arrays.asList(loss, other));
    }

    private static String formula(Map<String, FormulaVo> formulas, int index) {
        FormulaVo vo = formulas.get("flex_2_2_0_024#" + index + "#loss");
        assertEquals("1", vo.getFormulaType());
        return vo.getFormula();
    }

    @Test
    void lossCellsTakeTheCurrentYearFormulaOrThePriorPeriodValue() {
        // sjjt: the calendar year 2024
        Map<String, FormulaVo> sjjt = formulas("sjjt");
        // Only the two loss cells of flex_2_2_0_024 get formulas; the flex_9 row adds none.
        assertEquals(2, sjjt.size());
        assertEquals(CURRENT, formula(sjjt, 1));
        // Under sjjt the period start 2024-06-01 makes 2024 current, so row 1 (incurred 2024) gets
        // the current formula and row 2 (incurred 2023) gets its prior-period value.
        assertEquals("{P[flex_2_2_0_024_flex_2_2_0_024#2#loss]}", formula(sjjt, 2));
        // nssb: the tax year starting 2023-07-01
        Map<String, FormulaVo> nssb = formulas("nssb");
        assertEquals("{P[flex_2_2_0_024_flex_2_2_0_024#1#loss]}", formula(nssb, 1));
        // Under nssb, 2024-06-01 lies in the tax year that began in 2023, so row 2 (2023) is now
        // the current one.
        assertEquals(CURRENT, formula(nssb, 2));
        // no tax year for another purpose: prior-period values only
        assertEquals("{P[flex_2_2_0_024_flex_2_2_0_024#1#loss]}", formula(formulas("other"), 1));
    }
}
