package kd.taxc.gtcp.common.dto.payload.data.schemes;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Same fields as F8Schemes but in a different ordinal order: the import suspension total comes
 * first, then the tourist refund flag and amount, then bad debt, with pre-registration last.
 * Changing this class's ordinals does not change the key order of F8Schemes, so keep each class's
 * numbering as written if its output order must stay fixed.
 */
public class Schemes {
	
	/**
	 * Bad Debt Relief Claims and/or Refund for Reverse Charge Transactions
	 */
	@JSONField(ordinal = 4)
	private String badDebtChk;
	
	/**
	 * Total value of goods imported under import GST suspension Schemes
	 */
	@JSONField(ordinal = 1)
	private String totValueScheme;

	/**
	 * pre_registration_chk: Pre-Registration Input Tax Claims
	 */
	@JSONField(ordinal = 6)
	private String preRegistrationChk;

	/**
	 * pre_registration_claim_amt: Pre-Registration Input Tax Claims
	 */
	@JSONField(ordinal = 7)
	private String preRegistrationClaimAmt;

	/**
	 * bad_debt_relief_claim_amt: Bad Debt Relief Claims and/or Refund for Reverse Charge Transactions
	 */
	@JSONField(ordinal = 5)
	private String badDebtReliefClaimAmt;

	/**
	 * tourist_refund_amt: Tourist Refund
	 */
	@JSONField(ordinal = 3)
	private String touristRefundAmt;

	/**
	 * tourist_refund_chk: Tourist Refund
	 */
	@JSONField(ordinal = 2)
	private String touristRefundChk;

	public String getBadDebtChk() {
		return badDebtChk;
	}

	public void setBadDebtChk(String badDebtChk) {
		this.badDebtChk = badDebtChk;
	}

	public String getTotValueScheme() {
		return totValueScheme;
	}

	public void setTotValueScheme(String totValueScheme) {
		this.totValueScheme = totValueScheme;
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

	public String getBadDebtReliefClaimAmt() {
		return badDebtReliefClaimAmt;
	}

	public void setBadDebtReliefClaimAmt(String badDebtReliefClaimAmt) {
		this.badDebtReliefClaimAmt = badDebtReliefClaimAmt;
	}

	public String getTouristRefundAmt() {
		return touristRefundAmt;
	}

	public void setTouristRefundAmt(String touristRefundAmt) {
		this.touristRefundAmt = touristRefundAmt;
	}

	public String getTouristRefundChk() {
		return touristRefundChk;
	}

	public void setTouristRefundChk(String touristRefundChk) {
		this.touristRefundChk = touristRefundChk;
	}
}
