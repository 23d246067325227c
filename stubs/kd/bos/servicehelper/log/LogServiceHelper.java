// Stand-in for the host platform's log service: keeps app log entries as bos_applog rows in the store.
package kd.bos.servicehelper.log;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.log.api.AppLogInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class LogServiceHelper {

    public static final String APP_LOG = "bos_applog";

    public static void addLog(AppLogInfo info) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject(APP_LOG);
        log.set("opname", info.getOpName());
        log.set("opdescription", info.getOpDescription());
        log.set("clienttype", info.getClientType());
        log.set("bizappid", info.getBizAppID());
        log.set("bizobjid", info.getBizObjID());
        log.set("user", RequestContext.get().getCurrUserId());
        log.set("optime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{log});
    }
}
