/*
 * Fills the report parameter map for a Thai VAT 36 form with the tax id and company name and ticks
 * one checkbox. The base map comes first, and only recalc, regetdata or add events add these
 * values. The org record is fetched through the taxc org service for the single org and taxation
 * system in the request.
 */
package kd.taxc.gtcp.formplugin.fetchdata;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.bastax.taxcorg.TaxcOrgDataServiceHelper;

import org.apache.commons.lang3.ObjectUtils;

public class GtcpThaVat36DeclareReportInitParams extends GtcpDeclareReportInitParams{
    private static final  Log logger = LogFactory.getLog(GtcpThaVat36DeclareReportInitParams.class);

    @Override
    public Map<String, String> buildBizParam(DeclareRequestModel requestModel) {
        Map<String, String> paramMap = super.buildBizParam(requestModel);
        // Other events get the base map with nothing added.
        if ("recalc".equals(requestModel.getCustomEvent())||(REGETDATA_KEY.equals(requestModel.getCustomEvent()))
                ||("add".equals(requestModel.getCustomEvent()))) {
            // The map is filled in place, so the returned reference is not needed.
            getThaVat36Param(requestModel, paramMap);
            // The checkbox is set to "1" even when getThaVat36Param returned early without a tax
            // id or name.
            paramMap.put("tha_vat_12_just_regular#tha_vat_36_checkbox_nodefault", "1");
        }
        return paramMap;
    }

    /**
     * 获取申报数据
     */
    private  Map<String, String>  getThaVat36Param(DeclareRequestModel requestModel,Map<String, String> paramMap){
       /*
        tha_vat_7_tax_id#tha_vat_36_text_1 纳税人识别号
        tha_vat_9_sends_more_value#tha_vat_36_text_1 公司名称
        */
        String taxCode = "";
        String taxPayerName = "";
        // The org id is wrapped in a one-element list, and only the first returned record is read
        // below.
        TaxResult<List<DynamicObject>> listTaxResult = TaxcOrgDataServiceHelper.queryTaxcOrgByOrgIdsAndTaxationsysId(Collections.singletonList(requestModel.getOrgId()), requestModel.getTaxationsys());
        // If the result is missing, unsuccessful, has no data, or has an empty first entry
        // collection, the map is returned without the two text keys.
        if (ObjectUtils.isEmpty(listTaxResult) || !listTaxResult.isSuccess() ||
                ObjectUtils.isEmpty(listTaxResult.getData()) ||
                ObjectUtils.isEmpty(listTaxResult.getData().get(0).getDynamicObjectCollection("entryentity"))){
            return paramMap;
        }
       DynamicObjectCollection dynamicObjectCollection = listTaxResult.getData().get(0).getDynamicObjectCollection("entryentity");
        if (ObjectUtils.isEmpty(dynamicObjectCollection)){
            return paramMap;
        }
        // The name is taken as a locale value, while the tax code is a plain string; both come
        // from the first entry only.
        taxPayerName = dynamicObjectCollection.get(0).getLocaleString("entry_taxpayer").getLocaleValue();
        taxCode = dynamicObjectCollection.get(0).getString("entry_unifiedsocialcode");
        paramMap.put("tha_vat_7_tax_id#tha_vat_36_text_1", taxCode);
        paramMap.put("tha_vat_9_sends_more_value#tha_vat_36_text_1", taxPayerName);
        // Both values go to the info log on every successful lookup, with no separator between the
        // code and the name label.
        logger.info("taxCode:"+taxCode +"taxPayerName:"+ taxPayerName);
        return paramMap;
    }


}
