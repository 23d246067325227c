// Stand-in for the declaration app's declaration service: finds declaration main records in the store.
package kd.taxc.tpo.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.helper.YbnsrServiceHelper;

public class TpoYbnsrService {

    /** The id of the org's record of the template type and exactly that period passing the filter; null when none. */
    public Long queryMultiDeclareMain(String mainTable, Long orgId, String templateType, String startDate, String endDate, QFilter filter) {
        DynamicObject main = YbnsrServiceHelper.queryMultiDeclareMain(mainTable, orgId, templateType, startDate, endDate, filter);
        return main == null ? null : main.getLong("id");
    }
}
