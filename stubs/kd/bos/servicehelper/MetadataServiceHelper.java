// Stand-in for the host platform's metadata service: an entity's properties are those its stored rows hold.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MetadataServiceHelper {

    public static DynamicObjectType getDataEntityType(String entityName) {
        Map<String, Object> values = new LinkedHashMap<>();
        DataStore.select(entityName, null).forEach(row -> row.values().forEach(values::putIfAbsent));
        return new DynamicObjectType(entityName, values);
    }
}
