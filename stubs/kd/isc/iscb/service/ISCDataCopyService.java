// Stand-in for the integration platform's data-copy service: it commands other systems, so it only records each run.
package kd.isc.iscb.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ISCDataCopyService {

    /**
     * Starts the data-copy scheme (isc_data_copy) with the number: records the run in
     * isc_data_copy_execution. An unknown scheme fails with a message; a disabled one throws.
     */
    public Map<String, Object> execute(String number, Map<String, Object> params, Object option) {
        Map<String, Object> result = new HashMap<>();
        DynamicObject scheme = BusinessDataServiceHelper.loadSingle("isc_data_copy", "id,enable", new QFilter[]{new QFilter("number", "=", number)});
        if (scheme == null) {
            result.put("success", false);
            result.put("msg", "Data copy scheme " + number + " does not exist.");
            return result;
        }
        if (!scheme.getBoolean("enable")) {
            throw new IllegalStateException("Data copy scheme " + number + " is disabled.");
        }
        DynamicObject run = BusinessDataServiceHelper.newDynamicObject("isc_data_copy_execution");
        run.set("number", number);
        run.set("params", params);
        SaveServiceHelper.save(new DynamicObject[]{run});
        result.put("success", true);
        result.put("id", run.getPkValue());
        return result;
    }
}
