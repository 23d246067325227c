/*
 * Tests change handlers that clear the other checkboxes of the ticked box's group in the current
 * cell map. The vo carries the changed cells, the current cells and the cell types, and the
 * handler edits the current map in place. The VAT handler also returns the map, and returns null
 * for a null vo.
 */
package kd.taxc.gtcp.formplugin.declare.extentionpointserviceimpl.changedata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.taxc.bdtaxr.common.vo.DeclareChangeDataCheckCustomVo;

class ThaSbbChangeDataServiceImplTest {

    /**
     * Builds a map from alternating keys and values; an odd number of arguments would throw on the
     * last key.
     */
    private static Map<String, String> cells(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static final String HO = "tha_vat_us_ho#tha_vat_us_checkbox_default";
    private static final String BN = "tha_vat_us_bn#tha_vat_us_checkbox_nodefault";
    private static final String BHO = "tha_vat_us_bho#tha_vat_us_checkbox_nodefault";

    @Test
    void vatTickedPatternClearsTheOthersOfTheForm() {
        // the form has no "bb" box: it is not added
        Map<String, String> types = cells(HO, "checkbox", BN, "checkbox", BHO, "checkbox");
        Map<String, String> current = cells(HO, "1", BN, "1", BHO, "1");
        Map<String, String> result = new ThaVatSbbChangeDataServiceImpl()
                .afterChangeData(new DeclareChangeDataCheckCustomVo(cells(HO, "1"), current, types));
        assertEquals(cells(HO, "1", BN, "", BHO, ""), result);

        // unticking clears nothing
        current = cells(HO, "", BN, "1");
        // HO changes to "", so BN keeps its "1".
        new ThaVatSbbChangeDataServiceImpl().afterChangeData(new DeclareChangeDataCheckCustomVo(cells(HO, ""), current, types));
        assertEquals("1", current.get(BN));
        assertNull(new ThaVatSbbChangeDataServiceImpl().afterChangeData(null));
    }

    @Test
    void whtTickedBoxClearsOnlyItsOwnGroup() {
        // The two month boxes carry different suffixes, yet ticking fman still clears jajo. The
        // "rn" box is in types but not in current.
        String month = "tha_wht_fman#tha_wht_checkbox_456";
        String otherMonth = "tha_wht_jajo#tha_wht_checkbox_123";
        String section = "tha_wht_wta#tha_wht_checkbox";
        String filing = "tha_wht_b#tha_wht_checkbox";
        Map<String, String> types = cells(month, "c", otherMonth, "c", section, "c", filing, "c", "tha_wht_rn#tha_wht_checkbox", "c");
        Map<String, String> current = cells(month, "1", otherMonth, "1", section, "1", filing, "1");
        new ThaWhtSbbChangeDataServiceImpl().afterChangeData(new DeclareChangeDataCheckCustomVo(
                cells(month, "1", "tha_wht_rn#tha_wht_checkbox", "1"), current, types));
        // Ticking fman blanked jajo, and ticking rn blanked "b". The "wta" box keeps its "1", and
        // rn is not added to current.
        assertEquals(cells(month, "1", otherMonth, "", section, "1", filing, ""), current);
    }
}
