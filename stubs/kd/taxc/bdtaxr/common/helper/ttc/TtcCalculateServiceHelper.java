// Stand-in for the tax-base module's tax calculation service: finds the tax codes (bastax_taxcode) that fit a case.
package kd.taxc.bdtaxr.common.helper.ttc;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.bastax.taxccode.TaxcCodeDataServiceHelper;

public class TtcCalculateServiceHelper {

    /**
     * Numbers, in number order, of the enabled tax codes of the taxation system and one of the tax
     * types that are valid on the date, carry the tag (a code without one fits any tag) and whose
     * conditions all hold. Tax codes serve every org and country. A condition row {dimtype, dimvalue}
     * holds when one of the given maps (value id to dimension type id: products, address types,
     * aptitudes, processes) maps dimvalue to dimtype.
     */
    public static TaxResult<List<String>> getTaxCodeAndRateByCondition(long orgId, long countryId, long taxationsysId, String ttctag,
            Date validDate, List<Long> taxTypeIds, List<Map<Long, Long>> taxProducts, List<Map<Long, Long>> addressTypes,
            List<Map<Long, Long>> taxAptitudes, List<Map<Long, Long>> processes) {
        List<Map<Long, Long>> facts = new ArrayList<>();
        for (List<Map<Long, Long>> maps : new List[]{taxProducts, addressTypes, taxAptitudes, processes}) {
            if (maps != null) {
                facts.addAll(maps);
            }
        }
        QFilter filter = new QFilter("taxationsys", "=", taxationsysId);
        filter.and(new QFilter("taxtype", "in", taxTypeIds));
        filter.and(new QFilter("enable", "=", true));
        List<String> numbers = new ArrayList<>();
        for (DynamicObject taxcode : BusinessDataServiceHelper.load(TaxcCodeDataServiceHelper.ENTITYNAME, null, new QFilter[]{filter}, "number")) {
            Date start = taxcode.getDate("startdate");
            Date end = taxcode.getDate("enddate");
            String tag = taxcode.getString("ttctag");
            boolean fits = (start == null || !start.after(validDate)) && (end == null || !end.before(validDate))
                    && (tag == null || tag.isEmpty() || tag.equals(ttctag));
            for (DynamicObject condition : taxcode.getDynamicObjectCollection("conditionentry")) {
                Long type = condition.getLong("dimtype");
                Long value = condition.getLong("dimvalue");
                fits = fits && facts.stream().anyMatch(map -> map != null && type.equals(map.get(value)));
            }
            if (fits) {
                numbers.add(taxcode.getString("number"));
            }
        }
        return new TaxResult<>(numbers);
    }
}
