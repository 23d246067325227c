package kd.taxc.gtcp.common.dto.payload.data.taxes;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * fastjson writes by ordinal, so the output order is output tax, input tax, netGSTPaid,
 * prevGSTPaid, then netDifference, not declaration order. All five stay strings, and no field is
 * computed from the others.
 */
public class F7Taxes {

	/**
	 * output_tax_due:Revised output tax due
	 */
	@JSONField(ordinal = 1)
	private String outputTaxDue;
	/**
	 *  Less: Revised input tax and refunds claimed (exclude input tax disallowed)
	 */
	@JSONField(ordinal = 2)
	private String inputTaxRefund ;

	/**
	 * Net GST paid / claimed previously for this accounting period
	 */
	@JSONField(ordinal = 4)
	private String prevGSTPaid ;

	
	/**
	 * Difference To Be Paid To / Claimed from IRAS
	 */
	@JSONField(ordinal = 5)
	private String netDifference ;

	/**
	 *  Revised Net GST to be paid to / claimed from IRAS
	 */
	@JSONField(ordinal = 3)
	private String netGSTPaid ;

	public String getOutputTaxDue() {
		return outputTaxDue;
	}

	public void setOutputTaxDue(String outputTaxDue) {
		this.outputTaxDue = outputTaxDue;
	}

	public String getInputTaxRefund() {
		return inputTaxRefund;
	}

	public void setInputTaxRefund(String inputTaxRefund) {
		this.inputTaxRefund = inputTaxRefund;
	}

	public String getNetGSTPaid() {
		return netGSTPaid;
	}

	public void setNetGSTPaid(String netGSTPaid) {
		this.netGSTPaid = netGSTPaid;
	}

	public String getPrevGSTPaid() {
		return prevGSTPaid;
	}

	public void setPrevGSTPaid(String prevGSTPaid) {
		this.prevGSTPaid = prevGSTPaid;
	}

	public String getNetDifference() {
		return netDifference;
	}

	public void setNetDifference(String netDifference) {
		this.netDifference = netDifference;
	}
}
