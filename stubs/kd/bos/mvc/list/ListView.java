// Stand-in for the host platform's list view: a form view over a bill form, with filter-panel values.
package kd.bos.mvc.list;

import kd.bos.list.ControlFilters;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView {

    private final ControlFilters controlFilters = new ControlFilters();

    public ListView(ListShowParameter parameter) {
        super(parameter);
    }

    public String getBillFormId() {
        return ((ListShowParameter) getFormShowParameter()).getBillFormId();
    }

    @Override
    public String getEntityId() {
        return getBillFormId();
    }

    public ControlFilters getControlFilters() {
        return controlFilters;
    }
}
