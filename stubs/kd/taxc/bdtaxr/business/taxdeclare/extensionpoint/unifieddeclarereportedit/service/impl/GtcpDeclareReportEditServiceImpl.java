// Stand-in for the tax-base module's overseas declaration edit service: reads and writes the page's fields.
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.unifieddeclarereportedit.service.impl;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.unifieddeclarereportedit.service.UnifiedDeclareReportEditService;

public class GtcpDeclareReportEditServiceImpl implements UnifiedDeclareReportEditService {

    private final IFormView view;

    public GtcpDeclareReportEditServiceImpl(IFormView view) {
        this.view = view;
    }

    /** The page's template type id (a text field or a reference). */
    @Override
    public String getTemplateType() {
        return view.getModel().getDataEntity().getString("templatetype");
    }

    /** The bill number: org number and the two period dates; none while a date is missing. */
    @Override
    public void setBillNumber(String startDate, String endDate) {
        DynamicObject page = view.getModel().getDataEntity();
        String billNo = null;
        if (startDate != null && !startDate.isEmpty() && endDate != null && !endDate.isEmpty()) {
            billNo = page.getString("org.number") + "-" + startDate.replace("-", "") + "-" + endDate.replace("-", "");
        }
        page.set("billno", billNo);
        view.updateView("billno");
    }

    /** Both dates set and the start not after the end; otherwise the reason is shown when asked. */
    @Override
    public Boolean isValidDates(Date startDate, Date endDate, boolean showTip) {
        String message = null;
        if (startDate == null || endDate == null) {
            message = ResManager.loadKDString("请填写税款所属期。", "GtcpDeclareReportEditServiceImpl_0", "taxc-bdtaxr");
        } else if (startDate.after(endDate)) {
            message = ResManager.loadKDString("税款所属期起不能晚于税款所属期止。", "GtcpDeclareReportEditServiceImpl_1", "taxc-bdtaxr");
        }
        if (message != null && showTip) {
            view.showErrorNotification(message);
        }
        return message == null;
    }
}
