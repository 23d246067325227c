// Stand-in for the tax-base module's tax-org service: reads bastax_taxorg rows from the store.
package kd.taxc.bdtaxr.common.helper.bastax.taxcorg;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.constant.bastax.TaxcOrgConstant;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class TaxcOrgDataServiceHelper {

    /**
     * The tax orgs of the orgs (tax-org id = org id) that keep the taxation system, each with only
     * its entry rows of that taxation system.
     */
    public static TaxResult<List<DynamicObject>> queryTaxcOrgByOrgIdsAndTaxationsysId(List<Long> orgIds, Long taxationsysId) {
        QFilter filter = new QFilter("id", "in", orgIds).and("entryentity.entry_taxationsys", "=", taxationsysId);
        List<DynamicObject> taxOrgs = new ArrayList<>();
        for (DynamicObject taxOrg : BusinessDataServiceHelper.load(TaxcOrgConstant.ENTITYNAME, "id,entryentity", new QFilter[]{filter})) {
            taxOrg.getDynamicObjectCollection("entryentity")
                    .removeIf(row -> taxationsysId == null || taxationsysId.longValue() != row.getLong("entry_taxationsys"));
            taxOrgs.add(taxOrg);
        }
        return new TaxResult<>(taxOrgs);
    }
}
