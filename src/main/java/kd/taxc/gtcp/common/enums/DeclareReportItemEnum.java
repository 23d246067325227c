/*
 * Lists seventeen fixed report items, each tying a Long id to an item number and an English label,
 * and exposes all the ids at once through a static helper.
 */
package kd.taxc.gtcp.common.enums;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum DeclareReportItemEnum {
	/**
	 * Each number string follows its constant name with hyphens in place of the first underscores,
	 * e.g. ITEM_SGP_GST_RE_0001_S carries ITEM-SGP-GST-RE-0001_S.
	 */
	ITEM_SGP_GST_RE_0001_S(2087105820834742272L, "ITEM-SGP-GST-RE-0001_S", "Total value of standard-rated supplies"),
	ITEM_SGP_GST_RE_0002_S(2087242921534303232L, "ITEM-SGP-GST-RE-0002_S", "Total value of zero-rated supplies"),
	ITEM_SGP_GST_RE_0003_S(2087242921534302209L, "ITEM-SGP-GST-RE-0003_S", "Total value of exempt supplies"),
	ITEM_SGP_GST_RE_0004_S(2087242921542691840L, "ITEM-SGP-GST-RE-0004_S", "Total value of taxable purchases (exclude purchases where input tax is disallowed)"),
	ITEM_SGP_GST_RE_0005_S(2087242921542690816L, "ITEM-SGP-GST-RE-0005_S", "Output tax due"),
	ITEM_SGP_GST_RE_0006_S(2087242921542691841L, "ITEM-SGP-GST-RE-0006_S", "Input tax and refunds claimed (exclude disallowed input tax)"),
	ITEM_SGP_GST_RE_0007_S(2087242921542690817L, "ITEM-SGP-GST-RE-0007_S", "Total value of goods imported under import GST suspension schemes (e.g. Major Exporter Scheme, Approved 3rd Party Logistics Company)"),
	ITEM_SGP_GST_RE_0008_S(2087242921542691842L, "ITEM-SGP-GST-RE-0008_S", "Total value of tourist refund claimed"),
	ITEM_SGP_GST_RE_0009_S(2087242921542690818L, "ITEM-SGP-GST-RE-0009_S", "Total value of bad debt relief claims and/or refund for reverse charge transactions"),
	ITEM_SGP_GST_RE_0010_S(2087242921542691843L, "ITEM-SGP-GST-RE-0010_S", "Pre-registration input tax claims"),
	ITEM_SGP_GST_RE_0011_S(2087242921542690819L, "ITEM-SGP-GST-RE-0011_S", "Revenue"),
	ITEM_SGP_GST_RE_0012_S(2087242940836489216L, "ITEM-SGP-GST-RE-0012_S", "Value of imported services and/or low-value goods subject to reverse charge"),
	ITEM_SGP_GST_RE_0013_S(2087242940836490240L, "ITEM-SGP-GST-RE-0013_S", "Value of remote services supplied by electronic marketplace operator"),
	ITEM_SGP_GST_RE_0014_S(2087242940836489217L, "ITEM-SGP-GST-RE-0014_S", "Value of imported low-value goods supplied by electronic marketplace operator/redeliverer"),
	ITEM_SGP_GST_RE_0015_S(2087242940836490241L, "ITEM-SGP-GST-RE-0015_S", "Value of own supply of imported low-value goods"),
	ITEM_SGP_GST_RE_0016_S(2145853331430503424L, "ITEM-SGP-GST-RE-0016_S", "Deferred import GST payable"),
	ITEM_SGP_GST_RE_0017_S(2145853797644170240L, "ITEM-SGP-GST-RE-0017_S", "Total value of goods imported under IGDS");

	/**
	 * A boxed Long taken from the literal passed to the constructor; the seventeen values all
	 * differ.
	 */
	private Long id;
	private String number;
	private String name;

	/**
	 * Runs once per constant when the enum class initialises, and the fields are never reassigned
	 * afterwards.
	 */
	DeclareReportItemEnum(Long id, String number, String name) {
		this.id = id;
		this.number = number;
		this.name = name;
	}

	public Long getId() {
		return id;
	}

	/**
	 * Builds a new list on every call by mapping values() in declaration order. The first element
	 * is the id of ITEM_SGP_GST_RE_0001_S and the last that of ITEM_SGP_GST_RE_0017_S, and the
	 * seventeen entries hold no duplicates because each constant's id differs.
	 */
	public static List<Long> getIds() {
		return Arrays.stream(DeclareReportItemEnum.values()).map(item -> item.getId()).collect(Collectors.toList());
	}

}
