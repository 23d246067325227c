/*
 * Carries the tax authority's response to a submission as a mutable bean with public fields and
 * matching getters and setters, so fastjson can fill it and write it out either way.
 */
package kd.taxc.gtcp.common.dto.payload;

import com.alibaba.fastjson.annotation.JSONField;

import kd.taxc.gtcp.common.dto.payload.data.Data;
import kd.taxc.gtcp.common.dto.payload.info.Info;

/**
 * @Description 税局响应报文实体
 */
public class PayLoadRepVo {

    /**
     * F5 response: the same layout as F7PayLoadRepVo with data as Data. ordinal fixes the output order
     * data, returnCode, info.
     */
    @JSONField(ordinal = 1)
    public Data data; // 申报表单数据

    /**
     * The status code is kept exactly as the response sends it; nothing in this class checks or
     * interprets it.
     */
    @JSONField(ordinal = 2)
    public String returnCode; // 返回状态码

    @JSONField(ordinal = 3)
    public Info info; // 返回信息

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }
}
