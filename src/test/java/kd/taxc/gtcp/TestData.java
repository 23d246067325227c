/*
 * Writes and clears test rows through the platform's service helpers and parses dates; the test
 * classes use it through static imports. save fills a new object from alternating name/value
 * arguments and returns it once it has been saved.
 */
package kd.taxc.gtcp;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

/**
 * Puts test input into the host's store the way the project does: newDynamicObject and save.
 */
public final class TestData {

    private TestData() {
    }

    /** Saves a row of the entity with the given name/value pairs and returns it with its id. */
    public static DynamicObject save(String entity, Object... nameValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < nameValues.length; i += 2) {
            // Names are cast to String, so a non-string in a name slot throws ClassCastException,
            // and an odd argument count fails on the last name.
            row.set((String) nameValues[i], nameValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    /** Empties the entities. */
    public static void clear(String... entities) {
        for (String entity : entities) {
            DeleteServiceHelper.delete(entity, null);
        }
    }

    /** A yyyy-MM-dd date. */
    public static Date date(String text) {
        // The text is parsed by DateUtils.stringToDate.
        return DateUtils.stringToDate(text);
    }
}
