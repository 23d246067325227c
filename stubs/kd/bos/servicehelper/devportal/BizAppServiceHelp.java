// Stand-in for the host platform's app metadata service: the app of a form, from bos_formmeta rows (number, bizappid).
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BizAppServiceHelp {

    /** The id of the app that owns the form; null when the form is unknown. */
    public static String getAppIdByFormNum(String formNum) {
        DynamicObject form = QueryServiceHelper.queryOne("bos_formmeta", "bizappid", new QFilter[]{new QFilter("number", "=", formNum)});
        return form == null ? null : form.getString("bizappid");
    }
}
