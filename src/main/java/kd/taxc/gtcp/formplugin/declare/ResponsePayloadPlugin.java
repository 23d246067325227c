/*
 * Fills the form's response field with the stored submission response for a declare report, looked
 * up in the API log under the SingaporeSubmit and ZLSB keys by the declareReportId parameter. For
 * a taxtype parameter other than the one excluded id, the map lookup is tried first and its json
 * entry is shown if present. Otherwise the raw logged string is used: non-JSON text is shown
 * verbatim. When the response is JSON and its rep object has return code 10, rep is parsed into a
 * payload type chosen by the report's declare version type and pretty-printed.
 */
package kd.taxc.gtcp.formplugin.declare;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.tsate.ApiLogQueryServiceHelp;
import kd.taxc.bdtaxr.common.utils.ObjectUtils;
import kd.taxc.gtcp.business.declare.DeclareMainBusiness;
import kd.taxc.gtcp.common.dto.payload.F7PayLoadRepVo;
import kd.taxc.gtcp.common.dto.payload.F8PayLoadRepVo;
import kd.taxc.gtcp.common.dto.payload.PayLoadRepVo;

public class ResponsePayloadPlugin extends AbstractFormPlugin {
    private static final String TYPE_VERSION = "declareversiontype";
    /**
     * These ids are compared with the declareversiontype.id of the declare main record. Any other
     * id falls back to printing rep unchanged.
     */
    private static final Long F7_TYPE_VERSION_ID = 2153905928880036864L;
    private static final Long F5_TYPE_VERSION_ID = 2153905289600998400L;
    private static final Long F8_TYPE_VERSION_ID = 2153906212423375872L;
    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        // Without a report id, the field keeps its new-data value.
        if(!customParams.containsKey("declareReportId")){
            return;
        }
        long declareReportId = Long.parseLong(customParams.get("declareReportId").toString());
        // If taxtype is absent or equals the excluded id, this lookup is skipped. If the map
        // lookup fails or returns no data, the code continues to the string lookup below.
        if (customParams.containsKey("taxtype") && !"1641485172652150784".equalsIgnoreCase(customParams.get("taxtype").toString())) {
            TaxResult<Map> taxResult = ApiLogQueryServiceHelp.queryApilogJsonToMapBySbbid("SingaporeSubmit", "ZLSB", declareReportId);
            if (taxResult.isSuccess() && ObjectUtils.isNotEmpty(taxResult.getData())) {
                getModel().setValue("response", taxResult.getData().get("json"));
                return;
            }
        }

        TaxResult<String> taxResult = ApiLogQueryServiceHelp.queryApilogBySbbid("SingaporeSubmit", "ZLSB", declareReportId);
        if (!taxResult.isSuccess() || StringUtils.isEmpty(taxResult.getData())) {
            return;
        }
        String response = taxResult.getData();
        // Text that is not a JSON object is shown as-is.
        if (!isJSONObject(response)) {
            getModel().setValue("response", response);
            return;
        }
        JSONObject responseJson = JSONObject.parseObject(response);
        // A JSON response without a rep key leaves the field empty.
        if (responseJson == null || !responseJson.containsKey("rep")) {
            return;
        }

        JSONObject resJson = responseJson.getJSONObject("rep");
        // Any return code other than 10 shows the rep object pretty-printed, without typed
        // parsing.
        if (!StringUtils.equalsIgnoreCase(resJson.getString("returnCode"), "10")) {
            getModel().setValue("response", JSONObject.toJSONString(resJson, SerializerFeature.PrettyFormat));
            return;
        }
        DynamicObject declareMain = DeclareMainBusiness.getDataById(declareReportId);
        long typeVersionId = declareMain.getLong("declareversiontype.id");
        // The rep text is re-parsed into the chosen payload class, so the printed output follows
        // that class's fields rather than the raw keys.
        String responseStr = responseJson.getString("rep");
        if (F5_TYPE_VERSION_ID.longValue() == typeVersionId) {
            PayLoadRepVo rep = JSONObject.parseObject(responseStr, PayLoadRepVo.class);
            getModel().setValue("response", JSONObject.toJSONString(rep, SerializerFeature.PrettyFormat));
        } else if (F7_TYPE_VERSION_ID.longValue() == typeVersionId) {
            F7PayLoadRepVo rep = JSONObject.parseObject(responseStr, F7PayLoadRepVo.class);
            getModel().setValue("response", JSONObject.toJSONString(rep, SerializerFeature.PrettyFormat));
        } else if (F8_TYPE_VERSION_ID.longValue() == typeVersionId) {
            F8PayLoadRepVo rep = JSONObject.parseObject(responseStr, F8PayLoadRepVo.class);
            getModel().setValue("response", JSONObject.toJSONString(rep, SerializerFeature.PrettyFormat));
        } else {
            getModel().setValue("response", JSONObject.toJSONString(resJson, SerializerFeature.PrettyFormat));
        }
    }

    /**
     * Reports whether the text parses with JSONObject.parseObject; any exception counts as not
     * JSON. The caller then parses the text a second time.
     */
    private boolean isJSONObject(String data) {
        try {
            JSONObject.parseObject(data);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
