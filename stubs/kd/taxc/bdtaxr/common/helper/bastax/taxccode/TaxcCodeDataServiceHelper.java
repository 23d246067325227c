// Stand-in for the tax-base module's tax-code service: reads tax codes (bastax_taxcode) from the store.
package kd.taxc.bdtaxr.common.helper.bastax.taxccode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class TaxcCodeDataServiceHelper {

    /**
     * Tax codes: number, name, enable, taxationsys, taxtype, taxrate (a bd_taxrate row), optional
     * ttctag, startdate, enddate, and conditionentry rows {dimtype, dimvalue}.
     */
    public static final String ENTITYNAME = "bastax_taxcode";

    /** The tax code with the number; a failed result when there is none. */
    public static TaxResult<DynamicObject> loadTaxcCodeByNumber(String number) {
        DynamicObject taxcode = BusinessDataServiceHelper.loadSingle(ENTITYNAME, null, new QFilter[]{new QFilter("number", "=", number)});
        return taxcode == null ? TaxResult.fail("No tax code " + number) : new TaxResult<>(taxcode);
    }
}
