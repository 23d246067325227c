// Stand-in for the host platform's business-data service: loads copies of whole rows from the store.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    /**
     * selectFields is ignored in this stub, so every field of each row comes back, where the host
     * loads only the fields named.
     */
    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        return DataStore.select(entityName, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = DataStore.select(entityName, filters);
        DataStore.sort(rows, orderBy);
        return rows.toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pkValues, DynamicObjectType type) {
        return load(type.getName(), null, new QFilter[]{new QFilter("id", "in", Arrays.asList(pkValues))});
    }

    /** The row with the id, or null when there is none. */
    public static DynamicObject loadSingle(Object pkValue, String entityName) {
        DynamicObject[] rows = load(entityName, null, new QFilter[]{new QFilter("id", "=", pkValue)});
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject loadSingle(Object pkValue, String entityName, String selectFields) {
        return loadSingle(pkValue, entityName);
    }

    public static DynamicObject loadSingle(String entityName, String selectFields, QFilter[] filters) {
        DynamicObject[] rows = load(entityName, selectFields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    /**
     * This stub has no cache; every call reads the store as loadSingle does.
     */
    public static DynamicObject loadSingleFromCache(Object pkValue, String entityName) {
        return loadSingle(pkValue, entityName);
    }

    public static DynamicObject loadSingleFromCache(Object pkValue, String entityName, String selectFields) {
        return loadSingle(pkValue, entityName);
    }
}
