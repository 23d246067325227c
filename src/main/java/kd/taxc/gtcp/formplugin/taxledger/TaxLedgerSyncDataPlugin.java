/*
 * Modal dialog that starts a background data sync for chosen orgs over a date range. On creation
 * it preselects an org the user is permitted to use, from the permissions of the parent view, and
 * sets the range to the last 150 days. The org picker is filtered the same way through
 * beforeF7Select, which registerListener attaches. On OK it calls the ISC service "execute" once
 * per selected org with the executeNumber from the custom parameters. It writes an app log against
 * entityName, then either reports the failure and stays open, or notifies the parent view and
 * closes.
 */
package kd.taxc.gtcp.formplugin.taxledger;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Button;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.AppLogInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.utils.ObjectUtils;
import kd.taxc.gtcp.common.helper.IscBizServiceHelper;

public class TaxLedgerSyncDataPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
    private static Log logger = LogFactory.getLog(TaxLedgerSyncDataPlugin.class);
    private static final String BTNOK = "btnok";
    private static final String ORG = "org";
    private static final String STARTDATE = "startdate";
    private static final String ENDDATE = "enddate";
    /**
     * Key, inside each row of the multi-basedata org value, of the referenced org object.
     */
    private static final String BASEDATA_ID = "fbasedataid";

    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners(BTNOK);
        MulBasedataEdit orgMulBaseEdit = this.getView().getControl(ORG);
        // Without this registration beforeF7Select is never called, and the org picker would list
        // every org.
        orgMulBaseEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Permissions are taken from the parent view, the page that opened this dialog, not from
        // the dialog itself.
        HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs(this.getView().getParentView());
        if (hasPermOrgResult.hasAllOrgPerm()) {
            this.getModel().setValue(ORG, new Object[]{Long.valueOf(RequestContext.get().getOrgId())});
        } else {
            List<Long> orgList = hasPermOrgResult.getHasPermOrgs();
            // Preference order: the current org if it is permitted, otherwise the first permitted
            // org. An empty permitted list leaves org unset.
            if (orgList.contains(RequestContext.get().getOrgId())) {
                this.getModel().setValue(ORG, new Object[]{Long.valueOf(RequestContext.get().getOrgId())});
            } else {
                if (ObjectUtils.isNotEmpty(orgList)) {
                    this.getModel().setValue(ORG, new Object[]{orgList.get(0)});
                }
            }
        }
        // Example: opened on day D, the range runs from D minus 150 days to D, both taking the
        // current time of day.
        this.getModel().setValue(STARTDATE, DateUtils.addDay(new Date(), -150));
        this.getModel().setValue(ENDDATE, new Date());
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // The startsWith check means any property whose name begins with "org" gets the permission
        // filter.
        if (beforeF7SelectEvent.getProperty().getName().startsWith(ORG)) {
            HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs(this.getView().getParentView());
            if (hasPermOrgResult.hasAllOrgPerm()) {
                return;
            }
            List<Long> orgList = hasPermOrgResult.getHasPermOrgs();
            // Only the permitted org ids may be picked. setFilter replaces the picker list's
            // filter rather than adding to it.
            QFilter filters = new QFilter("id", "in", orgList);
            ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            formShowParameter.getListFilterParameter().setFilter(filters);
        }
    }

    @Override
    public void click(EventObject evt) {
        Object source = evt.getSource();
        if (source instanceof Button && BTNOK.equals(((Button) source).getKey())) {
            DynamicObjectCollection orgs = (DynamicObjectCollection) this.getModel().getValue(ORG);
            // Both dates become yyyy-MM-dd strings, and every org's request shares them.
            String startDate = DateUtils.format(this.getModel().getDataEntity().getDate(STARTDATE), "yyyy-MM-dd");
            String endDate = DateUtils.format(this.getModel().getDataEntity().getDate(ENDDATE), "yyyy-MM-dd");
            List<Map<String, Object>> params = new ArrayList<>();
            // One parameter map is built per selected org. For example, two orgs give two maps and
            // two service calls, each carrying orgid, startdate and enddate.
            for (DynamicObject orgRow : orgs) {
                Map<String, Object> map = new HashMap<>();
                DynamicObject org = orgRow.getDynamicObject(BASEDATA_ID);
                Long id = org.getLong("id");
                map.put("orgid", id);
                map.put("startdate", startDate);
                map.put("enddate", endDate);
                params.add(map);
            }

            Map<String, Object> paramsMap = this.getView().getFormShowParameter().getCustomParams();
            String executeNumber = (String) paramsMap.get("executeNumber");
            String entityName = (String) paramsMap.get("entityName");
            try {
                for (Map<String, Object> param : params) {
                    // Calls run one after another. The first result whose success is Boolean false
                    // shows its msg and returns, with no log written and the dialog left open.
                    // Calls already made for earlier orgs are not reversed here. A null result, or
                    // a success value that is not Boolean, counts as success.
                    Map<String, Object> resultMap = IscBizServiceHelper.invokeStartIscService("execute", executeNumber, param);
                    if (null != resultMap && resultMap.get("success") instanceof Boolean) {
                        boolean success = (Boolean) resultMap.get("success");
                        if (!success) {
                            this.getView().showTipNotification((String) resultMap.get("msg"));
                            return;
                        }
                    }

                }
            } catch (Exception ex) {
                // Any exception stops the remaining orgs, writes a failure log and shows the
                // exception message, and the dialog stays open.
                logger.error("FinanceSyncRptPlugin click", ex);
                String opName = ResManager.loadKDString("同步数据", "TaxLedgerSyncDataPlugin_0",
                        "taxc-gtcp");
                String opDesc = ResManager.loadKDString("同步失败","TaxLedgerSyncDataPlugin_1",
                        "taxc-gtcp");
                addLog(entityName, opName, opDesc);
                this.getView().showErrorNotification(
                        String.format(ResManager.loadKDString("“%1$s”同步失败。",
                                "TaxLedgerSyncDataPlugin_2",
                                "taxc-gtcp"), ex.getMessage()));
                return;
            }

            // Reached only when no call reported failure or threw. The tip goes to the parent view
            // because this dialog closes right after.
            String opName = ResManager.loadKDString("同步数据", "TaxLedgerSyncDataPlugin_0",
                    "taxc-gtcp");
            String opDesc = ResManager.loadKDString("同步成功", "TaxLedgerSyncDataPlugin_3",
                    "taxc-gtcp");
            addLog(entityName, opName, opDesc);
            this.getView().getParentView().showTipNotification(ResManager.loadKDString("已启动后台数据同步，请稍后在列表刷新查看结果。", "TaxLedgerSyncDataPlugin_4", "taxc-gtcp"));
            this.getView().close();
        }
    }

    /**
     * Writes a web-client app log entry for the given form number with the operation name and
     * description.
     */
    public static void addLog(String entityName, String opName, String opDesc) {
        AppLogInfo appLogInfo = buildAppLog(entityName);
        appLogInfo.setOpName(opName);
        appLogInfo.setOpDescription(opDesc);
        appLogInfo.setClientType("web");
        LogServiceHelper.addLog(appLogInfo);
    }

    private static AppLogInfo buildAppLog(String bizObjID) {
        AppLogInfo appLogInfo = new AppLogInfo();
        // The business app id is resolved from the form number, which also serves as the business
        // object id.
        appLogInfo.setBizAppID(BizAppServiceHelp.getAppIdByFormNum(bizObjID));
        appLogInfo.setBizObjID(bizObjID);
        return appLogInfo;
    }
}
