/*
 * Confirmation dialog for applying a declaration. It keeps the declaration date from going earlier
 * than the caller's period end, copies the caller's record id and the chosen date into the
 * operation variables before the operation runs, and returns "success" to the parent when it
 * succeeds.
 */
package kd.taxc.gtcp.formplugin.declare;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.DateEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

public class GtcpDeclareApplyConfirmPlugin extends AbstractFormPlugin {
    private static final String BTNOK = "btnok";

    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners(new String[]{BTNOK, "btncancel"});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();

        // When no skssqz is passed, the minimum date is set to null.
        Date skssqz = null == customParams.get("skssqz") ? null : DateUtils.stringToDate2((String) customParams.get("skssqz"));

        DateEdit declareDateEdit = this.getView().getControl("declaredate");
        declareDateEdit.setMinDate(skssqz);
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        FormOperate formOperate = (FormOperate) args.getSource();
        formOperate.getOption().setVariableValue("id", (String) customParams.get("id"));
        // The date goes to the operation as text produced by formatHMS.
        formOperate.getOption().setVariableValue("declaredate", DateUtils.formatHMS(this.getModel().getDataEntity().getDate("declaredate")));
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Nothing is returned to the parent when the operation fails.
        if (afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            this.getView().returnDataToParent("success");
        }
    }

}
