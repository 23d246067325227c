// Stand-in for the tax-base module's tax-category service: reads bd_taxcategory rows from the store.
package kd.taxc.bdtaxr.common.helper.bd.taxcategory;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class TaxCategoryDataServiceHelper {

    public static final String ENTITY = "bd_taxcategory";

    /** The tax categories whose number is one of the given ones. */
    public static TaxResult<List<DynamicObject>> queryTaxCategoryByNums(Collection<String> numbers) {
        DynamicObject[] categories = BusinessDataServiceHelper.load(ENTITY, "id,number,name", new QFilter[]{new QFilter("number", "in", numbers)});
        return new TaxResult<>(Arrays.asList(categories));
    }
}
