// Stand-in for the host platform's entry (child table) rows: a list of row objects.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    private final String entityName;

    public DynamicObjectCollection() {
        this("entryentity");
    }

    public DynamicObjectCollection(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObjectCollection(String entityName, Collection<DynamicObject> rows) {
        super(rows);
        this.entityName = entityName;
    }

    /** Adds and returns a new empty row. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(entityName);
        add(row);
        return row;
    }

    DynamicObjectCollection copy() {
        DynamicObjectCollection copy = new DynamicObjectCollection(entityName);
        forEach(row -> copy.add(row.copy()));
        return copy;
    }
}
