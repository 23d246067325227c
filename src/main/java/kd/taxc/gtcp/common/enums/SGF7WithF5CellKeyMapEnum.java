/*
 * Pairs each F7 cell key with its matching F5 cell key and a flag. Every key has the shape
 * field#type, where type is globaltax_amount, globaltax_radio, reasons or designation. Callers
 * read a pair through the getters. The enum keeps no other state and has no lookup method, so
 * finding a constant by either key means scanning values().
 */
package kd.taxc.gtcp.common.enums;

public enum SGF7WithF5CellKeyMapEnum {
	/**
	 * Amount rows pass true for isRuleFetch, and radio, reasons and designation rows pass false;
	 * ROW21_AMOUNT is the one amount row set to false.
	 */
	ROW1_AMOUNT("total_rvoss#globaltax_amount","total_voss#globaltax_amount", true),
	ROW1_1_RADIO("f7_1_gst_obdr#globaltax_radio","1_gst_obdr#globaltax_radio", false),
	ROW1_2_RADIO("f7_1_gst_cptr#globaltax_radio","1_gst_cptr#globaltax_radio", false),
	ROW1_3_RADIO("f7_1_others_psr#globaltax_radio","1_others_psr#globaltax_radio", false),
	ROW1_REASONS("f7_1_reasons#reasons","1_reasons#reasons", false),
	ROW2_AMOUNT("total_rvozs#globaltax_amount","total_vozs#globaltax_amount", true),
	ROW3_AMOUNT("total_rvoes#globaltax_amount","total_voes#globaltax_amount",true),
	ROW5_AMOUNT("total_rvotp#globaltax_amount","total_votp#globaltax_amount",true),
	ROW5_1_1_RADIO("f7_5_1_tourist_refund#globaltax_radio","5_tourist_refund#globaltax_radio", false),
	ROW5_1_2_RADIO("f7_5_1_bad_debts_relief#globaltax_radio","5_bad_debts_relief#globaltax_radio", false),
	ROW5_1_3_RADIO("f7_5_1_credit_notes#globaltax_radio","5_1_credit_notes#globaltax_radio", false),
	ROW5_1_4_RADIO("f7_5_1_others_psr#globaltax_radio","5_1_others_psr#globaltax_radio", false),
	ROW5_1_REASONS("f7_5_1_reasons#reasons","5_1_reasons#reasons", false),
	ROW5_2_1_RADIO("f7_5_2_credit_notes#globaltax_radio","5_2_credit_notes#globaltax_radio", false),
	ROW5_2_2_RADIO("f7_5_2_others_psr#globaltax_radio","5_2_others_psr#globaltax_radio", false),
	ROW5_2_REASONS("f7_5_2_reasons#reasons","5_2_reasons#reasons", false),
	/**
	 * The F5 key does not always share the F7 key's stem: here revised_output_tax_due maps to
	 * output_td, so the pairing cannot be derived by stripping the f7_ prefix.
	 */
	ROW6_AMOUNT("revised_output_tax_due#globaltax_amount","output_td#globaltax_amount", true),
	ROW6_1_RADIO("f7_6_gst_obdr#globaltax_radio","6_gst_obdr#globaltax_radio", false),
	ROW6_2_RADIO("f7_6_gst_cptr#globaltax_radio","6_gst_cptr#globaltax_radio", false),
	ROW6_3_RADIO("f7_6_others_psr#globaltax_radio","6_others_psr#globaltax_radio", false),
	ROW6_REASONS("f7_6_reasons#reasons","6_reasons#reasons", false),
	ROW7_AMOUNT("less_revised_itafc#globaltax_amount","less_itarc#globaltax_amount", true),
	ROW7_1_RADIO("f7_7_tourist_refund#globaltax_radio","7_tourist_refund#globaltax_radio", false),
	ROW7_2_RADIO("f7_7_bad_debts_relief#globaltax_radio","7_bad_debts_relief#globaltax_radio", false),
	ROW7_3_RADIO("f7_7_credit_notes#globaltax_radio","7_credit_notes#globaltax_radio", false),
	ROW7_4_RADIO("f7_7_others_psr#globaltax_radio","7_others_psr#globaltax_radio", false),	
	ROW7_REASONS("f7_7_reasons#reasons","7_reasons#reasons", false),
	ROW9_AMOUNT("less_net_gst_pftap#globaltax_amount","equals_ngtbpfi#globaltax_amount", true),
	ROW11_AMOUNT("total_value_ogiu#globaltax_amount","total_vogiuuigss#globaltax_amount", true),
	ROW12_RADIO("dycf_gst_yhrtt#globaltax_radio","did_ycfgyhrtt#globaltax_radio", false),
	ROW12_AMOUNT("total_value_otrc#globaltax_amount","total_votrc#globaltax_amount", true),
	ROW13_RADIO("dymabdrc_rfrct#globaltax_radio","did_ymabdrcarfrct#globaltax_radio", false),
	ROW13_AMOUNT("total_value_obdrc_rfrct#globaltax_amount","total_vobdrcarfrct#globaltax_amount", true),
	ROW14_RADIO("dymapritc#globaltax_radio","did_ymapitc#globaltax_radio", false),
	ROW14_AMOUNT("pritc#globaltax_amount","pre_ritc#globaltax_amount", true),
	ROW15_AMOUNT("revenue_for_tap#globaltax_amount","revenue_ftap#globaltax_amount", true),
	ROW16_RADIO("dyis_lgst_gst_urc#globaltax_radio","did_yisalgstgurc#globaltax_radio", false),
	ROW16_AMOUNT("value_ois_lvgstrc#globaltax_amount","value_oisalgstrc#globaltax_amount", true),
	ROW17_RADIO("dyoaemtsrs#globaltax_radio","did_yoaemtsrs#globaltax_radio", false),
	ROW17_AMOUNT("value_of_rssbemo#globaltax_amount","value_orssbemo#globaltax_amount", true),
	ROW18_RADIO("dyoaar_aemts#globaltax_radio","did_yoaaro#globaltax_radio", false),
	ROW18_AMOUNT("value_of_ilvgsbe#globaltax_amount","value_oilgsbemo#globaltax_amount", true),
	ROW19_RADIO("dymyos_of_ilvg#globaltax_radio","did_ymyosoilgtistg#globaltax_radio", false),
	ROW19_AMOUNT("value_of_osoilvg#globaltax_amount","value_oosoilg#globaltax_amount", true),
	ROW20_AMOUNT("rdi_gst_payable#globaltax_amount","add_digp#globaltax_amount", true),
	/**
	 * ROW20_AMOUNT and ROW21_AMOUNT both map to F5 key add_digp, so a search by F5 key can match
	 * two constants; in values() order ROW20_AMOUNT comes first.
	 */
	ROW21_AMOUNT("less_di_gst_ppdftap#globaltax_amount","add_digp#globaltax_amount", false),
	ROW26_AMOUNT("revised_value_ogiuts#globaltax_amount","total_vogiuts#globaltax_amount", true),
	DESIGNATION("f7_designation#designation","designation#designation", false),
	;
	
	
	/**
	 * Set only by the constructor, and no setter exists, so each constant's keys stay fixed once
	 * the class is initialised.
	 */
	private String F7CellKey;
	private String F5CellKey;
    /**
     * This is a boxed Boolean, but every constant passes a literal, so getRuleFetch never returns
     * null for the declared constants.
     */
    private Boolean isRuleFetch;
	
    /**
     * Arguments are stored as given, with no check for null or for the field#type shape.
     */
    SGF7WithF5CellKeyMapEnum(String F7CellKey, String F5CellKey,Boolean isRuleFetch){
        this.F7CellKey=F7CellKey;
        this.F5CellKey=F5CellKey;
        this.isRuleFetch=isRuleFetch;
    }
    
    
	/**
	 * Returns the key on the F7 side, for example f7_1_reasons#reasons for ROW1_REASONS.
	 */
	public String getF7CellKey() {
		return F7CellKey;
	}

	public String getF5CellKey() {
		return F5CellKey;
	}


	public Boolean getRuleFetch() {
		return isRuleFetch;
	}

    
}
