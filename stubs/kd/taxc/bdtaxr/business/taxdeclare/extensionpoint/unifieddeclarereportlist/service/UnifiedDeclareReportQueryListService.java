// Stand-in for the tax-base module's declaration query list service.
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.unifieddeclarereportlist.service;

import java.util.List;

public interface UnifiedDeclareReportQueryListService {

    List<Long> getPermissionOrgIds(String appId, String entityId, String permItemId);
}
