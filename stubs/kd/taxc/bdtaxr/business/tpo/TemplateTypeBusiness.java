// Stand-in for the tax-base module's template type business: tpo_templatetype rows {number, newtemplate}.
package kd.taxc.bdtaxr.business.tpo;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TemplateTypeBusiness {

    /** Whether the template type (by its number) is marked as a new-style template; false when unknown. */
    public static boolean isNewTemplate(String templateTypeId) {
        return QueryServiceHelper.exists("tpo_templatetype",
                new QFilter[]{new QFilter("number", "=", templateTypeId).and(new QFilter("newtemplate", "=", true))});
    }
}
