/*
 * Pairs an F7Data body with a returnCode string and an Info block, and the JSONField ordinals make
 * fastjson write them in that order. The fields are public, so callers can read or set them
 * without the accessors.
 */
package kd.taxc.gtcp.common.dto.payload;

import com.alibaba.fastjson.annotation.JSONField;

import kd.taxc.gtcp.common.dto.payload.data.F7Data;
import kd.taxc.gtcp.common.dto.payload.info.Info;

/**
 * @Description 税局响应报文实体
 */
public class F7PayLoadRepVo {

    @JSONField(ordinal = 1)
    public F7Data data; // 申报表单数据

    @JSONField(ordinal = 2)
    public String returnCode; // 返回状态码

    @JSONField(ordinal = 3)
    public Info info; // 返回信息

    public F7Data getData() {
        return data;
    }

    public void setData(F7Data data) {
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
