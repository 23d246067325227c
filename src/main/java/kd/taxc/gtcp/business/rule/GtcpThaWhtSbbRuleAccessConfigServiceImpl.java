/*
 * Access-configuration service bound to the gtcp_accessconfig and gtcp_shardingplan entities. It
 * returns false from entryEntityIsContainBizName.
 */
package kd.taxc.gtcp.business.rule;

import kd.taxc.bdtaxr.common.rulefetchdata.impl.DefaultRuleAccessConfigServiceImpl;

public class GtcpThaWhtSbbRuleAccessConfigServiceImpl extends DefaultRuleAccessConfigServiceImpl {
    public GtcpThaWhtSbbRuleAccessConfigServiceImpl() {
        super("gtcp_accessconfig","gtcp_shardingplan");
    }

    protected Boolean entryEntityIsContainBizName() {
        return false;
    }
}
