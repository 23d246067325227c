// Stand-in for the host platform's data-set join: pairs rows whose join fields are equal.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class JoinDataSet {

    private final DataSet left;
    private final DataSet right;
    private final JoinType type;
    private final List<String[]> keys = new ArrayList<>();
    private String[] leftFields;
    private String[] rightFields;

    JoinDataSet(DataSet left, DataSet right, JoinType type) {
        this.left = left;
        this.right = right;
        this.type = type;
    }

    public JoinDataSet on(String leftField, String rightField) {
        keys.add(new String[]{leftField, rightField});
        return this;
    }

    /** The fields taken from each side; "name alias" renames one. */
    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        this.leftFields = leftFields;
        this.rightFields = rightFields;
        return this;
    }

    public DataSet finish() {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> l : left.rows()) {
            boolean matched = false;
            for (Map<String, Object> r : right.rows()) {
                if (keys.stream().allMatch(k -> QFilter.equal(l.get(k[0]), r.get(k[1])))) {
                    matched = true;
                    result.add(combine(l, r));
                }
            }
            if (!matched && type == JoinType.LEFT) {
                result.add(combine(l, new LinkedHashMap<>()));
            }
        }
        return new DataSet(result);
    }

    private Map<String, Object> combine(Map<String, Object> l, Map<String, Object> r) {
        Map<String, Object> row = new LinkedHashMap<>();
        copy(l, leftFields, row);
        copy(r, rightFields, row);
        return row;
    }

    private static void copy(Map<String, Object> from, String[] fields, Map<String, Object> to) {
        if (fields == null) {
            to.putAll(from);
            return;
        }
        for (String field : fields) {
            String[] parts = field.trim().split("\\s+");
            to.put(parts[parts.length - 1], from.get(parts[0]));
        }
    }
}
