/*
 * Turns the detail rows of one declaration into a map from cellnumber to value, reading them
 * through DeclareDetailDao. One method reads every row of a named entity; the other gets the
 * model's detail table from DeclareMainService and reads only the requested cells.
 */
package kd.taxc.gtcp.business.declare;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DeclareDetailBusiness {
    public static Map<String, String> getDeclareCellKeyValueMap(Long declareMainId, String entityName) {
        DynamicObjectCollection dataCollection = DeclareDetailDao.queryDataByDeclareMainId(declareMainId, entityName, "cellnumber,value");
        // When two rows share a cellnumber, the first value read is kept and later ones are
        // dropped.
        return dataCollection.stream().collect(Collectors.toMap(k -> k.getString("cellnumber"), v -> v.getString("value"), (v1, v2) -> v1));
    }

    public static Map<String, String> getDeclareCellValue(Long modelId, Long declareMainId, Collection<String> cellKeys) {
        String declareDetailTable = DeclareMainService.getDeclareDetailTableByModelId(modelId);
        DynamicObjectCollection dataCollection = DeclareDetailDao.queryDataByDeclareMainIdAndCellKey(declareDetailTable, declareMainId, cellKeys, "cellnumber,value");
        return dataCollection.stream().collect(Collectors.toMap(k -> k.getString("cellnumber"), v -> v.getString("value"), (v1, v2) -> v1));
    }
}
