// Stand-in for the host platform's data set: an in-memory list of rows read once from the start.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class DataSet implements AutoCloseable, Iterable<Row> {

    private final List<Map<String, Object>> rows;
    private int cursor;

    DataSet(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    /** A data set of query rows. */
    public static DataSet of(List<DynamicObject> rows) {
        return new DataSet(rows.stream().map(r -> new LinkedHashMap<>(r.values())).collect(Collectors.toList()));
    }

    List<Map<String, Object>> rows() {
        return rows;
    }

    public boolean hasNext() {
        return cursor < rows.size();
    }

    public Row next() {
        return new Row(rows.get(cursor++));
    }

    @Override
    public Iterator<Row> iterator() {
        List<Row> rest = new ArrayList<>();
        while (hasNext()) {
            rest.add(next());
        }
        return rest.iterator();
    }

    public DataSet copy() {
        return new DataSet(new ArrayList<>(rows));
    }

    /** The rows that pass a filter written as QFilter text. */
    public DataSet filter(String expression) {
        QFilter filter = QFilter.of(expression);
        return new DataSet(rows.stream().filter(r -> filter.test(p -> Collections.singletonList(r.get(p))))
                .collect(Collectors.toList()));
    }

    public JoinDataSet join(DataSet other) {
        return join(other, JoinType.INNER);
    }

    public JoinDataSet join(DataSet other, JoinType type) {
        return new JoinDataSet(this, other, type);
    }

    @Override
    public void close() {
        // Only moves the cursor to the end, so later reads see no rows; the platform's data set
        // also frees the resources behind it.
        cursor = rows.size();
    }
}
