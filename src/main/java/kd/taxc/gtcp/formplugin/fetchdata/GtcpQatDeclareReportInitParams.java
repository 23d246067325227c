/*
 * Fills the report parameter map for a Qatar declaration with taxpayer name, TIN, address and
 * taxable period. The base class builds the map first, and only recalc, regetdata or add events go
 * on to getQatVatParam. That method takes the address from the tax main info record and the name
 * and code from the tax org record, then formats the period. Missing data leaves empty strings.
 */
package kd.taxc.gtcp.formplugin.fetchdata;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.util.CollectionUtils;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.gtcp.business.taxorg.GtcpTaxMainInfoCombineBusiness;
import kd.taxc.gtcp.business.taxorg.GtcpTaxOrgCommonBusiness;

public class GtcpQatDeclareReportInitParams extends GtcpDeclareReportInitParams{

    private static final String QAT_NAME = "qta_Name#qta_text";
    private static final String QAT_CODE = "qta_TIN#qta_text";
    private static final String QAT_ADDRESS = "qta_Address#qta_text";

    private static final String TABLE_DATE = "qta_TaxableYear#qta_text";
    @Override
    public Map<String, String> buildBizParam(DeclareRequestModel requestModel) {
        Map<String, String> paramMap  = super.buildBizParam(requestModel);
        // For any other event the base map is returned untouched.
        if ("recalc".equals(requestModel.getCustomEvent())||(REGETDATA_KEY.equals(requestModel.getCustomEvent()))
                ||("add".equals(requestModel.getCustomEvent()))) {
            paramMap = getQatVatParam(requestModel,paramMap);
        }
        return paramMap;
    }

    /**
     * 获取申报数据
     */
    private  Map<String, String>  getQatVatParam(DeclareRequestModel requestModel,Map<String, String> paramMap){
        // qta_Name qta_TIN qta_Address

        String qatName = "";
        String qatCode = "";
        String qatAddress = "";
        String tableDate = "";
        DynamicObject dynamicObject = GtcpTaxMainInfoCombineBusiness.queryTaxMainInfoByOrgIdAndTaxationSysId(requestModel.getOrgId(), requestModel.getTaxationsys());
        if (dynamicObject != null) {
            // Only the registered address is read from the main info record.
            qatAddress = dynamicObject.getString("registeraddrdetail");
        }

        // 获取组织名称  以及 纳税人识别号
        DynamicObject taxOrgDy = GtcpTaxOrgCommonBusiness.queryTaxOrgByOrgIdAndTaxationSysId(requestModel.getOrgId(), requestModel.getTaxationsys());
        if(taxOrgDy != null){
            DynamicObjectCollection entryentity = taxOrgDy.getDynamicObjectCollection("entryentity");
            if (CollectionUtils.isNotEmpty(entryentity)) {
                // Only the first org entry is used, for both the TIN and the name.
                qatCode = entryentity.get(0).getString("entry_unifiedsocialcode");
                qatName = entryentity.get(0).getString("entry_taxpayer");
            }
        }

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        // The period is set only when both ends are present. Each must be yyyy-MM-dd, or
        // LocalDate.parse throws.
        if(StringUtil.isNotEmpty(requestModel.getSkssqq()) && StringUtil.isNotEmpty(requestModel.getSkssqz())) {
            LocalDate skqq = LocalDate.parse(requestModel.getSkssqq(), DateTimeFormatter.ISO_LOCAL_DATE);
            LocalDate skqz = LocalDate.parse(requestModel.getSkssqz(), DateTimeFormatter.ISO_LOCAL_DATE);
            // Both ends use dd/MM/yyyy, joined by " - ". For example, the first of January to the
            // last of December give "01/01/" plus the year, " - ", then "31/12/" plus the year.
            tableDate = skqq.format(formatter) + " - " +skqz.format(formatter) ;
        }
        // All four keys are written on every call, overwriting any base-class value under the same
        // key.
        paramMap.put(QAT_NAME, qatName);
        paramMap.put(QAT_CODE, qatCode);
        paramMap.put(QAT_ADDRESS, qatAddress);
        paramMap.put(TABLE_DATE, tableDate);
        return paramMap;
    }

}
