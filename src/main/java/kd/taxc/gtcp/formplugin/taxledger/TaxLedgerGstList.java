/*
 * List plugin for the GST ledger lists. When the list is opened with the custom parameter
 * billFormId set to "gtcp_gstledger_payment", both the row query and the org column filter are
 * limited to the ids returned by queryValidTaxOrg. A click on a bill number reads sourcebill and
 * sourcebillid from the list's own entity and opens that source bill read-only in a new tab. After
 * the "syndata" operation it opens the modal form gtcp_gst_syndata, passing entityName and an
 * executeNumber picked from the list's bill form id, the same keys that TaxLedgerSyncDataPlugin
 * reads.
 */
package kd.taxc.gtcp.formplugin.taxledger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.helper.gtcp.GtcpDeclareReportEditServiceHelper;

public class TaxLedgerGstList extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // A missing billFormId parameter becomes an empty string, so the equals check fails and
        // the list stays unfiltered.
        String billFormId = this.getView().getFormShowParameter().getCustomParams().containsKey("billFormId") ? this.getView().getFormShowParameter().getCustomParams().get("billFormId").toString() : "";
        if ("gtcp_gstledger_payment".equals(billFormId)) {
            List<Long> hwOrgList = GtcpDeclareReportEditServiceHelper.queryValidTaxOrg();
            // Rows are kept only when their org is in the valid tax org list.
            e.getCustomQFilters().add(new QFilter("org", "in", hwOrgList));
        }
    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
        String billFormId = this.getView().getFormShowParameter().getCustomParams().containsKey("billFormId") ? this.getView().getFormShowParameter().getCustomParams().get("billFormId").toString() : "";
        if ("gtcp_gstledger_payment".equals(billFormId)) {
            // This handles the org column's own filter dropdown, so it offers only the orgs that
            // setFilter allows in the rows; other columns are left untouched.
            if ("org.id".equalsIgnoreCase(args.getFieldName())) {
                //字段值过滤
                args.addCustomQFilter(new QFilter("id", "in", GtcpDeclareReportEditServiceHelper.queryValidTaxOrg()));
            }
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        if (StringUtils.equalsIgnoreCase(args.getFieldName(), "billno")) {
            // Cancelling stops the platform's default handling of the link, so only the source
            // bill opened below is shown.
            args.setCancel(true);
            BillList billList = (BillList) args.getHyperLinkClickEvent().getSource();
            Object focusRowId = billList.getFocusRowPkId();
            // The focused row's primary key identifies the ledger record whose source reference is
            // looked up.
            QFilter idQ = new QFilter("id", "=", focusRowId);
            String formId = null;
            Object pkId = null;
            ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
            // The list's bill form id names the entity to query, so one handler serves any ledger
            // list that has sourcebill and sourcebillid fields.
            DynamicObject row = QueryServiceHelper.queryOne(listShowParameter.getBillFormId(),
                    "sourcebill,sourcebillid", new QFilter[]{idQ});
            if (null != row) {
                formId = row.getString("sourcebill");
                pkId = row.get("sourcebillid");
            }
            // A missing row leaves formId null, so a missing record and an empty source bill both
            // show the same error.
            if (null == formId) {
                getView().showErrorNotification(
                        ResManager.loadKDString("数据异常，请检查。",
                                "TaxLedgerGstList_0", "taxc-gtcp"));
            } else {
                // A source form without a source id gets the same error, because no bill can be
                // opened without a primary key.
                if (null == pkId) {
                    getView().showErrorNotification(
                            ResManager.loadKDString("数据异常，请检查。",
                                    "TaxLedgerGstList_0", "taxc-gtcp"));
                } else {
                    BillShowParameter showParameter = new BillShowParameter();
                    showParameter.setFormId(formId);
                    showParameter.setPkId(pkId);
                    // The bill opens in a new main tab in view status, so the user cannot edit the
                    // source bill from here.
                    showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    showParameter.setStatus(OperationStatus.VIEW);
                    getView().showForm(showParameter);
                }
            }
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();

        // The map is built on every operation, but only the syndata branch below uses it.
        Map<String, Object> paramMap = new HashMap<>();
        String entityName = ((ListShowParameter) this.getView().getFormShowParameter()).getBillFormId();
        paramMap.put("entityName", entityName);
        // This is the default executeNumber. The sales and payment ledgers override it below, and
        // any other entity keeps it. For example, entityName "gtcp_gstledger_sales" ends with the
        // second value.
        paramMap.put("executeNumber", "KD_TaxcFinapbillDetail_Filter(IERP-IERP)");
        if (StringUtils.equalsIgnoreCase(entityName, "gtcp_gstledger_sales")) {
            paramMap.put("executeNumber", "KD_TaxcFinarbillEntry_Filter(IERP-IERP)");
        }
        if (StringUtils.equalsIgnoreCase(entityName, "gtcp_gstledger_payment")) {
            paramMap.put("executeNumber", "KD_TaxcGstpayment_Filter(IERP-IERP)");
        }

        if ("syndata".equals(operateKey)) {
            showForm(operateKey, paramMap);
        }
    }

    private void showForm(String operateKey, Map<String, Object> customParams) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("gtcp_gst_syndata");
        // The close callback is keyed by the operation key, here always "syndata".
        parameter.setCloseCallBack(new CloseCallBack(this, operateKey));
        parameter.setCustomParams(customParams);
        this.getView().showForm(parameter);
    }
}
