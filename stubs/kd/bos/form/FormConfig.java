// Stand-in for the host platform's form configuration.
package kd.bos.form;

public class FormConfig {

    private String appId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
