/*
 * Prefills a declare report's business map before editing, choosing what to fill by the
 * declareversiontype id on the form's data entity. Every version gets four radio defaults. The F5
 * and F8 versions copy the designation cell from the nearest earlier F5/F8 declaration and set
 * four box numbers, while F7 copies one amount from the F5/F8 declaration of the same period and
 * sets seven box numbers. Both lookups filter by the form's tax system, tax category and area
 * group, then read cells through DeclareMainBusiness and DeclareDetailBusiness.
 */
package kd.taxc.gtcp.business.declarereport.extension;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.unifieddeclarereportedit.service.impl.gtcp.AbstractGtcpDeclareReportEditExtendService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.gtcp.business.declare.DeclareDetailBusiness;
import kd.taxc.gtcp.business.declare.DeclareMainBusiness;

public class GtcpSgSbbDeclareReportEditExtendServiceImpl extends AbstractGtcpDeclareReportEditExtendService {
    /**
     * Ids of declareversiontype records. setRequestModel compares the form's version id with them,
     * and the lookups accept only F5 or F8 records.
     */
    private static final Long F7_TYPE_VERSION_ID = 2153905928880036864L;
    private static final Long F5_TYPE_VERSION_ID = 2153905289600998400L;
    private static final Long F8_TYPE_VERSION_ID = 2153906212423375872L;
    private static final String TYPE_VERSION = "declareversiontype";
    /**
     * Field names joined with "." and ID into paths such as taxcategory.id, used to read reference
     * ids from the data entity.
     */
    public static final String TAXATION_SYS = "taxationsys";
    public static final String TAX_CATEGORY = "taxcategory";
    public static final String TAX_AREA_GROUP = "taxareagroup";
    public static final String ID = "id";

    @Override
    public DeclareRequestModel setRequestModel(DeclareRequestModel requestModel) {
        // These radio cells are set to "1" for every version, including versions other than F5, F7
        // and F8.
        Map<String, String> defaultValueMap = new HashMap<>(4);
        defaultValueMap.put("i_declare_ttip#globaltax_radio", "1");
        defaultValueMap.put("i_understand_tpmb#globaltax_radio", "1");
        defaultValueMap.put("f7_i_declare_ttip#globaltax_radio", "1");
        defaultValueMap.put("f7_i_understand_tpmb#globaltax_radio", "1");
        requestModel.getBusinessMap().putAll(defaultValueMap);
        // Reads the version id through the declareversiontype.id path. The three version ids
        // differ, so at most one of the two branches below runs.
        long versionTypeId = getView().getModel().getDataEntity().getLong(TYPE_VERSION + "." + ID);
        if (F5_TYPE_VERSION_ID.longValue() == versionTypeId || F8_TYPE_VERSION_ID.longValue() == versionTypeId) {
            //带出最近上期的数据
            requestModel.getBusinessMap().putAll(copyPrePeriodData(requestModel, Stream.of(
                    "designation#designation").collect(Collectors.toSet())));
            //2023-01-01及之后的期间使用新的格号
            if(DateUtils.stringToDate2(requestModel.getSkssqz()).compareTo(DateUtils.stringToDate2("2023-01-01")) >=0){
                // Box numbers depend on skssqz: a period ending on or after the cutoff in the
                // condition above gets 18 to 21, and an earlier one gets 14 to 17.
                requestModel.getBusinessMap().put("net_gst_pb8a#box","18");
                requestModel.getBusinessMap().put("add_digp#box","19");
                requestModel.getBusinessMap().put("equals_total_ttbp#box","20");
                requestModel.getBusinessMap().put("total_vogiuts#box","21");
            }else{
                requestModel.getBusinessMap().put("net_gst_pb8a#box","14");
                requestModel.getBusinessMap().put("add_digp#box","15");
                requestModel.getBusinessMap().put("equals_total_ttbp#box","16");
                requestModel.getBusinessMap().put("total_vogiuts#box","17");
            }
        }
        if (F7_TYPE_VERSION_ID.longValue() == versionTypeId) {
            // If no F5/F8 declaration has exactly this period, the lookup returns an empty map and
            // get puts null under this key.
            requestModel.getBusinessMap().put("less_net_gst_pftap#globaltax_amount", getSamePeriodF5Data(requestModel, Stream.of(
                    "equals_ngtbpfi#globaltax_amount").collect(Collectors.toSet())).get("equals_ngtbpfi#globaltax_amount"));
            //2023-01-01及之后的期间使用新的格号
            if(DateUtils.stringToDate2(requestModel.getSkssqz()).compareTo(DateUtils.stringToDate2("2023-01-01")) >=0){
                // The same cutoff applies as for F5/F8: on or after it the seven boxes take 20 to
                // 26, and before it they take 16 to 22.
                requestModel.getBusinessMap().put("rdi_gst_payable#box","20");
                requestModel.getBusinessMap().put("less_di_gst_ppdftap#box","21");
                requestModel.getBusinessMap().put("equals_didi_gst_payable#box","22");
                requestModel.getBusinessMap().put("add_din_gst#box","23");
                requestModel.getBusinessMap().put("equals_ditttbpt_iras#box","24");
                requestModel.getBusinessMap().put("revised_total_ttbpf_iras#box","25");
                requestModel.getBusinessMap().put("revised_value_ogiuts#box","26");
            }else{
                requestModel.getBusinessMap().put("rdi_gst_payable#box","16");
                requestModel.getBusinessMap().put("less_di_gst_ppdftap#box","17");
                requestModel.getBusinessMap().put("equals_didi_gst_payable#box","18");
                requestModel.getBusinessMap().put("add_din_gst#box","19");
                requestModel.getBusinessMap().put("equals_ditttbpt_iras#box","20");
                requestModel.getBusinessMap().put("revised_total_ttbpf_iras#box","21");
                requestModel.getBusinessMap().put("revised_value_ogiuts#box","22");
            }
        }
        return requestModel;
    }

    /**
     * 获取最近上期F5/F8申报数据
     */
    private Map<String, String> copyPrePeriodData(DeclareRequestModel requestModel, Set<String> cellKeys) {
        DynamicObject dataEntity = getView().getModel().getDataEntity();
        Long taxType = dataEntity.getLong(TAX_CATEGORY + "." + ID);
        Long taxAreaGroupId = dataEntity.getLong(TAX_AREA_GROUP + "." + ID);
        Long taxSysId = dataEntity.getLong(TAXATION_SYS + "." + ID);
        // Restricts to records with the form's tax system, tax category and area group whose
        // version is F5 or F8. The OR is grouped inside one QFilter, so it applies only to the
        // version check.
        QFilter filter = new QFilter("taxsystem", "=", taxSysId).and("taxtype", "=", taxType)
                .and("taxareagroup", "=", taxAreaGroupId)
                .and(new QFilter(TYPE_VERSION, "=", F5_TYPE_VERSION_ID).or(new QFilter(TYPE_VERSION, "=", F8_TYPE_VERSION_ID)));
        // The form's skssqq is the bound: only records whose skssqz is earlier count, and the
        // latest of them is chosen. No detail filter is passed.
        Long declareTableId = DeclareMainBusiness.getNearCurPeriodDataId(requestModel.getModelId(), requestModel.getTemplateType(), requestModel.getOrgId(), dataEntity.getDate("skssqq"), filter, null);
        // 0L means there is no earlier F5/F8 declaration, so the caller's putAll adds nothing.
        if (declareTableId == 0L) {
            return new HashMap<>(0);
        }
        return DeclareDetailBusiness.getDeclareCellValue(requestModel.getModelId(), declareTableId, cellKeys);
    }

    /**
     * 获取同一期间对应的F5/F8申报数据
     */
    private Map<String, String> getSamePeriodF5Data(DeclareRequestModel requestModel, Set<String> cellKeys) {
        DynamicObject dataEntity = getView().getModel().getDataEntity();
        Long taxType = dataEntity.getLong(TAX_CATEGORY + "." + ID);
        Long taxAreaGroupId = dataEntity.getLong(TAX_AREA_GROUP + "." + ID);
        Long taxSysId = dataEntity.getLong(TAXATION_SYS + "." + ID);
        QFilter filter = new QFilter("taxsystem", "=", taxSysId).and("taxtype", "=", taxType)
                .and("taxareagroup", "=", taxAreaGroupId)
                .and(new QFilter(TYPE_VERSION, "=", F5_TYPE_VERSION_ID).or(new QFilter(TYPE_VERSION, "=", F8_TYPE_VERSION_ID)));
        // Unlike copyPrePeriodData, both skssqq and skssqz of the form must match exactly, so only
        // a declaration of the same period is used.
        Long declareTableId = DeclareMainBusiness.getDeclareReportDataId(requestModel.getModelId(), requestModel.getTemplateType(), requestModel.getOrgId(), dataEntity.getDate("skssqq"), dataEntity.getDate("skssqz"), filter);
        if (declareTableId == 0L) {
            return new HashMap<>(0);
        }
        return DeclareDetailBusiness.getDeclareCellValue(requestModel.getModelId(), declareTableId, cellKeys);
    }
}
