// Stand-in for the tax-base module's declaration response: the report's cell values.
package kd.taxc.bdtaxr.common.declare.model.response;

import java.util.HashMap;
import java.util.Map;

public class DeclareResponseModel {

    private Map<String, String> data = new HashMap<>();

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }
}
