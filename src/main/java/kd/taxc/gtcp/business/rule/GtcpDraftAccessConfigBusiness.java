/*
 * Sets up the default rule access config service with the draft config entity gtcp_accessconfig
 * and the sharing plan entity gtcp_shardingplan.
 */
package kd.taxc.gtcp.business.rule;

import kd.taxc.bdtaxr.common.rulefetchdata.impl.DefaultRuleAccessConfigServiceImpl;

/**
 * Access configs of the draft rule engines: the org's own rules of gtcp_accessconfig and the rules
 * shared to it by gtcp_shardingplan.
 */
public class GtcpDraftAccessConfigBusiness extends DefaultRuleAccessConfigServiceImpl {

    public GtcpDraftAccessConfigBusiness() {
        super("gtcp_accessconfig", "gtcp_shardingplan");
    }
}
