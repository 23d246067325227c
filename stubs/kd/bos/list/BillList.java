// Stand-in for the host platform's list control: selected and focused rows, refresh count.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;

public class BillList extends Control {

    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private Object focusRowPkId;
    private int refreshCount;

    public BillList(String key) {
        super(key);
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** Selects the rows with the ids; the first is also the focused one. */
    public void select(Object... pkValues) {
        selectedRows = new ListSelectedRowCollection();
        for (Object pk : pkValues) {
            selectedRows.add(new ListSelectedRow(pk));
        }
        focusRowPkId = pkValues.length == 0 ? null : pkValues[0];
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return focusRowPkId == null ? null : new ListSelectedRow(focusRowPkId);
    }

    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    /**
     * Only counts calls in this stub; the platform reloads the list's rows.
     */
    public void refresh() {
        refreshCount++;
    }

    public int getRefreshCount() {
        return refreshCount;
    }
}
