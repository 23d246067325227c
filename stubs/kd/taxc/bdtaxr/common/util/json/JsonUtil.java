// Stand-in for the tax-base module's JSON helper, on fastjson.
package kd.taxc.bdtaxr.common.util.json;

import java.util.List;

import com.alibaba.fastjson.JSON;

public class JsonUtil {

    public static <T> List<T> fromJsonList(String json, Class<T> type) {
        return JSON.parseArray(json, type);
    }
}
