/*
 * Builds the dynamic-row lists of the corporate income tax fetch form. Each row identifier in
 * CitDynRowEnum maps to a bizType, fetch items are grouped per row by that bizType, and each item
 * becomes a map holding a serial number, the item id and its fetched amount. For the German and
 * Japanese tax systems, the rule-engine filters and the fetch-item query are widened from the
 * form's own taxcategory to an in-list that also holds that country's additional-tax
 * taxcategories. Rows are then split so that each additional-tax row gets only items of its own
 * taxcategory. For any other tax system, getRuleEngineParamDto, getFetchItems and
 * buildFetchDynRowList defer to the parent class. Several methods parse extendParams entries such
 * as "taxationsys" as longs, so those entries must be present and numeric or parsing throws.
 */
package kd.taxc.gtcp.formplugin.fetchdata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.annotation.GlobalDynamicRowPluginFlag;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCellSummaryDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;
import kd.taxc.gtcp.business.fetchitem.FetchItemBusiness;
import kd.taxc.gtcp.common.enums.FixedCellFetchTransFormProjectEnum;

/**
 * 企业所得税动态行列表取数插件（德国、日本追加附加税征收品目）
 */
@GlobalDynamicRowPluginFlag
public class GeneralCITDynamicRowListFetchPlugin extends AbstractGeneralDynamicRowListFetchPlugin {

	private static final Log logger = LogFactory.getLog(GeneralCITDynamicRowListFetchPlugin.class);
	/**
	 * Tax system ids of Germany and Japan; only these get the additional-tax handling, checked
	 * with contains on the parsed taxationsys id.
	 */
	private static final List<Long> additionalTaxList = Arrays.asList(TaxationsysMappingEnum.DEU.getId(),
			TaxationsysMappingEnum.JAP.getId());

	/**
	 * 动态行列表配置标识 和 取数项目辅助资料基础数据的一个三级分类 映射关系
	 */
	@Override
	protected Map<String, String> getDynRowBizTypeMap() {
		// Keys are the distinct dynRow strings, so every constant lands in the map even where
		// several share a bizType (taxpaid_fetch_item and the German and Japanese taxpaid rows all
		// map to WP-00008); the map is the same whatever the tax system.
		Map<String, String> dynRowBizTypeMap = new HashMap<>(8);
		Arrays.stream(CitDynRowEnum.values()).forEach(row -> {
			dynRowBizTypeMap.put(row.getDynRow(), row.getBizType());
		});

		return dynRowBizTypeMap;
	}

	/**
	 * 规则引擎参数
	 */
	@Override
	protected RuleEngineParamDto getRuleEngineParamDto(BussinessParamsVo bussinessParamsVo, Set<Long> ids) {

		// The parent builds the base parameters first; the code below only rewrites the
		// taxcategory conditions inside its filters.
		RuleEngineParamDto ruleEngineParamDto = super.getRuleEngineParamDto(bussinessParamsVo, ids);

		// The value is cast to String here, unlike getFetchItems, so taxationsys must be stored as
		// a String for this method.
		Long taxSystemId = Long.parseLong((String) bussinessParamsVo.getExtendParams().get("taxationsys"));
		if (!additionalTaxList.contains(taxSystemId)) {
			return ruleEngineParamDto;
		}
		// 德国、日本：规则引擎查询条件中的征收品目改为 in（附加税征收品目 + 原征收品目）
		if (null == ruleEngineParamDto) {
			// Checked only after the tax system test, so other tax systems pass a null through
			// unchanged as well.
			return null;
		}
		// A fresh list of the country's additional-tax taxcategory ids (two for Germany, five for
		// Japan); the original value of each matching taxcategory part is appended to it.
		List<Long> taxcategoryIdList = getAdditionalTaxTaxcategoryByTaxSysTList(taxSystemId);
		// 查询条件
		QFilter accessWhereFilter = ruleEngineParamDto.getAccessWhereFilter();
		if (null != accessWhereFilter) {
			// recombine yields the filter's parts so a taxcategory condition, matched ignoring
			// case, can be edited in place: taxcategory = X becomes taxcategory in (additional
			// ids…, X); a non-Long value appends 0 instead of X.
			QFilter[] accessWhereFilters = accessWhereFilter.recombine();
			Arrays.stream(accessWhereFilters)
					.filter(filterPart -> StringUtil.equalsIgnoreCase(filterPart.getProperty(), "taxcategory"))
					.forEach(taxcategoryFilter -> {
						taxcategoryIdList.add(taxcategoryFilter.getValue() instanceof Long ? (Long) taxcategoryFilter.getValue() : 0);
						taxcategoryFilter.__setCP("in");
						taxcategoryFilter.__setValue(taxcategoryIdList);
					});
			// The edited parts are ANDed onto a 1=1 seed, and that filter replaces the original
			// access filter.
			QFilter qFilter = QFilter.of("1=1");
			Arrays.stream(accessWhereFilters).forEach(row -> qFilter.and(row));
			ruleEngineParamDto.setAccessWhereFilter(qFilter);
		}

		// 共享计划
		QFilter sharingPlanWhereFilter = ruleEngineParamDto.getSharingPlanWhereFilter();
		if (null != sharingPlanWhereFilter) {
			// The same taxcategoryIdList object is reused here, so it already holds any id
			// appended while editing the access filter.
			QFilter[] sharingPlanWhereFilters = sharingPlanWhereFilter.recombine();
			Arrays.stream(sharingPlanWhereFilters)
					.filter(filterPart -> StringUtil.equalsIgnoreCase(filterPart.getProperty(), "taxcategory"))
					.forEach(taxcategoryFilter -> {
						taxcategoryIdList.add(taxcategoryFilter.getValue() instanceof Long ? (Long) taxcategoryFilter.getValue() : 0L);
						taxcategoryFilter.__setCP("in");
						taxcategoryFilter.__setValue(taxcategoryIdList);
					});
			QFilter qFilter = QFilter.of("1=1");
			Arrays.stream(sharingPlanWhereFilters).forEach(row -> qFilter.and(row));
			ruleEngineParamDto.setSharingPlanWhereFilter(qFilter);
		}

		return ruleEngineParamDto;
	}

	/**
	 * 获取全量取数项目清单
	 */
	@Override
	protected DynamicObjectCollection getFetchItems(BussinessParamsVo bussinessParamsVo,
			Map<String, String> dynRowBizTypeMap) {
		// taxationsys is read through toString here, so any value whose string form is numeric
		// works.
		Long taxSystemId = Long.parseLong(bussinessParamsVo.getExtendParams().get("taxationsys").toString());
		if (!additionalTaxList.contains(taxSystemId)) {
			return super.getFetchItems(bussinessParamsVo, dynRowBizTypeMap);
		}
		// All rows' bizTypes restrict the query; shared codes such as WP-00008 appear more than
		// once in this collection.
		Collection<String> values = dynRowBizTypeMap.values();

		Map<String, Object> extendParams = bussinessParamsVo.getExtendParams();
		Long orgId = Long.parseLong(bussinessParamsVo.getOrgId());
		Long taxcategoryId = Long.parseLong(extendParams.get("taxcategory").toString());
		// 追加附加税征收品目
		List<Long> taxcategoryIdList = getAdditionalTaxTaxcategoryByTaxSysTList(taxSystemId);
		// The in-list is the additional-tax ids plus the form's own taxcategory, e.g. three ids
		// for Germany and six for Japan.
		taxcategoryIdList.add(taxcategoryId);

		// taxareagroup is cast to String, so it must be stored as a String.
		Long taxareagroupId = Long.parseLong((String) extendParams.get("taxareagroup"));
		DynamicObjectCollection fetchItems = FetchItemBusiness.getFetchItems(orgId, taxSystemId, taxcategoryIdList,
				taxareagroupId, values);
		// Logs 0 when the query returns null or nothing.
		logger.info("获取所有相关取数项目条数：{}", ObjectUtils.isEmpty(fetchItems) ? 0 : fetchItems.size());
		return fetchItems;
	}

	/**
	 * 根据业务情形获取 取数项目重分类配置 对应的动态行列表所需数据
	 */
	@Override
	public List<Map<String, Object>> getDynListMapByDynRowNo(BussinessParamsVo bussinessParamsVo, String dynRowNo,
			List<DynamicObject> fetchItemsByBizType, RuleFetchMainDto ruleFetchMainDto,
			Map<String, Map<String, Object>> extenResultMap) {
		// One map is added per fetch item; an unknown row yields an empty list.
		List<Map<String, Object>> mapList = new ArrayList<>(16);
		//已获取到的数据
		List<RuleFetchCellSummaryDto> ruleFetchCellSummaryList = ruleFetchMainDto.getRuleFetchCellSummaryList();
		Map<String, String> amountResultMap = new HashMap<>(8);
		// For the "regetdata" event every cell summary contributes an amount; otherwise only cells
		// whose fetch entry entity is "entryentity", ignoring case. Keys come from
		// getDynamicUniqueValue and are later matched against fetch item id strings; a later cell
		// with the same key overwrites an earlier one.
		if ("regetdata".equals(ruleFetchMainDto.getCustomEvent())) {
			ruleFetchCellSummaryList.stream().forEach(
					cell->amountResultMap.put(getDynamicUniqueValue(cell,ruleFetchMainDto.getCustomEvent()), getAmount(cell,ruleFetchMainDto.getCustomEvent()))
			);
		} else {
			ruleFetchCellSummaryList.stream().forEach(cell -> {
				if (!ObjectUtils.isEmpty(cell.getFetchEntryentity()) && "entryentity".equalsIgnoreCase(cell.getFetchEntryentity())) {
					amountResultMap.put(getDynamicUniqueValue(cell,ruleFetchMainDto.getCustomEvent()), getAmount(cell,ruleFetchMainDto.getCustomEvent()));
				}
			});
		}
		// Unknown row identifiers return the empty list, after the amount map has already been
		// built.
		CitDynRowEnum citDynRowEnum = CitDynRowEnum.getEnumByDynRow(dynRowNo);
		if (null == citDynRowEnum) {
			return mapList;
		}

		// Only ever holds the key dynRowNo, so it acts as a running counter: the first item gets
		// startNumber (always "1") and each later item adds one.
		Map<String, Integer> startSequenceMap = new HashMap<>();
		for (DynamicObject fetchItem : fetchItemsByBizType) {
			if (!startSequenceMap.containsKey(dynRowNo)) {
				startSequenceMap.put(dynRowNo, Integer.parseInt(citDynRowEnum.getStartNumber()));
			} else {
				startSequenceMap.put(dynRowNo, startSequenceMap.get(dynRowNo) + 1);
			}

			Long xmId = fetchItem.getLong("id");

			HashMap<String, Object> map = new HashMap<>(8);

			// prefix drops the "#1" suffix; e.g. for taxpaid_fetch_item#1, the third item gets key
			// taxpaid_fetch_item#common_levy_sequence_number with value 16.3.
			String prefix = dynRowNo.split("#")[0];
			map.put(prefix + "#" + citDynRowEnum.getSerialNoCol(),
					new StringBuilder(citDynRowEnum.getDynSerialNo()).append(".")
							.append(startSequenceMap.get(dynRowNo).toString()));
			map.put(prefix + "#" + citDynRowEnum.getFetchItemCol(), xmId);

			String xmIdString = String.valueOf(xmId);

			// Items with no fetched amount show the string "0.00", so the amount column always
			// holds a String.
			if (amountResultMap.containsKey(xmIdString)) {
				map.put(prefix + "#" + citDynRowEnum.getFetchAmountCol(), amountResultMap.get(xmIdString));
			} else {
				map.put(prefix + "#" + citDynRowEnum.getFetchAmountCol(), "0.00");
			}

			// setReportItem receives the shared mapList before this item's own map is appended to
			// it.
			setReportItem(xmId, mapList, prefix, citDynRowEnum.getFetchAmountCol(), ruleFetchMainDto);
			mapList.add(map);
		}

		return mapList;
	}

	@Override
	protected void buildFetchDynRowList(BussinessParamsVo bussinessParamsVo,
			Map<String, List<Map<String, Object>>> result, Map<String, String> dynRowBizTypeMap,
			DynamicObjectCollection fetchItems,RuleFetchMainDto ruleFetchMainDto) {
		// taxcategory is read before the tax system check, so it must be present for every tax
		// system.
		Long taxSystemId = Long.parseLong(bussinessParamsVo.getExtendParams().get("taxationsys").toString());
		String taxcategoryId = bussinessParamsVo.getExtendParams().get("taxcategory").toString();

		if (!additionalTaxList.contains(taxSystemId)) {
			super.buildFetchDynRowList(bussinessParamsVo, result, dynRowBizTypeMap, fetchItems,ruleFetchMainDto);
			return;
		}

		// Rows are visited in HashMap order, but each row's list is stored under its own key in
		// result, so the order does not change the output.
		for (Map.Entry<String, String> entry : dynRowBizTypeMap.entrySet()) {
			String dynRowNo = entry.getKey();

			CitDynRowEnum citDynRowEnum = CitDynRowEnum.getEnumByDynRow(dynRowNo);

			if (null == citDynRowEnum) {
				continue;
			}

			// 过滤指定取数项目
			List<DynamicObject> fetchItemsByBizType = new ArrayList<>();
			// Several rows share bizType WP-00008, and two share WP-00005. The main taxpaid and
			// loss rows keep only items of the main taxcategory, so additional-tax items with
			// those bizTypes land only in their own rows.
			if (CitDynRowEnum.getBizTypeAlikeDynMainRow().contains(dynRowNo)) {
				// Main rows keep items whose bizType matches and whose taxcategory id, compared as
				// a string ignoring case, equals the form's taxcategory.
				fetchItemsByBizType = fetchItems
						.stream()
						.filter(m -> StringUtil.equalsIgnoreCase(taxcategoryId, m.getString("taxcategory.id"))
								&& StringUtil.equalsIgnoreCase(dynRowBizTypeMap.get(dynRowNo),
										m.getString("biztype.number")))
						.collect(Collectors.toList());
			} else if (CitDynRowEnum.getAdditionalTaxDynRow().contains(dynRowNo)) {
				// Additional-tax rows keep items whose taxcategory id equals the taxcategory of
				// the row's fixed-cell project; e.g. taxpaid_solidarity_surcharge_dyn keeps only
				// WP-00008 items of the DEU_SS_amount_accrued taxcategory.
				fetchItemsByBizType = fetchItems.stream()
						.filter(m -> StringUtil.equalsIgnoreCase(dynRowBizTypeMap.get(dynRowNo),
								m.getString("biztype.number")))
						.filter(n -> null != citDynRowEnum.getFixedCellFetchTransFormProjectEnum()
								&& citDynRowEnum.getFixedCellFetchTransFormProjectEnum().getTaxcategory().equals(n.getLong("taxcategory.id")))
						.collect(Collectors.toList());
			} else {
				// Remaining rows keep every item with a matching bizType, whatever its
				// taxcategory.
				fetchItemsByBizType = fetchItems
						.stream()
						.filter(m -> StringUtil.equalsIgnoreCase(dynRowBizTypeMap.get(dynRowNo),
								m.getString("biztype.number")))
						.collect(Collectors.toList());
			}

			if (ObjectUtils.isEmpty(fetchItemsByBizType)) {
				// An empty list is still stored, so the row key always appears in result.
				result.put(dynRowNo, new ArrayList<>());
				continue;
			}

			// 取数结果
			Map<String, Map<String, Object>> extendResultMap = getExtendResultMap(bussinessParamsVo, fetchItems);
			List<Map<String, Object>> mapList = getDynListMapByDynRowNo(bussinessParamsVo, dynRowNo,
					fetchItemsByBizType, ruleFetchMainDto, extendResultMap);

			result.put(dynRowNo, mapList);
		}

		logger.info("获取{}动态行标识所有相关取数项目条数：{}", SerializationUtils.toJsonString(result));
	}

	// 获取征收国别对应附加税征收品目集合
	private List<Long> getAdditionalTaxTaxcategoryByTaxSysTList(Long taxSystemId) {
		// Returns a new mutable list on each call, because callers append to it; a tax system
		// other than Germany or Japan gets an empty list.
		List<Long> list = new ArrayList<>();
		if (TaxationsysMappingEnum.DEU.getId().equals(taxSystemId)) {
			list.add(FixedCellFetchTransFormProjectEnum.DEU_TT_amount_accrued.getTaxcategory());
			list.add(FixedCellFetchTransFormProjectEnum.DEU_SS_amount_accrued.getTaxcategory());
		} else if (TaxationsysMappingEnum.JAP.getId().equals(taxSystemId)) {
			list.add(FixedCellFetchTransFormProjectEnum.JAP_amount_accrued_ET.getTaxcategory());
			list.add(FixedCellFetchTransFormProjectEnum.JAP_amount_accrued_IT1.getTaxcategory());
			list.add(FixedCellFetchTransFormProjectEnum.JAP_amount_accrued_IT2.getTaxcategory());
			list.add(FixedCellFetchTransFormProjectEnum.JAP_amount_accrued_LCIT.getTaxcategory());
			list.add(FixedCellFetchTransFormProjectEnum.JAP_amount_accrued_SET.getTaxcategory());
		}
		return list;
	}

	/**
	 * Each constant ties a dynamic-row identifier to a bizType, its column names, a serial-number
	 * prefix and, for additional-tax rows, the fixed-cell project whose taxcategory selects its
	 * items.
	 */
	enum CitDynRowEnum {


		/**
		 * The main rows use the three-argument constructor; the last argument is the serial
		 * prefix, e.g. 1 for income, so its items number 1.1, 1.2 and so on.
		 */
		income_fetch_item("income_fetch_item#1", "WP-00001", "1"),
		expenses_fetch_item("expenses_fetch_item#1", "WP-00002", "2"),
		gaapadjustment_fetch_item("gaapadjustment_fetch_item#1", "WP-00003", "4"),
		taxadjustment_fetch_item("taxadjustment_fetch_item#1", "WP-00004", "6"),
		unutilisedlosse_fetch_item("unutilisedlosse_fetch_item#1", "WP-00005", "8"),
		otheradjustment_fetch_item("otheradjustment_fetch_item#1", "WP-00006", "10"),
		taxreliefcredi_fetch_item("taxreliefcredi_fetch_item#1", "WP-00007", "14"),
		taxpaid_fetch_item("taxpaid_fetch_item#1", "WP-00008", "16"),
		/**
		 * Additional-tax rows set their own amount column and fixed-cell project; German rows use
		 * DEU projects and Japanese rows JAP projects.
		 */
		addition_dyn("addition_dyn#1", "WP-00034", "trade_tax_amount", "2", FixedCellFetchTransFormProjectEnum.DEU_TT_amount_accrued),
		trade_Subtraction_dyn("subtraction_dyn#1", "WP-00035", "trade_tax_amount", "7", FixedCellFetchTransFormProjectEnum.DEU_TT_amount_accrued),
		trade_Unutilised_losses_dyn("trade_Unutilised_losses_dyn#1", "WP-00005", "trade_tax_amount", "9", FixedCellFetchTransFormProjectEnum.DEU_TT_amount_accrued),
		taxpaid_solidarity_surcharge_dyn("taxpaid_solidarity_surcharge_dyn#1", "WP-00008", "solidarity_surcharge_amount", "4", FixedCellFetchTransFormProjectEnum.DEU_SS_amount_accrued),
		taxpaid_trade_tax_dyn("taxpaid_trade_tax_dyn#1", "WP-00008", "trade_tax_amount", "13", FixedCellFetchTransFormProjectEnum.DEU_TT_amount_accrued),
		taxpaid_local_income_tax_dyn("taxpaid_local_income_tax_dyn#1", "WP-00008", "local_income_tax_amount", "4", FixedCellFetchTransFormProjectEnum.JAP_amount_accrued_LCIT),
		taxpaid_inhabitants_taxprop_dyn("taxpaid_inhabitants_taxprop_dyn#1", "WP-00008", "inhabitants_taxprop_amount", "4", FixedCellFetchTransFormProjectEnum.JAP_amount_accrued_IT1),
		taxpaid_inhabitants_taxnorm_dyn("taxpaid_inhabitants_taxnorm_dyn#1", "WP-00008", "inhabitants_taxnorm_amount", "2", FixedCellFetchTransFormProjectEnum.JAP_amount_accrued_IT2),
		taxpaid_enterprise_tax_dyn("taxpaid_enterprise_tax_dyn#1", "WP-00008", "enterprise_tax_amount", "4", FixedCellFetchTransFormProjectEnum.JAP_amount_accrued_ET),
		taxpaid_special_enter_tax_dyn("taxpaid_special_enter_tax_dyn#1", "WP-00008", "special_enter_tax_amount", "4", FixedCellFetchTransFormProjectEnum.JAP_amount_accrued_SET)
		;

		// 动态行标识
		private String dynRow;
		// 取数项目重分类配置三级分类数据库标识
		private String bizType;
		// 动态序号字段名称
		private String serialNoCol = "common_levy_sequence_number";
		// 取数项目字段名称
		private String fetchItemCol = "generalincome_item";
		// 取数金额字段名称
		private String fetchAmountCol = "generalincome_amount";
		// 动态序号
		private String dynSerialNo;
		// 序号初始值
		private String startNumber = "1";

		// 附加税动态行对应的固定单元格取数项目（用于按征收品目过滤）
		private FixedCellFetchTransFormProjectEnum fixedCellFetchTransFormProjectEnum;

		/**
		 * Keeps the default columns, so the amount column is generalincome_amount and the
		 * fixed-cell project stays null.
		 */
		CitDynRowEnum(String dynRow, String bizType, String dynSerialNo) {
			this.dynRow = dynRow;
			this.bizType = bizType;
			this.dynSerialNo = dynSerialNo;
		}

		/**
		 * Overrides the amount column and sets the fixed-cell project that buildFetchDynRowList
		 * uses to filter by taxcategory.
		 */
		CitDynRowEnum(String dynRow, String bizType, String fetchAmountCol, String dynSerialNo,
                      FixedCellFetchTransFormProjectEnum fixedCellFetchTransFormProjectEnum) {
			this.dynRow = dynRow;
			this.bizType = bizType;
			this.fetchAmountCol = fetchAmountCol;
			this.dynSerialNo = dynSerialNo;
			this.fixedCellFetchTransFormProjectEnum = fixedCellFetchTransFormProjectEnum;
		}

		public String getDynRow() {
			return dynRow;
		}

		public String getBizType() {
			return bizType;
		}

		public String getSerialNoCol() {
			return serialNoCol;
		}

		public String getFetchItemCol() {
			return fetchItemCol;
		}

		public String getFetchAmountCol() {
			return fetchAmountCol;
		}

		public String getDynSerialNo() {
			return dynSerialNo;
		}

		public String getStartNumber() {
			return startNumber;
		}

		public FixedCellFetchTransFormProjectEnum getFixedCellFetchTransFormProjectEnum() {
			return fixedCellFetchTransFormProjectEnum;
		}

		/**
		 * 根据动态行表识获取枚举
		 */
		public static CitDynRowEnum getEnumByDynRow(String dynRow) {

			// Matches ignoring case and returns the first match, or null, which the callers treat
			// as an unknown row.
			for (CitDynRowEnum citDynRowEnum : CitDynRowEnum.values()) {
				if (StringUtil.equalsIgnoreCase(citDynRowEnum.getDynRow(), dynRow)) {
					return citDynRowEnum;
				}
			}

			return null;
		}

		/**
		 * 与附加税动态行共用三级分类、需按征收品目过滤的主动态行标识集合
		 */
		public static List<String> getBizTypeAlikeDynMainRow() {
			// Builds a new list on each call; these main rows share a bizType with additional-tax
			// rows, so they must filter by the form's taxcategory.
			List<String> list = new ArrayList<>();
			list.add(taxpaid_fetch_item.getDynRow());
			list.add(unutilisedlosse_fetch_item.getDynRow());
			return list;
		}

		// 获取附加税动态表标识
		public static List<String> getAdditionalTaxDynRow() {
			// Lists exactly the ten constants built with the five-argument constructor.
			List<String> list = new ArrayList<>();
			list.add(addition_dyn.getDynRow());
			list.add(trade_Subtraction_dyn.getDynRow());
			list.add(trade_Unutilised_losses_dyn.getDynRow());
			list.add(taxpaid_solidarity_surcharge_dyn.getDynRow());
			list.add(taxpaid_trade_tax_dyn.getDynRow());
			list.add(taxpaid_local_income_tax_dyn.getDynRow());
			list.add(taxpaid_inhabitants_taxprop_dyn.getDynRow());
			list.add(taxpaid_inhabitants_taxnorm_dyn.getDynRow());
			list.add(taxpaid_enterprise_tax_dyn.getDynRow());
			list.add(taxpaid_special_enter_tax_dyn.getDynRow());
			return list;
		}
	}

	@Override
	protected String convertDyn(String dyn, RuleFetchCellSummaryDto dto) {
		// A known row maps to the row id plus "#" plus its amount column, e.g. addition_dyn#1
		// becomes addition_dyn#1#trade_tax_amount; an unknown row gives an empty string.
		CitDynRowEnum citDynRowEnum = CitDynRowEnum.getEnumByDynRow(dyn);
		if (null != citDynRowEnum) {
			return dyn + "#" + citDynRowEnum.getFetchAmountCol();
		}
		return "";
	}

	@Override
	protected boolean checkColumn(String columnDimensionNumber) {
		// Null or empty names are rejected; otherwise a column counts only if its name ends with
		// "_item", e.g. income_fetch_item.
		if (EmptyCheckUtils.isNotEmpty(columnDimensionNumber)) {
			return columnDimensionNumber.endsWith("_item");
		}
		return false;
	}

}
