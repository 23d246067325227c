// Stand-in for the tax-base module's adapter an overseas declaration edit page implements.
package kd.taxc.bdtaxr.formplugin.taxdeclare.helper;

import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.unifieddeclarereportedit.service.UnifiedDeclareReportEditService;

public interface UnifiedDeclareReportEditAdapter {

    UnifiedDeclareReportEditService getUnifiedDeclareReportEditService();

    UnifiedDeclareReportEditHelper getUnifiedDeclareReportEditHelper();

    String getTemplateType();

    /** Whether the page may be saved; nothing stops it by default. */
    default boolean beforeSave() {
        return true;
    }

    boolean beforeOpenDeclarePage(String orgId, String skssqq, String skssqz);
}
