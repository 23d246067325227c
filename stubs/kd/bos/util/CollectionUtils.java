// Stand-in for the host platform's collection helper.
package kd.bos.util;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isNotEmpty(Collection<?> collection) {
        return !kd.bos.orm.util.CollectionUtils.isEmpty(collection);
    }
}
