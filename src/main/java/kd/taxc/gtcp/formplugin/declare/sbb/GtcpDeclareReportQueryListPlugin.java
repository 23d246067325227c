/*
 * List plugin for a declaration report query list. It tags the view with a query type and
 * restricts the organization and tax-system filters to permitted values. It sets link text in the
 * version-type column for declared or failed rows and opens detail pages when that link is
 * clicked. Permitted organization ids come from the query-list service chosen by the list's bill
 * form id; they feed both the filter lookup and the filter combo with its default. A link click
 * loads the declaration by the row's key and opens a response-payload tab first. It then opens
 * either an acknowledgement view or the declaration sheet, depending on the tax type.
 */
package kd.taxc.gtcp.formplugin.declare.sbb;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.unifieddeclarereportlist.UnifiedDeclareReportQueryListFactory;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.unifieddeclarereportlist.service.impl.GtcpDeclareReportQueryListServiceImpl;
import kd.taxc.bdtaxr.business.tpo.TemplateTypeBusiness;
import kd.taxc.bdtaxr.common.helper.tpo.MultiDeclareDataServiceHelper;
import kd.taxc.bdtaxr.common.utils.ObjectUtils;
import kd.taxc.bdtaxr.formplugin.taxdeclare.helper.MultiDeclarePageOpenHelper;

public class GtcpDeclareReportQueryListPlugin extends AbstractListPlugin{

    private static final String ORG_ID = "org.id";

    public void initialize() {
        this.getView().getFormShowParameter().getCustomParams().put("querytype", "globaltax_sg_sbb");
    }

    public GtcpDeclareReportQueryListServiceImpl getUnifiedDeclareReportQueryListService() {
        // The service is looked up by the list's bill form id and cast to the Gtcp implementation.
        // The cast requires the factory to return that type for this form.
        return (GtcpDeclareReportQueryListServiceImpl)UnifiedDeclareReportQueryListFactory.getInstance(((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId());
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        args.getFilterValue("org.name");
        System.out.println();
    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        // 税组过滤001及停用
        if ("taxsystem.name".equalsIgnoreCase(args.getFieldName())){
            args.addCustomQFilter(new QFilter("number","!=","001"));
            args.addCustomQFilter(new QFilter("enable","!=","0"));
        }
        // 组织权限过滤
        else if ("org.name".equalsIgnoreCase(args.getFieldName())){
            // The lookup is limited to the ids from getPermissionOrgIds, the same list that fills
            // the filter combo in filterContainerInit.
            args.addCustomQFilter(new QFilter("id","in",getPermissionOrgIds()));
        }
        // Custom filters are attached before calling super, so the base implementation receives
        // the event with them in place.
        super.filterColumnSetFilter(args);
    }

    public void filterContainerInit(FilterContainerInitArgs args) {
        FilterContainerInitEvent contInitEvent = args.getFilterContainerInitEvent();
        // 公共过滤条件面板
        List<FilterColumn> filterColumnList = contInitEvent.getCommonFilterColumns();
        // Only the common filter column for org.name is rebuilt; other columns keep their
        // defaults.
        for (FilterColumn column:filterColumnList){
            if ("org.name".equals(column.getFieldName())){
                CommonFilterColumn orgColumn = (CommonFilterColumn) column;
                List<Long> idList = getPermissionOrgIds();
                long orgId = RequestContext.get().getOrgId();
                if (ObjectUtils.isEmpty(idList)){
                    List<ComboItem> comboItems = new ArrayList<>();
                    orgColumn.setComboItems(comboItems);
                }
                // Loads bos_org rows for the permitted ids and turns each into a combo item, with
                // the id as value and the name as caption.
                DynamicObject[] orgCol = BusinessDataServiceHelper.load(idList.toArray(new Long[0]), MetadataServiceHelper.getDataEntityType("bos_org"));
                List<ComboItem> comboItems = Arrays.stream(orgCol).map(org ->{
                    ComboItem item = new ComboItem();
                    item.setValue(org.getString("id"));
                    item.setCaption(new LocaleString(org.getString("name")));
                    return item;
                }).collect(Collectors.toList());
                orgColumn.setComboItems(comboItems);
                // The default is the request's current org if it is permitted, otherwise the first
                // permitted id. For example, ids [5, 9] with current org 7 default to "5".
                if (idList.contains(orgId)){
                    orgColumn.setDefaultValue(String.valueOf(orgId));
                }else if (ObjectUtils.isNotEmpty(idList)){
                    orgColumn.setDefaultValue(String.valueOf(idList.get(0)));
                }
            }
        }
    }

    /***
     * 获取组织列表内层权限id
     */
    protected List<Long> getPermissionOrgIds(){
        String appid = getView().getFormShowParameter().getAppId();
        // The entity id comes from the view, but a ListView's bill form id replaces it, matching
        // the form id used to pick the service.
        String entityid = this.getView().getEntityId();
        if(getView() instanceof ListView) {
            entityid = ((ListView)getView()).getBillFormId();
        }
        return getUnifiedDeclareReportQueryListService()
                .getPermissionOrgIds(appid, entityid, "47150e89000000ac");
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Default hyperlink handling is cancelled, so only the pages opened below appear. Clicks
        // with no selected row, or on fields other than versiontype, then do nothing.
        args.setCancel(true);
        BillList billList = (BillList)args.getHyperLinkClickEvent().getSource();
        ListSelectedRow currentSelectedRowInfo = billList.getCurrentSelectedRowInfo();
        if (currentSelectedRowInfo == null) {
            return;
        }
        if ("versiontype".equals(args.getFieldName())) {
            // The row's primary key is the declaration main id used for the lookup. If no
            // declaration is found, nothing opens.
            Long id = Long.valueOf(currentSelectedRowInfo.getPrimaryKeyValue().toString());
            List<DynamicObject> declares = MultiDeclareDataServiceHelper.queryDeclareMainByIds(Lists.newArrayList(id)).getData();
            if (CollectionUtils.isEmpty(declares)) {
                return;
            }

            FormShowParameter param = new FormShowParameter();
            // This map, holding the declaration id and tax type id, is shared by the payload page
            // and, for the matching tax type, the acknowledgement view.
            Map<String, Object> customParams = new HashMap(1);
            customParams.put("declareReportId", declares.get(0).getLong("id"));
            customParams.put("taxtype",declares.get(0).getString("taxtype.id"));
            param.setCustomParams(customParams);
            param.setFormId("gtcp_resp_payload");
            param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(param);

            // One specific tax type id opens the acknowledgement view. Every other tax type opens
            // the declaration sheet using the record's template type.
            if ("1641485172652150784".equalsIgnoreCase(declares.get(0).getString("taxtype.id"))){
                FormShowParameter ackViewParam = new FormShowParameter();
                ackViewParam.setCustomParams(customParams);
                ackViewParam.setFormId("gtcp_ack_view");
                ackViewParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                this.getView().showForm(ackViewParam);
            }else {
                showDeclarePage(declares.get(0).getString("templatetype.id"), id);
            }

        }
    }

    /**
     * Opens the declaration sheet in tax-office-version mode and passes whether the template type
     * counts as a new template.
     */
    protected void showDeclarePage(String templateType, Long pkId) {
        Map<String, Object> customParams = new HashMap(16);
        customParams.put("isopentaxofficeversion", "1");
        customParams.put("isNewTemplate", TemplateTypeBusiness.isNewTemplate(templateType));
        MultiDeclarePageOpenHelper.openDeclareSbb(this.getView(), templateType, pkId, null, customParams);
    }

    public void packageData(PackageDataEvent e) {
        DynamicObject data = e.getRowData();
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)e.getSource();
        // Only the version-type column is formatted. It shows "details" for declared or
        // declarefailed rows and empty text otherwise, so only those rows show link text for
        // billListHyperLinkClick to act on.
        if ("versiontype".equals(columnDesc.getKey())) {
            String declareStatus = data.getString("declarestatus");
            e.setFormatValue("");
            if ("declared".equals(declareStatus) || "declarefailed".equals(declareStatus)) {
                e.setFormatValue("details");
            }
        }

    }

}
