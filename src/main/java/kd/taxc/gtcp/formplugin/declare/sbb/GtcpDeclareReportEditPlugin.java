/*
 * Runs a tax declaration report edit form. Its pickers for organization, taxation system, tax
 * category, tax area group and template type are filtered to the data maintained for the chosen
 * organization. The main fields form a chain: org, then taxation system, then tax category, then
 * tax area group, then the period start and end dates. Changing any link clears the links after
 * it, mirrors the new id into the page cache and recomputes the bill number. Declaration data is
 * loaded only when every link is set, the selections pass validation and a template type is
 * present. Report-edit work goes to the factory-provided service and to a helper built on each
 * call.
 */
package kd.taxc.gtcp.formplugin.declare.sbb;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.unifieddeclarereportedit.UnifiedDeclareReportEditFactory;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.unifieddeclarereportedit.service.impl.GtcpDeclareReportEditServiceImpl;
import kd.taxc.bdtaxr.common.enums.DeclareServiceV3Enum;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.formplugin.taxdeclare.helper.UnifiedDeclareReportEditAdapter;
import kd.taxc.bdtaxr.formplugin.taxdeclare.helper.UnifiedDeclareReportEditHelper;
import kd.taxc.gtcp.business.taxorg.GtcpTaxOrgCommonBusiness;
import kd.taxc.gtcp.business.versiontype.DeclareVersionTypeBusiness;
import kd.taxc.gtcp.common.constant.DraftConstant;
import kd.taxc.gtcp.common.util.DynamicObjectUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Serves as the form plugin, as the F7 listener for its own basedata controls, and as the adapter
 * that supplies the shared declare-report service and helper.
 */
public class GtcpDeclareReportEditPlugin extends AbstractFormPlugin implements BeforeF7SelectListener, UnifiedDeclareReportEditAdapter {
    /**
     * The page cache key under which an org change stores the new org id. getDeclareReportData
     * also reads it as a model property name.
     */
    public static final String ORGID_KEY = "orgid";
    /**
     * Entity of the declaration main records. It is queried to decide whether a first load must
     * refresh the list.
     */
    public static final String TPO_DECLARE_MAIN_TSC = "tpo_declare_main_tsc";
    public static final String GTCP_DECLARE_LIST = "gtcp_declare_list";

    private static final Long F7_TYPE_VERSION_ID = 2153905928880036864L;

    private static final Long F5_TYPE_VERSION_ID = 2153905289600998400L;

    private static final Long F8_TYPE_VERSION_ID = 2153906212423375872L;

    /**
     * Property key of the declaration version type field. The field is shown only while the chosen
     * tax category has at least one version type.
     */
    public static final String FIELD_VERSION_TYPE_SIGN = "declareversiontype";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering on each of these five controls sends their F7 opens to beforeF7Select, where
        // each candidate list is narrowed.
        BasedataEdit org = this.getControl("org");
        org.addBeforeF7SelectListener(this);
        BasedataEdit taxationSys = this.getControl("taxationsys");
        taxationSys.addBeforeF7SelectListener(this);
        BasedataEdit taxCategory = this.getControl("taxcategory");
        taxCategory.addBeforeF7SelectListener(this);
        BasedataEdit taxAreaGroup = this.getControl("taxareagroup");
        taxAreaGroup.addBeforeF7SelectListener(this);
        BasedataEdit templateType = this.getControl("templatetype");
        templateType.addBeforeF7SelectListener(this);
    }

    @Override
    public GtcpDeclareReportEditServiceImpl getUnifiedDeclareReportEditService() {
        // The factory resolves the service from the view. The cast needs it to return the Gtcp
        // implementation, or it throws ClassCastException.
        return (GtcpDeclareReportEditServiceImpl) UnifiedDeclareReportEditFactory.getInstance(getView());
    }

    @Override
    public UnifiedDeclareReportEditHelper getUnifiedDeclareReportEditHelper() {
        // A new helper is built on every call, so the helper keeps no state between calls.
        return new UnifiedDeclareReportEditHelper(this.getView());
    }

    @Override
    public String getTemplateType() {
        // The template type comes from the service, not straight from the model field.
        return getUnifiedDeclareReportEditService().getTemplateType();
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String name = evt.getProperty().getName();
        // Each branch adds a filter or cancels the open. A property not matched here opens with no
        // extra filter.
        if (StringUtils.equalsIgnoreCase(name, "org")) {
            List<Long> validOrgIds = GtcpTaxOrgCommonBusiness.queryValidTaxOrg();
            QFilter qFilter;
            // With no valid organizations, the picker is pinned to id 0 instead of being left
            // unfiltered.
            if (CollectionUtils.isEmpty(validOrgIds)) {
                qFilter = new QFilter("id", QCP.equals, 0L);
            } else {
                qFilter = new QFilter("id", QCP.in, validOrgIds);
            }
            evt.addCustomQFilter(qFilter);
            return;
        } else if (StringUtils.equalsIgnoreCase(name, "taxationsys")
                || StringUtils.equalsIgnoreCase(name, "taxcategory")
                || StringUtils.equalsIgnoreCase(name, "taxareagroup")) {
            // The three dependent pickers all need an organization. Without one, the open is
            // cancelled and an error is shown.
            DynamicObject orgData = (DynamicObject) this.getModel().getValue("org");
            if (orgData == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("请先填写税务组织。", "NormalDeclareMultiPlugin_9", "taxc-gtcp", new Object[0]));
                evt.setCancel(true);
                return;
            }
            long orgId = orgData.getLong("id");
            if (StringUtils.equalsIgnoreCase(name, "taxationsys")) {
                // Taxation systems are limited to those maintained for this org. The same query is
                // repeated in propertyChanged to validate a chosen value.
                List<Long> taxationSysIds = GtcpTaxOrgCommonBusiness.queryTaxcMainByOrgIds(orgId, TaxationsysMappingEnum.CHN.getId(), false);
                QFilter qFilter;
                if (CollectionUtils.isEmpty(taxationSysIds)) {
                    qFilter = new QFilter("id", QCP.equals, 0L);
                } else {
                    qFilter = new QFilter("id", QCP.in, taxationSysIds);
                }
                evt.addCustomQFilter(qFilter);
            } else if (StringUtils.equalsIgnoreCase(name, "taxcategory")) {
                DynamicObject taxationsys = (DynamicObject) this.getModel().getValue("taxationsys");
                if (taxationsys == null) {
                    this.getView().showErrorNotification(ResManager.loadKDString("请先填写税收制度。", "NormalDeclareMultiPlugin_7", "taxc-gtcp", new Object[0]));
                    evt.setCancel(true);
                    return;
                }
                // Tax categories depend on both the org and the chosen taxation system.
                List<Long> taxCategoryIds = GtcpTaxOrgCommonBusiness.queryHwsCategoryByOrgId(orgId, taxationsys.getLong("id"));
                QFilter qFilter;
                if (CollectionUtils.isEmpty(taxCategoryIds)) {
                    // An empty category list also shows a tip asking the user to maintain at least
                    // one enabled tax category record under the chosen taxation system.
                    getView().showTipNotification(ResManager.loadKDString("请前往所选税收制度下的“纳税主体信息>税种信息”中维护至少一条启用的数据。", "NormalDeclareMultiPlugin_10", "taxc-gtcp"));
                    qFilter = new QFilter("id", QCP.equals, 0L);
                } else {
                    qFilter = new QFilter("id", QCP.in, taxCategoryIds);
                }
                evt.addCustomQFilter(qFilter);
            } else if (StringUtils.equalsIgnoreCase(name, "taxareagroup")) {
                DynamicObject taxationsys = (DynamicObject) this.getModel().getValue("taxationsys");
                DynamicObject taxCategory = (DynamicObject) this.getModel().getValue("taxcategory");
                if (taxationsys == null) {
                    this.getView().showErrorNotification(ResManager.loadKDString("请先填写税收制度。", "NormalDeclareMultiPlugin_7", "taxc-gtcp", new Object[0]));
                    evt.setCancel(true);
                    return;
                }
                // A missing category becomes id 0, so one check covers both a null object and a
                // zero id.
                long taxCategoryId = taxCategory == null ? 0L : taxCategory.getLong("id");
                if (taxCategoryId == 0L) {
                    this.getView().showErrorNotification(ResManager.loadKDString("请先填写税种。", "NormalDeclareMultiPlugin_11", "taxc-gtcp", new Object[0]));
                    evt.setCancel(true);
                    return;
                }

                // Tax area groups are keyed by all three of org, taxation system and category,
                // which is why both parent fields are checked first.
                List<Long> taxAreaGroupIds = GtcpTaxOrgCommonBusiness.queryHwsTaxAreaByOrgId(orgId,
                        taxationsys.getLong("id"),
                        taxCategoryId);
                QFilter qFilter;
                if (CollectionUtils.isEmpty(taxAreaGroupIds)) {
                    getView().showTipNotification(ResManager.loadKDString("请前往所选税收制度下的“纳税主体信息>税种信息”中维护至少一条启用的数据。", "NormalDeclareMultiPlugin_10", "taxc-gtcp"));
                    qFilter = new QFilter("id", QCP.equals, 0L);
                } else {
                    qFilter = new QFilter("id", QCP.in, taxAreaGroupIds);
                }
                evt.addCustomQFilter(qFilter);
            }
        } else if ("templatetype".equals(name)) {
            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            // The template type picker checks both parents through the data entity, so one message
            // covers either a missing taxation system or a missing category.
            if (DynamicObjectUtils.existsPropertyIsNull(dataEntity, "taxationsys", "taxcategory")) {
                this.getView().showErrorNotification(ResManager.loadKDString("请先填写税收制度、税种。", "NormalDeclareMultiPlugin_8", "taxc-gtcp", new Object[0]));
                evt.setCancel(true);
                return;
            }

            List<String> templateTypeNumbers = getTemplateTypeNumbers(dataEntity);
            // The values returned by the declare service are used directly as the id list of the
            // filter.
            evt.addCustomQFilter(new QFilter("id", QCP.in, templateTypeNumbers));
        }
    }

    /**
     * Builds a three-entry dimension map from the current taxation system and category ids, plus a
     * fixed task-type value (the default declaration-form query). It then calls the declare
     * service and casts the result to List<String> without checking. Both the template type picker
     * and a tax category change use it.
     */
    private List<String> getTemplateTypeNumbers(DynamicObject dataEntity) {

        Map<String, Object> param = new HashMap<>(3);
        param.put("bd_taxationsys", dataEntity.get("taxationsys.id"));
        param.put("bd_taxcategory", dataEntity.get("taxcategory.id"));
        //默认查询申报表
        param.put("tpo_dimension_rwlx", 2092996919755354112L);
        return (List<String>) DeclareServiceV3Enum.getMethod(DeclareServiceV3Enum.GET_TEMPLATETYPE_BY_DIMENSION, new Object[]{param});
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // With no app id or an empty change set there is nothing to act on. Only the first change
        // row is examined after this.
        String appId = getView().getFormShowParameter().getFormConfig().getAppId();
        ChangeData[] changeData = e.getChangeSet();
        if (appId == null || (changeData == null || changeData.length == 0)) {
            return;
        }
        String name = e.getProperty().getName();
        Object newValue = changeData[0].getNewValue();
        // Clearing a field that had a value is undone: the old value is written back between
        // beginInit and endInit, so no cascade or reload runs. These fields can be replaced but
        // not emptied here; remarks can be emptied.
        if (newValue == null && null != changeData[0].getOldValue() && !StringUtils.equalsIgnoreCase("remarks", name)) {
            this.getModel().beginInit();
            this.getModel().setValue(name, changeData[0].getOldValue());
            this.getModel().endInit();
            this.getView().updateView(name);
            return;
        }
        // Remarks and the two status fields do not feed the chain, so their changes never clear
        // fields or trigger a load.
        if (StringUtils.equalsIgnoreCase("remarks", name)
                || StringUtils.equalsIgnoreCase("operationstatus", name)
                || StringUtils.equalsIgnoreCase("billstatus", name)) {
            return;
        }

        boolean loadData = false;

        // All ids are read before branching, and a missing value becomes 0. From here on, 0 means
        // "not set" in every check.
        DynamicObject orgData = (DynamicObject) this.getModel().getValue("org");
        DynamicObject taxationSys = (DynamicObject) this.getModel().getValue("taxationsys");
        DynamicObject taxType = (DynamicObject) this.getModel().getValue("taxcategory");
        DynamicObject taxAreaGroup = (DynamicObject) this.getModel().getValue("taxareagroup");
        DynamicObject versionType = (DynamicObject) this.getModel().getValue(FIELD_VERSION_TYPE_SIGN);
        Date startDate = (Date) this.getModel().getValue("skssqq");
        Date endDate = (Date) this.getModel().getValue("skssqz");
        long orgId = orgData == null ? 0L : orgData.getLong("id");
        long taxationSysId = taxationSys == null ? 0L : taxationSys.getLong("id");
        long taxTypeId = taxType == null ? 0L : taxType.getLong("id");
        long taxAreaGroupId = taxAreaGroup == null ? 0L : taxAreaGroup.getLong("id");
        long versionTypeId = versionType == null ? 0L : versionType.getLong("id");

        // The tax areas are queried with the ids as they stood before the branch below zeroes
        // them. The list is reused for tax area validation and may get the USA default area added.
        List<Long> sysTaxAreaIds = GtcpTaxOrgCommonBusiness.queryHwsTaxAreaByOrgId(orgId, taxationSysId, taxTypeId);

        if ("org".equalsIgnoreCase(name)) {
            // An org change clears everything downstream. The writes go to the data entity instead
            // of through setValue, so they raise no change events of their own. updateView is then
            // needed to redraw each field. The local ids are zeroed so the later checks see the
            // cleared state.
            this.getPageCache().put(ORGID_KEY, String.valueOf(orgId));
            this.getModel().getDataEntity().set("taxationsys", null);
            this.getModel().getDataEntity().set("taxcategory", null);
            this.getModel().getDataEntity().set("taxareagroup", null);
            this.getModel().getDataEntity().set("skssqq", null);
            this.getModel().getDataEntity().set("skssqz", null);
            this.getModel().getDataEntity().set(FIELD_VERSION_TYPE_SIGN, null);
            this.getView().setVisible(false, FIELD_VERSION_TYPE_SIGN);
            this.getView().updateView("taxationsys");
            this.getView().updateView("taxcategory");
            this.getView().updateView("taxareagroup");
            this.getView().updateView("skssqq");
            this.getView().updateView("skssqz");
            this.getView().updateView(FIELD_VERSION_TYPE_SIGN);
            taxationSysId = 0L;
            taxTypeId = 0L;
            taxAreaGroupId = 0L;
            startDate = null;
            endDate = null;
        } else if ("taxationsys".equalsIgnoreCase(name)) {
            // A taxation system change also clears the template type and the version type. It
            // hides usacitsolve unless the new system is the USA one.
            this.getPageCache().put("taxationsys", String.valueOf(taxationSysId));
            this.getModel().getDataEntity().set("taxcategory", null);
            this.getModel().getDataEntity().set("taxareagroup", null);
            this.getModel().getDataEntity().set("skssqq", null);
            this.getModel().getDataEntity().set("skssqz", null);
            this.getModel().getDataEntity().set(FIELD_VERSION_TYPE_SIGN, null);
            this.getModel().getDataEntity().set("templatetype", null);
            this.getView().setVisible(false, FIELD_VERSION_TYPE_SIGN);
            this.getView().updateView("taxcategory");
            this.getView().updateView("taxareagroup");
            this.getView().updateView("skssqq");
            this.getView().updateView("skssqz");
            this.getView().updateView(FIELD_VERSION_TYPE_SIGN);
            this.getView().updateView("templatetype");

            taxTypeId = 0L;
            taxAreaGroupId = 0L;
            startDate = null;
            endDate = null;

            // 非美国税收制度时，隐藏 usacitsolve 字段
            if (TaxationsysMappingEnum.USA.getId().longValue() != taxationSysId) {
                this.getView().setVisible(false, "usacitsolve");
            }
        } else if ("taxcategory".equalsIgnoreCase(name)) {
            // A category change recomputes the template types. The picker stays editable unless
            // there is exactly one candidate. For example, one candidate is set and locked, while
            // zero candidates set null and leave the picker editable.
            this.getPageCache().put("taxcategory", Long.toString(taxTypeId));
            this.getModel().getDataEntity().set("taxareagroup", null);
            this.getModel().getDataEntity().set("skssqq", null);
            this.getModel().getDataEntity().set("skssqz", null);

            List<String> templateTypeNumbers = getTemplateTypeNumbers(getModel().getDataEntity());
            getView().setEnable(templateTypeNumbers.size() != 1, "templatetype");
            // The value is written between beginInit and endInit, so setting the template type
            // does not re-enter this handler.
            this.getModel().beginInit();
            this.getModel().setValue("templatetype", templateTypeNumbers.isEmpty() ? null : templateTypeNumbers.get(0));
            this.getModel().endInit();

            DynamicObject taxCategory = (DynamicObject) this.getModel().getValue("taxcategory");
            // A cleared category writes 0 into the version type. The lookup below then runs with
            // category id 0.
            if (taxCategory == null) {
                this.getModel().setValue(FIELD_VERSION_TYPE_SIGN, Long.valueOf(0L));
            }
            Long taxCategoryId = taxCategory == null ? 0L : taxCategory.getLong("id");
            //查询税种下的版本类型,获取第一个版本,默认
            DynamicObject versionTypeData = DeclareVersionTypeBusiness.queryFirstDataByTaxCategory(taxCategoryId, "id");
            if (versionTypeData != null) {
                if (2036317197608947712L == taxCategoryId.longValue()) {
                    versionTypeId = 2345810187417442304L;
                } else if (2037212992923378688L == taxCategoryId.longValue()) {
                    versionTypeId = 2345810635285223424L;
                } else {
                    versionTypeId = versionTypeData.getLong("id");
                }
                this.getModel().setValue(FIELD_VERSION_TYPE_SIGN, Long.valueOf(versionTypeId));
                this.getView().setVisible(true, FIELD_VERSION_TYPE_SIGN);
            } else {
                // With no version type, the field is cleared both through the model and on the
                // entity, then hidden. The local id becomes 0.
                this.getModel().setValue(FIELD_VERSION_TYPE_SIGN, null);
                this.getModel().getDataEntity().set(FIELD_VERSION_TYPE_SIGN, null);
                versionTypeId = 0L;
                this.getView().setVisible(false, FIELD_VERSION_TYPE_SIGN);
            }
            this.getView().updateView("taxareagroup");
            this.getView().updateView("skssqq");
            this.getView().updateView("skssqz");
            this.getView().updateView(FIELD_VERSION_TYPE_SIGN);
            this.getView().updateView("templatetype");
            taxAreaGroupId = 0L;
            startDate = null;
            endDate = null;
        } else if ("taxareagroup".equalsIgnoreCase(name)) {
            // A tax area change clears only the two period dates, because nothing else depends on
            // the area.
            this.getPageCache().put("taxareagroup", Long.toString(taxAreaGroupId));
            this.getModel().getDataEntity().set("skssqq", null);
            this.getModel().getDataEntity().set("skssqz", null);
            this.getView().updateView("skssqq");
            this.getView().updateView("skssqz");
            startDate = null;
            endDate = null;
        } else if ("skssqq".equalsIgnoreCase(name)) {
        } else if ("skssqz".equalsIgnoreCase(name)) {
        }

        // The bill number is recomputed on every change that gets this far. After any change to a
        // chain field above the dates, both dates are null here.
        getUnifiedDeclareReportEditService().setBillNumber(DateUtils.format(startDate), DateUtils.format(endDate));

        // Loading needs all six values. For example, a category id equal to 1641485172652150784
        // with version type 0 still blocks loading even when everything else is set.
        if (orgId != 0L && taxationSysId != 0L && taxTypeId != 0L
                && taxAreaGroupId != 0L && startDate != null && endDate != null) {
            loadData = true;

            if ((1641485172652150784L == taxTypeId) && (versionTypeId == 0L)) {
                loadData = false;
            }
        }

        // 指定税收制度与税种下，税收辖区固定为默认辖区且不可编辑
        this.getView().setEnable(true, "taxareagroup");
        // taxareagroup is re-enabled on each pass. It is locked again only for the USA system with
        // the USA CIT category. If the current area is not the default, the default area record is
        // loaded, set, locked and added to the valid area list, and loading is requested. For
        // example, a category change leaves the area id at 0, so this block sets the default area.
        if (taxationSysId == TaxationsysMappingEnum.USA.getId().longValue() && taxTypeId == DraftConstant.USA_CIT_TAX_ID && taxAreaGroupId != DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID) {
            loadData = true;
            this.getPageCache().put("taxareagroup", Long.toString(DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID));

            DynamicObject taxareagroup = BusinessDataServiceHelper.loadSingle(DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID, "bastax_taxareagroup");
            this.getModel().getDataEntity().set("taxareagroup", taxareagroup);
            this.getView().setEnable(false, "taxareagroup");
            this.getView().updateView("taxareagroup");

            sysTaxAreaIds.add(DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID);
        }
        // When the area already equals the USA CIT default, the same reload and lock are applied
        // and loading is requested.
        if (taxationSysId == TaxationsysMappingEnum.USA.getId().longValue() && taxTypeId == DraftConstant.USA_CIT_TAX_ID && taxAreaGroupId == DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID) {
            loadData = true;
            this.getPageCache().put("taxareagroup", Long.toString(DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID));

            DynamicObject taxareagroup = BusinessDataServiceHelper.loadSingle(DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID, "bastax_taxareagroup");
            this.getModel().getDataEntity().set("taxareagroup", taxareagroup);
            this.getView().setEnable(false, "taxareagroup");
            this.getView().updateView("taxareagroup");

            sysTaxAreaIds.add(DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID);
        }

        // 校验组织、税收制度、税种、税收辖区是否有效
        if (orgId != 0L) {
            List<Long> suitableOrgIds = GtcpTaxOrgCommonBusiness.queryValidTaxOrg();
            if (!suitableOrgIds.contains(orgId)) {
                String msg = String.format(ResManager.loadKDString("组织“%1$s”不可用或无权限。",
                        "NormalDeclareMultiPlugin_0", "taxc-gtcp"), orgData.getString("number"));
                this.getView().showErrorNotification(msg);
                return;
            }
        }
        if (taxationSysId != 0L) {
            // This repeats the picker's query, so a value kept from before that is no longer
            // maintained for the org is still rejected.
            List<Long> sysByBasTaxOrg = GtcpTaxOrgCommonBusiness.queryTaxcMainByOrgIds(orgId, TaxationsysMappingEnum.CHN.getId(), false);
            if (!sysByBasTaxOrg.contains(taxationSysId)) {
                this.getView().showErrorNotification(ResManager.loadKDString("该组织不存在对应的税收制度。",
                        "NormalDeclareMultiPlugin_1", "taxc-gtcp"));
                return;
            }
        }
        if (taxTypeId != 0L) {
            // Categories are checked against the org and taxation system. When the taxation system
            // was cleared above, its id here is 0.
            List<Long> taxCategories = GtcpTaxOrgCommonBusiness.queryHwsCategoryByOrgId(orgId, taxationSysId);
            if (!taxCategories.contains(taxTypeId)) {
                this.getView().showErrorNotification(ResManager.loadKDString("该组织对应的税收制度不存在对应的税种。",
                        "NormalDeclareMultiPlugin_2", "taxc-gtcp"));
                return;
            }
        }
        if (taxAreaGroupId != 0L) {
            // This uses the area list queried before the branch reset, plus the USA default area
            // when one of the blocks above added it.
            if (CollectionUtils.isEmpty(sysTaxAreaIds) || !sysTaxAreaIds.contains(taxAreaGroupId)) {
                this.getView().showErrorNotification(ResManager.loadKDString("该组织对应的税收制度不存在对应的税收辖区。",
                        "NormalDeclareMultiPlugin_3", "taxc-gtcp"));
                return;
            }
        }

        // The template type is required only when a load would happen. A missing one stops the
        // load with an error.
        if (loadData && this.getModel().getDataEntity().get("templatetype") == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("申报表类型不能为空。", "GtcpDeclareReportEditPlugin_6", "taxc-gtcp"));
            return;
        }

        if (loadData) {
            //首次新增,需要重新刷新清单
            DynamicObject declareMain = BusinessDataServiceHelper.loadSingle(TPO_DECLARE_MAIN_TSC, "id", new QFilter[]{this.setDefaultQfilter()});
            Boolean isNeedRefresh = declareMain == null ? Boolean.TRUE : Boolean.FALSE;
            // loadData can be true through the USA blocks while the dates are still empty, so the
            // dates are checked again before loading.
            if ((startDate == null) || (endDate == null)) {
                return;
            }
            // Passes the org, the period, a fixed true flag, and whether the list needs
            // refreshing.
            getUnifiedDeclareReportEditHelper().loadData(orgId, startDate, endDate, true , isNeedRefresh);
        }
    }

    @Override
    public boolean beforeSave() {
        Date startDate = (Date) this.getModel().getValue("skssqq");
        Date endDate = (Date) this.getModel().getValue("skssqz");
        // The service checks the period first. Only a valid period reaches the adapter's default
        // beforeSave, and an invalid one returns false.
        Boolean validDates = getUnifiedDeclareReportEditService().isValidDates(startDate, endDate, true);
        if (validDates) {
            return UnifiedDeclareReportEditAdapter.super.beforeSave();
        } else {
            return false;
        }
    }

    /**
     * 设置默认查询条件
     */
    protected QFilter setDefaultQfilter() {
        // The filter matches on the org id, or 0 when no org is set. Each date is passed through
        // DateUtils.format and stringToDate before comparison, and a missing date compares against
        // null. It also matches the service's template type and ANDs in the helper's declare-main
        // conditions.
        QFilter declareMainQueryParams = getUnifiedDeclareReportEditHelper().getDeclareMainQueryParams();
        return
                new QFilter("org", QCP.equals, this.getModel().getValue("org") instanceof DynamicObject ? ((DynamicObject) this.getModel().getValue("org")).getLong("id") : 0L).
                        and("skssqq", QCP.equals, this.getModel().getValue("skssqq") == null ? null : DateUtils.stringToDate(DateUtils.format((Date) this.getModel().getValue("skssqq")))).
                        and("skssqz", QCP.equals, this.getModel().getValue("skssqz") == null ? null : DateUtils.stringToDate(DateUtils.format((Date) this.getModel().getValue("skssqz")))).
                        and("templatetype", QCP.equals, getTemplateType()).
                        and(declareMainQueryParams);
    }

    @Override
    public boolean beforeOpenDeclarePage(String orgid, String skssqq, String skssqz) {
        return true;
    }

    /**
     * 获取申报数据id
     *
     * @param versionTypeFilter
     * @param taxPeriodFilter
     * @param fillingStatusFilter
     * @return
     */
    private DynamicObject getDeclareReportData(QFilter versionTypeFilter, QFilter taxPeriodFilter, QFilter fillingStatusFilter) {
        // The org id is read from the model property named by ORGID_KEY and parsed from its string
        // form. The other three ids are parsed the same way, with 0 when empty. Each optional
        // filter is ANDed only when non-null. The first matching main record is returned with id
        // and billno, or null if none matches.
        Long orgId = Long.parseLong(this.getModel().getValue(ORGID_KEY).toString());
        String templateType = getTemplateType();
        Long taxSysId = this.getModel().getValue("taxationsys") == null ? 0L : Long.parseLong(this.getModel().getValue("taxationsys").toString());
        Long taxTypeId = this.getModel().getValue("taxcategory") == null ? 0L : Long.parseLong(this.getModel().getValue("taxcategory").toString());
        Long taxAreaGroupId = this.getModel().getValue("taxareagroup") == null ? 0L : Long.parseLong(this.getModel().getValue("taxareagroup").toString());
        QFilter q = new QFilter("org", QCP.equals, orgId)
                .and(new QFilter("templatetype", QCP.equals, templateType))
                .and(new QFilter("taxsystem", QCP.equals, taxSysId))
                .and(new QFilter("taxtype", QCP.equals, taxTypeId))
                .and(new QFilter("taxareagroup", QCP.equals, taxAreaGroupId));
        if (versionTypeFilter != null) {
            q = q.and(versionTypeFilter);
        }
        if (taxPeriodFilter != null) {
            q = q.and(taxPeriodFilter);
        }
        if (fillingStatusFilter != null) {
            q = q.and(fillingStatusFilter);
        }
        return BusinessDataServiceHelper.loadSingle(TPO_DECLARE_MAIN_TSC, "id,billno", new QFilter[]{q});
    }
}
