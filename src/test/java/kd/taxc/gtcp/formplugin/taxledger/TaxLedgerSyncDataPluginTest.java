/*
 * Checks TaxLedgerSyncDataPlugin, the dialog the ledger list opens for syndata. On creation it
 * defaults the org and a date range and limits the org F7 to the user's permitted orgs. On OK it
 * starts one isc_data_copy run per selected org with the scheme from executeNumber, logs the
 * result, tips the parent and closes. If the scheme is missing or disabled, the dialog shows the
 * message and stays open. open rebuilds the dialog, so tests change permissions before calling it.
 * The scheme is only looked up on OK.
 */
package kd.taxc.gtcp.formplugin.taxledger;

import static kd.taxc.gtcp.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.gtcp.TestData;

class TaxLedgerSyncDataPluginTest {

    private static final String SCHEME = "KD_TaxcGstpayment_Filter(IERP-IERP)";

    private FormView parent;
    private FormView dialog;
    private TaxLedgerSyncDataPlugin plugin;

    @BeforeEach
    void setUp() {
        TestData.clear("perm_userorg", "bos_org", "isc_data_copy", "isc_data_copy_execution", "bos_formmeta", "bos_applog");
        // User 9 works in org 22. setUp grants orgs 21 and 22 only, while org 23 exists without a
        // grant.
        RequestContext.get().setCurrUserId(9L);
        RequestContext.get().setOrgId(22L);
        for (long org = 21L; org <= 23L; org++) {
            save("bos_org", "id", org, "number", "O-" + org);
        }
        save("perm_userorg", "user", 9L, "org", 21L);
        save("perm_userorg", "user", 9L, "org", 22L);
        // The form metadata gives the app id that the log entry records.
        save("bos_formmeta", "number", "gtcp_gstledger_payment", "bizappid", "gtcp-app");
    }

    /** The host opens the dialog from the ledger list and creates its data. */
    private void open() {
        // The parent list's bill form id and the dialog's entityName and executeNumber mirror what
        // the ledger list passes.
        ListShowParameter list = new ListShowParameter();
        list.setBillFormId("gtcp_gstledger_payment");
        parent = new FormView(list);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("gtcp_gst_syndata");
        parameter.setCustomParam("entityName", "gtcp_gstledger_payment");
        parameter.setCustomParam("executeNumber", SCHEME);
        dialog = new FormView(parameter);
        dialog.setParentView(parent);
        dialog.getModel().addBaseDataField("org", "bos_org", true);
        dialog.addControl(new MulBasedataEdit("org"));
        dialog.addControl(new Button("btnok"));
        plugin = dialog.addPlugin(new TaxLedgerSyncDataPlugin());
        // registerListener runs before afterCreateNewData, in host order, so the OK click and F7
        // listeners are in place.
        plugin.registerListener(new EventObject(dialog));
        plugin.afterCreateNewData(new EventObject(dialog));
    }

    private List<Long> selectedOrgs() {
        return ((DynamicObjectCollection) dialog.getModel().getValue("org")).stream()
                .map(row -> row.getLong("fbasedataid.id")).collect(Collectors.toList());
    }

    private void ok() {
        plugin.click(new EventObject(dialog.getControl("btnok")));
    }

    private List<String> logs() {
        return QueryServiceHelper.query("bos_applog", "opdescription", null).stream()
                .map(row -> row.getString("opdescription")).collect(Collectors.toList());
    }

    @Test
    void startsTheDataCopyPerSelectedOrgThenLogsTipsAndCloses() {
        save("isc_data_copy", "number", SCHEME, "enable", true);
        open();
        // Current org 22 is permitted, so it is the default. The start date defaults to 150 days
        // before today and the end date to today.
        assertEquals(Collections.singletonList(22L), selectedOrgs());
        assertEquals(DateUtils.format(DateUtils.addDay(new Date(), -150)), DateUtils.format(dialog.getModel().getDataEntity().getDate("startdate")));
        assertEquals(DateUtils.format(new Date()), DateUtils.format(dialog.getModel().getDataEntity().getDate("enddate")));
        assertTrue(plugin.getClickListenerKeys().contains("btnok"));
        BeforeF7SelectEvent f7 = new BeforeF7SelectEvent(dialog.getControl("org"), "org");
        ((MulBasedataEdit) dialog.getControl("org")).getBeforeF7SelectListeners().get(0).beforeF7Select(f7);
        // The F7 filter lists exactly the permitted orgs 21 and 22.
        assertEquals("id in (21, 22)", ((ListShowParameter) f7.getFormShowParameter()).getListFilterParameter().getFilter().toString());

        dialog.getModel().setValue("org", new Object[]{21L, 22L});
        dialog.getModel().setValue("startdate", TestData.date("2024-01-01"));
        dialog.getModel().setValue("enddate", TestData.date("2024-05-31"));
        ok();
        List<DynamicObject> runs = QueryServiceHelper.query("isc_data_copy_execution", "number,params", null);
        // One run per selected org, with dates sent as yyyy-MM-dd strings. The second run is the
        // one for org 22.
        assertEquals(2, runs.size());
        Map<?, ?> params = (Map<?, ?>) runs.get(1).get("params");
        assertEquals(22L, params.get("orgid"));
        assertEquals("2024-01-01", params.get("startdate"));
        assertEquals("2024-05-31", params.get("enddate"));
        DynamicObject log = QueryServiceHelper.queryOne("bos_applog", "opname,opdescription,bizappid,bizobjid,clienttype", null);
        // One success entry is logged, naming the app from bos_formmeta, the ledger entity and the
        // web client.
        assertEquals(Arrays.asList("同步数据", "同步成功", "gtcp-app", "gtcp_gstledger_payment", "web"),
                Arrays.asList(log.getString("opname"), log.getString("opdescription"), log.getString("bizappid"), log.getString("bizobjid"), log.getString("clienttype")));
        // The success tip goes to the parent list, not the dialog, and the dialog closes.
        assertEquals(Collections.singletonList("tip: 已启动后台数据同步，请稍后在列表刷新查看结果。"), parent.getNotifications());
        assertTrue(dialog.isClosed());
    }

    @Test
    void aFailedRunShowsItsMessageAndAnErrorIsLogged() {
        open();
        ok();
        // With no scheme saved, the run's message is shown as a tip. Nothing is logged and the
        // dialog stays open.
        assertEquals(Collections.singletonList("tip: Data copy scheme " + SCHEME + " does not exist."), dialog.getNotifications());
        assertTrue(logs().isEmpty());
        assertFalse(dialog.isClosed());

        save("isc_data_copy", "number", SCHEME, "enable", false);
        ok();
        // A disabled scheme's message is quoted inside an error, and a failure entry is logged.
        assertEquals("error: “Data copy scheme " + SCHEME + " is disabled.”同步失败。", dialog.getNotifications().get(1));
        assertEquals(Collections.singletonList("同步失败"), logs());
        assertFalse(dialog.isClosed());
        assertTrue(parent.getNotifications().isEmpty());
    }

    @Test
    void defaultOrgFollowsPermissions() {
        // Current org 23 is not permitted, so the first permitted org, 21, is the default instead.
        RequestContext.get().setOrgId(23L);
        open();
        assertEquals(Collections.singletonList(21L), selectedOrgs());

        // An allorg grant keeps current org 23 and leaves the F7 unfiltered.
        save("perm_userorg", "user", 9L, "allorg", true);
        open();
        assertEquals(Collections.singletonList(23L), selectedOrgs());
        BeforeF7SelectEvent f7 = new BeforeF7SelectEvent(dialog.getControl("org"), "org");
        plugin.beforeF7Select(f7);
        assertNull(((ListShowParameter) f7.getFormShowParameter()).getListFilterParameter().getFilter());
    }
}
