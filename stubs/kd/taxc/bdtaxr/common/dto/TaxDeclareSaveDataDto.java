// Stand-in for the tax-base module's save data: the report's new cell values, its extend params and the main-record values to update.
package kd.taxc.bdtaxr.common.dto;

import java.util.HashMap;
import java.util.Map;

public class TaxDeclareSaveDataDto {

    private final Map<String, String> newMaps = new HashMap<>();
    private final Map<String, Object> extendParams = new HashMap<>();
    private final Map<String, String> updateNsrxxMap = new HashMap<>();

    public Map<String, String> getNewMaps() {
        return newMaps;
    }

    public Map<String, Object> getExtendParams() {
        return extendParams;
    }

    public Map<String, String> getUpdateNsrxxMap() {
        return updateNsrxxMap;
    }
}
