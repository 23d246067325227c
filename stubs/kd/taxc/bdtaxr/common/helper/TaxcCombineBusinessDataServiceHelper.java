// Stand-in for the tax-base module's combined tax-code data service: the rate rows (bd_taxrate) of tax codes.
package kd.taxc.bdtaxr.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.bastax.taxccode.TaxcCodeDataServiceHelper;

public class TaxcCombineBusinessDataServiceHelper {

    /** The rate row of each tax code, with its rate type and bands, in the order of the numbers. */
    public static TaxResult<List<DynamicObject>> loadExtentByTaxcCodeNumbers(List<String> numbers) {
        List<DynamicObject> rates = new ArrayList<>();
        for (String number : numbers) {
            DynamicObject taxcode = TaxcCodeDataServiceHelper.loadTaxcCodeByNumber(number).getData();
            DynamicObject rate = taxcode == null ? null : BusinessDataServiceHelper.loadSingle(taxcode.getLong("taxrate"), "bd_taxrate");
            if (rate != null) {
                rates.add(rate);
            }
        }
        return new TaxResult<>(rates);
    }
}
