// Stand-in for the host platform's request context: the current user and org, set by the host.
package kd.bos.context;

public class RequestContext {

    /**
     * One instance serves every thread, unlike the platform's RequestContext, which is kept per
     * thread.
     */
    private static final RequestContext CURRENT = new RequestContext();

    private long currUserId;
    private long orgId;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }
}
