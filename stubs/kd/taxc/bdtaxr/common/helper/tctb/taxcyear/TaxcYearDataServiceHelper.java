// Stand-in for the tax-base module's tax-year settings service: reads tctb_taxcyear rows from the store.
package kd.taxc.bdtaxr.common.helper.tctb.taxcyear;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class TaxcYearDataServiceHelper {

    private static final String ENTITY = "tctb_taxcyear";

    /**
     * For each request row (key_orgId, key_taxationsysId, key_taxcategoryId) the same row with
     * key_taxyear: the enabled setting of the org, taxation system and tax category, else the one
     * of the org and taxation system without a category; absent when neither exists.
     */
    public static TaxResult<List<Map<String, Object>>> queryTaxcyearsByPriority(List<Map<String, Object>> params) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> param : params) {
            Map<String, Object> row = new HashMap<>(param);
            Object category = param.get("key_taxcategoryId");
            DynamicObject taxYear = category == null ? null : find(param, category);
            if (taxYear == null) {
                taxYear = find(param, null);
            }
            if (taxYear != null) {
                row.put("key_taxyear", taxYear);
            }
            result.add(row);
        }
        return new TaxResult<>(result);
    }

    private static DynamicObject find(Map<String, Object> param, Object category) {
        return BusinessDataServiceHelper.loadSingle(ENTITY, "id,startdate", new QFilter[]{
                new QFilter("org", "=", param.get("key_orgId")),
                new QFilter("taxationsys", "=", param.get("key_taxationsysId")),
                new QFilter("taxcategory", category == null ? "is null" : "=", category),
                new QFilter("enable", "=", "1")});
    }
}
