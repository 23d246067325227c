// Stand-in for the host platform's app log entry: what was done, on which form of which app.
package kd.bos.log.api;

/**
 * This stub has only five fields, while the platform's AppLogInfo has more, such as user and org.
 */
public class AppLogInfo {

    private String opName;
    private String opDescription;
    private String clientType;
    private String bizAppID;
    private String bizObjID;

    public String getOpName() {
        return opName;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public String getOpDescription() {
        return opDescription;
    }

    public void setOpDescription(String opDescription) {
        this.opDescription = opDescription;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getBizAppID() {
        return bizAppID;
    }

    public void setBizAppID(String bizAppID) {
        this.bizAppID = bizAppID;
    }

    public String getBizObjID() {
        return bizObjID;
    }

    public void setBizObjID(String bizObjID) {
        this.bizObjID = bizObjID;
    }
}
