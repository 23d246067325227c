package kd.taxc.gtcp.common.dto.payload.data.schemes;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Field declaration order does not set the JSON order; fastjson writes by ordinal. Bad-debt fields
 * come first, then pre-registration, then the import suspension total, with tourist refund last.
 * Each check flag sits beside its amount. All values stay strings exactly as set, and nothing
 * checks that an amount agrees with its flag.
 */
public class F8Schemes {

	
	/**
	 *  tourist_refund_chk:Tourist Refund
	 */
	@JSONField(ordinal = 6)
    private String touristRefundChk ;
	/**
	 * tourist_refund_amt:Tourist Refund
	 */
	@JSONField(ordinal = 7)
    private String touristRefundAmt ;
	
	/**
	 *bad_debt_chk: Bad Debt Relief Claims and/or Refund for Reverse Charge Transactions
	 */
	@JSONField(ordinal = 1)
    private String badDebtChk ;
	/**
	 * bad_debt_relief_claim_amt: Bad Debt Relief Claims and/or Refund for Reverse Charge Transactions
	 */
	@JSONField(ordinal = 2)
    private String badDebtReliefClaimAmt ;
	
	/**
	 *  pre_registration_chk:Pre-Registration Input Tax Claims
	 */
	@JSONField(ordinal = 3)
    private String preRegistrationChk ;
	/**
	 * pre_registration_claim_amt：Pre-Registration Input Tax Claims
	 */
	@JSONField(ordinal = 4)
    private String preRegistrationClaimAmt ;
	
	/**
	 *  tot_value_scheme: Total value of goods imported under import GST suspension Schemes
	 */
	@JSONField(ordinal = 5)
    private String totValueScheme ;


	public String getBadDebtChk() {
		return badDebtChk;
	}
	public void setBadDebtChk(String badDebtChk) {
		this.badDebtChk = badDebtChk;
	}
	public String getBadDebtReliefClaimAmt() {
		return badDebtReliefClaimAmt;
	}
	public void setBadDebtReliefClaimAmt(String badDebtReliefClaimAmt) {
		this.badDebtReliefClaimAmt = badDebtReliefClaimAmt;
	}
	public String getPreRegistrationChk() {
		return preRegistrationChk;
	}
	public void setPreRegistrationChk(String preRegistrationChk) {
		this.preRegistrationChk = preRegistrationChk;
	}
	public String getPreRegistrationClaimAmt() {
		return preRegistrationClaimAmt;
	}
	public void setPreRegistrationClaimAmt(String preRegistrationClaimAmt) {
		this.preRegistrationClaimAmt = preRegistrationClaimAmt;
	}
	public String getTotValueScheme() {
		return totValueScheme;
	}
	public void setTotValueScheme(String totValueScheme) {
		this.totValueScheme = totValueScheme;
	}
	public String getTouristRefundChk() {
		return touristRefundChk;
	}
	public void setTouristRefundChk(String touristRefundChk) {
		this.touristRefundChk = touristRefundChk;
	}
	public String getTouristRefundAmt() {
		return touristRefundAmt;
	}
	public void setTouristRefundAmt(String touristRefundAmt) {
		this.touristRefundAmt = touristRefundAmt;
	}
}
