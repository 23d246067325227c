/*
 * Finds a tax-year start date for a taxation system by asking each org in turn.
 */
package kd.taxc.gtcp.business.taxcyear;

import java.util.Date;
import java.util.List;

import kd.taxc.gtcp.business.tctb.TaxPeriodBusiness;

/**
 * 税务年度设置 业务类
 */
public class GtcpTaxcYearDataBussiness {

    /**
     * The tax-year start date of the first org that has one for the taxation system, or null.
     */
    public static Date queryTaxcyearByTaxationsysId(List<Long> orgIds, Long taxationsysId) {
        // List order decides: the first org with a start date wins, and an empty list or no match
        // gives null.
        for (Long orgId : orgIds) {
            Date startDate = TaxPeriodBusiness.getTaxPeriodStartDate(orgId, taxationsysId, null);
            if (startDate != null) {
                return startDate;
            }
        }
        return null;
    }
}
