/*
 * Holds the reverse charge check flag and the overseas service provider total as unparsed strings;
 * fastjson writes the check first and the amount second, by ordinal.
 */
package kd.taxc.gtcp.common.dto.payload.data.RevChargeLVG;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * <arg>反向收取频率</arg> <br>
 **/
public class RevChargeLVG {
    //反向收取频率检查
    @JSONField(ordinal = 1, name = "RCLVGChk")
    private String RCLVGChk;

    //海外服务提供商频率金额
    @JSONField(ordinal = 2)
    private String totImpServLVGAmt;

    public String getRCLVGChk() {
        return RCLVGChk;
    }

    /**
     * The explicit name keeps the JSON key spelled RCLVGChk.
     */
    public void setRCLVGChk(String RCLVGChk) {
        this.RCLVGChk = RCLVGChk;
    }

    public String getTotImpServLVGAmt() {
        return totImpServLVGAmt;
    }

    public void setTotImpServLVGAmt(String totImpServLVGAmt) {
        this.totImpServLVGAmt = totImpServLVGAmt;
    }
}
