/*
 * Describes each row of the revised acknowledgement view with a label, the cell keys it reads, a
 * formula over them and two display flags. Most rows name one key and repeat it as the formula.
 * Rows 4, 8 and 22 list several keys separated by commas and combine them with + or - in the
 * formula. Every key ends in #globaltax_amount, and the keys differ from those of the F5
 * acknowledgement enum even where the labels match.
 */
package kd.taxc.gtcp.common.enums;

public enum F7AcknowledgementViewEnum {
	/**
	 * F7Acknowledgement modules
	 */
	ROW1("Total revised value of standard-rated supplies",
			"total_rvoss#globaltax_amount",
			"total_rvoss#globaltax_amount",
			true,
			false),
	ROW2("Total revised value of zero-rated supplies",
			"total_rvozs#globaltax_amount",
			"total_rvozs#globaltax_amount",
			true,
			false),
	ROW3("Total revised value of exempt supplies",
			"total_rvoes#globaltax_amount",
			"total_rvoes#globaltax_amount",
			true,
			false),
	/**
	 * Sums the keys of ROW1, ROW2 and ROW3 in the same order, so a change to any of those keys
	 * must be repeated in both strings here.
	 */
	ROW4("Total value of (1) + (2) + (3)",
			"total_rvoss#globaltax_amount,total_rvozs#globaltax_amount,total_rvoes#globaltax_amount",
			"total_rvoss#globaltax_amount + total_rvozs#globaltax_amount + total_rvoes#globaltax_amount",
			true,
			false),
	ROW5("Total revised value of taxable purchases (exclude purchases where input tax is disallowed)",
			"total_rvotp#globaltax_amount",
			"total_rvotp#globaltax_amount",
			true,
			false),
	ROW6("Revised output tax due",
			"revised_output_tax_due#globaltax_amount",
			"revised_output_tax_due#globaltax_amount",
			false,
			false),
	ROW7("Less: Revised input tax and refunds claimed (exclude disallowed input tax)",
			"less_revised_itafc#globaltax_amount",
			"less_revised_itafc#globaltax_amount",
			false,
			false),
	/**
	 * Subtracts the ROW7 key from the ROW6 key: with 500 and 120 the result is 380, and swapping
	 * the operands would give -380.
	 */
	ROW8("Equals: Net GST to be paid to/claimed from IRAS",
			"revised_output_tax_due#globaltax_amount,less_revised_itafc#globaltax_amount",
			"revised_output_tax_due#globaltax_amount - less_revised_itafc#globaltax_amount",
			false,
			false),
	ROW9("Less: Net GST paid/claimed previously for this accounting period",
			"less_net_gst_pftap#globaltax_amount",
			"less_net_gst_pftap#globaltax_amount",
			false,
			false),
	/**
	 * Names a single cell of its own rather than a formula over ROW8 and ROW9, so its value comes
	 * straight from that cell.
	 */
	ROW10("Equals: Difference to be paid to/claimed from IRAS",
			"equals_dtbptf_iras#globaltax_amount",
			"equals_dtbptf_iras#globaltax_amount",
			false,
			false),
	ROW11("Total value of goods imported under import GST suspension schemes (e.g. Major Exporter Scheme, Approved 3rd Party Logistics Company)",
			"total_value_ogiu#globaltax_amount",
			"total_value_ogiu#globaltax_amount",
			true,
			false),
	ROW12("Total value of tourist refund claimed",
			"total_value_otrc#globaltax_amount",
			"total_value_otrc#globaltax_amount",
			false,
			false),
	ROW13("Total value of bad debt relief claims and/or refund for reverse charge transactions",
			"total_value_obdrc_rfrct#globaltax_amount",
			"total_value_obdrc_rfrct#globaltax_amount",
			false,
			false),
	ROW14("Pre-registration input tax claims",
			"pritc#globaltax_amount",
			"pritc#globaltax_amount",
			false,
			false),
	ROW15("Revenue",
			"revenue_for_tap#globaltax_amount",
			"revenue_for_tap#globaltax_amount",
			true,
			false),
	/**
	 * Rows 16 to 19 are the only hidden rows, and they carry the same labels as the four hidden
	 * rows of the F5 acknowledgement enum.
	 */
	ROW16("Value of imported services and/or low-value goods subject to reverse charge",
			"value_ois_lvgstrc#globaltax_amount",
			"value_ois_lvgstrc#globaltax_amount",
			true,
			true),
	ROW17("Value of remote services supplied by electronic marketplace operator",
			"value_of_rssbemo#globaltax_amount",
			"value_of_rssbemo#globaltax_amount",
			true,
			true),
	ROW18("Value of imported low-value goods supplied by electronic marketplace operator/ redeliverer",
			"value_of_ilvgsbe#globaltax_amount",
			"value_of_ilvgsbe#globaltax_amount",
			true,
			true),
	ROW19("Value of own supply of imported low-value goods",
			"value_of_osoilvg#globaltax_amount",
			"value_of_osoilvg#globaltax_amount",
			true,
			true),
	ROW20("Revised deferred import GST payable",
			"rdi_gst_payable#globaltax_amount",
			"rdi_gst_payable#globaltax_amount",
			false,
			false),
	ROW21("Less: Deferred import GST payable previously declared for this accounting period",
			"less_di_gst_ppdftap#globaltax_amount",
			"less_di_gst_ppdftap#globaltax_amount",
			false,
			false),
	/**
	 * Reuses the ROW20 and ROW21 keys and subtracts the second from the first, e.g. 200 and 150
	 * give 50.
	 */
	ROW22("Equals: Difference in deferred import GST payable",
			"rdi_gst_payable#globaltax_amount,less_di_gst_ppdftap#globaltax_amount",
			"rdi_gst_payable#globaltax_amount - less_di_gst_ppdftap#globaltax_amount",
			false,
			false),
	/**
	 * ROW23, ROW24 and ROW25 each read one cell of their own; nothing here ties them to ROW10 or
	 * ROW22.
	 */
	ROW23("Add: Difference in Net GST (per box 10 above)",
			"add_din_gst#globaltax_amount",
			"add_din_gst#globaltax_amount",
			false,
			false),
	ROW24("Equals: Difference in total tax to be paid to IRAS",
			"equals_ditttbpt_iras#globaltax_amount",
			"equals_ditttbpt_iras#globaltax_amount",
			false,
			false),
	ROW25("Revised total tax to be paid to/claimed from IRAS",
			"revised_total_ttbpf_iras#globaltax_amount",
			"revised_total_ttbpf_iras#globaltax_amount",
			false,
			false),
	ROW26("Revised value of goods imported under this scheme",
			"revised_value_ogiuts#globaltax_amount",
			"revised_value_ogiuts#globaltax_amount",
			true,
			false);

	private String item ;
	private String cellKeys ;
	private String formula ;
	/**
	 * True for rows 1 to 5, 11, 15 to 19 and 26, and false for every other row.
	 */
	private boolean isInteger ;
	private boolean isHide ;
	/**
	 * Stores the five arguments unchanged; the enum offers getters only, so each row is fixed once
	 * the class initialises.
	 */
	F7AcknowledgementViewEnum(String item, String cellKeys, String formula, boolean isInteger, boolean isHide){
		this.item = item;
		this.cellKeys = cellKeys;
		this.formula = formula;
		this.isInteger = isInteger;
		this.isHide = isHide ;
	}

	public String getItem() {
		return item;
	}

	public String getCellKeys() {
		return cellKeys;
	}

	public String getFormula() {
		return formula;
	}

	public boolean isInteger() {
		return isInteger;
	}

	public boolean isHide() {
		return isHide;
	}
}
