package kd.taxc.gtcp.business.taxpayrefund.strategy;

import java.util.Map;

/**
 * Pay/refund rules of one kind of tax, handed out by {@link GtcpTaxPayRefundStrategyFactory}.
 */
public abstract class AbstractGtcpTaxPayRefundStrategy {

    /**
     * Whether the tax type is not one of the common (VAT or income tax) ones, so that confirming
     * its payment or refund takes no remark.
     */
    public abstract boolean checkNoCommonTaxtype(Long taxationsysId, Long taxcategoryId, Long taxareagroupId,
                                                 String type, Map<String, Object> extParams);
}
