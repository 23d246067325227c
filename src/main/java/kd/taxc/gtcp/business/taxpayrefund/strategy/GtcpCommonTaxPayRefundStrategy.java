/*
 * Common-tax strategy that always answers false, so its categories are never treated as
 * non-common.
 */
package kd.taxc.gtcp.business.taxpayrefund.strategy;

import java.util.Map;

/**
 * VAT and income tax: the common tax types.
 */
public class GtcpCommonTaxPayRefundStrategy extends AbstractGtcpTaxPayRefundStrategy {

    @Override
    public boolean checkNoCommonTaxtype(Long taxationsysId, Long taxcategoryId, Long taxareagroupId,
                                        String type, Map<String, Object> extParams) {
        return false;
    }
}
