// Stand-in for the host platform's internationalisation service: a user's date format from inte_userformat rows {user, dateformat}.
package kd.bos.servicehelper.inte;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class InteServiceHelper {

    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";

    /** The user's date pattern; yyyy-MM-dd when the user has none. */
    public static String getDateFormat(long userId) {
        DynamicObject row = QueryServiceHelper.queryOne("inte_userformat", "dateformat",
                new QFilter[]{new QFilter("user", "=", userId)});
        String format = row == null ? null : row.getString("dateformat");
        return format == null || format.trim().isEmpty() ? DEFAULT_DATE_FORMAT : format;
    }
}
