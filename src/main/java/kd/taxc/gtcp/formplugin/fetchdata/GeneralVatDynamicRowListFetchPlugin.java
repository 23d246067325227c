/*
 * Builds the rows of the general VAT dynamic-row lists from rule fetch results. getExtendResultMap
 * loads the configured tax rate of each fetch item for the request's organisation.
 * getDynListMapByDynRowNo then turns each fetch item of a row group into one row map with a
 * sequence number, item, rate, amount and tax, and derives a missing amount or tax from the other
 * value and the rate. dealWithRuleFetchMainDtoExtend pads the cell summaries with zero tax cells,
 * and setReportItem writes each row's report-item key back into the matching cell summaries while
 * rows are built. The exclusion, column-check and column-mapping hooks tell the base class which
 * items and columns take part.
 */
package kd.taxc.gtcp.formplugin.fetchdata;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.common.annotation.GlobalDynamicRowPluginFlag;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCellSummaryDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;
import kd.taxc.gtcp.business.rule.GtcpDraftDynEngineBusiness;

import org.apache.commons.collections.CollectionUtils;

/**
 * 通用增值税动态行列表取数插件
 *
 */
@GlobalDynamicRowPluginFlag
public class GeneralVatDynamicRowListFetchPlugin extends AbstractGeneralDynamicRowListFetchPlugin {

    private static final Log logger = LogFactory.getLog(GeneralVatDynamicRowListFetchPlugin.class);

    /**
     * Maps each dynamic-row group key to the business-type number whose fetch items fill that
     * group. The groups with types WP-00011, WP-00013 and WP-00008 are the Adjustment and TaxPaid
     * groups, which getEntrytityExcludeItems keeps out of the amount entry.
     */
    @Override

    protected Map<String, String> getDynRowBizTypeMap() {
        Map<String, String> dynRowBizTypeMap = new HashMap<>(8);
        dynRowBizTypeMap.put("vat_Gtc_Sales_Fatch_Item#1", "WP-00009");
        dynRowBizTypeMap.put("vat_Gtc_Purchases_Fatch_Item#1", "WP-00010");
        dynRowBizTypeMap.put("vat_Gtc_Adjustment_Fatch_Item#1", "WP-00011");
        dynRowBizTypeMap.put("vat_stc_Sales_Fatch_Item#1", "WP-00012");
        dynRowBizTypeMap.put("vat_stc_Adjustment_Fatch_Item#1", "WP-00013");
        dynRowBizTypeMap.put("vat_total_TaxPaid_Fatch_Item#1", "WP-00008");
        return dynRowBizTypeMap;
    }

    /**
     * Gives each group key the leading part of its row sequence number, and
     * getDynListMapByDynRowNo appends a running index, so the second purchases row is numbered
     * 2.2. Every key passed as dynRowNo must be listed here: an absent key yields null, and new
     * StringBuilder(null) throws a NullPointerException.
     */
    private Map<String, String> getDynRowSequenceNumber() {
        Map<String, String> dynRowBizSequenceNumber = new HashMap<>(8);
        dynRowBizSequenceNumber.put("vat_Gtc_Sales_Fatch_Item#1", "1");
        dynRowBizSequenceNumber.put("vat_Gtc_Purchases_Fatch_Item#1", "2");
        dynRowBizSequenceNumber.put("vat_Gtc_Adjustment_Fatch_Item#1", "3");
        dynRowBizSequenceNumber.put("vat_stc_Sales_Fatch_Item#1", "5");
        dynRowBizSequenceNumber.put("vat_stc_Adjustment_Fatch_Item#1", "6");
        dynRowBizSequenceNumber.put("vat_total_TaxPaid_Fatch_Item#1", "9");
        return dynRowBizSequenceNumber;
    }

    /**
     * Builds one row map per fetch item, in the order of fetchItemsByBizType. Amounts come from
     * entryentity cells and taxes from entryentity1 cells, both looked up by the item id as a
     * string. Rates come from the taxrate map of extenResultMap, which may be null or may lack the
     * key.
     */
    @Override
    public List<Map<String, Object>> getDynListMapByDynRowNo(BussinessParamsVo bussinessParamsVo, String dynRowNo, List<DynamicObject> fetchItemsByBizType, RuleFetchMainDto ruleFetchMainDto, Map<String, Map<String, Object>> extenResultMap) {
        List<Map<String, Object>> mapList = new ArrayList<>(16);
        Map<String, Object> taxrateMap = new HashMap<>(8);
        // extenResultMap is null when getExtendResultMap had no fetch items; the rate map then
        // stays empty and every item counts as unconfigured.
        if (!ObjectUtils.isEmpty(extenResultMap) && !ObjectUtils.isEmpty(extenResultMap.get("taxrate"))) {
            taxrateMap.putAll(extenResultMap.get("taxrate"));
        }
        // 本次取数的金额（entryentity）和税额（entryentity1），key 为取数项目id
        List<RuleFetchCellSummaryDto> ruleFetchCellSummaryList = ruleFetchMainDto.getRuleFetchCellSummaryList();
        Map<String, String> amountResultMap = new HashMap<>(8);
        Map<String, String> taxResultMap = new HashMap<>(8);
        // When two cells of the same entry give the same key, the later cell's value replaces the
        // earlier one.
        ruleFetchCellSummaryList.stream().forEach(cell -> {
            if (!ObjectUtils.isEmpty(cell.getFetchEntryentity()) && "entryentity".equalsIgnoreCase(cell.getFetchEntryentity()) && !ObjectUtils.isEmpty(cell.getRuleFetchCardList())) {

                amountResultMap.put(getDynamicUniqueValue(cell, ruleFetchMainDto.getCustomEvent()), getAmount(cell, ruleFetchMainDto.getCustomEvent()));
            }
            if (!ObjectUtils.isEmpty(cell.getFetchEntryentity()) && "entryentity1".equalsIgnoreCase(cell.getFetchEntryentity()) && !ObjectUtils.isEmpty(cell.getRuleFetchCardList())) {
                taxResultMap.put(getDynamicUniqueValue(cell, ruleFetchMainDto.getCustomEvent()), getAmount(cell, ruleFetchMainDto.getCustomEvent()));
            }
        });

        // i is the 1-based running index within this group and forms the part after the dot in the
        // sequence number.
        int i = 1;
        Map<String, String> dynRowSequenceNumber = getDynRowSequenceNumber();
        for (DynamicObject fetchItem : fetchItemsByBizType) {

            Long xmId = fetchItem.getLong("id");
            HashMap<String, Object> map = new HashMap<>(8);
            // The part before the first #, e.g. vat_Gtc_Sales_Fatch_Item, prefixes every column
            // key of the row.
            String prefix = dynRowNo.split("#")[0];
            map.put(prefix + "#common_levy_sequence_number", new StringBuilder(dynRowSequenceNumber.get(dynRowNo)).append(".").append(i++));
            map.put(prefix + "#vat_Item", xmId);
            // 税率(取配置设置的，没有配置时税率显示为空)
            Object taxrate = taxrateMap.get(String.valueOf(xmId));
            if (!ObjectUtils.isEmpty(taxrate)) {
                // The stored rate is already a fraction, so a configured
                // 11 arrives as 0.11000.
                BigDecimal taxrateResult = new BigDecimal(taxrate.toString()).setScale(5, RoundingMode.HALF_UP);
                map.put(prefix + "#vat_Tax_rate", taxrateResult);
            } else {
                // An unconfigured rate shows as an empty cell, but the working rate becomes zero
                // at scale 5. A tax derived from an amount is then 0, and the reverse amount
                // calculation below is skipped.
                taxrate = new BigDecimal(0).divide(BigDecimal.valueOf(100), 5, RoundingMode.HALF_UP);
                map.put(prefix + "#vat_Tax_rate", "");
            }
            BigDecimal taxrateResult = new BigDecimal(taxrate.toString()).setScale(5, RoundingMode.HALF_UP);
            String xmIdString = String.valueOf(xmId);

            // Only the vat_Gtc_Sales, vat_Gtc_Purchases and vat_stc_Sales groups carry an amount
            // column; Adjustment and TaxPaid rows get a tax column only.
            if (dynRowNo.startsWith("vat_Gtc_Sales") || dynRowNo.startsWith("vat_Gtc_Purchases") || dynRowNo.startsWith("vat_stc_Sales")) {
                String amountResult = "0.00";
                // A fetched amount wins; otherwise the amount is the fetched tax divided by the
                // rate, e.g. tax 110.00 at rate 0.11000 gives 1000.00. The non-zero rate check
                // keeps divide from throwing ArithmeticException.
                if (amountResultMap.containsKey(xmIdString)) {
                    amountResult = amountResultMap.get(xmIdString);
                } else if (taxResultMap.containsKey(xmIdString) && new BigDecimal(taxrate.toString()).doubleValue()!= 0) {
                    // 没有金额则反算 = 税额/税率，四舍五入保留两位小数
                    BigDecimal result = new BigDecimal(taxResultMap.get(xmIdString)).divide(new BigDecimal(taxrate.toString()), 2, RoundingMode.HALF_UP);
                    amountResult = result.toString();
                }
                // setReportItem runs before mapList.add, so mapList.size() + 1 is this row's
                // 1-based position in the list.
                setReportItem(xmId, mapList, prefix, "#vat_Amount", "entryentity", ruleFetchMainDto);
                map.put(prefix + "#vat_Amount", amountResult);
            }
            String taxResult = "0.00";
            // For Adjustment and TaxPaid groups the tax is only the fetched value or 0.00. The
            // other groups fall back to amount times rate when no tax was fetched.
            if (dynRowNo.startsWith("vat_Gtc_Adjustment") || dynRowNo.startsWith("vat_stc_Adjustment") || dynRowNo.startsWith("vat_total_TaxPaid")) {
                // 有税额
                if (taxResultMap.containsKey(xmIdString)) {
                    taxResult = taxResultMap.get(xmIdString);
                }
            } else {
                // 有税额
                if (taxResultMap.containsKey(xmIdString)) {
                    taxResult = taxResultMap.get(xmIdString);
                } else if (amountResultMap.containsKey(xmIdString)) {
                    // 否则用金额*税率
                    BigDecimal result = new BigDecimal(amountResultMap.get(xmIdString)).multiply(taxrateResult);
                    taxResult = result.toString();
                }
            }
            // The tax column's report item is set for every group by matching entryentity1 cells.
            // The zero cells added in dealWithRuleFetchMainDtoExtend give items without a fetched
            // tax a cell to match.
            setReportItem(xmId, mapList, prefix, "#vat_Tax", "entryentity1", ruleFetchMainDto);
            map.put(prefix + "#vat_Tax", taxResult);
            mapList.add(map);
        }
        return mapList;
    }

    /**
     * Keeps each configured rate as a fraction under the taxrate key, e.g. 11 becomes 0.11000.
     * Returns null when there are no fetch items. The request's orgId must parse as a long.
     */
    @Override
    protected Map<String, Map<String, Object>> getExtendResultMap(BussinessParamsVo bussinessParamsVo, DynamicObjectCollection fetchItems) {
        Map<String, Map<String, Object>> resultMap = new HashMap<>(8);
        //存放税率 key 项目id
        Map<String, Object> taxrateMap = new HashMap<>(8);
        if (CollectionUtils.isEmpty(fetchItems)) {
            return null;
        }
        // 组织id
        String orgId = bussinessParamsVo.getOrgId();
        // Duplicate item ids collapse in the set, so each item is queried once.
        Set<Long> ids = fetchItems.stream().map(m -> m.getLong("id")).collect(Collectors.toSet());
        // 查询按照机构分组的取数配置 ids为查询条件里面的项目
        Map<Long, List<DynamicObject>> allOrgMatchAccessConfigMap = new GtcpDraftDynEngineBusiness().getAllOrgMatchAccessConfigMap(getRuleEngineParamDto(bussinessParamsVo, ids));
        // Only configurations of the request's own organisation are used; when there are none, the
        // taxrate map stays empty.
        List<DynamicObject> dynamicObjects = allOrgMatchAccessConfigMap.get(Long.valueOf(orgId));
        if (!ObjectUtils.isEmpty(dynamicObjects)) {
            dynamicObjects.stream().forEach(dynamicObject -> {
                long accessprojectId = dynamicObject.getLong("accessproject.id");
                // 未配置税率存 null，否则百分比换算为小数
                BigDecimal taxrate = dynamicObject.getBigDecimal("taxrate.taxrate");
                taxrate = taxrate == null ? BigDecimal.ZERO : taxrate;
                // A missing rate is stored as a null value rather than zero, so the row builder
                // treats it as unconfigured and leaves the rate cell empty. If several
                // configurations share a project, the last one processed wins.
                if (dynamicObject.get("taxrate.taxrate") == null) {
                    taxrateMap.put(String.valueOf(accessprojectId), null);
                } else {
                    taxrateMap.put(String.valueOf(accessprojectId), taxrate.divide(BigDecimal.valueOf(100), 5, RoundingMode.HALF_UP));
                }
            });
        }
        resultMap.put("taxrate", taxrateMap);
        return resultMap;
    }

    /**
     * Adds a zero-valued entryentity1 cell for each fetch item id that has no tax cell and is not
     * in getEntrytity1ExcludeItems. The cell list of ruleFetchMainDto is extended in place.
     */
    @Override
    protected void dealWithRuleFetchMainDtoExtend(RuleFetchMainDto ruleFetchMainDto, DynamicObjectCollection fetchItems) {
        List<String> fetchItemIds = fetchItems.stream().map(o -> o.getString("id")).collect(Collectors.toList());
        // <本次取数项目id，本次取数税额>
        Map<String, String> taxResultMap = new HashMap<>(8);
        ruleFetchMainDto.getRuleFetchCellSummaryList().stream().forEach(cell -> {
            if (!ObjectUtils.isEmpty(cell.getFetchEntryentity())
                    && "entryentity1".equalsIgnoreCase(cell.getFetchEntryentity())) {
                taxResultMap.put(cell.getRuleItem(), getAmount(cell, ruleFetchMainDto.getCustomEvent()));
            }
        });
        // Here the exclusion list is empty, so every item without a fetched tax is padded; an
        // override of getEntrytity1ExcludeItems can skip some.
        List<String> entrytity1ExcludeItems = getEntrytity1ExcludeItems(fetchItems);
        fetchItemIds.stream().forEach(access -> {
            if (!taxResultMap.containsKey(access) && !entrytity1ExcludeItems.contains(access)) {
                // 没有税额取数的项目补一行为零的取数结果
                RuleFetchCellSummaryDto cellSummaryDto = new RuleFetchCellSummaryDto("gtcp_accessconfig", access, access, null, BigDecimal.ZERO, BigDecimal.ZERO, "entryentity1");
                ruleFetchMainDto.getRuleFetchCellSummaryList().add(cellSummaryDto);
            }
        });
    }

    /**
     * Returns the ids of items whose business type is WP-00011, WP-00013 or WP-00008. These are
     * the Adjustment and TaxPaid types of getDynRowBizTypeMap, whose rows have no amount column.
     */
    @Override
    protected List<String> getEntrytityExcludeItems(DynamicObjectCollection fetchItems) {
        // 需要剔除的项目id list
        List<String> excludeItemIds = new ArrayList<>(2);
        List<String> exccludetypes = Arrays.asList("WP-00011", "WP-00013", "WP-00008");
        fetchItems.stream().forEach(item -> {
            if (exccludetypes.contains(item.getString("biztype.number"))) {
                excludeItemIds.add(item.getString("id"));
            }
        });
        return excludeItemIds;
    }
    /**
     * Default hook that returns an empty, mutable list of items to leave out of the zero tax
     * padding.
     */
    protected List<String> getEntrytity1ExcludeItems(DynamicObjectCollection fetchItems) {
        // 需要剔除的项目id list
        List<String> excludeItemIds = new ArrayList<>(2);
        return excludeItemIds;
    }

    /**
     * Writes the report-item key into every cell summary whose rule item equals the item id and
     * whose entry matches, ignoring case. Nothing happens when the DTO or its list is null, and
     * cells with empty fields are skipped. The row number comes from the current list size, so
     * this must be called before the row is added.
     */
    private void setReportItem(Long xmId, List<Map<String, Object>> mapList, String prefix, String suffix, String entryentity, RuleFetchMainDto fetchMainDto) {
        if (fetchMainDto == null) {
            return;
        }
        List<RuleFetchCellSummaryDto> ruleFetchCellSummaryList = fetchMainDto.getRuleFetchCellSummaryList();
        if (ruleFetchCellSummaryList == null) {
            return;
        }
        for (RuleFetchCellSummaryDto summaryDto : ruleFetchCellSummaryList) {
            if (EmptyCheckUtils.isEmpty(summaryDto.getRuleItem()) || EmptyCheckUtils.isEmpty(xmId) || EmptyCheckUtils.isEmpty(summaryDto.getFetchEntryentity())) {
                continue;
            }
            if (summaryDto.getRuleItem().equalsIgnoreCase(xmId.toString()) && summaryDto.getFetchEntryentity().equalsIgnoreCase(entryentity)) {
                // 上报项目按行顺序设置，格式 vat_Gtc_Sales_Fatch_Item#1#vat_Amount
                summaryDto.setReportItem(prefix + "#" + (mapList.size() + 1) + suffix);
            }
        }
    }

    /**
     * Maps a vat_ dimension to its amount or tax column according to the cell's entry. For
     * example, vat_Gtc_Sales_Fatch_Item#1 with entryentity becomes
     * vat_Gtc_Sales_Fatch_Item#1#vat_Amount. Any other dimension or entry yields an empty string.
     */
    @Override
    protected String convertDyn(String dyn, RuleFetchCellSummaryDto dto) {
        if (dyn.startsWith("vat_")) {
            if ("entryentity".equals(dto.getFetchEntryentity())) {
                return dyn + "#vat_Amount";
            } else if ("entryentity1".equals(dto.getFetchEntryentity())) {
                return dyn + "#vat_Tax";
            }
        }
        return "";
    }


    /**
     * Accepts only non-empty column dimension numbers ending in _Item, as the group keys' part
     * before # does.
     */
    @Override
    protected boolean checkColumn(String columnDimensionNumber) {
        if (EmptyCheckUtils.isNotEmpty(columnDimensionNumber)) {
            return columnDimensionNumber.endsWith("_Item");
        }
        return false;
    }


}
