// Stand-in for the tax-base module's declaration query list service of this app: permitted orgs through PermissionUtils.
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.unifieddeclarereportlist.service.impl;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.unifieddeclarereportlist.service.UnifiedDeclareReportQueryListService;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;

public class GtcpDeclareReportQueryListServiceImpl implements UnifiedDeclareReportQueryListService {

    /** The current user's permitted org ids; with permission on all orgs, every bos_org id. */
    @Override
    public List<Long> getPermissionOrgIds(String appId, String entityId, String permItemId) {
        HasPermOrgResult result = PermissionUtils.getAllPermOrgs(appId, entityId, permItemId);
        if (result.hasAllOrgPerm()) {
            return QueryServiceHelper.query("bos_org", "id", null, "id").stream().map(r -> r.getLong("id")).collect(Collectors.toList());
        }
        return result.getHasPermOrgs();
    }
}
