/*
 * Ties each US tax area group id to its formula parameter name, the three column keys of its
 * dynamic rows and the UsaDynRowEnum rows it owns. Groups can be looked up by id, by row key, or
 * by a row key first checked against UsaDynRowEnum. Every lookup is a linear scan over values()
 * that returns null when nothing matches. getformulaMap builds a new ordered map on each call,
 * Federation first.
 */
package kd.taxc.gtcp.common.enums;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * US tax area groups of the US CIT report: the federal group and the state groups, each with its
 * formula parameter (set when the group applies to the org), the serial number, item and amount
 * columns of its dynamic rows (federal columns end in "_Item", state columns start with "Item_"),
 * and its own dynamic rows.
 */
public enum UsaTaxAreaGroupColumnEnum {
    /**
     * The federal group owns the nine federal rows, covering WP-00023 to WP-00033 without WP-00027
     * and WP-00032; each state group owns only its two rows on WP-00031 and WP-00033.
     */
    Federation("1681071243350195200", "Federation", "usa_cit_federation", "Federal_SerialNo", "Federal_Item", "Federal_Amount",
            Arrays.asList(UsaDynRowEnum.FEDERAL_23, UsaDynRowEnum.FEDERAL_24, UsaDynRowEnum.FEDERAL_25, UsaDynRowEnum.FEDERAL_26,
                    UsaDynRowEnum.FEDERAL_28, UsaDynRowEnum.FEDERAL_29, UsaDynRowEnum.FEDERAL_30, UsaDynRowEnum.FEDERAL_31,
                    UsaDynRowEnum.FEDERAL_33)),
    California("1681072000000000101", "California", "usa_cit_ca", "SerialNo_CA", "Item_CA", "Amount_CA",
            Arrays.asList(UsaDynRowEnum.CA_31, UsaDynRowEnum.CA_33)),
    NewYork("1681072000000000102", "New York", "usa_cit_ny", "SerialNo_NY", "Item_NY", "Amount_NY",
            Arrays.asList(UsaDynRowEnum.NY_31, UsaDynRowEnum.NY_33)),
    Illinois("1681072000000000103", "Illinois", "usa_cit_il", "SerialNo_IL", "Item_IL", "Amount_IL",
            Arrays.asList(UsaDynRowEnum.IL_31, UsaDynRowEnum.IL_33));

    private final String taxAreaGroupId;
    private final String taxAreaGroupName;
    private final String formulaName;
    private final String serialNoColumn;
    private final String itemColumn;
    private final String amountColumn;
    private final List<UsaDynRowEnum> usaDynRowEnumList;

    UsaTaxAreaGroupColumnEnum(String taxAreaGroupId, String taxAreaGroupName, String formulaName, String serialNoColumn,
                              String itemColumn, String amountColumn, List<UsaDynRowEnum> usaDynRowEnumList) {
        this.taxAreaGroupId = taxAreaGroupId;
        this.taxAreaGroupName = taxAreaGroupName;
        this.formulaName = formulaName;
        this.serialNoColumn = serialNoColumn;
        this.itemColumn = itemColumn;
        this.amountColumn = amountColumn;
        // The wrapper stops callers of getUsaDynRowEnumList from replacing elements in a list
        // shared by every user of the constant; Arrays.asList on its own blocks size changes but
        // still allows set.
        this.usaDynRowEnumList = Collections.unmodifiableList(usaDynRowEnumList);
    }

    public String getTaxAreaGroupId() {
        return taxAreaGroupId;
    }

    public String getTaxAreaGroupName() {
        return taxAreaGroupName;
    }

    public String getFormulaName() {
        return formulaName;
    }

    public String getSerialNoColumn() {
        return serialNoColumn;
    }

    public String getItemColumn() {
        return itemColumn;
    }

    public String getAmountColumn() {
        return amountColumn;
    }

    public List<UsaDynRowEnum> getUsaDynRowEnumList() {
        return usaDynRowEnumList;
    }

    /**
     * Tax area group id to the group's formula parameter.
     */
    public static Map<String, String> getformulaMap() {
        // The map is sized to the number of groups, and LinkedHashMap keeps declaration order, so
        // Federation's id comes first; a new map on every call means callers may change it freely.
        Map<String, String> map = new LinkedHashMap<>(values().length);
        for (UsaTaxAreaGroupColumnEnum group : values()) {
            map.put(group.taxAreaGroupId, group.formulaName);
        }
        return map;
    }

    /**
     * The group with the id, or null.
     */
    public static UsaTaxAreaGroupColumnEnum getEnumByTaxAreaGroupId(String taxAreaGroupId) {
        for (UsaTaxAreaGroupColumnEnum group : values()) {
            // The comparison is exact and case-sensitive; a null id equals no stored id, so the
            // result is null.
            if (group.taxAreaGroupId.equals(taxAreaGroupId)) {
                return group;
            }
        }
        return null;
    }

    /**
     * The group one of whose dynamic rows has the key, or null.
     */
    public static UsaTaxAreaGroupColumnEnum getEnumByDynRow(String dynRow) {
        for (UsaTaxAreaGroupColumnEnum group : values()) {
            // Row keys match ignoring case, so "USA_NY_33_DYN#1" returns NewYork; a key that
            // appears in no group's list gives null.
            if (group.usaDynRowEnumList.stream().anyMatch(row -> row.getDynRow().equalsIgnoreCase(dynRow))) {
                return group;
            }
        }
        return null;
    }

    /**
     * The group of the dynamic row with the key, or null.
     */
    public static UsaTaxAreaGroupColumnEnum getEnumByusaDynRowEnum(String dynRow) {
        // A key that is not among the UsaDynRowEnum rows gives null before any group is searched;
        // otherwise the row's stored key finds the group listing it, for example usa_il_31_dyn#1
        // gives IL_31 and then Illinois.
        UsaDynRowEnum row = UsaDynRowEnum.getEnumByDynRow(dynRow);
        return row == null ? null : getEnumByDynRow(row.getDynRow());
    }
}
