/*
 * Queries fetch items either to check which of some ids exist or to find the items that match an
 * org, taxation system, tax category, tax area group and a set of business type numbers. The three
 * getFetchItems overloads differ only in whether the category or the area group is matched by
 * equality or by an in-list. All three pass through one private query that adds the taxation
 * system and business type conditions.
 */
package kd.taxc.gtcp.business.fetchitem;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/**
 * Fetch items (gtcp_fetchitem): taxationsys, taxcategory, taxareagroup and a business type (biztype).
 */
public class FetchItemBusiness {

    public static final String ENTITY = "gtcp_fetchitem";
    /**
     * These are the columns every row returned by getFetchItems carries; biztype.number is also
     * the column the business type condition matches against.
     */
    private static final String FIELDS = "id,number,name,biztype.number,taxcategory.id,taxareagroup.id";

    /**
     * The ids among the given ones that are fetch items.
     */
    public static List<Long> getFetchItemListById(List<Long> ids) {
        // Each stored row yields its id once, so ids that are not fetch items simply drop out of
        // the result.
        return QueryServiceHelper.query(ENTITY, "id", new QFilter[]{new QFilter("id", "in", ids)}).stream()
                .map(row -> row.getLong("id")).collect(Collectors.toList());
    }

    /**
     * The org's fetch items of the taxation system, tax category and tax area group whose business
     * type is one of the given numbers.
     */
    public static DynamicObjectCollection getFetchItems(Long orgId, Long taxationsysId, Long taxcategoryId, Long taxareagroupId, Collection<String> bizTypeNumbers) {
        return query(orgId, taxationsysId, new QFilter("taxcategory", "=", taxcategoryId), new QFilter("taxareagroup", "=", taxareagroupId), bizTypeNumbers);
    }

    /**
     * As above, for any of the tax categories.
     */
    public static DynamicObjectCollection getFetchItems(Long orgId, Long taxationsysId, List<Long> taxcategoryIds, Long taxareagroupId, Collection<String> bizTypeNumbers) {
        return query(orgId, taxationsysId, new QFilter("taxcategory", "in", taxcategoryIds), new QFilter("taxareagroup", "=", taxareagroupId), bizTypeNumbers);
    }

    /**
     * As above, for any of the tax area groups.
     */
    public static DynamicObjectCollection getFetchItems(Long orgId, Long taxationsysId, Long taxcategoryId, List<Long> taxareagroupIds, Collection<String> bizTypeNumbers) {
        return query(orgId, taxationsysId, new QFilter("taxcategory", "=", taxcategoryId), new QFilter("taxareagroup", "in", taxareagroupIds), bizTypeNumbers);
    }

    /**
     * All conditions are joined with and, so a row must match the taxation system, both given
     * filters and one of the business type numbers; the org id goes to queryBaseData as its own
     * argument instead of into the filter.
     */
    private static DynamicObjectCollection query(Long orgId, Long taxationsysId, QFilter taxcategoryFilter, QFilter taxareagroupFilter, Collection<String> bizTypeNumbers) {
        QFilter filter = new QFilter("taxationsys", "=", taxationsysId).and(taxcategoryFilter).and(taxareagroupFilter)
                .and(new QFilter("biztype.number", "in", bizTypeNumbers));
        return BaseDataServiceHelper.queryBaseData(ENTITY, orgId, filter, FIELDS);
    }
}
