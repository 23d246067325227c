// Stand-in for the tax-base module's overseas declaration helper: valid overseas tax orgs from bastax_taxorg.
package kd.taxc.bdtaxr.common.helper.gtcp;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.constant.bastax.TaxcOrgConstant;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;

public class GtcpDeclareReportEditServiceHelper {

    /** Ids of the audited, enabled tax orgs that keep a taxation system other than China's. */
    public static List<Long> queryValidTaxOrg() {
        QFilter filter = new QFilter("status", "=", "C").and("enable", "=", "1")
                .and("entryentity.entry_taxationsys", "!=", TaxationsysMappingEnum.CHN.getId());
        return QueryServiceHelper.query(TaxcOrgConstant.ENTITYNAME, "id", new QFilter[]{filter}).stream()
                .map(row -> row.getLong("id")).distinct().collect(Collectors.toList());
    }
}
