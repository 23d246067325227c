// Stand-in for the tax-base module's declaration look-ups: reads declaration main records from the store.
package kd.taxc.bdtaxr.common.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

public class YbnsrServiceHelper {

    private static final String FIELDS = "id,billno,org,templatetype,skssqq,skssqz";

    /** The org's records of the template type; with dates, only the record of exactly that period. */
    public static List<DynamicObject> queryMultiDeclareMainList(String mainTable, Long orgId, String templateType, String startDate, String endDate, QFilter extendFilter) {
        List<QFilter> filters = new ArrayList<>(Arrays.asList(new QFilter("org", "=", orgId), new QFilter("templatetype", "=", templateType), extendFilter));
        if (startDate != null && endDate != null) {
            filters.add(new QFilter("skssqq", "=", DateUtils.stringToDate(startDate)));
            filters.add(new QFilter("skssqz", "=", DateUtils.stringToDate(endDate)));
        }
        return new ArrayList<>(QueryServiceHelper.query(mainTable, FIELDS, filters.toArray(new QFilter[0]), "skssqq desc"));
    }

    public static DynamicObject queryMultiDeclareMain(String mainTable, Long orgId, String templateType, String startDate, String endDate, QFilter extendFilter) {
        List<DynamicObject> rows = queryMultiDeclareMainList(mainTable, orgId, templateType, startDate, endDate, extendFilter);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
