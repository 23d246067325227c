// Stand-in for the tax-base module's declaration edit service: what an edit page asks of it.
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.unifieddeclarereportedit.service;

import java.util.Date;

public interface UnifiedDeclareReportEditService {

    String getTemplateType();

    void setBillNumber(String startDate, String endDate);

    Boolean isValidDates(Date startDate, Date endDate, boolean showTip);
}
