/*
 * Serves as the base list plug-in for declaration drafts. Subclasses supply the model number,
 * template types, draft purpose and captions. The base narrows the list by template type and
 * purpose, opens a clicked draft's declaration page with its context passed as custom params, and
 * reports which selected drafts an operation failed on. The link handler and the check info both
 * read the rows of the billlistap control and reload each draft by primary key from the view's
 * entity. queryBastaxTaxOrg gives subclasses the valid tax orgs cut down to the user's permitted
 * orgs.
 */
package kd.taxc.gtcp.formplugin.basedeclare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.gtcp.business.taxorg.GtcpTaxOrgCommonBusiness;
import kd.taxc.gtcp.common.constant.DraftConstant;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * List of declaration drafts of some template types and one draft purpose. A click on a bill
 * number opens the draft's declaration page; a failed operation shows its check info per draft.
 */
public abstract class AbstractGtcpNormalDeclareReportMultiListPlugin extends AbstractListPlugin {

    /**
     * This is the key of the list control; both the link handler and setCustomCheckInfo look it up
     * by it.
     */
    protected static final String BILL_LIST = "billlistap";
    /**
     * This is the only declare status that leaves the page editable, and it is compared
     * case-sensitively.
     */
    private static final String EDITING = "editing";

    /** The declaration model of the drafts. */
    public abstract String getModelNumber();

    /** The template types the list shows. */
    protected abstract List<String> getTemplateTypeList();

    /** The draft purpose the list shows. */
    public abstract String getDraftPurpose();

    /** The captions of the bill number and the tax period, used in check info. */
    public abstract ImmutablePair<String, String> getListNameOfBillnoAndTime();

    /** Adds the subclass's own params for the declaration page of the draft. */
    protected void setExtendCustomParams(Map<String, Object> customParams, DynamicObject object) {
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        // super runs first so the framework's own filters stay in place, and the two filters below
        // are added to them.
        super.setFilter(e);
        e.addCustomQFilter(new QFilter("templatetype", "in", getTemplateTypeList()));
        e.addCustomQFilter(new QFilter("draftpurpose", "=", getDraftPurpose()));
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Only clicks on the bill number column are taken over; other link columns keep the
        // framework's default handling.
        if (!DraftConstant.BILLNO.equalsIgnoreCase(args.getFieldName())) {
            return;
        }
        // Cancelling stops the default link action, so only the declaration page opened below
        // appears.
        args.setCancel(true);
        BillList billList = this.getControl(BILL_LIST);
        DynamicObject object = BusinessDataServiceHelper.loadSingle(billList.getFocusRowPkId(), getView().getEntityId());
        // When no draft comes back for the focused key, the click does nothing.
        if (object == null) {
            return;
        }
        // The params hold the draft's id, org, template type, tax period, model and purpose.
        // setExtendCustomParams runs after them, so a subclass may add or overwrite keys, and
        // showDeclarePage then adds the read-only flag.
        Map<String, Object> customParams = new HashMap<>(16);
        customParams.put(DraftConstant.ID, object.getPkValue());
        customParams.put(DraftConstant.ORG_ID, object.getLong("org.id"));
        customParams.put("templatetype", object.getString("templatetype.id"));
        customParams.put("skssqq", object.getDate("skssqq"));
        customParams.put("skssqz", object.getDate("skssqz"));
        customParams.put("modelnumber", getModelNumber());
        customParams.put("draftpurpose", getDraftPurpose());
        setExtendCustomParams(customParams, object);
        // the first entry row carries the draft's declare status
        showDeclarePage(object.getString("templatetype.id"), customParams, object.getString("entryentity.declarestatus"), object);
    }

    /** Opens the draft's page in a new tab: editable while its declaration is being edited, else read-only. */
    protected void showDeclarePage(String type, Map<String, Object> customParams, String declarestatus, DynamicObject object) {
        // A null status or exactly "editing" gives EDIT with READ_ONLY false; any other string
        // gives VIEW with READ_ONLY true.
        boolean readOnly = declarestatus != null && !EDITING.equals(declarestatus);
        customParams.put(DraftConstant.READ_ONLY, readOnly);
        BillShowParameter parameter = new BillShowParameter();
        // The page is the list's own entity opened on the draft's primary key, so it shows the
        // same record the list row refers to.
        parameter.setFormId(getView().getEntityId());
        parameter.setPkId(object.getPkValue());
        parameter.setStatus(readOnly ? OperationStatus.VIEW : OperationStatus.EDIT);
        parameter.setCustomParams(customParams);
        // The form opens in a new tab of the main page, so the list stays open behind it.
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        getView().showForm(parameter);
    }

    /**
     * Shows the check info of a failed operation, one line per selected draft it did not go
     * through on (bill number and tax period) followed by the validation messages; nothing when
     * there are no validation messages. Returns whether it went through on some drafts.
     */
    protected boolean setCustomCheckInfo(AfterDoOperationEventArgs evt) {
        OperationResult result = evt.getOperationResult();
        // Only validation errors produce a message; failures without validation messages show
        // nothing, while the return value still reports successes.
        if (!result.getValidateErrors().isEmpty()) {
            ImmutablePair<String, String> names = getListNameOfBillnoAndTime();
            BillList billList = this.getControl(BILL_LIST);
            List<String> lines = new ArrayList<>();
            for (ListSelectedRow row : billList.getSelectedRows()) {
                // Drafts the operation went through on are skipped, so each line names a draft it
                // did not go through on.
                if (result.getSuccessPkIds().contains(row.getPrimaryKeyValue())) {
                    continue;
                }
                // Each remaining draft is reloaded one at a time to read its bill number and
                // period; a draft that does not load gets no line.
                DynamicObject object = BusinessDataServiceHelper.loadSingle(row.getPrimaryKeyValue(), getView().getEntityId());
                if (object != null) {
                    // With captions ("Bill No.", "Period") and draft D-1 the line reads "Bill No.:
                    // D-1, Period: <start> ~ <end>", with the dates formatted by DateUtils.
                    lines.add(String.format("%s: %s, %s: %s ~ %s", names.getLeft(), object.getString("billno"), names.getRight(),
                            DateUtils.format(object.getDate("skssqq")), DateUtils.format(object.getDate("skssqz"))));
                }
            }
            // The validation messages follow all the draft lines, and everything is joined with
            // newlines into one notification.
            lines.addAll(result.getValidateErrors());
            getView().showErrorNotification(String.join("\n", lines));
        }
        // The result is true when at least one draft succeeded, even when errors were shown.
        return !result.getSuccessPkIds().isEmpty();
    }

    /** The valid tax orgs the user may use on the view. */
    protected List<Long> queryBastaxTaxOrg(IFormView view) {
        List<Long> taxOrgs = GtcpTaxOrgCommonBusiness.queryValidTaxOrg();
        HasPermOrgResult permOrgs = PermissionUtils.getAllPermOrgs(view);
        // A user with permission on all orgs gets every valid tax org unchanged.
        if (permOrgs.hasAllOrgPerm()) {
            return taxOrgs;
        }
        // Otherwise only the permitted orgs are kept, in the order queryValidTaxOrg returned them.
        return taxOrgs.stream().filter(permOrgs.getHasPermOrgs()::contains).collect(Collectors.toList());
    }
}
