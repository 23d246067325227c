/*
 * Null checks for DynamicObject properties, reading each one by name with get and treating a null
 * value as missing.
 */
package kd.taxc.gtcp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicObjectUtils {

    public static boolean propertyIsNull(DynamicObject dynamicObject, String propertyName) {
        return dynamicObject.get(propertyName) == null;
    }

    /**
     * Stops at the first null property, and returns false when no names are passed.
     */
    public static boolean existsPropertyIsNull(DynamicObject dynamicObject, String ...propertyNames){
        for (String property : propertyNames) {
            if (propertyIsNull(dynamicObject, property)){
                return true;
            }
        }
        return false;
    }
}
