/*
 * Loads the pay/refund bills made from a set of drafts, with only their id, bill number and draft
 * id filled.
 */
package kd.taxc.gtcp.business.taxpayrefund;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Pay/refund bills (gtcp_taxpay_refund_bill) made from declaration drafts; each names its draft in
 * draftid.
 */
public class GtcpTaxPayRefundBussiness {

    public static final String TAXPAY_REFUND_BILL = "gtcp_taxpay_refund_bill";

    public static DynamicObject[] queryTaxPayRefundsByDraftIdList(List<Long> draftIds) {
        // All bills whose draftid is in the list come back, including several for the same draft.
        return BusinessDataServiceHelper.load(TAXPAY_REFUND_BILL, "id,billno,draftid",
                new QFilter[]{new QFilter("draftid", "in", draftIds)});
    }
}
