/*
 * Tests the query that picks one declaration version type for a tax category. Among the saved rows
 * it must return the one with the lowest number whose status is C and enable is 1, and null when
 * the category has no such row; setUp clears the entity so earlier rows never take part.
 */
package kd.taxc.gtcp.business.versiontype;

import static kd.taxc.gtcp.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.taxc.gtcp.TestData;

class DeclareVersionTypeBusinessTest {

    private static final String TYPE = "tpo_declare_versiontype";

    @BeforeEach
    void setUp() {
        TestData.clear(TYPE);
    }

    @Test
    void lowestNumberedAuditedEnabledTypeOfTheCategory() {
        save(TYPE, "number", "V3", "status", "C", "enable", "1", "taxcategory", 5L);
        save(TYPE, "number", "V1", "status", "A", "enable", "1", "taxcategory", 5L);
        save(TYPE, "number", "V0", "status", "C", "enable", "0", "taxcategory", 5L);
        save(TYPE, "number", "V2", "status", "C", "enable", "1", "taxcategory", 5L);
        save(TYPE, "number", "V1", "status", "C", "enable", "1", "taxcategory", 6L);
        // V1 of category 5 has status A, V0 is disabled and the other V1 belongs to category 6, so
        // V2 wins over V3 as the lowest remaining number.
        assertEquals("V2", DeclareVersionTypeBusiness.queryFirstDataByTaxCategory(5L, "id,number").getString("number"));
        assertNull(DeclareVersionTypeBusiness.queryFirstDataByTaxCategory(7L, "id,number"));
    }
}
