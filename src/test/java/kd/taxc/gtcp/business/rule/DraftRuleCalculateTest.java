/*
 * Runs the draft rule engines (the plain, dynamic, US CIT, Thai VAT and merge-adjust variants)
 * through calculateRuleAccess. It checks the summarized cells and whether each engine keeps its
 * results in tctb_rulefetch. setUp builds one data source, business rows for ORG and org 99, and
 * access configs for an own rule, a shared rule, an unshared rule and a disabled rule. It also
 * saves a sharding plan that shares rule 602 with ORG and a template 300 that maps rule 601 to
 * cell_a#amount. param builds the engine input for one purpose with customEvent "add", and run
 * empties the store first so each exists check sees only that run.
 */
package kd.taxc.gtcp.business.rule;

import static kd.taxc.gtcp.TestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.business.rule.impl.AbstractRuleCalculateService;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCellSummaryDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.gtcp.RuleData;
import kd.taxc.gtcp.TestData;

class DraftRuleCalculateTest {

    private static final long ORG = 21L;
    private static final String STORE = "tctb_rulefetch";

    @BeforeEach
    void setUp() {
        TestData.clear(RuleData.ENTITIES);
        DynamicObject ds = RuleData.dataSource("amount");
        // ORG's first-quarter rows are 100 and -30, which sum to 70. The 2024-04-01 row falls
        // after the period, and org 99's row belongs to another org.
        RuleData.bizRow(ORG, "2024-01-05", new BigDecimal("100"));
        RuleData.bizRow(ORG, "2024-03-31", new BigDecimal("-30"));
        RuleData.bizRow(ORG, "2024-04-01", new BigDecimal("999"));
        RuleData.bizRow(99L, "2024-02-01", new BigDecimal("8"));
        // Rule 601 has purpose "nssb,sjjt" and two entries with different flag pairs. The second
        // entry yields -70 with origin 70 below.
        RuleData.accessConfig(ORG, 601L, "nssb,sjjt", ds, "entryentity", "1", "0", "entryentity1", "-1", "1");
        RuleData.accessConfig(ORG, 2279013089229673472L, "nssb", ds, "entryentity", "1", "0");
        // another org's rule shared to ORG, one not shared, and a disabled own rule
        DynamicObject shared = RuleData.accessConfig(99L, 602L, "nssb", ds, "entryentity", "1", "0");
        RuleData.accessConfig(99L, 603L, "nssb", ds, "entryentity", "1", "0");
        DynamicObject disabled = RuleData.accessConfig(ORG, 604L, "nssb", ds, "entryentity", "1", "0");
        // The disabled flag is set after the first save, so the rule is saved a second time.
        disabled.set("enable", "0");
        SaveServiceHelper.save(new DynamicObject[]{disabled});
        DynamicObject plan = new DynamicObject("gtcp_shardingplan");
        plan.getDynamicObjectCollection("orgentity").addNew().set("org", ORG);
        plan.getDynamicObjectCollection("ruleentity").addNew().set("rule", shared);
        DynamicObject template = new DynamicObject("tctb_template");
        template.set("id", 300L);
        DynamicObject formula = template.getDynamicObjectCollection("formulaentity").addNew();
        formula.set("formulakey", "cell_a#amount");
        formula.set("formulaname", "601");
        SaveServiceHelper.save(new DynamicObject[]{plan, template});
    }

    /**
     * Purposes are matched with like, so "nssb" also matches rule 601's "nssb,sjjt". The second
     * filter reaches shared rules through the plan's rule entries.
     */
    private static RuleEngineParamDto param(String purpose, Object... extend) {
        Map<String, Object> extendParams = new HashMap<>();
        extendParams.put("customEvent", "add");
        for (int i = 0; i < extend.length; i += 2) {
            extendParams.put((String) extend[i], extend[i + 1]);
        }
        return new RuleEngineParamDto(ORG, date("2024-01-01"), date("2024-03-31"), 9L, 8L, 7L, 300L, purpose,
                new QFilter("taxationsys", "=", 9L).and("rulepurpose", "like", "%" + purpose + "%"),
                new QFilter("ruleentity.rule.rulepurpose", "like", "%" + purpose + "%"), extendParams);
    }

    private static Map<String, RuleFetchCellSummaryDto> cells(RuleFetchMainDto dto) {
        Map<String, RuleFetchCellSummaryDto> cells = new HashMap<>();
        // Cells are keyed as ruleItem/entry, because one rule yields a separate cell for each of
        // its entries.
        dto.getRuleFetchCellSummaryList().forEach(cell -> cells.put(cell.getRuleItem() + "/" + cell.getFetchEntryentity(), cell));
        return cells;
    }

    private static RuleFetchMainDto run(AbstractRuleCalculateService service, RuleEngineParamDto param) {
        // The store is emptied so later exists checks reflect only this run.
        TestData.clear(STORE);
        List<RuleFetchMainDto> result = service.calculateRuleAccess(param);
        // Each engine here returns a single main dto for the one org.
        assertEquals(1, result.size());
        return result.get(0);
    }

    @Test
    void draftEngineFetchesOwnAndSharedRulesIntoReportItemsAndKeepsThem() {
        RuleFetchMainDto dto = run(new GtcpDraftCalculateBusiness(), param("nssb", "originalSkssqq", date("2024-02-01")));

        Map<String, RuleFetchCellSummaryDto> cells = cells(dto);
        assertEquals(4, cells.size());
        RuleFetchCellSummaryDto amount = cells.get("601/entryentity");
        assertEquals("cell_a#amount", amount.getReportItem());
        // The amount is 100 + (-30) = 70, and the last amount equals it.
        assertEquals(0, new BigDecimal("70").compareTo(amount.getAmount()));
        assertEquals(0, new BigDecimal("70").compareTo(amount.getLastAmount()));
        assertEquals(1, amount.getRuleFetchCardList().get(0).getRuleFetchDetailList().size());
        // absolute, then reversed; no report item on the second entry
        RuleFetchCellSummaryDto tax = cells.get("601/entryentity1");
        assertEquals(0, new BigDecimal("-70").compareTo(tax.getAmount()));
        assertEquals(0, new BigDecimal("70").compareTo(tax.getOriginAmount()));
        assertNull(tax.getReportItem());
        assertTrue(cells.containsKey("602/entryentity"));
        // The dto's period start is replaced by the originalSkssqq passed in the extend params.
        assertEquals(date("2024-02-01"), dto.getSkssqq());
        assertEquals(4, QueryServiceHelper.query(STORE, "cellentity.reportitem", null).size());

        // Thai VAT adds its fixed project cells
        RuleFetchMainDto tha = run(new GtcpThaVatDraftCalculateBussiness(), param("nssb"));
        // The Thai VAT engine sets a fixed report item on its rule's cell.
        assertEquals("tha_vat_us_satm#tha_vat_us_amount", cells(tha).get("2279013089229673472/entryentity").getReportItem());
    }

    @Test
    void dynamicEnginesTakeTheirShortCutsAndMergeAdjustKeepsNothing() {
        RuleFetchMainDto dyn = run(new GtcpDraftDynCalculateBusiness(), param("nssb"));
        assertTrue(dyn.isDynamicRowCal());
        assertEquals(4, cells(dyn).size());
        // The dynamic engine still writes its result to the store.
        assertTrue(QueryServiceHelper.exists(STORE, null));

        // sjjt outside the VAT categories: built, not kept
        RuleFetchMainDto sjjt = run(new GtcpDraftDynCalculateBusiness(), param("sjjt", "taxcategory", 8L));
        // Only rule 601 lists "sjjt", so only its two entries are summarized.
        assertEquals(2, sjjt.getRuleFetchCellSummaryList().size());
        assertFalse(QueryServiceHelper.exists(STORE, null));
        // Under this tax category the same sjjt run is stored.
        run(new GtcpDraftDynCalculateBusiness(), param("sjjt", "taxcategory", 1641489096238994432L));
        assertTrue(QueryServiceHelper.exists(STORE, null));

        // the US CIT engine skips the fetch service when the org has the federal tax
        run(new GtcpUSACITDraftDynCalculateBusiness(), param("nssb", "usaCitOrgIncludeUsaFt", "true"));
        assertFalse(QueryServiceHelper.exists(STORE, null));
        run(new GtcpUSACITDraftDynCalculateBusiness(), param("nssb", "usaCitOrgIncludeUsaFt", "false"));
        assertTrue(QueryServiceHelper.exists(STORE, null));

        // Both merge-adjust engines return all four cells and keep the request's customEvent, but
        // store nothing.
        for (AbstractRuleCalculateService mergeAdjust : new AbstractRuleCalculateService[]{
                new GtcpDraftMergeAdjustDynCalculateBusiness(), new GtcpUSACITDraftMergeAdjustDynCalculateBusiness()}) {
            RuleFetchMainDto merged = run(mergeAdjust, param("nssb"));
            assertEquals(4, merged.getRuleFetchCellSummaryList().size());
            assertEquals("add", merged.getCustomEvent());
            assertFalse(QueryServiceHelper.exists(STORE, null));
        }
    }
}
