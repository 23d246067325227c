// Stand-in for the tax-base module's declaration template look-up: the template (tctb_template) in force for a model, type, org and period.
package kd.taxc.bdtaxr.business.multidideclare;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class MultiDiTemplateHelper {

    public static final String ENTITY = "tctb_template";

    /**
     * The template of the model and type that starts on or before the period and ends (when it has an
     * end) on or after it, for the org or for every org (no org); the latest-starting one, else null.
     */
    public static DynamicObject getTemplateByConfig(Long modelId, String templateType, String orgId, Date startDate, Date endDate) {
        QFilter filter = new QFilter("model", "=", modelId).and("templatetype", "=", templateType).and("startdate", "<=", startDate)
                .and(new QFilter("enddate", "is null", null).or("enddate", ">=", endDate))
                .and(new QFilter("org", "is null", null).or("org", "=", orgId == null ? null : Long.valueOf(orgId)));
        DynamicObject[] templates = BusinessDataServiceHelper.load(ENTITY, null, new QFilter[]{filter}, "startdate desc");
        return templates.length == 0 ? null : templates[0];
    }
}
