// Stand-in for the host platform's filter-panel search click: the values chosen per field.
package kd.bos.form.events;

import java.util.HashMap;
import java.util.Map;

public class FilterContainerSearchClickArgs {

    private final Map<String, Object> filterValues = new HashMap<>();

    public FilterContainerSearchClickArgs(Map<String, Object> filterValues) {
        this.filterValues.putAll(filterValues);
    }

    public Object getFilterValue(String fieldName) {
        return filterValues.get(fieldName);
    }
}
