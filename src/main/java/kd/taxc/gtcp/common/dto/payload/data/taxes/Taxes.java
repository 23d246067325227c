package kd.taxc.gtcp.common.dto.payload.data.taxes;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Ordinals match declaration order. netGSTPaid is kept as set; it is not derived here from output
 * tax minus input tax.
 */
public class Taxes {

	
	/**
	 * output_tax_due:Output Tax Due
	 */
	@JSONField(ordinal = 1)
    private String outputTaxDue ;
	/**
	 * input_tax_refund:Input Tax And Refunds Claimed (Exclude Input Tax Disallowed)
	 */
	@JSONField(ordinal = 2)
    private String inputTaxRefund ;
	/**
	 * net_gst_paid:Net GST To Be Paid To / Claimed From IRAS
	 */
	@JSONField(ordinal = 3)
    private String netGSTPaid ;
	
	public String getInputTaxRefund() {
		return inputTaxRefund;
	}
	public void setInputTaxRefund(String inputTaxRefund) {
		this.inputTaxRefund = inputTaxRefund;
	}
	public String getOutputTaxDue() {
		return outputTaxDue;
	}
	public void setOutputTaxDue(String outputTaxDue) {
		this.outputTaxDue = outputTaxDue;
	}
	public String getNetGSTPaid() {
		return netGSTPaid;
	}
	public void setNetGSTPaid(String netGSTPaid) {
		this.netGSTPaid = netGSTPaid;
	} 
}
