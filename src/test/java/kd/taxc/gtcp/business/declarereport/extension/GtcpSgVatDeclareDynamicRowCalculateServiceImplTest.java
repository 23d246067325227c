/*
 * Drives the Singapore VAT dynamic-row calculation and compares only the change cells it returns.
 * Each call puts a version id in the request's business map and passes a map of changed cells and
 * a map of old data. Each case lists old box amounts with radio and reason cells, changes one or
 * two totals, and expects radios set to "0" and reasons set to "" only for groups whose condition
 * no longer holds. Groups that still apply are left out of the answer. A version the service does
 * not handle gives an empty answer.
 */
package kd.taxc.gtcp.business.declarereport.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;

class GtcpSgVatDeclareDynamicRowCalculateServiceImplTest {

    /**
     * Builds a map from alternating key and value arguments, so an odd count fails on keyValues[i
     * + 1]. HashMap order does not matter, since assertEquals on maps compares entries.
     */
    private static Map<String, String> cells(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * The response model and the last map are fresh and empty on every call, so nothing carries
     * between calls. oldData, however, is passed by reference and can be written by the service.
     */
    private static Map<String, String> calculate(String version, Map<String, String> changed, Map<String, String> oldData) {
        DeclareRequestModel request = new DeclareRequestModel();
        request.getBusinessMap().put("declareversiontype", version);
        return new GtcpSgVatDeclareDynamicRowCalculateServiceImpl()
                .dynamicRowCalculate(changed, request, new DeclareResponseModel(), oldData, new HashMap<>()).getChangeCells();
    }

    @Test
    void f8AmountBoxesClearTheOptionsThatNoLongerApply() {
        Map<String, String> oldData = cells("output_td#globaltax_amount", "10", "less_itarc#globaltax_amount", "5",
                "total_vogiuuigss#globaltax_amount", "20",
                "1_gst_obdr#globaltax_radio", "1", "1_reasons#reasons", "x",
                "6_gst_cptr#globaltax_radio", "1", "6_reasons#reasons", "y",
                "5_tourist_refund#globaltax_radio", "1", "5_1_reasons#reasons", "",
                "5_2_credit_notes#globaltax_radio", "1", "7_credit_notes#globaltax_radio", "1", "7_reasons#reasons", "z");
        // The changed totals join oldData for the rules. Groups 6 and 5_2 still apply and stay
        // "1", so they are missing from the expected map even though their cells are present.
        Map<String, String> changes = calculate("2153906212423375872",
                cells("total_voss#globaltax_amount", "5", "total_votp#globaltax_amount", "10"), oldData);
        // box 1 non-zero clears group 1; box 1 below box 6 keeps group 6; box 5 non-zero clears 5_1;
        // box 5 below box 9 keeps 5_2; box 5 >= box 7 and box 5 != box 9 clears group 7
        assertEquals(cells("1_gst_obdr#globaltax_radio", "0", "1_reasons#reasons", "",
                "5_tourist_refund#globaltax_radio", "0",
                "7_credit_notes#globaltax_radio", "0", "7_reasons#reasons", ""), changes);
        // The calculation writes the changed value back into oldData, so the caller sees the
        // merged state after the call.
        assertEquals("5", oldData.get("total_voss#globaltax_amount"));
    }

    @Test
    void f7AmountsOthersReasonAndExclusiveRadios() {
        Map<String, String> oldData = cells("less_revised_itafc#globaltax_amount", "5", "total_value_ogiu#globaltax_amount", "10",
                "f7_5_1_credit_notes#globaltax_radio", "1", "f7_5_1_reasons#reasons", "a",
                "f7_5_2_others_psr#globaltax_radio", "1", "f7_5_2_reasons#reasons", "b",
                "f7_7_tourist_refund#globaltax_radio", "1", "f7_7_reasons#reasons", "c",
                "f7_1_reasons#reasons", "r",
                "f7_6_gst_cptr#globaltax_radio", "1", "f7_6_others_psr#globaltax_radio", "0");
        // One call mixes two kinds of change: an amount total that drives the box rules, and two
        // radio cells that drive the reason rule and the exclusive-radio rule.
        Map<String, String> changes = calculate("2153905928880036864", cells("total_rvotp#globaltax_amount", "10",
                "f7_1_others_psr#globaltax_radio", "0", "f7_6_gst_obdr#globaltax_radio", "1"), oldData);
        // box 5 non-zero clears 5_1; box 5 >= box 11 clears 5_2; box 5 == box 11 keeps group 7;
        // the unticked "others" of group 1 clears its reason; ticking 6_gst_obdr turns 6_gst_cptr off
        assertEquals(cells("f7_5_1_credit_notes#globaltax_radio", "0", "f7_5_1_reasons#reasons", "",
                "f7_5_2_others_psr#globaltax_radio", "0", "f7_5_2_reasons#reasons", "",
                "f7_1_reasons#reasons", "",
                "f7_6_gst_cptr#globaltax_radio", "0"), changes);

        // box 1 non-zero clears group 1; box 1 below box 6 keeps group 6, as in F5
        oldData = cells("revised_output_tax_due#globaltax_amount", "10", "f7_1_gst_obdr#globaltax_radio", "1",
                "f7_6_gst_cptr#globaltax_radio", "1", "f7_6_reasons#reasons", "y");
        // oldData holds no f7_1 reason cell this time, and the answer holds only group 1's radio.
        changes = calculate("2153905928880036864", cells("total_rvoss#globaltax_amount", "5"), oldData);
        assertEquals(cells("f7_1_gst_obdr#globaltax_radio", "0"), changes);
    }

    @Test
    void otherVersionsGetTheDefaultAnswer() {
        // "1" is not a handled version, so the default answer carries no change cells even though
        // a total changed.
        assertTrue(calculate("1", cells("total_voss#globaltax_amount", "5"), new HashMap<>()).isEmpty());
    }
}
