/*
 * Before a Thai VAT declaration sheet is saved, copies four filing-pattern checkbox values from
 * the new data into the update map so they are saved with it, then requires at least one of them
 * to be ticked.
 */
package kd.taxc.gtcp.formplugin.declare.checkimpl;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;
import kd.taxc.bdtaxr.common.refactor.declare.savecheck.TaxDeclareCheckHandler;

public class ThaVatSbbCheckImpl implements TaxDeclareCheckHandler {

	private static final String KEY_HO = "tha_vat_us_ho#tha_vat_us_checkbox_default";
	private static final String KEY_BN = "tha_vat_us_bn#tha_vat_us_checkbox_nodefault";
	private static final String KEY_BHO = "tha_vat_us_bho#tha_vat_us_checkbox_nodefault";
	private static final String KEY_BB = "tha_vat_us_bb#tha_vat_us_checkbox_nodefault";

	@Override
	public BaseResult beforeSaveCheck(Map<String, String> updateMap, Map<String, String> newDataMap, DeclareResponseModel responseModel) {
		// With no update map there is nothing to copy into, so the check is skipped and the save
		// is allowed.
		if(updateMap==null){
			return BaseResult.ok();
		}
		String ho = newDataMap.get(KEY_HO);
		updateMap.put(KEY_HO, ho);
		String bn = newDataMap.get(KEY_BN);
		updateMap.put(KEY_BN, bn);
		String bho = newDataMap.get(KEY_BHO);
		updateMap.put(KEY_BHO, bho);
		String bb = newDataMap.get(KEY_BB);
		updateMap.put(KEY_BB, bb);

		// A box counts as ticked only when its value is exactly "1". A missing (null) or any other
		// value counts as unticked, so all four unticked returns the localized failure.
		if(!"1".equals(ho) && !"1".equals(bn) && !"1".equals(bho) && !"1".equals(bb)){
			return BaseResult.fail(ResManager.loadKDString("请勾选Filing pattern", "ThaVatSbbCheckImpl_0",
					"taxc-gtcp", new Object[0]));
		}
		return BaseResult.ok();

	}
}
