/*
 * Tests the null checks on a stored declaration. existsPropertyIsNull is true as soon as any named
 * property, whether plain or a dotted path such as org.id, has no value; propertyIsNull gives the
 * same answer for a single path.
 */
package kd.taxc.gtcp.common.util;

import static kd.taxc.gtcp.TestData.save;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.gtcp.TestData;

class DynamicObjectUtilsTest {

    @BeforeEach
    void setUp() {
        TestData.clear("tpo_declare_main_tsc");
    }

    @Test
    void findsUnsetProperties() {
        DynamicObject saved = save("tpo_declare_main_tsc", "org", 7L, "billno", "D-1");
        // Reloading from storage means the checks see the persisted row, not the object that save
        // handed back.
        DynamicObject row = BusinessDataServiceHelper.loadSingle(saved.getPkValue(), "tpo_declare_main_tsc");
        assertFalse(DynamicObjectUtils.existsPropertyIsNull(row, "org.id", "billno"));
        assertTrue(DynamicObjectUtils.existsPropertyIsNull(row, "billno", "skssqq"));
        assertTrue(DynamicObjectUtils.propertyIsNull(row, "taxtype.id"));
    }
}
