// Stand-in for the host platform's entity type: its name and the properties its data holds.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.EntryProp;

public class DynamicObjectType {

    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    /** The type of the given values: an entry for each row list, a plain property otherwise. */
    public DynamicObjectType(String name, Map<String, Object> values) {
        this.name = name;
        values.forEach((key, value) -> properties.add(value instanceof DynamicObjectCollection ? new EntryProp(key) : new DynamicProperty(key)));
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public IDataEntityProperty findProperty(String propertyName) {
        return properties.stream().filter(p -> p.getName().equals(propertyName)).findFirst().orElse(null);
    }
}
