// Stand-in for the tax-base module's declaration edit helper: finds the page's declaration and loads it, or starts a new one.
package kd.taxc.bdtaxr.formplugin.taxdeclare.helper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.unifieddeclarereportedit.UnifiedDeclareReportEditFactory;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.unifieddeclarereportedit.service.UnifiedDeclareReportEditService;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.unifieddeclarereportedit.service.impl.gtcp.AbstractGtcpDeclareReportEditExtendService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

public class UnifiedDeclareReportEditHelper {

    /** Edit extension services by template type: rows {templatetype, classname}. */
    public static final String EDIT_EXTEND_ENTITY = "tpo_declare_editextend";
    /** Page-cache keys of the loaded declaration: its main id ("0" for a new one) and its cells as JSON. */
    public static final String DECLARE_ID_KEY = "declareid";
    public static final String DECLARE_CELLS_KEY = "declarecells";

    private final IFormView view;

    public UnifiedDeclareReportEditHelper(IFormView view) {
        this.view = view;
    }

    /** The page's tax system, tax category and area group, and its version type when it has one. */
    public QFilter getDeclareMainQueryParams() {
        DynamicObject page = view.getModel().getDataEntity();
        QFilter filter = new QFilter("taxsystem", "=", page.getLong("taxationsys.id"))
                .and("taxtype", "=", page.getLong("taxcategory.id"))
                .and("taxareagroup", "=", page.getLong("taxareagroup.id"));
        if (page.get("declareversiontype") != null) {
            filter.and("declareversiontype", "=", page.getLong("declareversiontype.id"));
        }
        return filter;
    }

    /**
     * Loads the org's declaration of the period into the page: its id, bill number and cells. With
     * none, or when a refresh is asked for, the cells are prefilled by the template type's edit
     * extension service. Returns false when the dates are checked and found wrong.
     */
    public boolean loadData(long orgId, Date startDate, Date endDate, boolean checkDates, Boolean isNeedRefresh) {
        UnifiedDeclareReportEditService service = UnifiedDeclareReportEditFactory.getInstance(view);
        if (checkDates && !service.isValidDates(startDate, endDate, true)) {
            return false;
        }
        Date start = DateUtils.stringToDate(DateUtils.format(startDate));
        Date end = DateUtils.stringToDate(DateUtils.format(endDate));
        String templateType = service.getTemplateType();
        QFilter filter = new QFilter("org", "=", orgId).and("skssqq", "=", start).and("skssqz", "=", end)
                .and("templatetype", "=", templateType).and(getDeclareMainQueryParams());
        DynamicObject main = QueryServiceHelper.queryOne(MultiTableEnum.TSCOO1.getDeclareMainTable(), "id,billno", new QFilter[]{filter});
        Map<String, String> cells = new HashMap<>();
        if (main != null) {
            QFilter cellFilter = new QFilter("entryid", "=", main.getLong("id"));
            QueryServiceHelper.query(MultiTableEnum.TSCOO1.getDeclareDetailTabled(), "cellnumber,value", new QFilter[]{cellFilter})
                    .forEach(cell -> cells.put(cell.getString("cellnumber"), cell.getString("value")));
            view.getModel().getDataEntity().set("billno", main.getString("billno"));
            view.updateView("billno");
        }
        if (main == null || Boolean.TRUE.equals(isNeedRefresh)) {
            cells.putAll(prefill(orgId, start, end, templateType));
        }
        view.getPageCache().put(DECLARE_ID_KEY, main == null ? "0" : main.getString("id"));
        view.getPageCache().put(DECLARE_CELLS_KEY, SerializationUtils.toJsonString(cells));
        return true;
    }

    private Map<String, String> prefill(long orgId, Date start, Date end, String templateType) {
        DeclareRequestModel requestModel = new DeclareRequestModel();
        requestModel.setOrgId(orgId);
        requestModel.setTaxationsys(view.getModel().getDataEntity().getLong("taxationsys.id"));
        requestModel.setModelId(MultiTableEnum.getModelIdByNumber(MultiTableEnum.TSCOO1.getModel()));
        requestModel.setTemplateType(templateType);
        requestModel.setSkssqq(DateUtils.format(start));
        requestModel.setSkssqz(DateUtils.format(end));
        DynamicObject extend = QueryServiceHelper.queryOne(EDIT_EXTEND_ENTITY, "classname",
                new QFilter[]{new QFilter("templatetype", "=", templateType)});
        if (extend == null) {
            return requestModel.getBusinessMap();
        }
        try {
            AbstractGtcpDeclareReportEditExtendService extendService = (AbstractGtcpDeclareReportEditExtendService)
                    Class.forName(extend.getString("classname")).getDeclaredConstructor().newInstance();
            extendService.setView(view);
            return extendService.setRequestModel(requestModel).getBusinessMap();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No edit extension service " + extend.getString("classname"), e);
        }
    }
}
