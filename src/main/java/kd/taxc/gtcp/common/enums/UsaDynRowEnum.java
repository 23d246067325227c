/*
 * Describes each dynamic row of the US CIT report by four strings fixed at construction.
 * UsaTaxAreaGroupColumnEnum lists these constants to tie each row to its group's columns. Serial
 * numbers restart at 1 within each group, so a serial number alone does not identify a row. The
 * state rows reuse business types WP-00031 and WP-00033 with serials 1 and 2.
 */
package kd.taxc.gtcp.common.enums;

/**
 * Dynamic rows of the US CIT report: row key, business type of its fetch items, serial number and
 * the first sequence number of its items. The federal rows list the federal items, each state has
 * its own rows for its state items.
 */
public enum UsaDynRowEnum {
    FEDERAL_23("usa_federal_23_dyn#1", "WP-00023", "1", "1"),
    FEDERAL_24("usa_federal_24_dyn#1", "WP-00024", "2", "1"),
    FEDERAL_25("usa_federal_25_dyn#1", "WP-00025", "3", "1"),
    FEDERAL_26("usa_federal_26_dyn#1", "WP-00026", "4", "1"),
    FEDERAL_28("usa_federal_28_dyn#1", "WP-00028", "5", "1"),
    FEDERAL_29("usa_federal_29_dyn#1", "WP-00029", "6", "1"),
    FEDERAL_30("usa_federal_30_dyn#1", "WP-00030", "7", "1"),
    FEDERAL_31("usa_federal_31_dyn#1", "WP-00031", "8", "1"),
    FEDERAL_33("usa_federal_33_dyn#1", "WP-00033", "9", "1"),
    CA_31("usa_ca_31_dyn#1", "WP-00031", "1", "1"),
    CA_33("usa_ca_33_dyn#1", "WP-00033", "2", "1"),
    NY_31("usa_ny_31_dyn#1", "WP-00031", "1", "1"),
    NY_33("usa_ny_33_dyn#1", "WP-00033", "2", "1"),
    IL_31("usa_il_31_dyn#1", "WP-00031", "1", "1"),
    IL_33("usa_il_33_dyn#1", "WP-00033", "2", "1");

    private final String dynRow;
    private final String bizType;
    private final String dynSerialNo;
    /**
     * Every row starts at "1"; the value is kept as a string like the other fields.
     */
    private final String startNumber;

    UsaDynRowEnum(String dynRow, String bizType, String dynSerialNo, String startNumber) {
        this.dynRow = dynRow;
        this.bizType = bizType;
        this.dynSerialNo = dynSerialNo;
        this.startNumber = startNumber;
    }

    public String getDynRow() {
        return dynRow;
    }

    public String getBizType() {
        return bizType;
    }

    public String getDynSerialNo() {
        return dynSerialNo;
    }

    public String getStartNumber() {
        return startNumber;
    }

    /**
     * The row with the key, or null.
     */
    public static UsaDynRowEnum getEnumByDynRow(String dynRow) {
        // This is a linear scan over values() in declaration order; the first match wins.
        for (UsaDynRowEnum row : values()) {
            // Matching ignores case, so "USA_CA_31_DYN#1" finds CA_31; equalsIgnoreCase returns
            // false for a null argument, so a null key finds no row and the method returns null.
            if (row.dynRow.equalsIgnoreCase(dynRow)) {
                return row;
            }
        }
        return null;
    }
}
