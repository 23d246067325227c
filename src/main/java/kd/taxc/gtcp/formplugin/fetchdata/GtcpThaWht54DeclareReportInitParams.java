/*
 * Prepares the parameter map for the Thai withholding tax form 54 page. For the recalc, regetdata
 * and add events it adds the taxpayer tax id and name from the tax organisation and ticks one
 * checkbox cell; for other events the parent's map is left unchanged.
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

/**
 * 页面参数初始化-泰国代扣税（54那个报表）
 *
 */
public class GtcpThaWht54DeclareReportInitParams extends GtcpDeclareReportInitParams {
	private static final Log logger = LogFactory.getLog(GtcpThaWht54DeclareReportInitParams.class);

	@Override
	public Map<String, String> buildBizParam(DeclareRequestModel requestModel) {
		Map<String, String> paramMap = super.buildBizParam(requestModel);
		// The checkbox is ticked even when no taxpayer data is found, since getThaWhtParam returns
		// the map in every case.
		if("recalc".equals(requestModel.getCustomEvent()) || REGETDATA_KEY.equals(requestModel.getCustomEvent()) || "add".equals(requestModel.getCustomEvent())) {
			paramMap = getThaWhtParam(requestModel, paramMap);
			paramMap.put("tha_wht_6_clearly#tha_vat_54_checkbox_nodefault","1");
		}
		return paramMap;
	}

	//填充54报表的纳税人识别号和名称
	private Map<String, String> getThaWhtParam(DeclareRequestModel requestModel, Map<String, String> paramMap) {
		String taxCode = "";
		String taxPayerName = "";
		// Identity comes from the first entry row of the first tax organisation for the org and
		// taxation system; if the query fails or has no rows, nothing is added.
		TaxResult<List<DynamicObject>> listTaxResult = TaxcOrgDataServiceHelper.queryTaxcOrgByOrgIdsAndTaxationsysId(Collections.singletonList(requestModel.getOrgId()), requestModel.getTaxationsys());
		if(!ObjectUtils.isEmpty(listTaxResult) && listTaxResult.isSuccess() && !ObjectUtils.isEmpty(listTaxResult.getData()) && !ObjectUtils.isEmpty(listTaxResult.getData().get(0).getDynamicObjectCollection("entryentity"))){
			DynamicObjectCollection dynamicObjectCollection = listTaxResult.getData().get(0).getDynamicObjectCollection("entryentity");
			// Logs the whole entry collection, and then the id and name, at info level.
			logger.info("dynamicObjectCollection:" + dynamicObjectCollection);
			if(ObjectUtils.isEmpty(dynamicObjectCollection)){
				return paramMap;
			}
			taxPayerName = dynamicObjectCollection.get(0).getLocaleString("entry_taxpayer").getLocaleValue();
			taxCode = dynamicObjectCollection.get(0).getString("entry_unifiedsocialcode");
			paramMap.put("tha_wht_3_tax_id#tha_vat_54_text",taxCode);
			paramMap.put("tha_wht_5_tax_leader#tha_vat_54_text",taxPayerName);
			logger.info("taxCode:" +taxCode +"taxPayerName:" +taxPayerName);
		} else {
			return paramMap;
		}
			return paramMap;
	}
}
