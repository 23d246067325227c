/*
 * Finds main declaration ids for a model, template type and org, and loads a main record by id.
 * The model id picks the main table through DeclareMainService, and DeclareMainDao runs the query.
 * A missing record is reported as 0L rather than null, so callers test for 0L.
 */
package kd.taxc.gtcp.business.declare;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class DeclareMainBusiness {

    public static DynamicObject getDataById(Long id) {
        return DeclareMainDao.loadOneData(id);
    }

    /**
     * An optional detailFilter is first applied to the detail entity, and the entryid values it
     * matches limit the main query to those ids. If nothing matches, the search ends with 0L
     * before the main table is read.
     */
    public static Long getNearCurPeriodDataId(Long modelId, String templateTypeId, Long orgId, Date startDate, QFilter extendFilter, QFilter detailFilter) {
        if (detailFilter != null) {
            List<Long> mainIds = DeclareDetailDao.queryData("entryid", new QFilter[]{detailFilter}).stream().map(p -> p.getLong("entryid")).collect(Collectors.toList());
            if (mainIds.isEmpty()) {
                return 0L;
            }
            if (extendFilter != null) {
                extendFilter = extendFilter.and("id", "in", mainIds);
            } else {
                extendFilter = new QFilter("id", "in", mainIds);
            }
        }
        String declareTable = DeclareMainService.getDeclareMainTableByModelId(modelId);
        DynamicObject nearCurPeriodData = DeclareMainDao.getNearCurPeriodData(declareTable, templateTypeId, orgId, startDate, extendFilter, "id");
        if (nearCurPeriodData == null) {
            return 0L;
        }
        return nearCurPeriodData.getLong("id");
    }

    public static Long getDeclareReportDataId(Long modelId, String templateTypeId, Long orgId, Date startDate, Date endDate, QFilter extendFilter) {
        String declareTable = DeclareMainService.getDeclareMainTableByModelId(modelId);
        DynamicObject declareReportData = DeclareMainDao.getDeclareReportData(declareTable, templateTypeId, orgId, startDate, endDate, extendFilter, "id");
        if (declareReportData == null) {
            return 0L;
        }
        return declareReportData.getLong("id");
    }
}
