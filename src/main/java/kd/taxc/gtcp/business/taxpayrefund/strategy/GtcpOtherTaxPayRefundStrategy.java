/*
 * Strategy for the other taxes that answers true whatever the arguments.
 */
package kd.taxc.gtcp.business.taxpayrefund.strategy;

import java.util.Map;

/**
 * Withholding tax and the other taxes besides VAT and income tax.
 */
public class GtcpOtherTaxPayRefundStrategy extends AbstractGtcpTaxPayRefundStrategy {

    @Override
    public boolean checkNoCommonTaxtype(Long taxationsysId, Long taxcategoryId, Long taxareagroupId,
                                        String type, Map<String, Object> extParams) {
        return true;
    }
}
