/*
 * Each constant stores only its number string. UsaDynRowEnum writes the same strings as plain
 * literals and does not use these constants.
 */
package kd.taxc.gtcp.common.enums;

/**
 * Business types of fetch items and access configurations, by their number (biztype.number).
 */
public enum GtcpBizTypeEnum {
    WP_00008("WP-00008"),
    WP_00011("WP-00011"),
    WP_00013("WP-00013"),
    WP_00023("WP-00023"),
    WP_00024("WP-00024"),
    WP_00025("WP-00025"),
    WP_00026("WP-00026"),
    WP_00028("WP-00028"),
    WP_00029("WP-00029"),
    WP_00030("WP-00030"),
    WP_00031("WP-00031"),
    WP_00033("WP-00033");

    /**
     * The number is fixed at construction and never changes.
     */
    private final String number;

    GtcpBizTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
