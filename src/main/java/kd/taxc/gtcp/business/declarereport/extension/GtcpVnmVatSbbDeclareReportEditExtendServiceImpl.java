/*
 * Prefills cells of a Vietnamese VAT return by writing values into the request model's business
 * map, which is modified in place and returned. The tax period comes from the page's data entity,
 * and the taxpayer name and code come from the first entry of the tax organisation that matches
 * the request's org and taxation system. For one declaration version type it also copies a
 * deductible VAT cell from the nearest matching earlier declaration.
 */
package kd.taxc.gtcp.business.declarereport.extension;

import java.util.Date;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.unifieddeclarereportedit.service.impl.gtcp.AbstractGtcpDeclareReportEditExtendService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.gtcp.business.declare.DeclareDetailBusiness;
import kd.taxc.gtcp.business.declare.DeclareMainBusiness;
import kd.taxc.gtcp.business.taxorg.GtcpTaxOrgCommonBusiness;

/**
 * @描述: 越南增值税申报编辑页扩展服务
 *
 */
public class GtcpVnmVatSbbDeclareReportEditExtendServiceImpl extends AbstractGtcpDeclareReportEditExtendService {

    // 01-增值税修正申报

    private static final long VNM_01_VAT_VERSION_TYPE = 2314498960020084736L;

    /**
     * Reads the start and end dates from the current view's data entity, so it needs an open edit
     * page; the period is written as "start~end" using DateUtils formatting.
     */
    public DeclareRequestModel setRequestModel(DeclareRequestModel requestModel) {
        DynamicObject dataEntity = this.getView().getModel().getDataEntity();
        Date startDate = dataEntity.getDate("skssqq");
        Date endDate = dataEntity.getDate("skssqz");
        //1：所属期
        requestModel.getBusinessMap().put("vnm_vat_tax_period#vnm_vat_value",DateUtils.format(startDate) + "~" + DateUtils.format(endDate));
        // The initial-submission cell is always set to "1", whichever version type is being
        // declared.
        requestModel.getBusinessMap().put("vnm_vat_initial_submission#vnm_vat_value","1");

        // Taxpayer cells are filled only when the tax organisation exists and has at least one
        // entry, and only its first entry is read; otherwise those two cells stay unset.
        DynamicObject taxOrgObject = GtcpTaxOrgCommonBusiness.queryTaxOrgByOrgIdAndTaxationSysId(requestModel.getOrgId(),requestModel.getTaxationsys());
        if(null != taxOrgObject && !taxOrgObject.getDynamicObjectCollection("entryentity").isEmpty()){
            DynamicObject entryObject = taxOrgObject.getDynamicObjectCollection("entryentity").get(0);
            //6：纳税人
            requestModel.getBusinessMap().put("vnm_vat_taxpayer#vnm_vat_value",this.getMultiLanguageValue(entryObject.getLocaleString("entry_taxpayer")));
            //7：纳税人纳税编码
            requestModel.getBusinessMap().put("vnm_vat_05_tax_code#vnm_vat_value",entryObject.getString("entry_unifiedsocialcode"));
        }

        // 越南01-增值税修正申报：取最近一期申报表的可抵扣税额
        long declareVersionTypeId = dataEntity.getLong("declareversiontype.id");
        // Only this one version type pulls a prior-period value; for any other type the method
        // ends after the taxpayer cells.
        if(declareVersionTypeId == VNM_01_VAT_VERSION_TYPE){
            long taxTypeId = dataEntity.getLong("taxcategory.id");
            long taxGroupId = dataEntity.getLong("taxareagroup.id");
            // The earlier declaration must share the taxation system, tax type, tax area group and
            // version type with the current one.
            QFilter filter = new QFilter("taxsystem", "=", requestModel.getTaxationsys())
                    .and("taxtype", "=", taxTypeId)
                    .and("taxareagroup", "=", taxGroupId)
                    .and("declareversiontype", "=", declareVersionTypeId);
            // The search is anchored on the current period start date; a returned id of 0 means no
            // earlier declaration matched.
            Long declareTableId = DeclareMainBusiness.getNearCurPeriodDataId(requestModel.getModelId(),
                    requestModel.getTemplateType(), requestModel.getOrgId(), dataEntity.getDate("skssqq"), filter, null);
            // Returning here keeps the period, submission and taxpayer values already written.
            if(declareTableId == 0L){
                return requestModel;
            }
            // The value is read from the deductible VAT cell of the found declaration and written
            // under a different cell key of the current one; if the cell is absent from the result
            // map, null is stored.
            Map<String, String> declareCellValue = DeclareDetailBusiness.getDeclareCellValue(requestModel.getModelId(), declareTableId,
                    Stream.of("vnm_vat_01_deductible_vat_fttnp#vnm_vat_vat").collect(Collectors.toList()));
            requestModel.getBusinessMap().put("vnm_vat_01_dvffpp#vnm_vat_vat",declareCellValue.get("vnm_vat_01_deductible_vat_fttnp#vnm_vat_vat"));
        }

        return requestModel;
    }
}
