// Stand-in for the tax-base module's dynamic-row calculate result: the cell maps handed back to the form, the third being the cells to change.
package kd.taxc.bdtaxr.common.declare.model.result;

import java.util.Map;

public class DeclareDynamicRowCalculateServiceResult {

    private final Map<String, String> changeCells;

    /**
     * The first two maps are read by no caller here and are not kept.
     */
    public DeclareDynamicRowCalculateServiceResult(Map<String, String> data, Map<String, String> hiddenSheetData, Map<String, String> changeCells) {
        this.changeCells = changeCells;
    }

    public Map<String, String> getChangeCells() {
        return changeCells;
    }
}
