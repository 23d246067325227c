/*
 * Holds the declarant block of a return: contact details, declarant identity, the two declaration
 * check flags and the tax agent company name, all stored as strings without checks. The ordinal
 * values, not the field order, decide the JSON order. Contact email, number and person come first,
 * then designation, ID and name, then the false-information check, the true-and-complete check and
 * last the tax agent company name. Reordering the fields in the source leaves the output
 * unchanged, while editing an ordinal moves the key.
 */
package kd.taxc.gtcp.common.dto.payload.data.declaration;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * <arg>申报人实体类</arg> <br>
 **/
public class Declaration {

    /**
     * 申报内容无误
     */
    @JSONField(ordinal = 8)
    private String declareTrueCompleteChk;

    /**
     * 申报未做虚假陈述,可能会收到处罚
     */
    @JSONField(ordinal = 7)
    private String declareIncRtnFalseInfoChk;

    /**
     * tax agent company name
     */
    @JSONField(ordinal = 9)
    private String taxAGTCoyNM;

    /**
     * declarant identification no
     */
    @JSONField(ordinal = 5)
    private String declarantID;

    /**
     * 申报人联系邮箱
     */
    @JSONField(ordinal = 1)
    private String contactEmail;

    /**
     * 申报人联系电话
     */
    @JSONField(ordinal = 2)
    private String contactNumber;

    /**
     * 申报人联系人
     */
    @JSONField(ordinal = 3)
    private String contactPerson;

    /**
     * 申报人联系姓名
     */
    @JSONField(ordinal = 6)
    private String declarantName;

    /**
     * declarant designation
     */
    @JSONField(ordinal = 4)
    private String declarantDesgtn;

    /**
     * Backs the true-and-complete check, which is written eighth, after the false-information
     * check at seventh, even though it is declared first.
     */
    public String getDeclareTrueCompleteChk() {
        return declareTrueCompleteChk;
    }

    public void setDeclareTrueCompleteChk(String declareTrueCompleteChk) {
        this.declareTrueCompleteChk = declareTrueCompleteChk;
    }

    public String getDeclareIncRtnFalseInfoChk() {
        return declareIncRtnFalseInfoChk;
    }

    public void setDeclareIncRtnFalseInfoChk(String declareIncRtnFalseInfoChk) {
        this.declareIncRtnFalseInfoChk = declareIncRtnFalseInfoChk;
    }

    /**
     * The tax agent company name has the highest ordinal, so it is the last key written.
     */
    public String getTaxAGTCoyNM() {
        return taxAGTCoyNM;
    }

    public void setTaxAGTCoyNM(String taxAGTCoyNM) {
        this.taxAGTCoyNM = taxAGTCoyNM;
    }

    /**
     * The declarant ID is written fifth, between the designation and the name.
     */
    public String getDeclarantID() {
        return declarantID;
    }

    public void setDeclarantID(String declarantID) {
        this.declarantID = declarantID;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getDeclarantName() {
        return declarantName;
    }

    public void setDeclarantName(String declarantName) {
        this.declarantName = declarantName;
    }

    public String getDeclarantDesgtn() {
        return declarantDesgtn;
    }

    public void setDeclarantDesgtn(String declarantDesgtn) {
        this.declarantDesgtn = declarantDesgtn;
    }
}
