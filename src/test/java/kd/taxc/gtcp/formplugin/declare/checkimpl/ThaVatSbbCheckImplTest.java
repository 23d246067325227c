/*
 * Tests the before-save check of a filing form: at least one filing-pattern box must hold "1", and
 * a passing check copies the four pattern boxes into the update map.
 */
package kd.taxc.gtcp.formplugin.declare.checkimpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;

class ThaVatSbbCheckImplTest {

    /**
     * The "bb" pattern box, ticked in the second half of the test.
     */
    private static final String BB = "tha_vat_us_bb#tha_vat_us_checkbox_nodefault";

    @Test
    void saveNeedsOneFilingPatternTicked() {
        Map<String, String> update = new HashMap<>();
        Map<String, String> newData = new HashMap<>();
        newData.put("tha_vat_us_ho#tha_vat_us_checkbox_default", "0");
        // The only box present is "ho", set to "0", so nothing is ticked and the check fails with
        // its message.
        BaseResult result = new ThaVatSbbCheckImpl().beforeSaveCheck(update, newData, new DeclareResponseModel());
        assertFalse(result.isSuccess());
        assertEquals("请勾选Filing pattern", result.getMessage());

        newData.put(BB, "1");
        // Ticking "bb" is enough to pass, even though the other boxes are absent from newData.
        assertTrue(new ThaVatSbbCheckImpl().beforeSaveCheck(update, newData, new DeclareResponseModel()).isSuccess());
        // all four boxes are carried into the update map
        assertEquals(4, update.size());
        assertEquals("1", update.get(BB));
        // A null update map does not stop the check from passing when a box is ticked.
        assertTrue(new ThaVatSbbCheckImpl().beforeSaveCheck(null, newData, new DeclareResponseModel()).isSuccess());
    }
}
