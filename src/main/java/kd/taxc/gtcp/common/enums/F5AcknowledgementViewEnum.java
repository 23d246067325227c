/*
 * Describes each row of an acknowledgement view: its English label, the cell keys it reads, a
 * formula over those keys, and two display flags. Single-cell rows repeat the one key as both
 * cellKeys and formula. The three derived rows (4, 8 and 20) list their keys separated by commas
 * and join them with + or - in the formula. Every key carries the same #globaltax_amount suffix.
 */
package kd.taxc.gtcp.common.enums;

public enum F5AcknowledgementViewEnum {

	/**
	 * F5Acknowldgement properties
	 */
	ROW1("Total value of standard-rated supplies",
			"total_voss#globaltax_amount",
			"total_voss#globaltax_amount",
			true,
			false),
	ROW2("Total value of zero-rated supplies",
			"total_vozs#globaltax_amount",
			"total_vozs#globaltax_amount",
			true,
			false),
	ROW3("Total value of exempt supplies",
			"total_voes#globaltax_amount",
			"total_voes#globaltax_amount",
			true,
			false),
	/**
	 * Sums rows 1 to 3, because its three keys are exactly the keys of ROW1, ROW2 and ROW3.
	 * Changing any of those keys means changing both strings here.
	 */
	ROW4("Total value of (1) + (2) + (3)",
			"total_voss#globaltax_amount,total_vozs#globaltax_amount,total_voes#globaltax_amount",
			"total_voss#globaltax_amount + total_vozs#globaltax_amount + total_voes#globaltax_amount",
			true,
			false),
	ROW5("Total value of taxable purchases (exclude purchases where input tax is disallowed)",
			"total_votp#globaltax_amount",
			"total_votp#globaltax_amount",
			true,
			false),
	ROW6("Output tax due",
			"output_td#globaltax_amount",
			"output_td#globaltax_amount",
			false,
			false),
	ROW7("Less: Input tax and refunds claimed (exclude disallowed input tax)",
			"less_itarc#globaltax_amount",
			"less_itarc#globaltax_amount",
			false,
			false),
	/**
	 * Subtracts ROW7's key from ROW6's, and the operand order matters: 100 and 30 give 70, while
	 * swapping them gives -70.
	 */
	ROW8("Equals: Net GST to be paid to/claimed from IRAS",
			"output_td#globaltax_amount,less_itarc#globaltax_amount",
			"output_td#globaltax_amount - less_itarc#globaltax_amount",
			false,
			false),
	ROW9("Total value of goods imported under import GST suspension schemes (e.g. Major Exporter Scheme, Approved 3rd Party Logistics Company)",
			"total_vogiuuigss#globaltax_amount",
			"total_vogiuuigss#globaltax_amount",
			true,
			false),
	ROW10("Total value of tourist refund claimed",
			"total_votrc#globaltax_amount",
			"total_votrc#globaltax_amount",
			false,
			false),
	ROW11("Total value of bad debt relief claims and/or refund for reverse charge transactions",
			"total_vobdrcarfrct#globaltax_amount",
			"total_vobdrcarfrct#globaltax_amount",
			false,
			false),
	ROW12("Pre-registration input tax claims",
			"pre_ritc#globaltax_amount",
			"pre_ritc#globaltax_amount",
			false,
			false),
	ROW13("Revenue",
			"revenue_ftap#globaltax_amount",
			"revenue_ftap#globaltax_amount",
			true,
			false),
	/**
	 * Rows 14 to 17 are the only rows flagged hidden, and all four are also integer rows.
	 */
	ROW14("Value of imported services and/or low-value goods subject to reverse charge",
			"value_oisalgstrc#globaltax_amount",
			"value_oisalgstrc#globaltax_amount",
			true,
			true),
	ROW15("Value of remote services supplied by electronic marketplace operator",
			"value_orssbemo#globaltax_amount",
			"value_orssbemo#globaltax_amount",
			true,
			true),
	ROW16("Value of imported low-value goods supplied by electronic marketplace operator/ redeliverer",
			"value_oilgsbemo#globaltax_amount",
			"value_oilgsbemo#globaltax_amount",
			true,
			true),
	ROW17("Value of own supply of imported low-value goods",
			"value_oosoilg#globaltax_amount",
			"value_oosoilg#globaltax_amount",
			true,
			true),
	ROW18("Net GST per box 8 above",
			"net_gst_pb8a#globaltax_amount",
			"net_gst_pb8a#globaltax_amount",
			false,
			false),
	ROW19("Add: Deferred import GST payable",
			"add_digp#globaltax_amount",
			"add_digp#globaltax_amount",
			false,
			false),
	/**
	 * Adds ROW19's key to ROW18's key; ROW18 reads a single cell of its own rather than a formula
	 * over ROW8.
	 */
	ROW20("Equals: Total tax to be paid to/claimed from IRAS",
			"net_gst_pb8a#globaltax_amount,add_digp#globaltax_amount",
			"net_gst_pb8a#globaltax_amount + add_digp#globaltax_amount",
			false,
			false),
	ROW21("Total value of goods imported under this scheme",
			"total_vogiuts#globaltax_amount",
			"total_vogiuts#globaltax_amount",
			true,
			false);

	/**
	 * Holds only the label; the enum has no lookup by label, so rows are reached by constant name
	 * or by values() order.
	 */
	private String item ;
	private String cellKeys ;
	private String formula ;
	/**
	 * True for rows 1 to 5, 9, 13 to 17 and 21, and false for the rest.
	 */
	private boolean isInteger ;
	private boolean isHide ;
	F5AcknowledgementViewEnum(String item, String cellKeys, String formula, boolean isInteger, boolean isHide){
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
