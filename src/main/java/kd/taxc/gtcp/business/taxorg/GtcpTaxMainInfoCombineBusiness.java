/*
 * Loads the enabled tax main of an org under a taxation system with its registration fields, for
 * callers that need the taxpayer's registration data.
 */
package kd.taxc.gtcp.business.taxorg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 纳税主体信息
 * <p>
 * The tax main (tctb_tax_main) of an org under a taxation system also keeps the taxpayer's
 * registration data: registeraddrdetail, codeandname (the industry code, a reference with number)
 * and the personalinformation entry (fixedtelephone, mobilephone).
 */
public class GtcpTaxMainInfoCombineBusiness {

    /**
     * 组织在税收制度下启用的纳税主体；没有时为 null
     */
    public static DynamicObject queryTaxMainInfoByOrgIdAndTaxationSysId(Long orgId, Long taxationSysId) {
        QFilter filter = new QFilter("org", "=", orgId).and("taxationsys", "=", taxationSysId).and("enable", "=", "1");
        // Only the listed properties are requested, so other fields of the returned object are not
        // filled.
        return BusinessDataServiceHelper.loadSingle(GtcpTaxOrgCommonBusiness.TAX_MAIN,
                "id,org,taxationsys,registeraddrdetail,codeandname,personalinformation", new QFilter[]{filter});
    }
}
