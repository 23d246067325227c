/*
 * Checks that GtcpGenerateProvisionBillServiceBusiness turns saved drafts into tax provision
 * bills. It also checks the returned map, which lists each draft id under true, or under false
 * with a failure message. setUp saves provision items for each tax system (one of them disabled),
 * one enabled entrust from org 1 to accounting org 81, and an account book that gives org 81 base
 * currency 7. Every bill takes its accounting org and currency from that chain. The draft helper
 * saves a header plus one detail row per cell, and generate runs a fresh service over the given
 * ids.
 */
package kd.taxc.gtcp.business.provision.impl;

import static kd.taxc.gtcp.TestData.date;
import static kd.taxc.gtcp.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.gtcp.TestData;

class GtcpGenerateProvisionBillServiceBusinessTest {

    private static final String DRAFT = "gtcp_normal_draft_list";
    private static final String DETAIL = "tpo_declare_detail_tsd";
    private static final String BILL = "tctb_taxprovision";
    private static final long OVERSEAS = 11L;
    private static final long USA = 1636078644810086400L;
    private static final long FEDERAL = 1616686278185582592L;

    @BeforeEach
    void setUp() {
        TestData.clear(DRAFT, DETAIL, BILL, "itp_proviston_item", "bos_org_entrust", "bd_accountbook");
        // Items are keyed by tax system. OVERSEAS has a VAT item with taxtype 501 and a disabled
        // CIT item with 504; USA has a federal item and a state item.
        save("itp_proviston_item", "number", "TPI-OVS-VAT", "taxsystem", OVERSEAS, "taxtype", 501L, "enable", true);
        save("itp_proviston_item", "number", "TPI-USA-CIT-FED", "taxsystem", USA, "taxtype", 502L, "enable", true);
        save("itp_proviston_item", "number", "TPI-USA-CIT-STATE", "taxsystem", USA, "taxtype", 503L, "enable", true);
        save("itp_proviston_item", "number", "TPI-OVS-CIT", "taxsystem", OVERSEAS, "taxtype", 504L, "enable", false);
        // Org 1 has exactly one entrusted accounting org. The failure test adds orgs 2 and 3 with
        // two entrusts, or with an accounting org that has no account book.
        save("bos_org_entrust", "org", 1L, "accountorg", 81L, "enable", "1");
        save("bd_accountbook", "org", 81L, "basecurrency", 7L, "enable", "1");
    }

    /**
     * Builds an unsaved object from alternating name/value arguments. An odd count runs past the
     * array end, and a name that is not a String throws ClassCastException.
     */
    private static DynamicObject ref(String entity, Object... nameValues) {
        DynamicObject ref = new DynamicObject(entity);
        for (int i = 0; i < nameValues.length; i += 2) {
            ref.set((String) nameValues[i], nameValues[i + 1]);
        }
        return ref;
    }

    /**
     * Every draft has taxtype 500 and the period 2024-01-01 to 2024-03-31. A bill's entrydate is
     * taken from skssqz.
     */
    private static Long draft(String billno, long org, long taxsystem, String template, Long area, String... cells) {
        DynamicObject draft = save(DRAFT, "billno", billno, "org", org, "taxsystem", taxsystem, "taxtype", 500L,
                "templateid", ref("tpo_template", "id", 1L, "number", template),
                "templatetype", ref("tpo_templatetype", "id", 2L, "name", "Draft"), "taxareagroup", area,
                "skssqq", date("2024-01-01"), "skssqz", date("2024-03-31"));
        // Cells come as cellnumber/value pairs. Each detail row is linked to the draft through
        // entryid, which holds the draft's primary key.
        for (int i = 0; i < cells.length; i += 2) {
            save(DETAIL, "entryid", draft.getPkValue(), "cellnumber", cells[i], "value", cells[i + 1]);
        }
        return (Long) draft.getPkValue();
    }

    /**
     * Returns successes under true and a map of draft id to message under false.
     */
    private static Map<Boolean, Map<Long, String>> generate(Long... ids) {
        return new GtcpGenerateProvisionBillServiceBusiness().generateProvisionBill(Arrays.asList(ids));
    }

    @Test
    void createsOneBillPerNonZeroReportItemAndReportsTheDrafts() {
        Long vat = draft("D-1", 1L, OVERSEAS, "OVERSEAS-VAT-01", 31L, "vat_tax_payable#amount", "120.50");
        // the handler keeps only the federal item of a federal draft
        Long usa = draft("D-2", 1L, USA, "USA-CIT-01", FEDERAL,
                "usa_cit_federal_tax#amount", "40", "usa_cit_state_income_tax#amount", "9");
        // a state draft gets a bill for each of its item's two report items
        Long state = draft("D-9", 1L, USA, "USA-CIT-01", 1681072000000000101L,
                "usa_cit_state_income_tax#amount", "80", "usa_cit_state_franchise_tax#amount", "20");
        Map<Boolean, Map<Long, String>> result = generate(vat, usa, state);

        // Three drafts succeed but four bills are written, because the state draft yields two.
        assertEquals(3, result.get(true).size());
        assertTrue(result.get(true).containsKey(vat) && result.get(true).containsKey(usa));
        assertTrue(result.get(false).isEmpty());
        // Sorting by entitynumber puts D-1 and D-2 first and D-9's two bills at indexes 2 and 3.
        // Their order between themselves is not fixed, so the totals are sorted before comparing.
        List<DynamicObject> bills = QueryServiceHelper.query(BILL, "entitynumber,total,coins,accountorg,taxtype,taxarea,entrydate,entitytype,billno", null, "entitynumber");
        assertEquals(4, bills.size());
        assertEquals(Arrays.asList("20", "80"), bills.subList(2, 4).stream()
                .map(b -> b.getBigDecimal("total").stripTrailingZeros().toPlainString()).sorted().collect(Collectors.toList()));
        // a draft sent again gets no second bill and is reported failed
        Map<Long, String> failed = generate(vat, state).get(false);
        // The count stays at 4 after the resend.
        assertEquals(4, QueryServiceHelper.query(BILL, "id", null).size());
        assertEquals("“D-1”生成税金计提单失败。", failed.get(vat));
        assertTrue(failed.containsKey(state));
        DynamicObject bill = bills.get(0);
        assertEquals("D-1", bill.getString("entitynumber"));
        // compareTo ignores scale, so 120.50 matches however the stored total is scaled.
        assertEquals(0, new BigDecimal("120.50").compareTo(bill.getBigDecimal("total")));
        // The currency follows org 1 to accounting org 81 through the entrust, then to that org's
        // account book.
        assertEquals(7L, bill.getLong("coins"));
        assertEquals(81L, bill.getLong("accountorg"));
        assertEquals(501L, bill.getLong("taxtype"));
        assertEquals(31L, bill.getLong("taxarea"));
        assertEquals(date("2024-03-31"), bill.getDate("entrydate"));
        assertEquals(DRAFT, bill.getString("entitytype"));
        assertEquals(0, new BigDecimal("40").compareTo(bills.get(1).getBigDecimal("total")));
        assertEquals(FEDERAL, bills.get(1).getLong("taxarea"));
    }

    @Test
    void refusedDraftsGetTheirReasonAndNoBill() {
        // Tax system 99 has no provision items at all.
        Long noItems = draft("D-3", 1L, 99L, "OVERSEAS-VAT-01", null, "vat_tax_payable#amount", "5");
        // This draft uses an unsupported template number and has no cells.
        Long template = draft("D-4", 1L, OVERSEAS, "OTHER-01", null);
        Long zero = draft("D-5", 1L, OVERSEAS, "OVERSEAS-VAT-01", null, "vat_tax_payable#amount", "0");
        // the CIT item is disabled, so the draft keeps no usable item
        Long disabled = draft("D-6", 1L, OVERSEAS, "OVERSEAS-CIT-01", null, "cit_tax_payable#amount", "9");
        // Org 2's two entrusts are saved after its draft but before generate runs, which is the
        // only time they are read.
        Long twoAccountOrgs = draft("D-7", 2L, OVERSEAS, "OVERSEAS-VAT-01", null, "vat_tax_payable#amount", "5");
        save("bos_org_entrust", "org", 2L, "accountorg", 82L, "enable", "1");
        save("bos_org_entrust", "org", 2L, "accountorg", 83L, "enable", "1");
        // Org 3 is entrusted to org 84, which has no account book and therefore no base currency.
        Long noCurrency = draft("D-8", 3L, OVERSEAS, "OVERSEAS-VAT-01", null, "vat_tax_payable#amount", "5");
        save("bos_org_entrust", "org", 3L, "accountorg", 84L, "enable", "1");

        Map<Long, String> failed = generate(noItems, template, zero, disabled, twoAccountOrgs, noCurrency).get(false);
        assertEquals("税收制度不支持或找不到可用的系统预置的计提事项，请检查。", failed.get(noItems));
        assertEquals("“D-4”底稿的模板（编号：OTHER-01）暂不支持生成计提单。", failed.get(template));
        assertEquals("“D-5”税金为0，无需生成税金计提单。", failed.get(zero));
        assertEquals("仅设置了可用计提事项的底稿可生成计提单，当前数据“D-6”不符合条件。", failed.get(disabled));
        assertEquals("“D-7”找不到或存在多个委托的核算组织，请检查。", failed.get(twoAccountOrgs));
        assertEquals("“D-8”委托的核算组织未维护本位币信息。", failed.get(noCurrency));
        // Every draft in this batch fails before any bill is written.
        assertTrue(QueryServiceHelper.query(BILL, "id", null).isEmpty());
    }
}
