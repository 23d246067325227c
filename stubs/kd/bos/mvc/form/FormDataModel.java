// Stand-in for the host platform's form data model: holds one data entity and tells the plug-ins of changes.
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FormDataModel implements IDataModel {

    private final FormView view;
    private final DynamicObject dataEntity;
    /** Base-data fields: name to {referenced entity, "multi" for a multi-select}. */
    private final Map<String, String[]> baseDataFields = new HashMap<>();
    private int initLevel;

    public FormDataModel(FormView view, String entityName) {
        this.view = view;
        this.dataEntity = new DynamicObject(entityName);
    }

    /** Declares a base-data field, so that an id set on it becomes the referenced row. */
    public void addBaseDataField(String name, String entityName, boolean multi) {
        baseDataFields.put(name, new String[]{entityName, multi ? "multi" : ""});
    }

    @Override
    public Object getValue(String name) {
        return dataEntity.get(name);
    }

    @Override
    public Object getValue(String name, int rowIndex) {
        return entryOf(name, rowIndex).get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        Object oldValue = dataEntity.get(name);
        Object newValue = convert(name, value);
        dataEntity.set(name, newValue);
        fireChanged(name, -1, oldValue, newValue);
    }

    @Override
    public void setValue(String name, Object value, int rowIndex) {
        DynamicObject row = entryOf(name, rowIndex);
        Object oldValue = row.get(name);
        Object newValue = convert(name, value);
        row.set(name, newValue);
        fireChanged(name, rowIndex, oldValue, newValue);
    }

    /** The row of the (first) entry that has that many rows. */
    private DynamicObject entryOf(String name, int rowIndex) {
        // This stub ignores the field name and takes the first entry with more than rowIndex rows,
        // unlike the platform, which finds the entry that owns the field.
        return dataEntity.values().values().stream()
                .filter(v -> v instanceof DynamicObjectCollection && ((DynamicObjectCollection) v).size() > rowIndex)
                .map(v -> ((DynamicObjectCollection) v).get(rowIndex)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No entry row " + rowIndex + " for " + name));
    }

    private Object convert(String name, Object value) {
        String[] field = baseDataFields.get(name);
        if (field == null || value == null || value instanceof DynamicObject || value instanceof DynamicObjectCollection) {
            return value;
        }
        if (!"multi".equals(field[1])) {
            return BusinessDataServiceHelper.loadSingle(value, field[0]);
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(name);
        for (Object id : value instanceof Object[] ? (Object[]) value : new Object[]{value}) {
            DynamicObject referenced = BusinessDataServiceHelper.loadSingle(id, field[0]);
            if (referenced != null) {
                rows.addNew().set("fbasedataid", referenced);
            }
        }
        return rows;
    }

    private void fireChanged(String name, int rowIndex, Object oldValue, Object newValue) {
        if (initLevel == 0 && !QFilter.equal(oldValue, newValue)) {
            PropertyChangedArgs args = new PropertyChangedArgs(name, new ChangeData(rowIndex, oldValue, newValue));
            view.getPlugins().forEach(plugin -> plugin.propertyChanged(args));
        }
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        // includeEntry is ignored in this stub; the platform loads the entry rows when it is true.
        return dataEntity;
    }

    @Override
    public int createNewEntryRow(String entryName) {
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(entryName);
        rows.addNew();
        return rows.size() - 1;
    }

    @Override
    public void beginInit() {
        initLevel++;
    }

    @Override
    public void endInit() {
        initLevel--;
    }
}
