// Stand-in for the tax-base module's declaration service methods: each answers from the store.
package kd.taxc.bdtaxr.common.enums;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public enum DeclareServiceV3Enum {
    /** Template type ids whose dimensions match the given {dimension: value id} map. */
    GET_TEMPLATETYPE_BY_DIMENSION;

    /** Template type dimensions: rows {templatetype, and one field per dimension holding its value id}. */
    public static final String TEMPLATETYPE_DIMENSION_ENTITY = "tpo_templatetype_dimension";

    public static Object getMethod(DeclareServiceV3Enum method, Object[] args) {
        switch (method) {
            case GET_TEMPLATETYPE_BY_DIMENSION:
                return getTemplateTypeByDimension((Map<?, ?>) args[0]);
            default:
                throw new IllegalArgumentException("Unknown declare service method " + method);
        }
    }

    private static List<String> getTemplateTypeByDimension(Map<?, ?> dimensions) {
        QFilter[] filters = dimensions.entrySet().stream()
                .map(dimension -> new QFilter(String.valueOf(dimension.getKey()), "=", dimension.getValue()))
                .toArray(QFilter[]::new);
        return QueryServiceHelper.query(TEMPLATETYPE_DIMENSION_ENTITY, "templatetype", filters).stream()
                .map(row -> row.getString("templatetype")).distinct().collect(Collectors.toList());
    }
}
