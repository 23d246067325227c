/*
 * Carries four supply totals as strings for a JSON payload. The fastjson ordinal values on the
 * fields fix the output order as standard-rated, zero-rated, exempt, then the combined total,
 * whatever order the fields are declared in.
 */
package kd.taxc.gtcp.common.dto.payload.data.supplies;

import com.alibaba.fastjson.annotation.JSONField;

public class F7Supplies {

	
	/**
	 *tot_std_supply: Total revised value of standard-rated supplies
	 */
	@JSONField(ordinal = 1)
	private String totStdSupply;
	/**
	 * tot_zero_supply:Total revised value of zero-rated supplies
	 */
	@JSONField(ordinal = 2)
	private String totZeroSupply;
	/**
	 * tot_exempt_supply:Total revised value of exempt supplies
	 */
	@JSONField(ordinal = 3)
	private String totExemptSupply;

	/**
	 * Total value of (1) + (2) + (3)
	 */
	@JSONField(ordinal = 4)
	private String totValueSupply;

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

	public String getTotExemptSupply() {
		return totExemptSupply;
	}

	public void setTotExemptSupply(String totExemptSupply) {
		this.totExemptSupply = totExemptSupply;
	}

	/**
	 * Returns the combined total exactly as it was set; nothing here adds the three other fields,
	 * so a caller must fill it in itself.
	 */
	public String getTotValueSupply() {
		return totValueSupply;
	}

	public void setTotValueSupply(String totValueSupply) {
		this.totValueSupply = totValueSupply;
	}
}
