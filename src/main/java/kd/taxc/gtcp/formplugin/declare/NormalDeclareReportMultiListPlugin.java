/*
 * Controls the normal tax-return draft list buttons for confirming a declaration, confirming a tax
 * payment or refund, and viewing pay/refund bills. Before an operation runs, it rejects multi-row
 * selections and checks the user's org permission on the pay/refund bill for the selected draft's
 * org. After a successful operation, it opens a modal confirmation dialog or the pay/refund bill
 * list. Each dialog's close callback is keyed by the dialog form id, and on success it shows a
 * notice, posts an operation message and refreshes the list. Every stage reads the first selected
 * row of the billlistap control, so these handlers assume a single selected draft.
 */
package kd.taxc.gtcp.formplugin.declare;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;
import kd.taxc.bdtaxr.common.util.OperatorDialogUtils;
import kd.taxc.bdtaxr.common.utils.string.StringUtil;
import kd.taxc.gtcp.business.taxpayrefund.GtcpTaxPayRefundBussiness;
import kd.taxc.gtcp.formplugin.basedeclare.AbstractGtcpNormalDeclareReportMultiListPlugin;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Overrides hooks from the base draft-list plugin to supply template types, the draft purpose,
 * extra declare-page parameters and column labels, and adds the per-button checks and dialog
 * handling.
 */
public class NormalDeclareReportMultiListPlugin extends AbstractGtcpNormalDeclareReportMultiListPlugin {
    /**
     * One path serves three roles: the org field read from a loaded draft, the key of the list's
     * org filter, and the custom parameter key passed to the declare page.
     */
    private static final String ORG_ID = "org.id";
    private static final String CONFIRM_DECLARE = "confirmdeclare";
    private static final String CANCEL_DECLARE = "canceldeclare";
    /**
     * Used both as the dialog form id and as the close-callback action id, so closedCallBack can
     * tell which dialog closed.
     */
    private static final String DIALOG_APPLY_CONFIM = "gtcp_declare_apply_confim";
    private static final String DIALOG_PAYREFUND_CONFIM = "gtcp_declare_payre_confim";
    private static final Logger log = LoggerFactory.getLogger(NormalDeclareReportMultiListPlugin.class);

    /**
     * Only Donothing operations with the keys confirmdeclare, confirmpayrefund or viewpayrefund
     * are checked here; any other operation gets only the base class behaviour.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        ListSelectedRowCollection selectedRows = args.getListSelectedData();

        if(args.getSource() instanceof Donothing
                && StringUtil.equalsIgnoreCase(CONFIRM_DECLARE,
                ((Donothing) args.getSource()).getOperateKey())) {
            // 判断是否选中多条记录
            if(ObjectUtils.isNotEmpty(selectedRows) && selectedRows.size() > 1) {
                // Cancelling stops the operation from running, and returning skips any later
                // checks.
                args.setCancel(true);
                this.getView().showTipNotification(
                        ResManager.loadKDString("不支持批量确认申报，请重新选择。", "NormalDeclareReportMultiListPlugin_0",
                                "taxc-gtcp", new Object[0]));
                return;
            }
        }
        else if (args.getSource() instanceof Donothing
                && StringUtil.equalsIgnoreCase("confirmpayrefund",
                ((Donothing) args.getSource()).getOperateKey())) {
            // 判断是否选中多条记录
            if(ObjectUtils.isNotEmpty(selectedRows) && selectedRows.size() > 1) {
                args.setCancel(true);
                this.getView().showTipNotification(
                        ResManager.loadKDString("不支持批量确认缴/退税，请重新选择。", "NormalDeclareReportMultiListPlugin_1",
                                "taxc-gtcp", new Object[0]));
                return;
            }
            // 权限按钮确认缴/退权限
            BillList billlist = this.getControl("billlistap");
            ListSelectedRowCollection list = billlist.getSelectedRows();
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(
                    list.get(0).getPrimaryKeyValue(),
                    "gtcp_normal_draft_list");
            // Asks which orgs the user may use for this permission item on the pay/refund bill
            // entity in the gtcp app.
            HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs("gtcp",
                    "gtcp_taxpay_refund_bill",
                    "3OWI6VN1OS34");
            // 权限的组织
            if (!hasPermOrgResult.hasAllOrgPerm()) {
                if (ObjectUtils.isEmpty(hasPermOrgResult.getHasPermOrgs())//无权限
                        || (ObjectUtils.isNotEmpty(hasPermOrgResult.getHasPermOrgs())
                        && !hasPermOrgResult.getHasPermOrgs().contains(dynamicObject.getLong(ORG_ID)))) {//有权限，但是没有这个组织权限
                    this.getView().showErrorNotification(
                            String.format(ResManager.loadKDString("针对编号“%1$s”当前用户无“确认缴/退税”的权限，请联系管理员。",
                                            "NormalDeclareReportMultiListPlugin_2", "taxc-gtcp", new Object[0]),
                                    dynamicObject.getString("billno")));
                    args.setCancel(true);
                    return;
                }
            }
        } else if (args.getSource() instanceof Donothing
                && StringUtil.equalsIgnoreCase("viewpayrefund",
                ((Donothing) args.getSource()).getOperateKey())) {
            // viewpayrefund 查看缴/退单权限控制
            // 判断是否选中多条记录
            if(ObjectUtils.isNotEmpty(selectedRows) && selectedRows.size() > 1) {
                // Unlike the other two buttons, this rejection is shown as an error rather than a
                // tip.
                args.setCancel(true);
                this.getView().showErrorNotification(
                        ResManager.loadKDString("不支持批量查看缴/退单，请重新选择。", "NormalDeclareReportMultiListPlugin_7",
                                "taxc-gtcp", new Object[0]));
                return;
            }

            // Uses the same org rule as confirmpayrefund but with a different permission item, and
            // fetches the permissions before loading the draft.
            HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs("gtcp",
                    "gtcp_taxpay_refund_bill",
                    "47150e89000000ac");
            BillList billlist = this.getControl("billlistap");
            ListSelectedRowCollection list = billlist.getSelectedRows();
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(
                    list.get(0).getPrimaryKeyValue(),
                    "gtcp_normal_draft_list");
            // 权限的组织
            if (!hasPermOrgResult.hasAllOrgPerm()) {
                if (ObjectUtils.isEmpty(hasPermOrgResult.getHasPermOrgs())//无权限
                        || (ObjectUtils.isNotEmpty(hasPermOrgResult.getHasPermOrgs())
                        && !hasPermOrgResult.getHasPermOrgs().contains(dynamicObject.getLong(ORG_ID)))) {//有权限，但是没有这个组织权限
                    this.getView().showErrorNotification(
                            String.format(ResManager.loadKDString("针对编号“%1$s”当前用户无“查看缴/退单”的权限，请联系管理员。",
                                            "NormalDeclareReportMultiListPlugin_9", "taxc-gtcp", new Object[0]),
                                    dynamicObject.getString("billno")));
                    args.setCancel(true);
                    return;
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        BillList billlist = this.getControl("billlistap");
        String operateKey = evt.getOperateKey();
        OperationResult operationResult = evt.getOperationResult();
        // A missing result means there is nothing to react to.
        if (operationResult == null) {
            return;
        }

        // For a failed cancel or unpay, the base class's setCustomCheckInfo decides what happens
        // next. Only when it returns true does control continue to the cancel/unpay branch below.
        if (!operationResult.isSuccess() && (CANCEL_DECLARE.equals(operateKey) ||
                "unpayrefund".equals(operateKey))) {
            boolean isCheck = setCustomCheckInfo(evt);
            if (!isCheck) {
                return;
            }
        }


        // When confirmdeclare fails, the failure details go through setCustomCheckInfo. When it
        // succeeds, the confirmation dialog opens, and its result is handled in closedCallBack.
        if (StringUtil.equalsIgnoreCase(operateKey, CONFIRM_DECLARE)) {
            if (!operationResult.isSuccess()) {
                setCustomCheckInfo(evt);
            } else {
                ListSelectedRowCollection list = billlist.getSelectedRows();
                // 获取选中列表的主键
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(
                        list.get(0).getPrimaryKeyValue(),
                        "gtcp_normal_draft_list", "skssqz");

                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId(DIALOG_APPLY_CONFIM);
                showParameter.setShowTitle(true);
                showParameter.getCustomParams().put("skssqz", dynamicObject.getDate("skssqz"));
                showParameter.getCustomParams().put("id", dynamicObject.getString("id"));
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                // The callback's action id equals the dialog form id, which is what closedCallBack
                // matches on.
                CloseCallBack closeCallBack = new CloseCallBack(this, DIALOG_APPLY_CONFIM);
                showParameter.setCloseCallBack(closeCallBack);
                getView().showForm(showParameter);
            }
        } else if (StringUtil.equalsIgnoreCase(operateKey, "confirmpayrefund")) {
            if (!operationResult.isSuccess()) {
                setCustomCheckInfo(evt);
            } else {
                ListSelectedRowCollection list = billlist.getSelectedRows();
                // 获取选中列表的主键
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(
                        list.get(0).getPrimaryKeyValue(),
                        "gtcp_normal_draft_list");
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId(DIALOG_PAYREFUND_CONFIM);
                showParameter.setShowTitle(true);
                // 获取纳税申报历史的日期
                Date declareDate = null;
                // The loop overwrites the value on each pass, so the last history row's
                // declaredate wins. With rows dated A, B and C, C is passed; with no rows, null is
                // passed.
                for (DynamicObject historyRow : dynamicObject.getDynamicObjectCollection("entryentity")) {
                    // 纳税申报历史单据，这个获取到日期
                    declareDate = historyRow.getDate("declaredate");
                }
                // Reference fields are passed as long ids, except the template type id, which is
                // passed as a string; the tax system and tax type numbers are also passed.
                Map<String, Object> parameterMap = new HashMap<>(8);
                parameterMap.put("declaredate", declareDate);
                parameterMap.put("id", dynamicObject.getString("id"));
                parameterMap.put("templatetype", dynamicObject.getString("templatetype.id"));
                parameterMap.put("taxsystem", dynamicObject.getLong("taxsystem.id"));
                parameterMap.put("taxsystem.number", dynamicObject.getString("taxsystem.number"));
                parameterMap.put("taxtype", dynamicObject.getLong("taxtype.id"));
                parameterMap.put("taxtype.number", dynamicObject.getString("taxtype.number"));
                parameterMap.put("taxareagroup", dynamicObject.getLong("taxareagroup.id"));
                showParameter.getCustomParams().putAll(parameterMap);
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                CloseCallBack closeCallBack = new CloseCallBack(this, DIALOG_PAYREFUND_CONFIM);
                showParameter.setCloseCallBack(closeCallBack);
                getView().showForm(showParameter);
            }
        } else if (CANCEL_DECLARE.equals(operateKey) || "unpayrefund".equals(operateKey)) {
            getView().showSuccessNotification(ResManager.loadKDString("操作成功。", "NormalDeclareReportMultiListPlugin_3",
                    "taxc-gtcp", new Object[0]));
            // Refreshes the list so changed draft statuses show.
            billlist.refresh();
        }
        // viewpayrefund 查看缴/退单
        else if (StringUtil.equalsIgnoreCase(operateKey, "viewpayrefund")) {
            // Only the first selected row is used; the null and empty checks make an empty
            // selection do nothing.
            ListSelectedRowCollection list = billlist.getSelectedRows();
            if (null != list && ObjectUtils.isNotEmpty(list)) {
                // The cast requires the list's primary key to be a Long.
                Long draftId = (Long) list.get(0).getPrimaryKeyValue();
                // The pay/refund bill list opens only when at least one bill exists downstream of
                // this draft; otherwise an error is shown.
                DynamicObject[] taxPayRefunds = GtcpTaxPayRefundBussiness.queryTaxPayRefundsByDraftIdList(Collections.singletonList(draftId));
                if (ObjectUtils.isNotEmpty(taxPayRefunds)) {
                    openTaxPayRefundBillPage(draftId);
                } else {
                    getView().showErrorNotification(
                            ResManager.loadKDString("未查到下游缴/退单。", "NormalDeclareReportMultiListPlugin_8",
                                    "taxc-gtcp", new Object[0]));
                }
            }
        }

    }

    /**
     * Dispatches on the action id set when each dialog was opened, then reloads the first selected
     * draft for its bill number and template type.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        BillList billlist = this.getControl("billlistap");
        ListSelectedRowCollection list = billlist.getSelectedRows();
        String actionId = closedCallBackEvent.getActionId();
        // For the declaration dialog, only the return value "success" triggers any response; every
        // other return is ignored.
        if (StringUtil.equalsIgnoreCase(actionId, DIALOG_APPLY_CONFIM)
                //success: 操作成功
                && StringUtil.equalsIgnoreCase((String) closedCallBackEvent.getReturnData(), "success")) {
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(
                    list.get(0).getPrimaryKeyValue(),
                    "gtcp_normal_draft_list");
            getView().showSuccessNotification(ResManager.loadKDString("操作成功。", "NormalDeclareReportMultiListPlugin_3",
                    "taxc-gtcp", new Object[0]));
            // 操作成功后，模板下方的信息提示
            OperatorDialogUtils.operateDialog(dynamicObject.getString("templatetype.id"),
                    dynamicObject.getDynamicObjectType().getName(),
                    ResManager.loadKDString("确认申报", "NormalDeclareReportMultiListPlugin_4",
                            "taxc-gtcp", new Object[0]),
                    String.format(ResManager.loadKDString("编号“%1$s”操作成功。",
                            "NormalDeclareReportMultiListPlugin_5", "taxc-gtcp", new Object[0]),
                            dynamicObject.getString("billno")));
            // 刷新列表
            billlist.refresh();
        } else if (StringUtil.equalsIgnoreCase(actionId, DIALOG_PAYREFUND_CONFIM)) {
            // For the pay/refund dialog, "success" is handled like the declaration case. Any other
            // non-empty return is treated as an error message and shown. A null return shows
            // nothing.
            if (StringUtil.equalsIgnoreCase((String) closedCallBackEvent.getReturnData(), "success")) {
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(
                        list.get(0).getPrimaryKeyValue(),
                        "gtcp_normal_draft_list");
                // 操作成功后，模板下方的信息提示
                getView().showSuccessNotification(
                        ResManager.loadKDString("操作成功。", "NormalDeclareReportMultiListPlugin_3",
                                "taxc-gtcp", new Object[0]));
                OperatorDialogUtils.operateDialog(
                        dynamicObject.getString("templatetype.id"),
                        dynamicObject.getDynamicObjectType().getName(),
                        ResManager.loadKDString("确认缴/退税", "NormalDeclareReportMultiListPlugin_6",
                                "taxc-gtcp", new Object[0]),
                        String.format(ResManager.loadKDString("编号“%1$s”操作成功。",
                                        "NormalDeclareReportMultiListPlugin_5", "taxc-gtcp", new Object[0]),
                                dynamicObject.getString("billno")));
                // 刷新列表
                billlist.refresh();
            } else if (ObjectUtils.isNotEmpty(closedCallBackEvent.getReturnData())) {
                // 这里是操作失败后的信息提示
                getView().showErrorNotification((String) closedCallBackEvent.getReturnData());
            }
        }
    }


    /**
     * Limits the org F7 in the filter panel to the ids returned by the base class's
     * queryBastaxTaxOrg.
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        if (ORG_ID.equalsIgnoreCase(args.getFieldName())) {
            List<Long> taxpayers = queryBastaxTaxOrg(this.getView());
            // The org picker is restricted to the ids in the returned list.
            QFilter orgFilter = new QFilter("id", "in", taxpayers);
            args.getQfilters().add(orgFilter);
        }
    }

    /**
     * Adds draft fields to the parameters passed when a draft is opened for declaration. A missing
     * tax type or tax area group becomes 0. The tax type id goes under both the taxtype and
     * taxcategory keys. The taxsystem reference is read without a null check, so it must be set on
     * the draft.
     */
    @Override
    protected void setExtendCustomParams(Map<String, Object> customParams, DynamicObject object) {
        Long taxTypeId = object.get("taxtype") == null ? 0L : ((DynamicObject) object.get("taxtype")).getLong("id");
        Long taxareagroupId = object.get("taxareagroup") == null ? 0L : ((DynamicObject) object.get("taxareagroup")).getLong("id");
        customParams.put("papers_status", object.get("billstatus"));
        customParams.put("taxationsys", ((DynamicObject) object.get("taxsystem")).getLong("id"));
        customParams.put("taxtype", taxTypeId);
        customParams.put("taxcategory", taxTypeId);
        customParams.put("taxareagroup", taxareagroupId);
        customParams.put("remarks", object.getString("remarks"));
    }

    @Override
    public String getModelNumber() {
        // Model number taken from MultiTableEnum.TSD001 and handed to the base class.
        return MultiTableEnum.TSD001.getModel();
    }

    @Override
    protected List<String> getTemplateTypeList() {
        // The three template types this list hands to the base class.
        return Arrays.asList(new String[] { "Overseas_VAT", "Overseas_CIT", "USA_CIT" });
    }

    @Override
    public String getDraftPurpose() {
        return "nssb";
    }

    /**
     * When the list's org filter holds exactly one value, it is passed to the declare page as a
     * Long under org.id before delegating to the base class. For example, a filter of ["12345"]
     * adds 12345L, while two values add nothing.
     */
    @Override
    protected void showDeclarePage(String type, Map<String, Object> customParams, String declarestatus, DynamicObject object) {
        List<Object> orgValues = this.getControlFilters().getFilter(ORG_ID);
        // 当组织只有一个时,申报时传递组织到后台
        try {
            if (CollectionUtils.isNotEmpty(orgValues) && orgValues.size() == 1) {
                customParams.put(ORG_ID, Long.parseLong(orgValues.get(0).toString()));
            }
        } catch (NumberFormatException e) {
            log.info(e.getMessage());
        }

        super.showDeclarePage(type, customParams, declarestatus, object);
    }

    @Override
    public ImmutablePair<String, String> getListNameOfBillnoAndTime() {
        String billnoStr = ResManager.loadKDString("底稿编号", "NormalDeclareReportMultiListPlugin_10", "taxc-gtcp", new Object[0]);
        String skssqqStr = ResManager.loadKDString("税款所属期起止", "NormalDeclareReportMultiListPlugin_11", "taxc-gtcp", new Object[0]);
        return ImmutablePair.of(billnoStr, skssqqStr);
    }

    /**
     * Opens the pay/refund bill list in a new main tab. The isFromDraft flag is passed as the
     * string "true", and draftid carries the draft id.
     */
    private void openTaxPayRefundBillPage(Long draftId) {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId("gtcp_taxpay_refund_bill");
        listShowParameter.setFormId("bos_list");
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        Map<String, Object> customParams = Maps.newHashMap();
        customParams.put("isFromDraft", "true");
        customParams.put("draftid", draftId);
        listShowParameter.setCustomParams(customParams);
        getView().showForm(listShowParameter);
    }
}
