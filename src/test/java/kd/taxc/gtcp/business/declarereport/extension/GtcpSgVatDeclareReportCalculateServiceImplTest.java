/*
 * Tests the Singapore GST hook that runs before formulas. On an INIT calculation it fetches rule
 * amounts for formula names that are whole-number ids, sets default radio answers and stores the
 * fetch result under the request id. It also copies values from an F5 declaration of the same org
 * and period onto F7 keys. setUp builds business rows, an access config for project 501 and a
 * saved F5 declaration with two detail cells. request builds the request each case uses, and
 * calculate returns the param map that beforeCalFormula fills.
 */
package kd.taxc.gtcp.business.declarereport.extension;

import static kd.taxc.gtcp.TestData.date;
import static kd.taxc.gtcp.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.business.rulefetch.RuleFetchServiceImpl;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCellSummaryDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.enums.CalTypeEnum;
import kd.taxc.bdtaxr.common.refactor.formula.context.CalFormulaContext;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaCollectionVo;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.FormulaCalVo;
import kd.taxc.gtcp.RuleData;
import kd.taxc.gtcp.TestData;

class GtcpSgVatDeclareReportCalculateServiceImplTest {

    /**
     * The org whose business rows and access config the fetch reads; the row of org 12 must never
     * be counted.
     */
    private static final long ORG = 11L;
    private static final long F5 = 2153905289600998400L;
    private static final long F7 = 2153905928880036864L;
    private static final String MAIN = "tpo_declare_main_tsc";

    /**
     * JUnit 5 creates a new test instance for each method by default, so this service is not
     * shared across tests.
     */
    private final GtcpSgVatDeclareReportCalculateServiceImpl service = new GtcpSgVatDeclareReportCalculateServiceImpl();
    private DynamicObject f5Declaration;

    @BeforeEach
    void setUp() {
        // Rule entities, declarations and details are cleared before each test, so fetch results
        // and F5 cells saved by earlier tests are not found.
        TestData.clear(RuleData.ENTITIES);
        TestData.clear(MAIN, "tpo_declare_detail_tsc");
        DynamicObject ds = RuleData.dataSource("amount");
        // Only the rows of 100 and -30 lie in org 11's period from 2024-01-01 to 2024-03-31. The
        // 999 row falls one day after and the 7 row belongs to org 12, which gives the 70 expected
        // below.
        RuleData.bizRow(ORG, "2024-01-05", new BigDecimal("100"));
        RuleData.bizRow(ORG, "2024-03-31", new BigDecimal("-30"));
        RuleData.bizRow(ORG, "2024-04-01", new BigDecimal("999"));
        RuleData.bizRow(12L, "2024-02-01", new BigDecimal("7"));
        // Ties project 501 with purpose "sbb" for org 11 to the "amount" data source through
        // "entryentity". The formula name "501" matches this config.
        RuleData.accessConfig(ORG, 501L, "sbb", ds, "entryentity", "1", "0");
        // Period, tax system, tax type and area group all match the request built below, so the F7
        // cases can find this declaration.
        f5Declaration = save(MAIN, "org", ORG, "templatetype", "SG_GST", "skssqq", date("2024-01-01"), "skssqz", date("2024-03-31"),
                "taxsystem", 9L, "taxtype", 8L, "taxareagroup", 7L, "declareversiontype", F5);
        // These stored F5 cell values are the ones copied to F7 keys; total_voss with 500 comes
        // back as total_rvoss in the first test.
        save("tpo_declare_detail_tsc", "entryid", f5Declaration.getPkValue(), "cellnumber", "total_votrc#globaltax_amount", "value", "70");
        save("tpo_declare_detail_tsc", "entryid", f5Declaration.getPkValue(), "cellnumber", "total_voss#globaltax_amount", "value", "500");
    }

    /**
     * Period, org, tax system, template and extend params match the F5 declaration from setUp. id
     * is the key the fetch result is stored under, and event is the custom event the service
     * branches on: add, recalc or regetdata.
     */
    private DeclareRequestModel request(long id, long version, String event) {
        DeclareRequestModel request = new DeclareRequestModel();
        request.setId(id);
        request.setOrgId(ORG);
        request.setTaxationsys(9L);
        request.setModelId(1L);
        request.setTemplateId(300L);
        request.setTemplateType("SG_GST");
        request.setSkssqq("2024-01-01");
        request.setSkssqz("2024-03-31");
        request.setCustomEvent(event);
        request.getExtendParams().put("declareversiontype", version);
        request.getExtendParams().put("taxtype", 8L);
        request.getExtendParams().put("taxareagroup", 7L);
        request.getExtendParams().put("draftpurpose", "sbb");
        return request;
    }

    /**
     * Puts the same formula into both formula maps under one cell key; the formula name carries
     * the project id that drives a fetch.
     */
    private static FormulaCollectionVo formulas(String cellKey, String formulaName) {
        FormulaCollectionVo formulas = new FormulaCollectionVo();
        FormulaVo formula = new FormulaVo();
        formula.setFormulaName(formulaName);
        formulas.getFormulas().put(cellKey, formula);
        formulas.getPformulas().put(cellKey, formula);
        return formulas;
    }

    /**
     * beforeCalFormula writes its results into paramVo's param map, which is all the tests read.
     * The context and the other maps start empty.
     */
    private Map<String, String> calculate(DeclareRequestModel request, FormulaCollectionVo formulas, CalTypeEnum calType) {
        FormulaCalVo paramVo = new FormulaCalVo();
        service.beforeCalFormula(request, new CalFormulaContext(), new java.util.HashMap<>(), paramVo, formulas, new java.util.HashMap<>(), calType);
        return paramVo.getParamMap();
    }

    @Test
    void f5AddFetchesNumericFormulaProjectsSetsRadiosAndCopiesF5Cells() {
        // "501" is a whole number, so this cell is fetched. The "A1+A2" name below is plain text
        // and is skipped.
        FormulaCollectionVo formulas = formulas("total_votrc#globaltax_amount", "501");
        FormulaVo text = new FormulaVo();
        text.setFormulaName("A1+A2");
        formulas.getFormulas().put("pre_ritc#globaltax_amount", text);
        formulas.getPformulas().put("pre_ritc#globaltax_amount", text);
        // a numeric name that is no whole number is no project id
        FormulaVo decimal = new FormulaVo();
        decimal.setFormulaName("1.5");
        formulas.getFormulas().put("net_gst#globaltax_amount", decimal);
        formulas.getPformulas().put("net_gst#globaltax_amount", decimal);

        // The fetch runs for request id 900, so the result is stored under that id.
        Map<String, String> params = calculate(request(900L, F5, "add"), formulas, CalTypeEnum.INIT);

        // rows of the org within the period only: 100 - 30
        assertEquals("70", params.get("total_votrc#globaltax_amount"));
        // The name "1.5" is numeric but not whole, so no value is fetched for net_gst.
        assertTrue(!params.containsKey("net_gst#globaltax_amount"));
        assertEquals("1", params.get("did_ycfgyhrtt#globaltax_radio"));
        assertEquals("0", params.get("did_ymapitc#globaltax_radio"));
        // F5 cells of the same period go to the F7 keys
        assertEquals("500", params.get("total_rvoss#globaltax_amount"));
        // The saved result holds one cell summary, keyed by the report item, with one card for
        // project 501.
        RuleFetchMainDto kept = new RuleFetchServiceImpl().querySetDbData(900L, true);
        assertEquals("total_votrc#globaltax_amount", kept.getRuleFetchCellSummaryList().get(0).getReportItem());
        assertEquals(1, kept.getRuleFetchCellSummaryList().get(0).getRuleFetchCardList().size());

        // nothing on a cell change, and regetdata sets no radio
        assertTrue(calculate(request(900L, F5, "add"), formulas, CalTypeEnum.CHANGEDATA).isEmpty());
        // With the regetdata event the default radio is not written.
        assertTrue(!calculate(request(900L, F5, "regetdata"), formulas, CalTypeEnum.INIT).containsKey("did_ycfgyhrtt#globaltax_radio"));
    }

    @Test
    void f7RecalcWithoutAnF5DeclarationKeepsItsFetchedValues() {
        // With no declaration stored there are no F5 cells to copy, so only the fetched 70 appears
        // and total_rvoss is absent.
        TestData.clear(MAIN);
        Map<String, String> params = calculate(request(902L, F7, "recalc"),
                formulas("total_value_otrc#globaltax_amount", "501"), CalTypeEnum.INIT);
        assertEquals("70", params.get("total_value_otrc#globaltax_amount"));
        assertTrue(!params.containsKey("total_rvoss#globaltax_amount"));
    }

    @Test
    void f7AddCopiesStoredF5FetchResultsUnderF7Keys() {
        // A stored F5 fetch result under the F5 declaration's id with two cells: one whose key has
        // an F7 counterpart and one, "other", that has none.
        RuleFetchMainDto stored = new RuleFetchMainDto(ORG, date("2024-01-01"), date("2024-03-31"), 300L, "sbb");
        stored.setDraftId((Long) f5Declaration.getPkValue());
        stored.getRuleFetchCellSummaryList().add(new RuleFetchCellSummaryDto("gtcp_accessconfig", "1", "501", "total_votrc#globaltax_amount", new BigDecimal("70"), new BigDecimal("70"), "entryentity"));
        stored.getRuleFetchCellSummaryList().add(new RuleFetchCellSummaryDto("gtcp_accessconfig", "2", "502", "other#globaltax_amount", BigDecimal.ONE, BigDecimal.ONE, "entryentity"));
        new RuleFetchServiceImpl().saveFetchResult(stored, true);

        // The formulas are empty, so nothing is fetched and the 70 can only come from copying the
        // F5 result.
        Map<String, String> params = calculate(request(901L, F7, "add"), new FormulaCollectionVo(), CalTypeEnum.INIT);

        assertEquals("70", params.get("total_value_otrc#globaltax_amount"));
        // The copy is stored under request id 901 and holds only the one cell that mapped to an F7
        // key.
        RuleFetchMainDto copied = new RuleFetchServiceImpl().querySetDbData(901L, true);
        assertEquals(1, copied.getRuleFetchCellSummaryList().size());
        assertEquals("total_value_otrc#globaltax_amount", copied.getRuleFetchCellSummaryList().get(0).getReportItem());
        // the F5 result stays as it was
        assertEquals(2, new RuleFetchServiceImpl().querySetDbData((Long) f5Declaration.getPkValue(), false).getRuleFetchCellSummaryList().size());
    }
}
