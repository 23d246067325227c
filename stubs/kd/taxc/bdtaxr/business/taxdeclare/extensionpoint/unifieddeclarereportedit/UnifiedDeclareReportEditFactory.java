// Stand-in for the tax-base module's factory of declaration edit services: the service for a page.
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.unifieddeclarereportedit;

import kd.bos.form.IFormView;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.unifieddeclarereportedit.service.UnifiedDeclareReportEditService;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.unifieddeclarereportedit.service.impl.GtcpDeclareReportEditServiceImpl;

public class UnifiedDeclareReportEditFactory {

    /** The edit service working on the page; the overseas declaration service is the only one here. */
    public static UnifiedDeclareReportEditService getInstance(IFormView view) {
        return new GtcpDeclareReportEditServiceImpl(view);
    }
}
