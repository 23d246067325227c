/*
 * Checks TaxLedgerGstList, the list plugin of the GST ledgers. On the payment ledger it limits the
 * list and the org column filter to certain tax orgs, opens a row's source bill from the bill
 * number link, and opens the sync dialog with a scheme chosen per ledger. list builds a ListView
 * that can carry the bill form id as a custom parameter too. taxOrg saves an enabled tax org with
 * one taxation-system entry.
 */
package kd.taxc.gtcp.formplugin.taxledger;

import static kd.taxc.gtcp.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.gtcp.TestData;

class TaxLedgerGstListTest {

    private static final String PAYMENT = "gtcp_gstledger_payment";

    @BeforeEach
    void setUp() {
        TestData.clear("bastax_taxorg", PAYMENT);
    }

    private static ListView list(String billFormId, boolean billFormIdParam) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId(billFormId);
        // The purchase case passes false, which shows that the plugin also finds the ledger
        // through setBillFormId alone.
        if (billFormIdParam) {
            parameter.setCustomParam("billFormId", billFormId);
        }
        return new ListView(parameter);
    }

    private static void taxOrg(long id, String status, long taxationsys) {
        DynamicObject org = save("bastax_taxorg", "id", id, "status", status, "enable", "1");
        org.getDynamicObjectCollection("entryentity").addNew().set("entry_taxationsys", taxationsys);
        SaveServiceHelper.save(new DynamicObject[]{org});
    }

    @Test
    void paymentLedgerLimitsOrgsLinksSourceBillsAndOpensTheSyncDialog() {
        // Org 5 is audited (status C) and holds the taxation system the filter keeps, so it is the
        // only org the filters allow.
        taxOrg(5L, "C", 1636078644810086400L);
        // a China-only org and an org not yet audited are left out
        taxOrg(6L, "C", 1L);
        taxOrg(7L, "A", 2L);
        ListView view = list(PAYMENT, true);
        BillList billList = view.addControl(new BillList("billlistap"));
        TaxLedgerGstList plugin = view.addPlugin(new TaxLedgerGstList());

        SetFilterEvent listFilter = new SetFilterEvent(null);
        plugin.setFilter(listFilter);
        // The list is limited on its org field, while the org column filter is limited on the
        // org's own id. Both hold only org 5.
        assertEquals("org in (5)", listFilter.getCustomQFilters().get(0).toString());
        SetFilterEvent orgFilter = new SetFilterEvent("org.id");
        plugin.filterColumnSetFilter(orgFilter);
        assertEquals("id in (5)", orgFilter.getCustomQFilters().get(0).toString());

        DynamicObject linked = save(PAYMENT, "billno", "L-1", "sourcebill", "ap_finapbill", "sourcebillid", 55L);
        // Same source bill type, but with no sourcebillid.
        DynamicObject broken = save(PAYMENT, "billno", "L-2", "sourcebill", "ap_finapbill");
        billList.select(linked.getPkValue());
        HyperLinkClickArgs click = new HyperLinkClickArgs(new HyperLinkClickEvent(billList, "billno"));
        plugin.billListHyperLinkClick(click);
        // The click is cancelled, so the ledger bill itself does not open. The source bill of type
        // ap_finapbill with id 55 opens in view mode on a new main tab instead.
        assertTrue(click.isCancel());
        BillShowParameter bill = (BillShowParameter) view.getShownForms().get(0).getFormShowParameter();
        assertEquals("ap_finapbill", bill.getFormId());
        assertEquals(55L, bill.getPkId());
        assertEquals(OperationStatus.VIEW, bill.getStatus());
        assertEquals(ShowType.MainNewTabPage, bill.getOpenStyle().getShowType());
        billList.select(broken.getPkValue());
        plugin.billListHyperLinkClick(new HyperLinkClickArgs(new HyperLinkClickEvent(billList, "billno")));
        // A row without a source bill id opens nothing and only raises this error.
        assertEquals(Arrays.asList("error: 数据异常，请检查。"), view.getNotifications());

        plugin.afterDoOperation(new AfterDoOperationEventArgs(new Donothing("refresh"), new OperationResult()));
        plugin.afterDoOperation(new AfterDoOperationEventArgs(new Donothing("syndata"), new OperationResult()));
        // refresh opens nothing, so the forms shown are the source bill and then the sync dialog.
        assertEquals(2, view.getShownForms().size());
        FormShowParameter sync = view.getShownForms().get(1).getFormShowParameter();
        assertEquals("gtcp_gst_syndata", sync.getFormId());
        assertEquals(ShowType.Modal, sync.getOpenStyle().getShowType());
        assertEquals("syndata", sync.getCloseCallBack().getActionId());
        // The same entityName and executeNumber parameters are what the sync dialog test hands to
        // TaxLedgerSyncDataPlugin.
        assertEquals(PAYMENT, sync.getCustomParam("entityName"));
        assertEquals("KD_TaxcGstpayment_Filter(IERP-IERP)", sync.getCustomParam("executeNumber"));
    }

    @Test
    void otherLedgersAreNotLimitedAndSyncWithTheirOwnScheme() {
        ListView sales = list("gtcp_gstledger_sales", true);
        TaxLedgerGstList plugin = sales.addPlugin(new TaxLedgerGstList());
        SetFilterEvent listFilter = new SetFilterEvent(null);
        plugin.setFilter(listFilter);
        // On the sales ledger no org filter is added, and syndata uses the sales scheme.
        assertTrue(listFilter.getCustomQFilters().isEmpty());
        plugin.afterDoOperation(new AfterDoOperationEventArgs(new Donothing("syndata"), new OperationResult()));
        assertEquals("KD_TaxcFinarbillEntry_Filter(IERP-IERP)", sales.getShownForms().get(0).getFormShowParameter().getCustomParam("executeNumber"));

        // No billFormId custom parameter here, yet the purchase scheme is still chosen.
        ListView purchase = list("gtcp_gstledger_purchase", false);
        purchase.addPlugin(new TaxLedgerGstList()).afterDoOperation(new AfterDoOperationEventArgs(new Donothing("syndata"), new OperationResult()));
        assertEquals("KD_TaxcFinapbillDetail_Filter(IERP-IERP)", purchase.getShownForms().get(0).getFormShowParameter().getCustomParam("executeNumber"));
    }
}
