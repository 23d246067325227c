/*
 * Carries four supply totals as strings for a JSON payload, with accessors only and no arithmetic.
 */
package kd.taxc.gtcp.common.dto.payload.data.supplies;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The ordinals put standard-rated first, then exempt, then zero-rated, then the combined total, so
 * JSON from this class lists exempt before zero-rated, unlike F7Supplies.
 */
public class Supplies {


	/**
	 * Total value of exempt supplies
	 */
	@JSONField(ordinal = 2)
	private String totExemptSupply;

	/**
	 *	Total value of standard - rated supplies
	 */
	@JSONField(ordinal = 1)
	private String totStdSupply;

	/**
	 * Total value of zero - rated supplies
	 */
	@JSONField(ordinal = 3)
	private String totZeroSupply;

	/**
	 * Total value of (1) + (2) + (3)
	 */
	@JSONField(ordinal = 4)
	private String totValueSupply;

	public String getTotExemptSupply() {
		return totExemptSupply;
	}

	public void setTotExemptSupply(String totExemptSupply) {
		this.totExemptSupply = totExemptSupply;
	}

	public String getTotStdSupply() {
		return totStdSupply;
	}

	public void setTotStdSupply(String totStdSupply) {
		this.totStdSupply = totStdSupply;
	}

	public String getTotZeroSupply() {
		return totZeroSupply;
	}

	public void setTotZeroSupply(String totZeroSupply) {
		this.totZeroSupply = totZeroSupply;
	}

	/**
	 * Returns whatever total was set; it is not derived from the other three fields.
	 */
	public String getTotValueSupply() {
		return totValueSupply;
	}

	public void setTotValueSupply(String totValueSupply) {
		this.totValueSupply = totValueSupply;
	}
}
