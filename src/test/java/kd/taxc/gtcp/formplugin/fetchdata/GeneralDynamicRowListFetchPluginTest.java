/*
 * Checks the CIT, VAT and USA dynamic-row list plugins, which turn rule-fetched business amounts
 * into report dynamic rows. Each test saves fetch items, which tie a business type to a taxation
 * system, tax category and area group, and access configs whose entries filter the business rows
 * by kind. It then runs globalDynrowQuery and compares the rows, grouped by dynamic row number,
 * with the cells stored in tctb_rulefetch. All four business rows come from setUp, and only the
 * January row lies outside the April to June period of the query, so whether it is counted shows
 * where a purpose starts fetching.
 */
package kd.taxc.gtcp.formplugin.fetchdata;

import static kd.taxc.gtcp.TestData.date;
import static kd.taxc.gtcp.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;
import kd.taxc.gtcp.RuleData;
import kd.taxc.gtcp.TestData;
import kd.taxc.gtcp.common.constant.GtcpConstant;

class GeneralDynamicRowListFetchPluginTest {

    /**
     * Fixed ids shared by the saved items, the configs and the query parameters; a config only
     * matches when these agree.
     */
    private static final long ORG = 41L;
    private static final long DEU = TaxationsysMappingEnum.DEU.getId();
    private static final long USA = TaxationsysMappingEnum.USA.getId();
    private static final long CIT = 8L;
    private static final long TT = 81L;
    private static final long VAT = GtcpConstant.ZZS_ID.get(7);
    private static final long USA_CIT = 88L;
    private static final long FED = 1681071243350195200L;
    private static final long CA = 1681072000000000101L;
    private static final long NY = 1681072000000000102L;
    private static final long USA_TEMPLATE = 1686895520800370688L;

    /**
     * Data source with the fields amount and kind, made in setUp and used by every config.
     */
    private DynamicObject ds;

    @BeforeEach
    void setUp() {
        TestData.clear(RuleData.ENTITIES);
        TestData.clear("gtcp_fetchitem", "bd_taxcategory", "tctb_taxcyear");
        // Category records whose ids the items and configs refer to.
        save("bd_taxcategory", "id", CIT, "number", "DEU-CIT");
        save("bd_taxcategory", "id", TT, "number", "DEU-TT");
        save("bd_taxcategory", "id", 82L, "number", "DEU-SS");
        save("bd_taxcategory", "id", USA_CIT, "number", "USA-CIT");
        ds = RuleData.dataSource("amount", "kind");
        // 100 of kind a in January lies before the April to June period, so only fetches that
        // start at the beginning of the year count it; 20 of kind a, 7 of kind b and 3 of kind c
        // lie inside the period.
        RuleData.bizRow(ORG, "2024-01-10", new BigDecimal("100"), "kind", "a");
        RuleData.bizRow(ORG, "2024-05-10", new BigDecimal("20"), "kind", "a");
        RuleData.bizRow(ORG, "2024-05-11", new BigDecimal("7"), "kind", "b");
        RuleData.bizRow(ORG, "2024-05-12", new BigDecimal("3"), "kind", "c");
    }

    private static void item(long id, String bizType, long sys, long category, long area) {
        // The type is given only its number; the assertions show that this number decides which
        // dynamic row the item lands in.
        DynamicObject type = new DynamicObject("gtcp_biztype");
        type.set("number", bizType);
        save("gtcp_fetchitem", "id", id, "biztype", type, "taxationsys", sys, "taxcategory", category, "taxareagroup", area);
    }

    /** An access config of the item whose entries fetch the business rows of one kind. */
    private DynamicObject rule(long project, long sys, long category, long area, String purpose, String kind, String... entries) {
        // Entries come in triples passed on unchanged; only the first of each, the entry name, is
        // read here.
        DynamicObject config = RuleData.accessConfig(ORG, project, purpose, ds, entries);
        config.set("taxationsys", sys);
        config.set("taxcategory", category);
        config.set("taxareagroup", area);
        for (int i = 0; i < entries.length; i += 3) {
            // "entryentity" gives an empty suffix and "entryentity1" gives "1", so the filter goes
            // to filtercondition or filtercondition1 on the first row of that entry.
            String suffix = entries[i].substring("entryentity".length());
            config.getDynamicObjectCollection(entries[i]).get(0).set("filtercondition" + suffix, "kind = '" + kind + "'");
        }
        // Saved again, because the filters and the taxation fields are set after accessConfig
        // built the config.
        SaveServiceHelper.save(new DynamicObject[]{config});
        return config;
    }

    /**
     * The period is always 2024-04-01 to 2024-06-30; extend holds key and value pairs, and an odd
     * count throws.
     */
    private static BussinessParamsVo params(long sys, long category, long area, long template, String purpose, Object... extend) {
        BussinessParamsVo vo = new BussinessParamsVo();
        vo.setOrgId(String.valueOf(ORG));
        vo.setStartDate(date("2024-04-01"));
        vo.setEndDate(date("2024-06-30"));
        Map<String, Object> map = vo.getExtendParams();
        map.put("templateId", template);
        map.put("taxationsys", String.valueOf(sys));
        map.put("taxcategory", String.valueOf(category));
        map.put("taxareagroup", String.valueOf(area));
        map.put("draftpurpose", purpose);
        for (int i = 0; i < extend.length; i += 2) {
            map.put((String) extend[i], extend[i + 1]);
        }
        return vo;
    }

    private static Map<String, List<Map<String, String>>> byRow(List<DynamicRowModel> models) {
        // toMap throws if two models share a row number.
        return models.stream().collect(Collectors.toMap(DynamicRowModel::getDynRowNo, DynamicRowModel::getRowList));
    }

    private static Map<String, String> row(String prefix, String... columnValues) {
        Map<String, String> row = new HashMap<>();
        for (int i = 0; i < columnValues.length; i += 2) {
            row.put(prefix + "#" + columnValues[i], columnValues[i + 1]);
        }
        return row;
    }

    private static DynamicObject storedCell(String ruleItem, String entry) {
        // Reads the first stored fetch record only and returns the cell for the rule item and
        // fetch entry, or null if there is none.
        DynamicObject[] records = BusinessDataServiceHelper.load("tctb_rulefetch", null, null);
        return records[0].getDynamicObjectCollection("cellentity").stream()
                .filter(c -> ruleItem.equals(c.getString("ruleitem")) && entry.equals(c.getString("fetchentryentity"))).findFirst().orElse(null);
    }

    private void deuCitData() {
        // Items 501 and 502 share one business type, while 503 and 504 share another across CIT
        // and TT; item 505 gets no config.
        item(501L, "WP-00001", DEU, CIT, 7L);
        item(502L, "WP-00001", DEU, CIT, 7L);
        item(503L, "WP-00008", DEU, CIT, 7L);
        item(504L, "WP-00008", DEU, TT, 7L);
        item(505L, "WP-00005", DEU, TT, 7L);
        rule(501L, DEU, CIT, 7L, "sjjt", "a", "entryentity", "1", "0");
        rule(503L, DEU, CIT, 7L, "sjjt", "b", "entryentity", "1", "0");
        rule(504L, DEU, TT, 7L, "sjjt", "c", "entryentity", "1", "0");
    }

    private static List<DynamicRowModel> deuCit(String event) {
        return deuCit(event, "sjjt");
    }

    private static List<DynamicRowModel> deuCit(String event, String purpose) {
        // The identity map names generalincome_item as the column that tells rows of
        // income_fetch_item#1 apart.
        return new GeneralCITDynamicRowListFetchPlugin().globalDynrowQuery(params(DEU, CIT, 7L, 300L, purpose, "customEvent", event,
                "identityColumnMap", Collections.singletonMap("income_fetch_item#1", "income_fetch_item#generalincome_item")));
    }

    @Test
    void citRowsWithZeroRowsAndGermanAdditionalTaxRows() {
        deuCitData();
        Map<String, List<Map<String, String>>> rows = byRow(deuCit(""));

        // sjjt income tax fetches from the first day of the year: 100 + 20; item 502 has no result
        assertEquals(Arrays.asList(
                row("income_fetch_item", "common_levy_sequence_number", "1.1", "generalincome_item", "501", "generalincome_amount", "120"),
                row("income_fetch_item", "common_levy_sequence_number", "1.2", "generalincome_item", "502", "generalincome_amount", "0")),
                rows.get("income_fetch_item#1"));
        // the trade-tax item of the shared business type goes to its own row only
        assertEquals(Collections.singletonList(row("taxpaid_fetch_item", "common_levy_sequence_number", "16.1", "generalincome_item", "503",
                "generalincome_amount", "7")), rows.get("taxpaid_fetch_item#1"));
        // Item 504 fetches kind c, which is 3.
        assertEquals(Collections.singletonList(row("taxpaid_trade_tax_dyn", "common_levy_sequence_number", "13.1", "generalincome_item", "504",
                "trade_tax_amount", "3")), rows.get("taxpaid_trade_tax_dyn#1"));
        assertTrue(rows.get("unutilisedlosse_fetch_item#1").isEmpty());
        // Item 505 has no config but still gets its row.
        assertEquals("505", rows.get("trade_Unutilised_losses_dyn#1").get(0).get("trade_Unutilised_losses_dyn#generalincome_item"));
        assertTrue(rows.get("taxpaid_enterprise_tax_dyn#1").isEmpty());

        DynamicObject cell = storedCell("501", "entryentity");
        assertEquals("income_fetch_item#1#generalincome_amount", cell.getString("reportitem"));
        // The report item is row, index and column, while the unique value is prefix, column and
        // item.
        assertEquals("income_fetch_item#generalincome_amount#501", cell.getString("dynamicuniquevalue"));
        // Item 502 found nothing but still stores a zero cell.
        assertEquals(0, BigDecimal.ZERO.compareTo(storedCell("502", "entryentity").getBigDecimal("amount")));
    }

    @Test
    void regetdataKeepsTheStoredAdjustmentForEachPurpose() {
        deuCitData();
        // Adds an nssb config for item 501 so both purposes can be checked.
        rule(501L, DEU, CIT, 7L, "nssb", "a", "entryentity", "1", "0");
        // both fetch from the first day of the year: 150 for sjjt after its new row, 180 for nssb after a second one
        for (String purpose : new String[]{"sjjt", "nssb"}) {
            // Stored cells are cleared so that each purpose starts with a fresh record.
            TestData.clear("tctb_rulefetch");
            deuCit("", purpose);
            adjust("10");
            // Adds a 30 of kind a inside the period; by the nssb pass two such rows exist, so 100
            // + 20 + 30 + 30 = 180, against 150 for sjjt.
            RuleData.bizRow(ORG, "2024-06-01", new BigDecimal("30"), "kind", "a");
            String base = "sjjt".equals(purpose) ? "150" : "180";
            for (String adjustment : new String[]{"10", "30"}) {
                Map<String, List<Map<String, String>>> rows = byRow(deuCit("regetdata", purpose));
                BigDecimal expected = new BigDecimal(base).add(new BigDecimal(adjustment));
                assertEquals(0, expected.compareTo(new BigDecimal(rows.get("income_fetch_item#1").get(0).get("income_fetch_item#generalincome_amount"))), purpose);
                // A refetch keeps the adjustment: the shown amount and lastamount are both base +
                // adjustment, and only one cell exists for item 501.
                assertEquals(0, expected.compareTo(storedCell("501", "entryentity").getBigDecimal("lastamount")), purpose);
                assertEquals(1L, BusinessDataServiceHelper.load("tctb_rulefetch", null, null)[0].getDynamicObjectCollection("cellentity").stream()
                        .filter(c -> "501".equals(c.getString("ruleitem")) && "entryentity".equals(c.getString("fetchentryentity"))).count(), purpose);
                // Changes the adjustment so the second refetch must pick up 30 in place of 10.
                adjust("30");
            }
        }
    }

    /** Sets the adjustment of the stored cell of item 501 that carries the row's unique value. */
    private static void adjust(String adjustment) {
        DynamicObject record = BusinessDataServiceHelper.load("tctb_rulefetch", null, null)[0];
        // Only the cell carrying a unique value is adjusted.
        record.getDynamicObjectCollection("cellentity").stream().filter(c -> "501".equals(c.getString("ruleitem"))
                && c.getString("dynamicuniquevalue") != null).forEach(c -> {
            c.set("adjustamount", new BigDecimal(adjustment));
            // lastamount becomes amount plus adjustment, for example 120 + 10 = 130.
            c.set("lastamount", c.getBigDecimal("amount").add(new BigDecimal(adjustment)));
        });
        SaveServiceHelper.save(new DynamicObject[]{record});
    }

    @Test
    void vatRowsDeriveAmountAndTaxFromTheConfiguredRate() {
        // A rate of 10 set only on the configs of items 601 and 602.
        DynamicObject rate = new DynamicObject("bd_taxrate");
        rate.set("taxrate", new BigDecimal("10"));
        item(601L, "WP-00009", 9L, VAT, 7L);
        item(602L, "WP-00009", 9L, VAT, 7L);
        item(603L, "WP-00010", 9L, VAT, 7L);
        item(604L, "WP-00011", 9L, VAT, 7L);
        // 601 fetches kind a through entryentity and 602 fetches kind b through entryentity1, both
        // with the rate.
        for (DynamicObject rated : new DynamicObject[]{rule(601L, 9L, VAT, 7L, "sjjt", "a", "entryentity", "1", "0"),
                rule(602L, 9L, VAT, 7L, "sjjt", "b", "entryentity1", "1", "0")}) {
            rated.set("taxrate", rate);
            SaveServiceHelper.save(new DynamicObject[]{rated});
        }
        // 603 and 604 have no rate.
        rule(603L, 9L, VAT, 7L, "sjjt", "a", "entryentity", "1", "0");
        rule(604L, 9L, VAT, 7L, "sjjt", "b", "entryentity1", "1", "0");
        BussinessParamsVo vo = params(9L, VAT, 7L, 300L, "sjjt");

        Map<String, List<Map<String, String>>> rows = byRow(new GeneralVatDynamicRowListFetchPlugin().globalDynrowQuery(vo));

        // a VAT purpose fetches the requested period only: 20 of kind a, 7 of kind b
        assertEquals(Arrays.asList(
                row("vat_Gtc_Sales_Fatch_Item", "common_levy_sequence_number", "1.1", "vat_Item", "601", "vat_Tax_rate", "0.10000",
                        "vat_Amount", "20", "vat_Tax", "2.00000"),
                row("vat_Gtc_Sales_Fatch_Item", "common_levy_sequence_number", "1.2", "vat_Item", "602", "vat_Tax_rate", "0.10000",
                        "vat_Amount", "70.00", "vat_Tax", "7")), rows.get("vat_Gtc_Sales_Fatch_Item#1"));
        // Without a rate the purchase tax is 0.00000 and the rate cell is empty.
        assertEquals(Collections.singletonList(row("vat_Gtc_Purchases_Fatch_Item", "common_levy_sequence_number", "2.1", "vat_Item", "603",
                "vat_Tax_rate", "", "vat_Amount", "20", "vat_Tax", "0.00000")), rows.get("vat_Gtc_Purchases_Fatch_Item#1"));
        // The adjustment row carries a tax but no amount column.
        assertEquals(Collections.singletonList(row("vat_Gtc_Adjustment_Fatch_Item", "common_levy_sequence_number", "3.1", "vat_Item", "604",
                "vat_Tax_rate", "", "vat_Tax", "7")), rows.get("vat_Gtc_Adjustment_Fatch_Item#1"));

        // zero placeholders: an amount cell for the tax-only sales item, none for the adjustment item
        assertEquals("vat_Gtc_Sales_Fatch_Item#2#vat_Amount", storedCell("602", "entryentity").getString("reportitem"));
        assertNull(storedCell("604", "entryentity"));
        assertEquals(0, BigDecimal.ZERO.compareTo(storedCell("603", "entryentity1").getBigDecimal("amount")));

        // With dynRowNo set, query returns only that row, and its item comes back as a Long.
        vo.getExtendParams().put("dynRowNo", "vat_Gtc_Adjustment_Fatch_Item#1");
        assertEquals(604L, new GeneralVatDynamicRowListFetchPlugin().query(vo).get(0).get("vat_Gtc_Adjustment_Fatch_Item#vat_Item"));
        // Without an area group the query returns nothing.
        vo.getExtendParams().remove("taxareagroup");
        assertTrue(new GeneralVatDynamicRowListFetchPlugin().query(vo).isEmpty());
    }

    @Test
    void usaRowsOfTheFederalAndStateAreasInRange() {
        // 701 and 702 fall within the requested areas, 703 lies in NY, which is not requested, and
        // 704 in CA has no config.
        item(701L, "WP-00023", USA, USA_CIT, FED);
        item(702L, "WP-00031", USA, USA_CIT, CA);
        item(703L, "WP-00031", USA, USA_CIT, NY);
        item(704L, "WP-00023", USA, USA_CIT, CA);
        rule(701L, USA, USA_CIT, FED, "sjjt", "a", "entryentity", "1", "0");
        rule(702L, USA, USA_CIT, CA, "sjjt", "b", "entryentity", "1", "0");
        // The area list names the federal and CA areas only.
        BussinessParamsVo vo = params(USA, USA_CIT, 1616686278185582592L, USA_TEMPLATE, "sjjt",
                "USA_CIT_TAX_AREA_LIST", "[" + FED + "," + CA + "]", "usaCitOrgIncludeUsaFt", "true");

        Map<String, List<Map<String, String>>> rows = byRow(new USADynamicRowListFetchPlugin().globalDynrowQuery(vo));

        // 100 + 20 = 120, so sjjt fetches from the start of the year here too.
        assertEquals(Collections.singletonList(row("usa_federal_23_dyn", "Federal_SerialNo", "1.1", "Federal_Item", "701",
                "Federal_Amount", "120")), rows.get("usa_federal_23_dyn#1"));
        assertEquals(Collections.singletonList(row("usa_ca_31_dyn", "SerialNo_CA", "1.1", "Item_CA", "702", "Amount_CA", "7")),
                rows.get("usa_ca_31_dyn#1"));
        // The CA row of this number is present but empty.
        assertTrue(rows.get("usa_ca_33_dyn#1").isEmpty());
        // No NY rows, because NY is not in the area list.
        assertFalse(rows.containsKey("usa_ny_31_dyn#1"));
        assertEquals("usa_federal_23_dyn#1#Federal_Amount", storedCell("701", "entryentity").getString("reportitem"));
    }

    @Test
    void ruleEngineParamsFollowPurposeAndTaxCategory() {
        // A CIT tax year for this org that starts on 1 July.
        save("tctb_taxcyear", "org", ORG, "taxationsys", 9L, "taxcategory", CIT, "startdate", date("2020-07-01"), "enable", "1");
        GeneralVatDynamicRowListFetchPlugin plugin = new GeneralVatDynamicRowListFetchPlugin();
        // Each case gives purpose, category, the expected start date and the expected extend keys:
        // sjjt CIT starts at the first of January, nssb CIT starts at the tax year's 1 July, and
        // VAT keeps the period start.
        Object[][] cases = {
                {"sjjt", VAT, "2024-04-01", "originalSkssqq,taxcategory,customEvent"},
                {"sjjt", CIT, "2024-01-01", "originalSkssqq,taxcategory,customEvent"},
                {"nssb", CIT, "2023-07-01", "originalSkssqq,customEvent"},
                {"nssb", VAT, "2024-04-01", "customEvent"}};
        for (Object[] c : cases) {
            RuleEngineParamDto dto = plugin.getRuleEngineParamDto(params(9L, (Long) c[1], 7L, 300L, (String) c[0]), Collections.singleton(1L));
            assertEquals(date((String) c[2]), dto.getSkssqq());
            assertEquals(new HashSet<>(Arrays.asList(((String) c[3]).split(","))), dto.getExtendParams().keySet());
        }
        // originalSkssqq keeps the requested period start even when the start date moves back to
        // the first of January.
        assertEquals(date("2024-04-01"), plugin.getRuleEngineParamDto(params(9L, CIT, 7L, 300L, "sjjt"), Collections.singleton(1L))
                .getExtendParams().get("originalSkssqq"));
        // With no purpose, no params object is built.
        assertNull(plugin.getRuleEngineParamDto(params(9L, VAT, 7L, 300L, null), Collections.singleton(1L)));
    }
}
