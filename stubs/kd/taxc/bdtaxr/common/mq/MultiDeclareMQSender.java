// Stand-in for the tax-base module's declaration message sender: delivers at once, writing the statuses onto the named records as the receiving module does.
package kd.taxc.bdtaxr.common.mq;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class MultiDeclareMQSender {

    /**
     * Sends a message of the type ("apply", "pay", ...) for the records: the values given under a
     * record's id go onto its entry rows (entryentity), or onto the record itself when it has
     * none, and the record is saved.
     */
    public static void sendMQ(DynamicObject[] declares, String type, Map<Long, Map<String, Object>> params) {
        for (DynamicObject declare : declares) {
            Map<String, Object> values = params.get(declare.getLong("id"));
            if (values == null) {
                continue;
            }
            DynamicObjectCollection rows = declare.getDynamicObjectCollection("entryentity");
            values.forEach((name, value) -> {
                if (rows.isEmpty()) {
                    declare.set(name, value);
                } else {
                    rows.forEach(row -> row.set(name, value));
                }
            });
            SaveServiceHelper.save(new DynamicObject[]{declare});
        }
    }
}
