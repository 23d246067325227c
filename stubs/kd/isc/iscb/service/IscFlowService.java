// Stand-in for the integration platform's flow service: it commands other systems, so it only records each start.
package kd.isc.iscb.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class IscFlowService {

    /** Records the flow start in isc_flow_execution and answers its id. */
    public Object execute(String number, List<Object> params) {
        DynamicObject run = BusinessDataServiceHelper.newDynamicObject("isc_flow_execution");
        run.set("number", number);
        run.set("params", params);
        SaveServiceHelper.save(new DynamicObject[]{run});
        return run.getPkValue();
    }
}
