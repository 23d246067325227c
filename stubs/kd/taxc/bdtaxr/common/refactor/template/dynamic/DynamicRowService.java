// Stand-in for the tax-base module's dynamic-row service: the unique value that names a dynamic-row cell apart from its row index.
package kd.taxc.bdtaxr.common.refactor.template.dynamic;

import java.util.Map;
import java.util.StringJoiner;

public class DynamicRowService {

    /**
     * The cell's dynamic row, its column and the values of the row's identity columns:
     * ("income#3#amount", {income#item: 501}, "income#item") gives "income#amount#501". A row keeps
     * its unique value when rows are added or removed before it; an identity column the row lacks
     * counts as empty, and several values are joined with commas.
     */
    public static String getDynamicUniqueValue(String dynCellKey, Map<String, String> rowDataMap, String identityColumns) {
        String[] parts = dynCellKey.split("#");
        StringJoiner values = new StringJoiner(",");
        if (identityColumns != null) {
            for (String column : identityColumns.split(",")) {
                if (!column.trim().isEmpty()) {
                    String value = rowDataMap == null ? null : rowDataMap.get(column.trim());
                    values.add(value == null ? "" : value);
                }
            }
        }
        return parts[0] + "#" + parts[parts.length - 1] + "#" + values;
    }
}
