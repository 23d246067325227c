// Stand-in for the host platform's base-data service: every stored base-data row is visible to every org.
package kd.bos.servicehelper.basedata;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BaseDataServiceHelper {

    public static DynamicObjectCollection queryBaseData(String entityName, Long orgId, QFilter filter, String selectFields) {
        return QueryServiceHelper.query(entityName, selectFields, new QFilter[]{filter});
    }
}
