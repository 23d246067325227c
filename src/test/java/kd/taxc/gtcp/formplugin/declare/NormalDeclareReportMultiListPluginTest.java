/*
 * Drives the draft list plug-in through its declare and pay/refund operations, running the
 * operation plug-ins directly between the list's before and after events. A test selects drafts,
 * calls beforeDoOperation to see whether the list lets the operation go on, executes
 * GtcpDeclareListApplyOp or GtcpDeclareListPayRefundOp on the loaded drafts, and then passes the
 * result to afterDoOperation, which opens a confirm dialog, a bill list or notifications. The
 * dialog tests bind the confirm plug-in to the shown FormView and press OK, then check the
 * variables it puts on the operation option and what the list shows and refreshes.
 */
package kd.taxc.gtcp.formplugin.declare;

import static kd.taxc.gtcp.TestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.DateEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.util.OperatorDialogUtils;
import kd.taxc.gtcp.TestData;
import kd.taxc.gtcp.opplugin.declare.GtcpDeclareListApplyOp;
import kd.taxc.gtcp.opplugin.declare.GtcpDeclareListPayRefundOp;

class NormalDeclareReportMultiListPluginTest {

    private static final String DRAFTS = "gtcp_normal_draft_list";

    private ListView list;
    private BillList billList;
    private NormalDeclareReportMultiListPlugin plugin;

    @BeforeEach
    void setUp() {
        TestData.clear(DRAFTS, "perm_userorg", "gtcp_taxpay_refund_bill", OperatorDialogUtils.ENTITY);
        RequestContext.get().setCurrUserId(11L);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(DRAFTS);
        list = new ListView(parameter);
        billList = list.addControl(new BillList("billlistap"));
        plugin = list.addPlugin(new NormalDeclareReportMultiListPlugin());
    }

    /**
     * A reference object with id and number, the shape held by the draft's tax system, tax type
     * and tax area group fields.
     */
    private static DynamicObject ref(long id, String number) {
        DynamicObject ref = new DynamicObject("bd_ref");
        ref.set("id", id);
        ref.set("number", number);
        return ref;
    }

    /** A draft of org 7 with one entry row. */
    private static DynamicObject draft(String billno, String billstatus, String declarestatus, String payrefundstatus, String taxtype, String bqybtse) {
        // The entry row carries the statuses the operations check, the tax amount bqybtse and a
        // declare date of 2024-04-15, which later becomes the pay dialog's minimum date.
        DynamicObjectCollection rows = new DynamicObjectCollection("entryentity");
        DynamicObject row = rows.addNew();
        row.set("declarestatus", declarestatus);
        row.set("payrefundstatus", payrefundstatus);
        row.set("bqybtse", new BigDecimal(bqybtse));
        row.set("declaredate", date("2024-04-15"));
        return TestData.save(DRAFTS, "billno", billno, "billstatus", billstatus, "org", 7L, "templatetype", "Overseas_VAT",
                "taxsystem", ref(50L, "THA"), "taxtype", ref(60L, taxtype), "taxareagroup", ref(70L, "THA-ALL"),
                "skssqq", date("2024-03-01"), "skssqz", date("2024-03-31"), "entryentity", rows);
    }

    /**
     * Reloads from storage, so the checks see what the operations wrote.
     */
    private static DynamicObject stored(DynamicObject draft) {
        return BusinessDataServiceHelper.loadSingle(draft.getPkValue(), DRAFTS);
    }

    /** The list's before-operation event on the selected drafts; whether it let the operation go on. */
    private boolean before(Donothing op, DynamicObject... drafts) {
        // Selecting first makes getSelectedRows return exactly these drafts.
        billList.select(Arrays.stream(drafts).map(DynamicObject::getPkValue).toArray());
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(op, billList.getSelectedRows());
        plugin.beforeDoOperation(args);
        return !args.isCancel();
    }

    /**
     * Loads the drafts as full objects, the form the operation plug-ins receive.
     */
    private static DynamicObject[] load(DynamicObject... drafts) {
        return BusinessDataServiceHelper.load(Arrays.stream(drafts).map(DynamicObject::getPkValue).toArray(), drafts[0].getDataEntityType());
    }

    /** Binds the dialog's plug-in and opens the dialog. */
    private static void open(FormView dialog, AbstractFormPlugin dialogPlugin) {
        // Registers the listeners and then lets afterCreateNewData set up the controls, such as
        // the minimum date.
        dialog.addPlugin(dialogPlugin).registerListener(null);
        dialogPlugin.afterCreateNewData(null);
        assertTrue(dialogPlugin.getClickListenerKeys().contains("btnok"));
    }

    /** Runs the dialog's OK operation with the result and closes the dialog. */
    private static FormOperate pressOk(FormView dialog, OperationResult result) {
        FormOperate ok = new FormOperate("btnok");
        // beforeDoOperation copies the dialog's values onto the OK operation's option;
        // afterDoOperation reacts to the given result and reports to the list.
        dialog.getPlugins().get(0).beforeDoOperation(new BeforeDoOperationEventArgs(ok, null));
        dialog.getPlugins().get(0).afterDoOperation(new AfterDoOperationEventArgs(ok, result));
        dialog.close();
        return ok;
    }

    @Test
    void confirmDeclareFromTheListThroughTheDialog() {
        DynamicObject draft = draft("D-1", "C", "editing", "unpayrefund", "THA-VAT", "10");
        Donothing op = new Donothing("confirmdeclare");
        // A single audited draft that is not yet declared passes the list's check.
        assertTrue(before(op, draft));
        // The operation sets the entry's declare status to declared.
        OperationResult result = new GtcpDeclareListApplyOp().execute("confirmdeclare", load(draft), op.getOption());
        assertTrue(result.isSuccess());
        assertEquals("declared", stored(draft).getString("entryentity.declarestatus"));

        // After a successful result the list opens the declare-confirm dialog for the draft.
        plugin.afterDoOperation(new AfterDoOperationEventArgs(op, result));
        FormView dialog = list.getShownForms().get(0);
        assertEquals("gtcp_declare_apply_confim", dialog.getFormShowParameter().getFormId());
        DateEdit declareDate = dialog.addControl(new DateEdit("declaredate"));
        open(dialog, new GtcpDeclareApplyConfirmPlugin());
        // The declare date may not be earlier than the period end, 2024-03-31.
        assertEquals(date("2024-03-31"), declareDate.getMinDate());
        dialog.getModel().setValue("declaredate", date("2024-04-15"));
        FormOperate ok = pressOk(dialog, new OperationResult());

        // OK puts the draft id and the formatted date on the option; the list then shows success,
        // refreshes once, and an operator log message names D-1.
        assertEquals(draft.getString("id"), ok.getOption().getVariableValue("id"));
        assertEquals("2024-04-15 00:00:00", ok.getOption().getVariableValue("declaredate"));
        assertEquals(Collections.singletonList("success: 操作成功。"), list.getNotifications());
        assertEquals(1, billList.getRefreshCount());
        assertTrue(QueryServiceHelper.queryOne(OperatorDialogUtils.ENTITY, "message", null).getString("message").contains("D-1"));
    }

    @Test
    void confirmDeclareRefusesBatchesAndDraftsNotReady() {
        DynamicObject unaudited = draft("D-1", "A", "editing", "unpayrefund", "THA-VAT", "10");
        DynamicObject declared = draft("D-2", "C", "declared", "unpayrefund", "THA-VAT", "10");
        // Two selected drafts are refused as a batch, with a tip, before their statuses matter.
        assertFalse(before(new Donothing("confirmdeclare"), unaudited, declared));
        assertEquals(Collections.singletonList("tip: 不支持批量确认申报，请重新选择。"), list.getNotifications());

        Donothing op = new Donothing("confirmdeclare");
        // Run anyway, the operation fails without a shown message and collects one line per
        // failing draft, each naming its bill number; no status changes.
        OperationResult result = new GtcpDeclareListApplyOp().execute("confirmdeclare", load(unaudited, declared), op.getOption());
        assertFalse(result.isSuccess());
        assertFalse(result.isShowMessage());
        String[] lines = result.getMessage().trim().split(System.lineSeparator());
        // D-1 fails because its bill status is A, D-2 because it is already declared, in the order
        // they were loaded.
        assertTrue(lines[0].startsWith("仅单据状态为已审核") && lines[0].contains("D-1"));
        assertTrue(lines[1].startsWith("仅申报状态为未申报") && lines[1].contains("D-2"));
        assertEquals("editing", stored(unaudited).getString("entryentity.declarestatus"));
        assertEquals(1, QueryServiceHelper.query(OperatorDialogUtils.ENTITY, "message", null).size());
        // A failed result opens no dialog.
        plugin.afterDoOperation(new AfterDoOperationEventArgs(op, result));
        assertTrue(list.getShownForms().isEmpty());
    }

    @Test
    void confirmPayRefundFromTheListThroughTheDialog() {
        // User 11 has permission on org 7, the drafts' org, so the permission check passes.
        TestData.save("perm_userorg", "user", 11L, "org", 7L);
        DynamicObject draft = draft("D-1", "C", "declared", "unpayrefund", "THA-WHT", "0.00");
        Donothing op = new Donothing("confirmpayrefund");
        assertTrue(before(op, draft));
        // A tax amount of 0.00 makes the pay status nopay.
        OperationResult result = new GtcpDeclareListPayRefundOp().execute("confirmpayrefund", load(draft), op.getOption());
        assertTrue(result.isSuccess());
        assertEquals("nopay", stored(draft).getString("entryentity.paystatus"));

        plugin.afterDoOperation(new AfterDoOperationEventArgs(op, result));
        FormView dialog = list.getShownForms().get(0);
        assertEquals("gtcp_declare_payre_confim", dialog.getFormShowParameter().getFormId());
        DateEdit payDate = dialog.addControl(new DateEdit("payrefunddate"));
        open(dialog, new GtcpDeclarePayRefundConfirmPlugin());
        // The pay date may not be earlier than the entry's declare date.
        assertEquals(date("2024-04-15"), payDate.getMinDate());
        // withholding tax is no common tax type: no remark
        assertFalse(dialog.isVisible("remark"));
        // Choosing payrefund shows the date field.
        dialog.getModel().setValue("payrefundstatus", "payrefund");
        assertTrue(dialog.isVisible("payrefunddate"));
        assertFalse(dialog.isVisible("remark"));
        dialog.getModel().setValue("payrefunddate", date("2024-04-20"));
        // OK passes the template type, date, status and specialData true on the option.
        FormOperate ok = pressOk(dialog, new OperationResult());

        assertEquals("Overseas_VAT", ok.getOption().getVariableValue("templatetype"));
        assertEquals("2024-04-20 00:00:00", ok.getOption().getVariableValue("payrefunddate"));
        assertEquals("payrefund", ok.getOption().getVariableValue("payrefundstatus"));
        assertEquals("true", ok.getOption().getVariableValue("specialData"));
        assertEquals(Collections.singletonList("success: 操作成功。"), list.getNotifications());
        assertEquals(1, billList.getRefreshCount());
    }

    @Test
    void confirmPayRefundGuardsAndFailures() {
        // Permission on org 8 only, so the org 7 draft is refused with an error naming D-1.
        TestData.save("perm_userorg", "user", 11L, "org", 8L);
        DynamicObject editing = draft("D-1", "C", "editing", "unpayrefund", "THA-VAT", "5");
        DynamicObject paid = draft("D-2", "C", "declared", "payrefund", "THA-VAT", "5");
        DynamicObject ready = draft("D-3", "C", "declared", "unpayrefund", "THA-VAT", "5");
        assertFalse(before(new Donothing("confirmpayrefund"), editing));
        assertEquals("error: 针对编号“D-1”当前用户无“确认缴/退税”的权限，请联系管理员。", list.getNotifications().get(0));
        // allorg grants every org, and the same draft passes.
        TestData.save("perm_userorg", "user", 11L, "allorg", true);
        // The list checks permission only; the draft's editing status is left to the operation
        // below.
        assertTrue(before(new Donothing("confirmpayrefund"), editing));

        // The operation also runs with a null option; its message lists each failing draft: D-1 is
        // not declared, D-2 is already paid.
        OperationResult failed = new GtcpDeclareListPayRefundOp().execute("confirmpayrefund", load(editing, paid), null);
        assertTrue(failed.getMessage().startsWith("仅申报状态为已申报的数据可确认缴/退税，当前数据“D-1”"));
        assertTrue(failed.getMessage().contains("仅缴/退税状态为未缴退的数据可确认缴/退税，当前数据“D-2”"));
        new GtcpDeclareListPayRefundOp().execute("confirmpayrefund", load(ready), null);
        // A positive tax amount makes the pay status paid.
        assertEquals("paid", stored(ready).getString("entryentity.paystatus"));

        // a common tax type keeps the remark; another status hides date and remark; a failure goes back as an error
        Donothing op = new Donothing("confirmpayrefund");
        before(op, ready);
        plugin.afterDoOperation(new AfterDoOperationEventArgs(op, new OperationResult()));
        FormView dialog = list.getShownForms().get(0);
        dialog.addControl(new DateEdit("payrefunddate"));
        open(dialog, new GtcpDeclarePayRefundConfirmPlugin());
        // For this tax type the remark's visibility is not set when the dialog opens, so it reads
        // null.
        assertNull(dialog.isVisible("remark"));
        dialog.getModel().setValue("payrefundstatus", "payrefund");
        assertTrue(dialog.isVisible("remark"));
        dialog.getModel().setValue("payrefundstatus", "unpayrefund");
        assertFalse(dialog.isVisible("remark") || dialog.isVisible("payrefunddate"));
        OperationResult refused = new OperationResult();
        refused.setSuccess(false);
        refused.setMessage("refused");
        // On failure specialData is not set, and the message reaches the list as an error.
        assertNull(pressOk(dialog, refused).getOption().getVariableValue("specialData"));
        assertEquals("error: refused", list.getNotifications().get(list.getNotifications().size() - 1));
    }

    @Test
    void viewPayRefundOpensTheDraftsBillsOrTellsThereAreNone() {
        TestData.save("perm_userorg", "user", 11L, "org", 7L);
        DynamicObject draft = draft("D-1", "C", "declared", "payrefund", "THA-VAT", "5");
        Donothing op = new Donothing("viewpayrefund");
        assertTrue(before(op, draft));
        // With no pay/refund bill for the draft, the list reports an error.
        plugin.afterDoOperation(new AfterDoOperationEventArgs(op, new OperationResult()));
        assertEquals(Collections.singletonList("error: 未查到下游缴/退单。"), list.getNotifications());

        // A bill whose draftid is the draft's id makes the next call open a bos_list of those
        // bills, passing isFromDraft and the draft id.
        TestData.save("gtcp_taxpay_refund_bill", "billno", "P-1", "draftid", draft.getPkValue());
        plugin.afterDoOperation(new AfterDoOperationEventArgs(op, new OperationResult()));
        ListView bills = (ListView) list.getShownForms().get(0);
        assertEquals("bos_list", bills.getFormShowParameter().getFormId());
        assertEquals("gtcp_taxpay_refund_bill", bills.getBillFormId());
        assertEquals("true", bills.getFormShowParameter().getCustomParam("isFromDraft"));
        assertEquals(draft.getPkValue(), bills.getFormShowParameter().getCustomParam("draftid"));
    }

    @Test
    void cancelOperationsTipAndRefreshOrShowCheckInfo() {
        DynamicObject first = draft("D-1", "C", "declared", "unpayrefund", "THA-VAT", "5");
        DynamicObject second = draft("D-2", "C", "declared", "unpayrefund", "THA-VAT", "5");
        billList.select(first.getPkValue());
        // canceldeclare on success shows the success tip and refreshes the list.
        plugin.afterDoOperation(new AfterDoOperationEventArgs(new Donothing("canceldeclare"), new OperationResult()));
        assertEquals(Collections.singletonList("success: 操作成功。"), list.getNotifications());
        assertEquals(1, billList.getRefreshCount());

        // unpayrefund failed on the first draft only: its check info, then the tip for the rest
        list.getNotifications().clear();
        billList.select(first.getPkValue(), second.getPkValue());
        OperationResult partly = new OperationResult();
        partly.setSuccess(false);
        partly.getValidateErrors().add("not paid yet");
        partly.getSuccessPkIds().add(second.getPkValue());
        // Selected pks missing from the success list get check info with bill number, period and
        // the validate errors; the success tip follows because one pk succeeded, and the list
        // refreshes.
        plugin.afterDoOperation(new AfterDoOperationEventArgs(new Donothing("unpayrefund"), partly));
        assertEquals(Arrays.asList("error: 底稿编号: D-1, 税款所属期起止: 2024-03-01 ~ 2024-03-31\nnot paid yet", "success: 操作成功。"),
                list.getNotifications());
        assertEquals(2, billList.getRefreshCount());

        partly.getSuccessPkIds().clear();
        // With no successful pk the list does not refresh.
        plugin.afterDoOperation(new AfterDoOperationEventArgs(new Donothing("unpayrefund"), partly));
        assertEquals(2, billList.getRefreshCount());
    }
}
