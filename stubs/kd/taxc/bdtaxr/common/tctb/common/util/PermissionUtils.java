// Stand-in for the tax-base module's permission helper: the current user's permitted orgs (perm_userorg rows).
package kd.taxc.bdtaxr.common.tctb.common.util;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionUtils {

    /**
     * The orgs the current user may use: one perm_userorg row (user, org) per org; a row with
     * allorg set gives every org.
     */
    public static HasPermOrgResult getAllPermOrgs(String appId, String entityNumber, String permItemId) {
        List<DynamicObject> rows = QueryServiceHelper.query("perm_userorg", "org,allorg",
                new QFilter[]{new QFilter("user", "=", RequestContext.get().getCurrUserId())});
        boolean allOrg = rows.stream().anyMatch(r -> r.getBoolean("allorg"));
        List<Long> orgs = rows.stream().filter(r -> r.get("org") != null).map(r -> r.getLong("org")).distinct().collect(Collectors.toList());
        return new HasPermOrgResult(allOrg, orgs);
    }

    /** The permitted orgs for the view's app and entity. */
    public static HasPermOrgResult getAllPermOrgs(IFormView view) {
        return getAllPermOrgs(view.getFormShowParameter().getAppId(), view.getEntityId(), null);
    }
}
