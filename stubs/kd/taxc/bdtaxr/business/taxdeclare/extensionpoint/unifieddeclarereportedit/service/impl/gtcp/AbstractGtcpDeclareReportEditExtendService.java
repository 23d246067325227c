// Stand-in for the tax-base module's overseas declaration edit extension point: prefills a new declaration's cells.
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.unifieddeclarereportedit.service.impl.gtcp;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.IFormView;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;

public abstract class AbstractGtcpDeclareReportEditExtendService {

    private IFormView view;

    /** Binds the service to the edit page it works for. */
    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    /** Puts the prefilled cells into the request's business map; by default none. */
    public DeclareRequestModel setRequestModel(DeclareRequestModel requestModel) {
        return requestModel;
    }

    protected String getMultiLanguageValue(LocaleString value) {
        return value == null ? null : value.getLocaleValue();
    }
}
