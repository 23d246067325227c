// Stand-in for the tax-base module's API log look-up: bdtaxr_apilog rows {bizcode, type, sbbid, response (text), jsonmap (JSON object text)}.
package kd.taxc.bdtaxr.common.helper.tsate;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class ApiLogQueryServiceHelp {

    public static final String ENTITY = "bdtaxr_apilog";

    /** The latest log text of the call for the declaration; null data when none was logged. */
    public static TaxResult<String> queryApilogBySbbid(String bizCode, String type, long sbbId) {
        DynamicObject log = latest(bizCode, type, sbbId);
        return new TaxResult<>(log == null ? null : log.getString("response"));
    }

    /** The latest log's JSON-map form; null data when none was logged or it holds no map. */
    @SuppressWarnings("rawtypes")
    public static TaxResult<Map> queryApilogJsonToMapBySbbid(String bizCode, String type, long sbbId) {
        DynamicObject log = latest(bizCode, type, sbbId);
        String json = log == null ? null : log.getString("jsonmap");
        return new TaxResult<>(json == null || json.trim().isEmpty() ? null : JSONObject.parseObject(json));
    }

    private static DynamicObject latest(String bizCode, String type, long sbbId) {
        QFilter filter = new QFilter("bizcode", "=", bizCode).and(new QFilter("type", "=", type)).and(new QFilter("sbbid", "=", sbbId));
        List<DynamicObject> logs = QueryServiceHelper.query(ENTITY, "response,jsonmap", new QFilter[]{filter}, "id desc");
        return logs.isEmpty() ? null : logs.get(0);
    }
}
