// Stand-in for the tax-base module's declaration page opener: shows the declaration page (tpo_declare_sbb) of a record on the view.
package kd.taxc.bdtaxr.formplugin.taxdeclare.helper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class MultiDeclarePageOpenHelper {

    public static final String DECLARE_PAGE = "tpo_declare_sbb";

    /**
     * Opens the declaration record in a new main tab: the template type and the caller's params go
     * along; status is the page status name (VIEW, EDIT), null for view.
     */
    public static void openDeclareSbb(IFormView view, String templateType, Long pkId, String status, Map<String, Object> customParams) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(DECLARE_PAGE);
        parameter.setPkId(pkId);
        parameter.setStatus(status == null ? OperationStatus.VIEW : OperationStatus.valueOf(status.toUpperCase()));
        Map<String, Object> params = new HashMap<>();
        if (customParams != null) {
            params.putAll(customParams);
        }
        params.put("templatetype", templateType);
        parameter.setCustomParams(params);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }
}
