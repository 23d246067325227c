/*
 * Tests the plugin that fills a form's "response" field from the logged reply to a declaration
 * submission. The response helper saves a declaration with a chosen version type and a log row
 * that points at it through sbbid. It then opens a FormView with the declaration id and tax type
 * as custom params, runs the plugin's afterCreateNewData and reads the field back. The cases show
 * three outcomes: the reply is rewritten section by section for the F5, F7 and F8 version types,
 * passed through as it came, or left null.
 */
package kd.taxc.gtcp.formplugin.declare;

import static kd.taxc.gtcp.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.taxc.gtcp.TestData;

class ResponsePayloadPluginTest {

    static final String SG_GST = "1641485172652150784";
    /**
     * Fixture reply: "rep" wraps returnCode "10", info and data, and data holds five named
     * sections plus an unmapped "extra" key, so the sections that survive show which ones each
     * version type maps.
     */
    static final String REP = "{\"rep\":{\"returnCode\":\"10\",\"info\":{\"fieldInfoList\":[\"f\"]},\"data\":{\"filingInfo\":{\"ackNo\":\"A1\"},"
            + "\"purchases\":{\"totTaxPurchase\":\"12\"},\"reasons\":{\"reasonX\":\"late\"},\"RevChargeLVG\":{\"RCLVGChk\":\"true\"},"
            + "\"ErrorDescription\":{\"descriptionOfError\":\"e\"},\"extra\":1}}}";

    @BeforeEach
    void setUp() {
        // Both tables are emptied before each test, so the plugin only ever finds the declaration
        // and log row saved by that test.
        TestData.clear("tpo_declare_main_tsc", "bdtaxr_apilog");
    }

    /** The response field of the view opened for a declaration of the version type with the logged response. */
    static Object response(long versionType, String taxType, String text, String jsonMap) {
        Object id = save("tpo_declare_main_tsc", "declareversiontype", versionType).getPkValue();
        // The log row is tied to the declaration only through sbbid; the raw text goes into
        // "response" and the map form, which may be null, into "jsonmap".
        save("bdtaxr_apilog", "bizcode", "SingaporeSubmit", "type", "ZLSB", "sbbid", id, "response", text, "jsonmap", jsonMap);
        FormShowParameter parameter = new FormShowParameter();
        parameter.getCustomParams().put("declareReportId", id);
        parameter.getCustomParams().put("taxtype", taxType);
        FormView view = new FormView(parameter);
        // The null event is enough because the plugin reads everything from the custom params and
        // the stored rows, and the value is read only after the hook returns.
        view.addPlugin(new ResponsePayloadPlugin()).afterCreateNewData(null);
        return view.getModel().getValue("response");
    }

    @Test
    void acceptedResponseIsRewrittenThroughTheVersionsVo() {
        // For F5 the output is parsed as JSON, and the sections it keeps are checked one by one.
        JSONObject f5 = JSONObject.parseObject((String) response(AcknowledgementViewPluginTest.F5, SG_GST, REP, null));
        JSONObject data = f5.getJSONObject("data");
        assertEquals("A1", data.getJSONObject("filingInfo").getString("ackNo"));
        assertEquals("12", data.getJSONObject("purchases").getString("totTaxPurchase"));
        assertEquals("late", data.getJSONObject("reasons").getString("reasonX"));
        assertEquals("true", data.getJSONObject("RevChargeLVG").getString("RCLVGChk"));
        // only what the VO maps is shown
        assertFalse(data.containsKey("ErrorDescription") || data.containsKey("extra"));
        // returnCode and info sit at the top level of the output, so the "rep" wrapper is removed
        // rather than copied.
        assertEquals("10", f5.getString("returnCode"));
        assertEquals("f", f5.getJSONObject("info").getJSONArray("fieldInfoList").getString(0));

        // F7 keeps ErrorDescription and F8 keeps RevChargeLVG, but neither keeps "extra"; each
        // version type therefore keeps its own set of sections.
        String f7 = (String) response(AcknowledgementViewPluginTest.F7, SG_GST, REP, null);
        assertTrue(f7.contains("\"ErrorDescription\":{") && !f7.contains("extra"));
        String f8 = (String) response(AcknowledgementViewPluginTest.F8, SG_GST, REP, null);
        assertTrue(f8.contains("\"RevChargeLVG\":{") && !f8.contains("ErrorDescription"));
        // another version type shows the rep as it came
        assertTrue(((String) response(1L, SG_GST, REP, null)).contains("extra"));
    }

    @Test
    void otherLogsAreShownAsTheyAreOrNotAtAll() {
        // other tax types show the map form's json entry, and fall back to the text form without it
        assertEquals("{\"a\":1}", response(7L, "99", "ignored", "{\"json\":\"{\\\"a\\\":1}\"}"));
        // With jsonmap null the raw text is returned unchanged.
        assertEquals("Gateway timeout", response(7L, "99", "Gateway timeout", null));
        // the excepted tax type reads the text form only
        assertEquals("Gateway timeout", response(7L, SG_GST, "Gateway timeout", "{\"json\":\"x\"}"));
        // For this tax type, a text without a "rep" object yields null instead of the text.
        assertNull(response(7L, SG_GST, "{\"status\":\"500\"}", null));
        // A reply with returnCode "30" is not mapped: the whole rep object is pretty-printed with
        // a newline and a tab before each key, and the unmapped "x" key is kept.
        String rejected = (String) response(AcknowledgementViewPluginTest.F5, SG_GST, "{\"rep\":{\"returnCode\":\"30\",\"x\":1}}", null);
        assertEquals("{\n\t\"returnCode\":\"30\",\n\t\"x\":1\n}", rejected);
    }
}
