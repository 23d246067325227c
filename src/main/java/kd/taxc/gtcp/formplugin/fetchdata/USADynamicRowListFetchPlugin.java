/*
 * Fetches dynamic-row data for the US corporate income tax return by extending the general
 * dynamic-row fetch plugin. globalDynrowQuery first stores a list of tax area group ids under
 * "usaTaxAreaGroupRange" in the extend params and then delegates to the superclass.
 * getTaxAreaGroupColumnEnumList, getFetchItems and getRuleEngineParamDto read that range back,
 * treating a missing one as an empty list. The range picks the column enums, the
 * dynamic-row-to-business-type map, the fetch items and the rule-engine filters.
 * getDynListMapByDynRowNo then groups fetch items by area group and turns them, with the rule
 * fetch amounts, into row maps holding serial number, item and amount columns.
 */
package kd.taxc.gtcp.formplugin.fetchdata;

import com.google.common.collect.ImmutableBiMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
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
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCellSummaryDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.helper.bd.taxcategory.TaxCategoryDataServiceHelper;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.common.utils.date.DateUtils;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;
import kd.taxc.gtcp.business.fetchitem.FetchItemBusiness;
import kd.taxc.gtcp.business.tctb.TaxPeriodBusiness;
import kd.taxc.gtcp.common.constant.GtcpConstant;
import kd.taxc.gtcp.common.enums.UsaDynRowEnum;
import kd.taxc.gtcp.common.enums.UsaTaxAreaGroupColumnEnum;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @desc: 美国企业所得税
 */
@GlobalDynamicRowPluginFlag
public class USADynamicRowListFetchPlugin extends AbstractGeneralDynamicRowListFetchPlugin {


    private static final Log logger = LogFactory.getLog(USADynamicRowListFetchPlugin.class);


    /**
     * 动态行点击取数
     * @desc 重写此方法来增加美国所得税的参数
     * @param bussinessParamsVo
     * @return
     */
    @Override
    public List<DynamicRowModel> globalDynrowQuery(BussinessParamsVo bussinessParamsVo) {
        // "taxareagroup" must be present and numeric: a missing key throws NullPointerException on
        // toString, and a non-numeric value throws NumberFormatException.
        Map<String, Object> extendParams = bussinessParamsVo.getExtendParams();
        //主表美国州分配信息获取
        Long taxAreaGroupId = Long.parseLong(extendParams.get("taxareagroup").toString());
        // The main form's own area group always comes first, and any extra ids from the JSON list
        // follow it. Duplicates are not removed, so an id in both places appears twice in the
        // range.
        List<Long> areaList=new ArrayList<>(12);
        areaList.add(taxAreaGroupId);
        //从扩展参数中获取美国州分配信息
        if(MapUtils.isNotEmpty(bussinessParamsVo.getExtendParams()) &&
                ((bussinessParamsVo.getExtendParams()).get("USA_CIT_TAX_AREA_LIST")!=null)){
            String areaJsonStr = (String) (bussinessParamsVo.getExtendParams()).get("USA_CIT_TAX_AREA_LIST");
            if (StringUtils.isNotEmpty(areaJsonStr)) {
                // Deserialized as a raw List and appended to the range.
                List<Long> listFromJsonStr = SerializationUtils.fromJsonString(areaJsonStr, List.class);
                areaList.addAll(listFromJsonStr);
            }
        }
        //州分配范围
        bussinessParamsVo.getExtendParams().put("usaTaxAreaGroupRange", areaList);

        return super.globalDynrowQuery(bussinessParamsVo);
    }



    /**
     * 美国企业所得税动态行
     * 不需要实现此方法
     *
     * @return 动态行标识-取数项目业务类型
     */
    @Override
    protected Map<String, String> getDynRowBizTypeMap() {
        // No fixed map is supplied here; the row-to-business-type map is built from the area range
        // in getDynRowBizTypeMapByCondition.
        return null;
    }

    /**
     * For each dynamic row, keeps only the fetch items whose business type matches the row's type
     * and whose area group equals the row's column enum group. It then builds that row's maps into
     * result. Every row key gets an entry, empty when nothing matches.
     */
    @Override
    protected void buildFetchDynRowList(BussinessParamsVo bussinessParamsVo, Map<String, List<Map<String, Object>>> result, Map<String, String> dynRowBizTypeMap, DynamicObjectCollection fetchItems, RuleFetchMainDto ruleFetchMainDto) {
        //按条件获取动态行标识
        for (Map.Entry<String, String> entry : dynRowBizTypeMap.entrySet()) {
            String dynRowNo = entry.getKey();
            //按条件获取动态行业务类型对应的取数项目配置信息
            UsaTaxAreaGroupColumnEnum columnEnum = UsaTaxAreaGroupColumnEnum.getEnumByDynRow(dynRowNo);
            // Both comparisons ignore case, and items are kept only if both the business type and
            // the area group id match.
            List<DynamicObject> fetchItemsByBizType = fetchItems.stream().filter(item -> StringUtil.equalsIgnoreCase(dynRowBizTypeMap.get(dynRowNo), item.getString("biztype.number"))).filter(item -> StringUtil.equalsIgnoreCase(columnEnum.getTaxAreaGroupId(), item.getString("taxareagroup.id"))).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(fetchItemsByBizType)) {
                result.put(dynRowNo, new ArrayList<>());
                continue;
            }
            // Built from the full fetchItems collection, not the filtered list, and rebuilt on
            // every iteration.
            Map<String, Map<String, Object>> extendResultMap = this.getExtendResultMap(bussinessParamsVo, fetchItems);
            List<Map<String, Object>> mapList = getDynListMapByDynRowNo(bussinessParamsVo, dynRowNo, fetchItemsByBizType, ruleFetchMainDto, extendResultMap);
            result.put(dynRowNo, mapList);
        }
        logger.info("获取{}动态行标识所有相关取数项目条数：{}", SerializationUtils.toJsonString(result));
    }

    /**
     * 取数项目，业务类型为动态行业务类型
     * 同时获取 选中的州分配信息对应的取数项目
     * @param bussinessParamsVo
     * @param dynRowBizTypeMap
     * @return
     */
    @Override
    protected DynamicObjectCollection getFetchItems(BussinessParamsVo bussinessParamsVo, Map<String, String> dynRowBizTypeMap) {
        // Only the business types are passed on as query values; the dynamic row keys are not used
        // for the query.
        Collection<String> values = dynRowBizTypeMap.values();
        Map<String, Object> extendParams = bussinessParamsVo.getExtendParams();
        Long orgId = Long.parseLong(bussinessParamsVo.getOrgId());
        Long taxSystemId = Long.parseLong(extendParams.get("taxationsys").toString());

        Long taxcategoryId = Long.parseLong(extendParams.get("taxcategory").toString());
        // When no range was stored, an empty list is passed as the area group condition.
        List<Long> taxAreaGroupIdList = null == bussinessParamsVo.getExtendParams().get("usaTaxAreaGroupRange") ? new ArrayList<>() : (List<Long>) bussinessParamsVo.getExtendParams().get("usaTaxAreaGroupRange");
        DynamicObjectCollection fetchItems = FetchItemBusiness.getFetchItems(orgId, taxSystemId, taxcategoryId, taxAreaGroupIdList, values);
        logger.info("获取所有相关取数项目条数：{}", CollectionUtils.isEmpty(fetchItems) ? 0 : fetchItems.size());
        return fetchItems;
    }

    /**
     * 获取美国企业所得税-Item列结构，按州分配范围获取动态行标识
     * @param bussinessParamsVo
     * @return
     */
    @Override
    protected Map<String, String> getDynRowBizTypeMapByCondition(BussinessParamsVo bussinessParamsVo) {
        // Each column enum in the range adds all of its UsaDynRowEnum entries. A dynamic row
        // listed by several enums keeps the business type put last. An empty range yields an empty
        // map.
        Map<String, String> dynRowBizTypeMap = new HashMap<>(8);
        List<UsaTaxAreaGroupColumnEnum> list = this.getTaxAreaGroupColumnEnumList(bussinessParamsVo);
        list.stream().forEach(row -> row.getUsaDynRowEnumList().stream().forEach(dynRow -> {
            dynRowBizTypeMap.put(dynRow.getDynRow(), dynRow.getBizType());
        }));
        return dynRowBizTypeMap;
    }

    /**
     * 获取美国所得税动态行数据
     * 按州分组取数项目，逐项生成序号、项目和金额列
     * @param bussinessParamsVo
     * @param dynRowNo
     * @param fetchItemsByBizType
     * @param ruleFetchMainDto
     * @param extenResultMap
     * @return
     */
    @Override
    public List<Map<String, Object>> getDynListMapByDynRowNo(BussinessParamsVo bussinessParamsVo, String dynRowNo, List<DynamicObject> fetchItemsByBizType, RuleFetchMainDto ruleFetchMainDto, Map<String, Map<String, Object>> extenResultMap) {
        List<Map<String, Object>> mapList = new ArrayList<>(16);
        //key:州id value:项目id
        Map<String,Object> taxAreaGroupProjectIdsMap = new HashMap<>(8);
        // Groups item ids by area group id; items sharing an area group end up in one list.
        if (!ObjectUtils.isEmpty(fetchItemsByBizType)) {
            fetchItemsByBizType.stream().forEach(dynamicObject -> {
                String accessProjectId = dynamicObject.getString("id");
                String taxAreaGroupId = dynamicObject.getString("taxareagroup.id");

                List<String> list = new ArrayList<>();
                // The same list object stays in the map, so the next item of that group appends to
                // it.
                if (taxAreaGroupProjectIdsMap.containsKey(taxAreaGroupId)) {
                    list = (List<String>) taxAreaGroupProjectIdsMap.get(taxAreaGroupId);
                }
                list.add(accessProjectId);
                taxAreaGroupProjectIdsMap.put(taxAreaGroupId,list);
            });
        }
        //取数结果
        List<RuleFetchCellSummaryDto> ruleFetchCellSummaryList = ruleFetchMainDto.getRuleFetchCellSummaryList();
        Map<String,String> amountResultMap = new HashMap<>(8);
        // Only cells whose fetch entry entity is "entryentity", compared without case, produce
        // amounts. They are later looked up by the item id string, so the unique value must be
        // that id for an amount to be found.
        ruleFetchCellSummaryList.stream().forEach(cell -> {
            if(StringUtil.isNotBlank(cell.getFetchEntryentity()) && StringUtil.equalsIgnoreCase("entryentity",cell.getFetchEntryentity())){
                amountResultMap.put(getDynamicUniqueValue(cell,ruleFetchMainDto.getCustomEvent()),getAmount(cell,ruleFetchMainDto.getCustomEvent()));
            }
        });
        //遍历每个州分配
        for(Map.Entry<String, Object> entry : taxAreaGroupProjectIdsMap.entrySet()){
            String taxAreaGroup = entry.getKey();
            // Values are always lists here, but the check keeps the unchecked cast below from
            // failing.
            if (!(entry.getValue() instanceof List)) {
                continue;
            }
            List<String> fetchItemList = (List<String>)entry.getValue();

            // Created once per area group, so numbering restarts for each group. Because dynRowNo
            // is fixed in this call, it acts as a single counter.
            Map<String,Integer> startSequenceMap = new HashMap<>();
            for (DynamicObject fetchItem : fetchItemsByBizType) {
                Long xmId = fetchItem.getLong("id");
                String xmIdString = String.valueOf(xmId);
                // An item is kept if its id is in this group's list or its own area group equals
                // this group; it is skipped only when both fail.
                if(!fetchItemList.contains(xmIdString)&&!StringUtil.equalsIgnoreCase(taxAreaGroup,fetchItem.getString("taxareagroup.id"))){
                    continue;
                }
                //美国州企业所得税申报表枚举
                UsaTaxAreaGroupColumnEnum usaTaxAreaGroupColumnEnum = UsaTaxAreaGroupColumnEnum.getEnumByTaxAreaGroupId(taxAreaGroup);
                if(null == usaTaxAreaGroupColumnEnum){
                    continue;
                }
                //动态行生成规则
                UsaDynRowEnum usaDynRowEnum = UsaDynRowEnum.getEnumByDynRow(dynRowNo);
                if (null == usaDynRowEnum) {
                    continue;
                }
                // The first kept item takes the enum's start number, and each later one adds 1.
                // For example, serial "3" with start "1" gives "3.1", "3.2", "3.3". A non-numeric
                // start number throws NumberFormatException.
                if(!startSequenceMap.containsKey(dynRowNo)){
                    startSequenceMap.put(dynRowNo, Integer.parseInt(usaDynRowEnum.getStartNumber()));
                }else{
                    startSequenceMap.put(dynRowNo,startSequenceMap.get(dynRowNo)+1);
                }
                //组装生成
                Map<String, Object> map = new HashMap<>(8);
                // The key prefix is the text before the first "#". For example, "row#a" becomes
                // "row", and a row id without "#" is used whole.
                String prefix = dynRowNo.split("#")[0];
                //序号
                map.put(prefix + "#" + usaTaxAreaGroupColumnEnum.getSerialNoColumn(),
                        new StringBuilder(usaDynRowEnum.getDynSerialNo()).append(".").append(startSequenceMap.get(dynRowNo).toString()).toString());
                //项目
                map.put(prefix + "#" + usaTaxAreaGroupColumnEnum.getItemColumn(),
                        xmId);
                //金额
                if(amountResultMap.containsKey(xmIdString)){
                    // The amount is stored as the string produced by getAmount.
                    map.put(prefix + "#" + usaTaxAreaGroupColumnEnum.getAmountColumn(), amountResultMap.get(xmIdString));
                }else{
                    // Items without a fetched amount show "0.00" instead of being left out.
                    map.put(prefix + "#" + usaTaxAreaGroupColumnEnum.getAmountColumn(), "0.00");
                }
                //设置相关取数公式规则的报表项目
                setReportItem(xmId, mapList, prefix, usaTaxAreaGroupColumnEnum.getAmountColumn(), ruleFetchMainDto);

                mapList.add(map);
            }
        }
        return mapList;
    }


    /**
     * 美国企业所得税规则引擎参数封装
     *
     * @param bussinessParamsVo 取数参数
     * @param ids               访问取数项目ids
     * @return 规则引擎参数
     */
    @Override
    protected RuleEngineParamDto getRuleEngineParamDto(BussinessParamsVo bussinessParamsVo, Set<Long> ids) {
        // Without a draft purpose no rule-engine parameters are built, and null is returned.
        Map<String, Object> extendParams = bussinessParamsVo.getExtendParams();
        String draftpurpose = (String) extendParams.get("draftpurpose");
        if (ObjectUtils.isEmpty(draftpurpose)) {
            return null;
        }
        // templateId must already be a Long and taxationsys a String; other types throw
        // ClassCastException.
        Long templateId = (Long) extendParams.get("templateId");
        Long taxSystemId = Long.parseLong((String) extendParams.get("taxationsys"));
        Long taxcategoryId = Long.parseLong(extendParams.get("taxcategory").toString());
        Long taxareagroupId = Long.parseLong(extendParams.get("taxareagroup").toString());
        Long orgId = Long.parseLong(bussinessParamsVo.getOrgId());
        Date startDate = bussinessParamsVo.getStartDate();
        Date endDate = bussinessParamsVo.getEndDate();

        QFilter taxcategoryQfilter = new QFilter("taxcategory", "=", taxcategoryId);
        List<Long> taxAreaGroupIdList = null == bussinessParamsVo.getExtendParams().get("usaTaxAreaGroupRange") ? new ArrayList<>() : (List<Long>) bussinessParamsVo.getExtendParams().get("usaTaxAreaGroupRange");
        // Restricts the rules to the whole area range, not just the main area group.
        QFilter taxAreaGroupFilter = new QFilter("taxareagroup", "in", taxAreaGroupIdList);
        // The draft purpose is matched as a substring, so any rule purpose containing it
        // qualifies.
        QFilter accessConfigTypeQfilter = new QFilter("rulepurpose", "like", "%" + draftpurpose + "%");

        // Selects access configurations by tax system, category, area range and purpose.
        QFilter accessWhereFilter = new QFilter("taxationsys", "=", taxSystemId)
                .and(taxcategoryQfilter)
                .and(taxAreaGroupFilter)
                .and(accessConfigTypeQfilter);
        // Selects sharing plans the same way, but also requires their rules to point at one of the
        // given fetch item ids.
        QFilter sharingPlanWhereFilter = new QFilter("taxationsys", "=", taxSystemId)
                .and(taxcategoryQfilter)
                .and(taxAreaGroupFilter)
                .and(new QFilter("ruleentity.rule.accessproject", "in", ids))
                .and(new QFilter("ruleentity.rule.rulepurpose", "like", "%" + draftpurpose + "%"));

        // For "sjjt", when the category is one of the SDS categories, the rule period starts on
        // the first day of startDate's year. For example, a mid-year start becomes January 1 of
        // that year. The unmoved start is passed as "originalSkssqq". usaCitOrgIncludeUsaFt and
        // the custom event must be non-null and distinct from the other values, since
        // ImmutableBiMap rejects null and duplicate values.
        if (StringUtil.equalsIgnoreCase(draftpurpose, "sjjt")) {
            TaxResult<List<DynamicObject>> result = TaxCategoryDataServiceHelper.queryTaxCategoryByNums(GtcpConstant.SDS);
            if (result != null && result.isSuccess()) {
                List<Long> taxcategoryIdList = result.getData().stream().map(row -> row.getLong("id")).collect(Collectors.toList());
                if (taxcategoryIdList.contains(taxcategoryId)) {
                    return new RuleEngineParamDto(orgId, DateUtils.getFirstDateOfYear(startDate), endDate, taxSystemId, taxcategoryId, taxareagroupId, templateId, draftpurpose, accessWhereFilter, sharingPlanWhereFilter, ImmutableBiMap.of("originalSkssqq", startDate, "usaCitOrgIncludeUsaFt", bussinessParamsVo.getExtendParams().get("usaCitOrgIncludeUsaFt"),"customEvent", getCustomEventForCal(bussinessParamsVo)));
                }
            }
        } else if (StringUtil.equalsIgnoreCase(draftpurpose, "nssb")) {
            TaxResult<List<DynamicObject>> result = TaxCategoryDataServiceHelper.queryTaxCategoryByNums(GtcpConstant.SDS);
            if (result != null && result.isSuccess()) {
                List<Long> taxcategoryIdList = result.getData().stream().map(row -> row.getLong("id")).collect(Collectors.toList());
                if (taxcategoryIdList.contains(taxcategoryId)) {
                    return new RuleEngineParamDto(orgId, TaxPeriodBusiness.getTaxPeriodStartMonthAndDay(orgId, taxSystemId, taxcategoryId, startDate), endDate, taxSystemId, taxcategoryId, taxareagroupId, templateId, draftpurpose, accessWhereFilter, sharingPlanWhereFilter, ImmutableBiMap.of("originalSkssqq", startDate, "usaCitOrgIncludeUsaFt", bussinessParamsVo.getExtendParams().get("usaCitOrgIncludeUsaFt"),"customEvent", getCustomEventForCal(bussinessParamsVo)));
                }
            }
        }
        // Any other purpose, a failed category query or a non-SDS category uses the unmoved dates
        // and passes no "originalSkssqq".
        return new RuleEngineParamDto(orgId, startDate, endDate, taxSystemId, taxcategoryId, taxareagroupId, templateId, draftpurpose, accessWhereFilter, sharingPlanWhereFilter, ImmutableBiMap.of("usaCitOrgIncludeUsaFt", bussinessParamsVo.getExtendParams().get("usaCitOrgIncludeUsaFt"),"customEvent", getCustomEventForCal(bussinessParamsVo)));
    }

    /**
     * 根据州分配范围获取美国所得税动态行列枚举
     *
     * @param bussinessParamsVo
     * @return
     */
    private List<UsaTaxAreaGroupColumnEnum> getTaxAreaGroupColumnEnumList(BussinessParamsVo bussinessParamsVo) {
        // Maps each id in the area range to its column enum, keeping range order. Ids without an
        // enum are skipped, and duplicate ids give duplicate enums.
        List<UsaTaxAreaGroupColumnEnum> list = new ArrayList<>(8);
        List<Long> taxAreaGroupIdList = null == bussinessParamsVo.getExtendParams().get("usaTaxAreaGroupRange") ? new ArrayList<>() : (List<Long>) bussinessParamsVo.getExtendParams().get("usaTaxAreaGroupRange");
        for (Long taxAreaGroupId : taxAreaGroupIdList) {
            UsaTaxAreaGroupColumnEnum usaTaxAreaGroupColumnEnum = UsaTaxAreaGroupColumnEnum.getEnumByTaxAreaGroupId(String.valueOf(taxAreaGroupId));
            if (null == usaTaxAreaGroupColumnEnum) {
                continue;
            }
            list.add(usaTaxAreaGroupColumnEnum);
        }

        return list;
    }

    /**
     * 美国企业所得税-动态行-流程编辑页面
     * 动态行标识转换为金额列标识
     *
     * @param dyn               动态行标识
     * @param dto               规则取数
     * @return 金额列标识，无对应枚举时为空串
     */
    @Override
    protected String convertDyn(String dyn, RuleFetchCellSummaryDto dto){
        // Builds "dyn#amountColumn" from the enum found for the dynamic row; dto is not used.
        UsaTaxAreaGroupColumnEnum columnEnum = UsaTaxAreaGroupColumnEnum.getEnumByusaDynRowEnum(dyn);
        if(EmptyCheckUtils.isNotEmpty(columnEnum)){
            return dyn + "#" + columnEnum.getAmountColumn();
        }
        return "";
    }

    /**
     * 美国企业所得税-动态行-流程编辑页面
     * 表格向导列匹配动态行列要求
     * @param columnDimensionNumber 列名
     * @return 是否匹配
     */
    @Override
    protected boolean checkColumn(String columnDimensionNumber) {
        // Null or empty names never match; other names match when they end in "_Item" or start
        // with "Item_", case-sensitive.
        if(EmptyCheckUtils.isNotEmpty(columnDimensionNumber)){
            return columnDimensionNumber.endsWith("_Item") || columnDimensionNumber.startsWith("Item_");
        }
        return false;
    }
}
