/*
 * Holds the overseas supplier check flag and total as unparsed strings, which fastjson writes
 * check first and amount second.
 */
package kd.taxc.gtcp.common.dto.payload.data.SupplierOfImpLVG;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * <arg>海外供应商频率</arg> <br>
 **/
public class SupplierOfImpLVG {
    //海外供应商频率检查
    @JSONField(ordinal = 1, name = "OwnImpLVGChk")
    private String OwnImpLVGChk;

    //海外供应商频率金额
    @JSONField(ordinal = 2)
    private String totOwnImpLVGAmt;

    public String getOwnImpLVGChk() {
        return OwnImpLVGChk;
    }

    /**
     * Assigns without this because the parameter's lowercase first letter already sets it apart
     * from the field.
     */
    public void setOwnImpLVGChk(String ownImpLVGChk) {
        OwnImpLVGChk = ownImpLVGChk;
    }

    public String getTotOwnImpLVGAmt() {
        return totOwnImpLVGAmt;
    }

    public void setTotOwnImpLVGAmt(String totOwnImpLVGAmt) {
        this.totOwnImpLVGAmt = totOwnImpLVGAmt;
    }
}
