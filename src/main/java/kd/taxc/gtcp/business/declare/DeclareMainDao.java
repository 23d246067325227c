/*
 * Builds filters over main declaration records by template type, org and the skssqq/skssqz period
 * fields, with an optional extra filter ANDed on, and returns the first row of an ordered query.
 * It can also load one record by id from the fixed main entity.
 */
package kd.taxc.gtcp.business.declare;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class DeclareMainDao {
    private static final String DECLARE_MAIN_ENTITY_NAME = "tpo_declare_main_tsc";

    /**
     * Only records whose skssqz is before startDate qualify. Sorting skssqz in descending order
     * makes the first row the closest earlier period.
     */
    public static DynamicObject getNearCurPeriodData(String metaDataName, String templateTypeId, Long orgId, Date startDate, QFilter extendFilter, String selectFields) {
        QFilter filter = new QFilter("templatetype", "=", templateTypeId)
                .and("org", "=", orgId)
                .and("skssqz", "<", startDate);
        if (extendFilter != null) {
            filter = filter.and(extendFilter);
        }
        return queryOneData(metaDataName, selectFields, new QFilter[]{filter}, "skssqz desc");
    }

    /**
     * Both period bounds must match exactly; if several records match, the first row the query
     * returns is used.
     */
    public static DynamicObject getDeclareReportData(String metaDataName, String templateTypeId, Long orgId, Date startDate, Date endDate, QFilter extendFilter, String selectFields) {
        QFilter filter = new QFilter("templatetype", "=", templateTypeId)
                .and("org", "=", orgId)
                .and("skssqq", "=", startDate)
                .and("skssqz", "=", endDate);
        if (extendFilter != null) {
            filter = filter.and(extendFilter);
        }
        return queryOneData(metaDataName, selectFields, new QFilter[]{filter}, "skssqz desc");
    }

    /**
     * Returns null for an empty result, so callers must check for null before reading fields.
     */
    public static DynamicObject queryOneData(String metaDataName, String selectFields, QFilter[] filters,String orderBy) {
        DynamicObjectCollection dataCollection = QueryServiceHelper.query(metaDataName, selectFields, filters, orderBy);
        if (CollectionUtils.isEmpty(dataCollection)) {
            return null;
        }
        return dataCollection.get(0);
    }

    public static DynamicObject loadOneData(Long id) {
        return BusinessDataServiceHelper.loadSingle(id, DECLARE_MAIN_ENTITY_NAME);
    }
}
