// Stand-in for the tax-base module's operation-result panel: keeps each message in the store (bdtaxr_operatedialog) for the user's page.
package kd.taxc.bdtaxr.common.util;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class OperatorDialogUtils {

    public static final String ENTITY = "bdtaxr_operatedialog";

    /** Records the message shown under the template's page of the entity for the current user. */
    public static void operateDialog(String templateTypeId, String entityName, String title, String message) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        row.set("user", RequestContext.get().getCurrUserId());
        row.set("templatetype", templateTypeId);
        row.set("entityname", entityName);
        row.set("title", title);
        row.set("message", message);
        SaveServiceHelper.save(new DynamicObject[]{row});
    }
}
