/*
 * Runs QueryServiceHelper queries over declaration detail rows, which link to their main
 * declaration through entryid. The filter-building methods pass their filters to the generic
 * queryData overloads, and one of those overloads is fixed to the default detail entity.
 */
package kd.taxc.gtcp.business.declare;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class DeclareDetailDao {
    public static final String DECLARE_DETAIL_ENTITY_NAME = "tpo_declare_detail_tsc";
    public static DynamicObjectCollection queryDataByDeclareMainId(Long declareMainId, String entityName, String selectFields) {
        QFilter filter = new QFilter("entryid", "=", declareMainId);
        return DeclareDetailDao.queryData(entityName, selectFields, new QFilter[]{filter});
    }
    public static DynamicObjectCollection queryDataByDeclareMainIdAndCellKey(String tableName, Long declareMainId, Collection<String> cellKeys, String selectFields) {
        // Both conditions must match, so only the listed cellnumbers of that one declaration come
        // back.
        QFilter filter = new QFilter("entryid", "=", declareMainId).and("cellnumber", "in", cellKeys);
        return DeclareDetailDao.queryData(tableName, selectFields, new QFilter[]{filter});
    }

    /**
     * Reads the fixed detail entity whatever the model is. DeclareMainBusiness uses it to turn a
     * detail filter into main declaration ids.
     */
    public static DynamicObjectCollection queryData(String selectFields, QFilter[] filters) {
        return QueryServiceHelper.query(DECLARE_DETAIL_ENTITY_NAME, selectFields, filters);
    }

    public static DynamicObjectCollection queryData(String entityName, String selectFields, QFilter[] filters) {
        return QueryServiceHelper.query(entityName, selectFields, filters);
    }
}
