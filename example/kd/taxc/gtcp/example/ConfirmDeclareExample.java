/*
 * Saves two tax drafts that differ only in bill status and drives the confirm-declare flow for
 * each, standing in for the host form runtime. For each draft it opens the draft list with the
 * draft selected and lets the list plug-in veto the operation. If there is no veto, it runs the
 * list operation plug-in on a freshly loaded copy and hands the result back to the list plug-in.
 * Each dialog the list then shows gets its own plug-in, a declare date and an OK press. Last, the
 * stored draft is reloaded so the printed declaration status is the persisted one.
 */
package kd.taxc.gtcp.example;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.DateEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.gtcp.formplugin.declare.GtcpDeclareApplyConfirmPlugin;
import kd.taxc.gtcp.formplugin.declare.NormalDeclareReportMultiListPlugin;
import kd.taxc.gtcp.opplugin.declare.GtcpDeclareListApplyOp;

/**
 * Confirms the declaration of two drafts from the draft list, one audited (it passes) and one not
 * (it fails), doing the host's part: the list, the operation and the confirm dialog.
 */
public class ConfirmDeclareExample {

    private static final String DRAFT_LIST = "gtcp_normal_draft_list";
    private static PrintStream out;

    public static void main(String[] args) throws UnsupportedEncodingException {
        // Standard output is wrapped with UTF-8 and auto-flush so non-ASCII messages print intact
        // and each line appears at once; this constructor is why main declares
        // UnsupportedEncodingException.
        out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        // Status "C" is the audited draft meant to pass, and "A" on the next line is the unaudited
        // one meant to fail; everything else about the two drafts is the same.
        DynamicObject passing = saveDraft("GTCP-0001", "C");
        DynamicObject failing = saveDraft("GTCP-0002", "A");
        confirmDeclare(passing);
        confirmDeclare(failing);
    }

    /**
     * Builds a draft for org 7 with a one-quarter tax period and a single entry row still in
     * editing, saves it, and returns the same object so later steps can use its primary key.
     */
    private static DynamicObject saveDraft(String billno, String billstatus) {
        DynamicObject draft = BusinessDataServiceHelper.newDynamicObject(DRAFT_LIST);
        draft.set("billno", billno);
        draft.set("billstatus", billstatus);
        draft.set("org", 7L);
        draft.set("templatetype", "Overseas_VAT");
        draft.set("draftpurpose", "nssb");
        draft.set("skssqq", DateUtils.stringToDate("2024-01-01"));
        draft.set("skssqz", DateUtils.stringToDate("2024-03-31"));
        // This row's declarestatus is what the last step of confirmDeclare reads back to show
        // whether confirming changed it.
        DynamicObject row = draft.getDynamicObjectCollection("entryentity").addNew();
        row.set("declarestatus", "editing");
        row.set("payrefundstatus", "unpayrefund");
        row.set("bqybtse", new BigDecimal("120.50"));
        SaveServiceHelper.save(new DynamicObject[]{draft});
        return draft;
    }

    private static void confirmDeclare(DynamicObject draft) {
        out.println("== confirm declaration of " + draft.getString("billno") + " (bill status " + draft.getString("billstatus") + ")");
        // the draft list with the draft selected
        ListShowParameter listParameter = new ListShowParameter();
        listParameter.setBillFormId(DRAFT_LIST);
        ListView list = new ListView(listParameter);
        // The bill list control has to be on the view before the draft can be selected in it.
        BillList billList = list.addControl(new BillList("billlistap"));
        NormalDeclareReportMultiListPlugin listPlugin = list.addPlugin(new NormalDeclareReportMultiListPlugin());
        billList.select(draft.getPkValue());

        // the list's confirm-declare operation and its operation plug-in
        Donothing confirm = new Donothing("confirmdeclare");
        // The before-event carries the selected rows; if the list plug-in cancels, the list's
        // notifications are printed as the reason and nothing else runs for this draft.
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(confirm, billList.getSelectedRows());
        listPlugin.beforeDoOperation(before);
        if (before.isCancel()) {
            out.println("cancelled: " + list.getNotifications());
            return;
        }
        // The draft is reloaded from storage by its primary key so the operation works on the
        // saved data rather than on the in-memory object.
        DynamicObject[] selected = BusinessDataServiceHelper.load(new Object[]{draft.getPkValue()}, draft.getDataEntityType());
        OperationResult result = new GtcpDeclareListApplyOp().execute("confirmdeclare", selected, confirm.getOption());
        out.println("operation success: " + result.isSuccess());
        // A null message prints as an empty string; otherwise surrounding whitespace is trimmed.
        out.println("operation message: " + (result.getMessage() == null ? "" : result.getMessage().trim()));
        // The after-event lets the list plug-in react to the result; the dialogs it opens are the
        // forms iterated next, and when it opens none the loop does nothing.
        listPlugin.afterDoOperation(new AfterDoOperationEventArgs(confirm, result));

        // the confirm dialog the list opened: pick the declare date and press OK
        for (FormView dialog : list.getShownForms()) {
            // The date control and plug-in are attached before registerListener and
            // afterCreateNewData, so the plug-in finds them while setting up the dialog; the
            // earliest date printed next is read back from this control.
            DateEdit declareDate = dialog.addControl(new DateEdit("declaredate"));
            GtcpDeclareApplyConfirmPlugin dialogPlugin = dialog.addPlugin(new GtcpDeclareApplyConfirmPlugin());
            dialogPlugin.registerListener(new EventObject(dialog));
            dialogPlugin.afterCreateNewData(new EventObject(dialog));
            out.println("dialog " + dialog.getFormShowParameter().getFormId() + ", earliest declare date " + DateUtils.format(declareDate.getMinDate()));
            // The chosen declare date falls after the end of the draft's tax period.
            dialog.getModel().setValue("declaredate", DateUtils.stringToDate("2024-04-15"));
            FormOperate ok = new FormOperate("btnok");
            // OK is replayed as a before-event and then an after-event with an empty result; the
            // option variables printed afterwards show what the plug-in placed on the operation.
            dialogPlugin.beforeDoOperation(new BeforeDoOperationEventArgs(ok, null));
            dialogPlugin.afterDoOperation(new AfterDoOperationEventArgs(ok, new OperationResult()));
            out.println("dialog operation variables: " + ok.getOption().getVariables());
            dialog.close();
        }
        out.println("list shows: " + list.getNotifications());

        // Reloading by primary key shows the declaration status as stored, which is how the
        // passing and failing drafts are told apart at the end.
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(draft.getPkValue(), DRAFT_LIST);
        out.println("declaration status after: " + stored.getString("entryentity.declarestatus"));
    }
}
