// Stand-in for the tax-base module's data-source reader: the business rows a custom data source (tctb_custom_datasource) gives for an org and period.
package kd.taxc.bdtaxr.business.rule.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * A data source (tctb_custom_datasource) names the business entity ({@code entity}), the field holding
 * the org ({@code orgfield}) and the field holding the business date ({@code datefield}); its entry rows
 * ({@code entryentity.fieldname}) are the fields it offers.
 */
public final class RuleDataSource {

    public static final String ENTITY = "tctb_custom_datasource";

    private RuleDataSource() {
    }

    /**
     * Rows of the data source's entity for the org whose date lies in the period and that pass the
     * filter condition (filter text), holding the given fields under their aliases.
     */
    public static List<DynamicObject> queryRows(Long dataSourceId, Long orgId, Date start, Date end, String filterCondition,
                                                Map<String, String> aliasFields) {
        DynamicObject dataSource = dataSourceId == null ? null : BusinessDataServiceHelper.loadSingle(dataSourceId, ENTITY);
        if (dataSource == null || aliasFields.isEmpty()) {
            return Collections.emptyList();
        }
        String entity = dataSource.getString("entity");
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter(dataSource.getString("orgfield"), "=", orgId));
        String dateField = dataSource.getString("datefield");
        if (start != null) {
            filters.add(new QFilter(dateField, ">=", start));
        }
        if (end != null) {
            filters.add(new QFilter(dateField, "<=", end));
        }
        if (filterCondition != null && !filterCondition.trim().isEmpty()) {
            filters.add(QFilter.of(filterCondition));
        }
        String selectFields = aliasFields.entrySet().stream().map(e -> e.getValue() + " " + e.getKey()).collect(Collectors.joining(","));
        return QueryServiceHelper.query(entity, selectFields, filters.toArray(new QFilter[0]));
    }

    /** The path of an amount field: a field of the entity, or of its entry named by the field's entity. */
    public static String fieldPath(Long dataSourceId, String amountFieldEntity, String amountFieldNum) {
        DynamicObject dataSource = dataSourceId == null ? null : BusinessDataServiceHelper.loadSingle(dataSourceId, ENTITY);
        if (amountFieldEntity == null || amountFieldEntity.trim().isEmpty()
                || (dataSource != null && amountFieldEntity.equals(dataSource.getString("entity")))) {
            return amountFieldNum;
        }
        return amountFieldEntity + "." + amountFieldNum;
    }

    /** The fetched amount: the absolute value when the absolute flag is set, negated for direction -1. */
    public static BigDecimal fetchAmount(BigDecimal originAmount, String dataDirection, String absolute) {
        BigDecimal amount = originAmount == null ? BigDecimal.ZERO : originAmount;
        if ("1".equals(absolute) || "true".equalsIgnoreCase(absolute)) {
            amount = amount.abs();
        }
        return "-1".equals(dataDirection) ? amount.negate() : amount;
    }
}
