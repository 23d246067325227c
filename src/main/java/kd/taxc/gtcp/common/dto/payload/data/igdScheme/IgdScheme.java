/*
 * Holds the monthly or quarterly summary of the deferment scheme as four strings: net GST payable
 * or overpaid, the deductible payable amount, the month's deferred import GST and the cumulative
 * total tax. fastjson writes them in that ordinal order.
 */
package kd.taxc.gtcp.common.dto.payload.data.igdScheme;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * <arg>单一批准方案汇总</arg> <br>
 **/
public class IgdScheme {
    //应补/(多缴)(净额)
    @JSONField(ordinal = 1)
    private String defNetGst;

    //预缴支付金额的可抵扣
    @JSONField(ordinal = 2)
    private String defImpPayableAmt;

    //Deferment of Import GST for the Month
    @JSONField(ordinal = 3)
    private String defTotalGoodsImp;

    //累计欠缴总税额
    @JSONField(ordinal = 4)
    private String defTotalTaxAmt;

    /**
     * Net GST leads the output at ordinal 1 and has no counterpart in the F7 summary class.
     */
    public String getDefNetGst() {
        return defNetGst;
    }

    public void setDefNetGst(String defNetGst) {
        this.defNetGst = defNetGst;
    }

    public String getDefImpPayableAmt() {
        return defImpPayableAmt;
    }

    public void setDefImpPayableAmt(String defImpPayableAmt) {
        this.defImpPayableAmt = defImpPayableAmt;
    }

    public String getDefTotalGoodsImp() {
        return defTotalGoodsImp;
    }

    public void setDefTotalGoodsImp(String defTotalGoodsImp) {
        this.defTotalGoodsImp = defTotalGoodsImp;
    }

    public String getDefTotalTaxAmt() {
        return defTotalTaxAmt;
    }

    public void setDefTotalTaxAmt(String defTotalTaxAmt) {
        this.defTotalTaxAmt = defTotalTaxAmt;
    }
}
