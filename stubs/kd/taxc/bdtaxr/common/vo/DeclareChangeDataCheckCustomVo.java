// Stand-in for the tax-base module's change-data input: the changed cells, the form's current cells and its cell types.
package kd.taxc.bdtaxr.common.vo;

import java.util.Map;

public class DeclareChangeDataCheckCustomVo {

    private final Map<String, String> changeCellMap;
    private final Map<String, String> currentMap;
    private final Map<String, String> typeMap;

    public DeclareChangeDataCheckCustomVo(Map<String, String> changeCellMap, Map<String, String> currentMap, Map<String, String> typeMap) {
        this.changeCellMap = changeCellMap;
        this.currentMap = currentMap;
        this.typeMap = typeMap;
    }

    public Map<String, String> getChangeCellMap() {
        return changeCellMap;
    }

    public Map<String, String> getCurrentMap() {
        return currentMap;
    }

    public Map<String, String> getTypeMap() {
        return typeMap;
    }
}
