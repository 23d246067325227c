// Stand-in for the host platform's database: one in-memory store, entity name to rows by id.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class DataStore {

    /**
     * All rows live in this static map for the life of the JVM and are shared by every caller;
     * unlike the platform's database, nothing persists and there are no transactions.
     */
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new LinkedHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(100000L);

    private DataStore() {
    }

    /** Keeps copies of the rows; rows and entry rows without an id get the next one. */
    public static synchronized Object[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            assignIds(row);
            TABLES.computeIfAbsent(row.getDataEntityType().getName(), k -> new LinkedHashMap<>())
                    .put(((Number) row.getPkValue()).longValue(), row.copy());
        }
        return rows;
    }

    private static void assignIds(DynamicObject row) {
        Object id = row.getPkValue();
        if (id == null || ((Number) id).longValue() == 0L) {
            row.set("id", NEXT_ID.incrementAndGet());
        }
        row.values().values().stream().filter(v -> v instanceof DynamicObjectCollection)
                .forEach(v -> ((DynamicObjectCollection) v).forEach(DataStore::assignIds));
    }

    /** Copies of the rows of the entity that pass all filters, in the order they were saved. */
    public static synchronized List<DynamicObject> select(String entity, QFilter[] filters) {
        return TABLES.getOrDefault(entity, Collections.emptyMap()).values().stream()
                .filter(row -> matches(row, filters)).map(DynamicObject::copy).collect(Collectors.toList());
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        Map<Long, DynamicObject> table = TABLES.getOrDefault(entity, Collections.emptyMap());
        List<Long> ids = table.values().stream().filter(row -> matches(row, filters))
                .map(row -> ((Number) row.getPkValue()).longValue()).collect(Collectors.toList());
        ids.forEach(table::remove);
        return ids.size();
    }

    public static boolean matches(DynamicObject row, QFilter[] filters) {
        return filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(path -> resolve(row, path)));
    }

    /** The values a property path has on a row: through references and every entry row. */
    public static List<Object> resolve(Object target, String path) {
        if (target instanceof DynamicObjectCollection) {
            List<Object> all = new ArrayList<>();
            ((DynamicObjectCollection) target).forEach(row -> all.addAll(resolve(row, path)));
            return all.isEmpty() ? Collections.singletonList(null) : all;
        }
        if (!(target instanceof DynamicObject)) {
            return Collections.singletonList(target != null && "id".equals(path) ? target : null);
        }
        DynamicObject row = (DynamicObject) target;
        int dot = path.indexOf('.');
        if (row.containsProperty(path) || dot < 0) {
            Object value = row.get(path);
            return value instanceof DynamicObjectCollection ? resolve(value, "id") : Collections.singletonList(value);
        }
        return resolve(row.get(path.substring(0, dot)), path.substring(dot + 1));
    }

    /**
     * Flat rows holding the selected fields under their names (or aliases), one per entry row when
     * fields of an entry are selected, sorted by the order-by text.
     */
    public static List<DynamicObject> query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        // Every stored row is loaded, spread over its entry rows and filtered in memory, while the
        // platform turns the fields, filters and order into a database query instead.
        List<String[]> fields = parseFields(selectFields);
        List<DynamicObject> contexts = new ArrayList<>();
        for (DynamicObject row : select(entity, null)) {
            String entry = fields.stream().map(f -> f[0].split("\\.")[0])
                    .filter(head -> row.get(head) instanceof DynamicObjectCollection).findFirst().orElse(null);
            if (entry == null) {
                contexts.add(row);
                continue;
            }
            DynamicObjectCollection entries = row.getDynamicObjectCollection(entry);
            for (DynamicObject entryRow : entries.isEmpty() ? Collections.singletonList(new DynamicObject(entry)) : entries) {
                DynamicObject context = row.copy();
                context.values().put(entry, entryRow);
                contexts.add(context);
            }
        }
        contexts.removeIf(context -> !matches(context, filters));
        sort(contexts, orderBy);
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject context : contexts) {
            DynamicObject flat = new DynamicObject(entity);
            for (String[] field : fields) {
                if ("*".equals(field[0])) {
                    context.values().forEach((k, v) -> flat.set(k, DynamicObject.plain(v)));
                } else {
                    Object value = context.get(field[0]);
                    flat.set(field[1], value instanceof DynamicObjectCollection ? value : DynamicObject.plain(value));
                }
            }
            result.add(flat);
        }
        return result;
    }

    /** "a, b.c d, e as f" gives {a,a}, {b.c,d}, {e,f}. */
    public static List<String[]> parseFields(String selectFields) {
        List<String[]> fields = new ArrayList<>();
        if (selectFields == null || selectFields.trim().isEmpty()) {
            fields.add(new String[]{"*", "*"});
            return fields;
        }
        for (String field : selectFields.split(",")) {
            String[] parts = field.trim().split("\\s+");
            if (parts[0].isEmpty()) {
                continue;
            }
            fields.add(new String[]{parts[0], parts[parts.length - 1]});
        }
        return fields;
    }

    /** Sorts by "field [asc|desc], ..."; a missing value sorts first. */
    public static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> comparator = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> next = (a, b) -> {
                Object va = DynamicObject.plain(a.get(words[0]));
                Object vb = DynamicObject.plain(b.get(words[0]));
                return va == null || vb == null ? (va == null ? (vb == null ? 0 : -1) : 1) : QFilter.compare(va, vb);
            };
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                next = next.reversed();
            }
            comparator = comparator == null ? next : comparator.thenComparing(next);
        }
        rows.sort(comparator);
    }
}
