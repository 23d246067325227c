// Stand-in for the host platform's event before a lookup opens: its property, extra filters, cancel flag.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final IDataEntityProperty property;
    private final List<QFilter> customQFilters = new ArrayList<>();
    private final ListShowParameter formShowParameter = new ListShowParameter();
    private boolean cancel;

    public BeforeF7SelectEvent(Object source, String propertyName) {
        super(source);
        // This stub builds a bare property from the name alone, while the platform passes the
        // field's own metadata property.
        this.property = new DynamicProperty(propertyName);
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
