// Stand-in for the tax-base module's factory of declaration query list services: hands out the one service the project uses.
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.unifieddeclarereportlist;

import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.unifieddeclarereportlist.service.UnifiedDeclareReportQueryListService;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.unifieddeclarereportlist.service.impl.GtcpDeclareReportQueryListServiceImpl;

public class UnifiedDeclareReportQueryListFactory {

    /** The query list service for the bill form. */
    public static UnifiedDeclareReportQueryListService getInstance(String billFormId) {
        return new GtcpDeclareReportQueryListServiceImpl();
    }
}
