/*
 * US CIT merge-adjust engine that behaves like its parent and sets its access config entity to
 * gtcp_accessconfig.
 */
package kd.taxc.gtcp.business.rule;

/**
 * US CIT merge-adjust draft engine: builds like the general merge-adjust engine and keeps nothing.
 */
public class GtcpUSACITDraftMergeAdjustDynEngineBusiness extends GtcpDraftMergeAdjustDynEngineBusiness {

    public GtcpUSACITDraftMergeAdjustDynEngineBusiness() {
        this.accessConfigEntityName = "gtcp_accessconfig";
    }
}
