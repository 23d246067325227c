/*
 * Holds the F7 summary of the import GST deferment scheme as seven strings: the deductible
 * deferred payable amount, the amount previously declared, their difference, the month's deferred
 * import GST, the differential net GST and two cumulative tax totals. fastjson writes them in
 * ordinal order, from the payable amount to the total tax amount. The class computes nothing and
 * stores each value exactly as set.
 */
package kd.taxc.gtcp.common.dto.payload.data.igdScheme;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * <arg>单一批准方案汇总</arg> <br>
 **/
public class F7IgdScheme {
    //(f7)预缴支付金额的可抵扣
    @JSONField(ordinal = 1)
    private String defImpPayableAmt;

    //预缴(可抵扣进项)
    @JSONField(ordinal = 2)
    private String prevDefImpGSTPayable;

    //差异（应补/多缴）(1-2)
    @JSONField(ordinal = 3)
    private String diffDefImpGSTPayable;

    //Deferment of Import GST for the Month
    @JSONField(ordinal = 4)
    private String defTotalGoodsImp;

    //Differential Net GST on Deferred Import
    @JSONField(ordinal = 5)
    private String diffDefImpNetGST;

    //累计欠缴总税额
    @JSONField(ordinal = 6)
    private String diffDefTotalTaxAmt;

    //累计欠缴总税额	(f7)
    @JSONField(ordinal = 7)
    private String defTotalTaxAmt;

    public String getPrevDefImpGSTPayable() {
        return prevDefImpGSTPayable;
    }

    public void setPrevDefImpGSTPayable(String prevDefImpGSTPayable) {
        this.prevDefImpGSTPayable = prevDefImpGSTPayable;
    }

    public String getDiffDefImpNetGST() {
        return diffDefImpNetGST;
    }

    public void setDiffDefImpNetGST(String diffDefImpNetGST) {
        this.diffDefImpNetGST = diffDefImpNetGST;
    }

    public String getDiffDefTotalTaxAmt() {
        return diffDefTotalTaxAmt;
    }

    public void setDiffDefTotalTaxAmt(String diffDefTotalTaxAmt) {
        this.diffDefTotalTaxAmt = diffDefTotalTaxAmt;
    }

    /**
     * Its comment labels it as item 1 minus item 2, yet nothing here subtracts. A caller that sets
     * 500.00 and 300.00 must also set 200.00 itself, since the stored string is written as given.
     */
    public String getDiffDefImpGSTPayable() {
        return diffDefImpGSTPayable;
    }

    public void setDiffDefImpGSTPayable(String diffDefImpGSTPayable) {
        this.diffDefImpGSTPayable = diffDefImpGSTPayable;
    }

    public String getDefTotalTaxAmt() {
        return defTotalTaxAmt;
    }

    public void setDefTotalTaxAmt(String defTotalTaxAmt) {
        this.defTotalTaxAmt = defTotalTaxAmt;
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
}
