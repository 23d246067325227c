package kd.taxc.gtcp.business.provision;

import java.util.List;
import java.util.Map;

/**
 * Generates tax provision bills from tax drafts.
 */
public interface GenerateProvisionBillService {

    /**
     * @param draftIdList ids of the tax drafts
     * @return TRUE: drafts whose bills were made, FALSE: draft id to the reason it was refused
     */
    Map<Boolean, Map<Long, String>> generateProvisionBill(List<Long> draftIdList);
}
