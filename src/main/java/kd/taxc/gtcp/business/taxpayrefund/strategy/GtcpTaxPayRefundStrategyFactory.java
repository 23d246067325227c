/*
 * Maps a tax category number to one of two shared strategies: COMMON for numbers in ZZS or SDS,
 * OTHER for numbers in WHT or USA_OTHER, and null for anything else.
 */
package kd.taxc.gtcp.business.taxpayrefund.strategy;

import kd.taxc.gtcp.common.constant.GtcpConstant;

/**
 * Hands out the pay/refund strategy of a tax category, found by its number.
 */
public class GtcpTaxPayRefundStrategyFactory {

    /**
     * Both strategies hold no state, so one instance of each is shared by every caller.
     */
    private static final AbstractGtcpTaxPayRefundStrategy COMMON = new GtcpCommonTaxPayRefundStrategy();
    private static final AbstractGtcpTaxPayRefundStrategy OTHER = new GtcpOtherTaxPayRefundStrategy();

    /** The strategy of the tax category, or null for a category of no known kind. */
    public static AbstractGtcpTaxPayRefundStrategy getGtcpTaxPayRefundStrategyEnumByType(String taxsystemNumber, String taxcategoryNumber) {
        // The common lists are checked first, so a number found in both a common and an other list
        // gets COMMON.
        if (GtcpConstant.ZZS.contains(taxcategoryNumber) || GtcpConstant.SDS.contains(taxcategoryNumber)) {
            return COMMON;
        }
        if (GtcpConstant.WHT.contains(taxcategoryNumber) || GtcpConstant.USA_OTHER.contains(taxcategoryNumber)) {
            return OTHER;
        }
        // A number in none of the lists gets null, so callers must check before using the
        // strategy.
        return null;
    }
}
