/*
 * Carries the electronic marketplace operator and redeliverer checks and totals of a return as
 * strings, which are neither parsed nor checked; fastjson writes them in ordinal order, with the
 * check before the amount for each operator type.
 */
package kd.taxc.gtcp.common.dto.payload.data.ElectronicMktplaceOprRedlvr;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * <arg>电子市场运营商和速递运营商频率</arg> <br>
 **/
public class ElectronicMktplaceOprRedlvr {
    //电子市场运营商频率检查
    @JSONField(ordinal = 1, name = "OVRRSChk")
    private String OVRRSChk;

    //电子市场运营商频率金额(B3C)
    @JSONField(ordinal = 2)
    private String totRemServAmt;

    //速递运营商频率检查
    @JSONField(ordinal = 3, name = "RedlvrMktOprLVGChk")
    private String RedlvrMktOprLVGChk;

    //速递运营商频率金额(消费品)
    @JSONField(ordinal = 4)
    private String totRedlvrMktOprLVGAmt;

    public String getOVRRSChk() {
        return OVRRSChk;
    }

    public void setOVRRSChk(String OVRRSChk) {
        this.OVRRSChk = OVRRSChk;
    }

    public String getTotRedlvrMktOprLVGAmt() {
        return totRedlvrMktOprLVGAmt;
    }

    public void setTotRedlvrMktOprLVGAmt(String totRedlvrMktOprLVGAmt) {
        this.totRedlvrMktOprLVGAmt = totRedlvrMktOprLVGAmt;
    }

    public String getTotRemServAmt() {
        return totRemServAmt;
    }

    public void setTotRemServAmt(String totRemServAmt) {
        this.totRemServAmt = totRemServAmt;
    }

    public String getRedlvrMktOprLVGChk() {
        return RedlvrMktOprLVGChk;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, so the bare
     * assignment still targets the field; the explicit JSON name keeps the key spelled
     * RedlvrMktOprLVGChk.
     */
    public void setRedlvrMktOprLVGChk(String redlvrMktOprLVGChk) {
        RedlvrMktOprLVGChk = redlvrMktOprLVGChk;
    }
}
