/*
 * Holds the header of a filing unit: acknowledgement number, company name, period dates,
 * submission time, form type, GST registration number, payment reference and tax authority
 * reference, all stored as strings as given. fastjson orders the keys by ordinal, which here puts
 * the period end date before the period start date. The monthly and quarterly header class has the
 * same nine fields in the reverse date order, so the two are not interchangeable where key order
 * matters.
 */
package kd.taxc.gtcp.common.dto.payload.data.filingInfo;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * <arg>申报单元部分字段</arg> <br>
 **/
public class F7FilingInfo {

    /**
     * 回执编号
     */
    @JSONField(ordinal = 1)
    private String ackNo;

    /**
     * 公司名称
     */
    @JSONField(ordinal = 2)
    private String companyName;

    /**
     * 申报期间结束日期
     */
    @JSONField(ordinal = 3)
    private String dtPeriodEnd;

    /**
     * 申报期间起始日期
     */
    @JSONField(ordinal = 4)
    private String dtPeriodStart;

    /**
     * 提交时间
     */
    @JSONField(ordinal = 5)
    private String dtSubmission;

    /**
     * 申报表类型
     */
    @JSONField(ordinal = 6)
    private String formType;

    /**
     * gst注册号
     */
    @JSONField(ordinal = 7)
    private String gstRegNo;

    /**
     * 付款单号
     */
    @JSONField(ordinal = 8)
    private String pymtRefNo;

    /**
     * 税务机关账单编码
     */
    @JSONField(ordinal = 9)
    private String taxRefNo;

    public String getAckNo() {
        return ackNo;
    }

    public void setAckNo(String ackNo) {
        this.ackNo = ackNo;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    /**
     * The period end date sits at ordinal 3, one ahead of the start date at ordinal 4.
     */
    public String getDtPeriodEnd() {
        return dtPeriodEnd;
    }

    /**
     * No check ties the end date to the start date or to any date format; whatever string is set
     * is written as it is.
     */
    public void setDtPeriodEnd(String dtPeriodEnd) {
        this.dtPeriodEnd = dtPeriodEnd;
    }

    public String getDtPeriodStart() {
        return dtPeriodStart;
    }

    public void setDtPeriodStart(String dtPeriodStart) {
        this.dtPeriodStart = dtPeriodStart;
    }

    public String getDtSubmission() {
        return dtSubmission;
    }

    public void setDtSubmission(String dtSubmission) {
        this.dtSubmission = dtSubmission;
    }

    public String getFormType() {
        return formType;
    }

    public void setFormType(String formType) {
        this.formType = formType;
    }

    public String getGstRegNo() {
        return gstRegNo;
    }

    public void setGstRegNo(String gstRegNo) {
        this.gstRegNo = gstRegNo;
    }

    public String getPymtRefNo() {
        return pymtRefNo;
    }

    public void setPymtRefNo(String pymtRefNo) {
        this.pymtRefNo = pymtRefNo;
    }

    public String getTaxRefNo() {
        return taxRefNo;
    }

    public void setTaxRefNo(String taxRefNo) {
        this.taxRefNo = taxRefNo;
    }
}
