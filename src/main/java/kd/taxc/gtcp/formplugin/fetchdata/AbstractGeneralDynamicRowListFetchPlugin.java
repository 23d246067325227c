/*
 * Builds tabular rows for a tax template's dynamic rows from rule-engine fetch results, with
 * country-specific subclasses supplying the row-to-business-type mapping, the row layout, the
 * identity-column check and the row-key conversion. Both query and globalDynrowQuery run
 * batchFetchDynRowList. That method checks the request, loads fetch items for the business types
 * the subclass maps to its dynamic rows, and runs one of the draft calculation services. It then
 * adds zero cells for items the engine left without an entry cell and stamps each cell with a
 * dynamic unique value. On a "regetdata" event it merges with stored data, builds each dynamic
 * row's list through the subclass and saves the cells. The request's extend params carry all
 * configuration, so the same keys (templateId, taxationsys, taxcategory, taxareagroup,
 * draftpurpose, customEvent, identityColumnMap, dynRowNo) are read at several steps.
 */
package kd.taxc.gtcp.formplugin.fetchdata;

import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableSet;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.ExceptionUtils;
import kd.taxc.bdtaxr.business.rulefetch.RuleFetchServiceImpl;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCellSummaryDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.helper.bd.taxcategory.TaxCategoryDataServiceHelper;
import kd.taxc.bdtaxr.common.refactor.template.dynamic.DynamicRowService;
import kd.taxc.bdtaxr.common.refactor.template.plugin.AbstractDynamicListBasePlugin;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.bdtaxr.common.tctb.common.util.ObjectUtils;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.number.BigDecimalUtil;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.common.utils.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.utils.date.DateUtils;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;
import kd.taxc.gtcp.business.fetchitem.FetchItemBusiness;
import kd.taxc.gtcp.business.rule.GtcpDraftDynCalculateBusiness;
import kd.taxc.gtcp.business.rule.GtcpDraftMergeAdjustDynCalculateBusiness;
import kd.taxc.gtcp.business.rule.GtcpUSACITDraftDynCalculateBusiness;
import kd.taxc.gtcp.business.rule.GtcpUSACITDraftMergeAdjustDynCalculateBusiness;
import kd.taxc.gtcp.business.tctb.TaxPeriodBusiness;
import kd.taxc.gtcp.common.constant.GtcpConstant;

import org.apache.commons.collections.CollectionUtils;

/**
 * 通用动态行取数
 *
 */
public abstract class AbstractGeneralDynamicRowListFetchPlugin extends AbstractDynamicListBasePlugin {

    private static final Log logger = LogFactory.getLog(AbstractGeneralDynamicRowListFetchPlugin.class);

    /**
     * Extend-param key for the template id; globalDynrowQuery casts its value straight to Long,
     * while getRuleEngineParamDto parses it from its string form, so a value must satisfy both.
     */
    protected static final String TEMPLATE_ID = "templateId";

    /**
     * Returns the rows of the one dynamic row named by the "dynRowNo" extend param, which must be
     * present because it is read with toString. A null map (no business-type mapping or no fetch
     * items), an empty map (invalid request) or an absent key all give an empty list.
     */
    public List<Map<String, Object>> query(BussinessParamsVo bussinessParamsVo) {
        logger.info("start AbstractGeneralDynamicRowListFetchPlugin query");
        Map<String, List<Map<String, Object>>> fetchItemListMap = batchFetchDynRowList(bussinessParamsVo);
        if (fetchItemListMap == null) {
            return new ArrayList<>();
        }
        String dynRowNo = bussinessParamsVo.getExtendParams().get("dynRowNo").toString();
        return fetchItemListMap.get(dynRowNo) == null ? new ArrayList<>() : fetchItemListMap.get(dynRowNo);
    }

    /**
     * Returns every dynamic row at once, each wrapped as a DynamicRowModel tagged with the
     * request's template id; the templateId extend param must already be a Long here or the cast
     * fails.
     */
    @Override
    public List<DynamicRowModel> globalDynrowQuery(BussinessParamsVo bussinessParamsVo) {
        logger.info("start AbstractGeneralDynamicRowListFetchPlugin globalDynrowQuery");
        Map<String, Object> extendParams = bussinessParamsVo.getExtendParams();
        Long templateId = (Long) extendParams.get(TEMPLATE_ID);
        Map<String, List<Map<String, Object>>> fetchItemListMap = batchFetchDynRowList(bussinessParamsVo);
        return buildGlobalDynRow(templateId, fetchItemListMap);
    }

    /**
     * A null map gives an empty list, and each map entry becomes one model whose rows hold the
     * same keys with values turned into strings by ObjectUtils.getStringByType.
     */
    private List<DynamicRowModel> buildGlobalDynRow(Long templateId, Map<String, List<Map<String, Object>>> fetchItemListMap) {
        List<DynamicRowModel> list = new ArrayList<>(8);
        if (null == fetchItemListMap) {
            return list;
        }
        for (Map.Entry<String, List<Map<String, Object>>> entry : fetchItemListMap.entrySet()) {
            DynamicRowModel dynamicRowModel = new DynamicRowModel();
            dynamicRowModel.setTemplateId(templateId);
            dynamicRowModel.setDynRowNo(entry.getKey());
            List<Map<String, String>> rowList = new ArrayList<>(8);
            // Each source row is copied into a new String-valued map, so the models never share
            // the Object-valued maps built by the subclass.
            entry.getValue().stream().forEach(row -> rowList.add(new HashMap<String, String>() {
                {
                    for (Map.Entry<String, Object> rowEntry : row.entrySet()) {
                        put(rowEntry.getKey(), ObjectUtils.getStringByType(rowEntry.getValue()));
                    }
                }
            }));
            dynamicRowModel.setRowList(rowList);
            list.add(dynamicRowModel);
        }
        return list;
    }

    /**
     * Returns an empty map when required params are missing, null when no dynamic-row mapping or
     * no fetch items exist, and otherwise a map from dynamic row number to its rows. The steps run
     * in a fixed order: calculate, fill missing cells, set unique values, merge, build rows, save.
     */
    private Map<String, List<Map<String, Object>>> batchFetchDynRowList(BussinessParamsVo bussinessParamsVo) {
        Map<String, List<Map<String, Object>>> result = new HashMap<>(8);
        logger.info("start AbstractGeneralDynamicRowListFetchPlugin batchFetchDynRowList");

        // 业务条件判断
        if (checkBusinessParams(bussinessParamsVo)) {
            // An invalid request yields an empty map rather than null, so callers see it as "no
            // rows" without the null branch.
            return result;
        }
        logger.info("start AbstractGeneralDynamicRowListFetchPlugin bussinessParamsVo");

        // Keys are dynamic row numbers and values are business-type numbers; fetch items are later
        // matched to rows only through these business types.
        Map<String, String> dynRowBizTypeMap = getDynRowBizTypeMapByCondition(bussinessParamsVo);
        if (null == dynRowBizTypeMap || kd.bos.dataentity.utils.ObjectUtils.isEmpty(dynRowBizTypeMap)) {
            return null;
        }
        DynamicObjectCollection fetchItems = getFetchItems(bussinessParamsVo, dynRowBizTypeMap);
        if (null == fetchItems || kd.bos.dataentity.utils.ObjectUtils.isEmpty(fetchItems)) {
            return null;
        }
        logger.info("start AbstractGeneralDynamicRowListFetchPlugin fetchItems" + fetchItems.size());

        // 根据不同的自定义事件调用不同取数方法
        String customEvent = getCustomEvent(bussinessParamsVo);
        RuleFetchMainDto ruleFetchMainDto = new RuleFetchMainDto();
        ruleFetchMainDto.setCustomEvent(customEvent);
        if ("regetdata".equals(customEvent)) {
            // 重新取数时先以空取数项目调用一次动态行计算，再按合并调整方式计算
            calculateRuleAccess(bussinessParamsVo, ImmutableSet.of(-1L));
            // The result of the preceding call is not kept; only the merge-adjust calculation's
            // result goes on through the rest of the method.
            ruleFetchMainDto = calculateRuleAccess(bussinessParamsVo, fetchItems, true);
        } else {
            ruleFetchMainDto = calculateRuleAccess(bussinessParamsVo, fetchItems, false);
        }

        logger.info("得到取数计算结果：{}", ruleFetchMainDto.getRuleFetchCellSummaryList() == null ? 0 : ruleFetchMainDto.getRuleFetchCellSummaryList().size());
        // Zero cells are added before unique values are set, so the added cells get unique values
        // too and take part in the merge and save.
        dealWithRuleFetchMainDto(ruleFetchMainDto, fetchItems);
        // 设置单元格的唯一值标识
        setCellDynamicUniqueValue(fetchItems, dynRowBizTypeMap,ruleFetchMainDto, bussinessParamsVo);
        // Merging with stored data happens only on "regetdata" and after unique values are set, so
        // the cells handed to mergeData already carry them.
        if ("regetdata".equals(customEvent)) {
            logger.info("动态行重新取数 数据合并开始：{}", ruleFetchMainDto.getRuleFetchCellSummaryList() == null ? 0 : ruleFetchMainDto.getRuleFetchCellSummaryList().size());
            ruleFetchMainDto = mergeData(ruleFetchMainDto);
            logger.info("动态行重新取数 数据合并结束：{}", ruleFetchMainDto.getRuleFetchCellSummaryList() == null ? 0 : ruleFetchMainDto.getRuleFetchCellSummaryList().size());
        }
        logger.info("处理取数计算结果结束：{}", ruleFetchMainDto.getRuleFetchCellSummaryList() == null ? 0 : ruleFetchMainDto.getRuleFetchCellSummaryList().size());
        // Rows are built before saving, so any report item a subclass writes into the cells
        // through setReportItem is part of what gets saved.
        buildFetchDynRowList(bussinessParamsVo, result, dynRowBizTypeMap, fetchItems, ruleFetchMainDto);
        logger.info("取数构建动态行：{}", ruleFetchMainDto.getRuleFetchCellSummaryList() == null ? 0 : ruleFetchMainDto.getRuleFetchCellSummaryList().size());
        // Nothing is saved when the calculation produced no cells, for example when the engine
        // call failed and an empty DTO came back.
        if (!kd.bos.dataentity.utils.ObjectUtils.isEmpty(ruleFetchMainDto) && !kd.bos.dataentity.utils.ObjectUtils.isEmpty(ruleFetchMainDto.getRuleFetchCellSummaryList())) {
            // 保存取数结果
            callRuleFetchAddDataService(ruleFetchMainDto);
            logger.info("动态行取数结果保存成功");
        }
        return result;
    }

    /**
     * Returns true when the request is unusable: start or end date, org id, the extend params or
     * any of templateId, taxationsys, taxcategory, taxareagroup missing. The draftpurpose param is
     * not checked here; its absence makes getRuleEngineParamDto return null instead.
     */
    private boolean checkBusinessParams(BussinessParamsVo bussinessParamsVo) {
        Map<String, Object> extendParams = bussinessParamsVo.getExtendParams();
        if (bussinessParamsVo.getStartDate() == null 
                || bussinessParamsVo.getEndDate() == null 
                || EmptyCheckUtils.isEmpty(extendParams) 
                || extendParams.get(TEMPLATE_ID) == null 
                || extendParams.get("taxationsys") == null 
                || extendParams.get("taxcategory") == null 
                || extendParams.get("taxareagroup") == null
                || bussinessParamsVo.getOrgId() == null) {
            return true;
        }
        return false;
    }

    /**
     * For each dynamic row, selects the fetch items whose business-type number equals the row's
     * mapped type, ignoring case. With {"D1":"A","D2":"B"} and items of types A, A and C, D1 gets
     * two items and D2 gets an empty list without calling the subclass.
     */
    protected void buildFetchDynRowList(BussinessParamsVo bussinessParamsVo, Map<String, List<Map<String, Object>>> result, Map<String, String> dynRowBizTypeMap, DynamicObjectCollection fetchItems, RuleFetchMainDto ruleFetchMainDto) {
        for (Map.Entry<String, String> entry : dynRowBizTypeMap.entrySet()) {
            String dynRowNo = entry.getKey();
            List<DynamicObject> fetchItemsByBizType = fetchItems.stream().filter(m -> StringUtil.equalsIgnoreCase(dynRowBizTypeMap.get(dynRowNo), m.getString("biztype.number"))).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(fetchItemsByBizType)) {
                result.put(dynRowNo, new ArrayList<>());
                continue;
            }

            // The extension map is built from all fetch items, not just this row's, and is rebuilt
            // for every dynamic row that has items.
            Map<String, Map<String, Object>> extendResultMap = getExtendResultMap(bussinessParamsVo, fetchItems);
            List<Map<String, Object>> mapList = getDynListMapByDynRowNo(bussinessParamsVo,
                    dynRowNo, fetchItemsByBizType, ruleFetchMainDto, extendResultMap);
            result.put(dynRowNo, mapList);
        }

        logger.info("获取{}动态行标识所有相关取数项目条数：{}", SerializationUtils.toJsonString(result));
    }

    /**
     * 各国自实现
     *
     * @param bussinessParamsVo
     * @param fetchItems
     * @return
     */
    protected Map<String, Map<String, Object>> getExtendResultMap(BussinessParamsVo bussinessParamsVo, DynamicObjectCollection fetchItems) {
        return null;
    }

    /**
     * Makes sure each fetch item has an entry cell. Cells whose fetch entry is "entryentity" (any
     * case) are keyed by rule item, and each item id without such a cell and not in the exclude
     * list gets a zero cell. For items 11, 12 and 13 with an entry cell only for 11, zero cells
     * are added for 12 and 13.
     */
    protected void dealWithRuleFetchMainDto(RuleFetchMainDto ruleFetchMainDto, DynamicObjectCollection fetchItems) {
        List<String> fetchItemIds = fetchItems.stream().map(o -> o.getString("id")).collect(Collectors.toList());
        Map<String, String> amountResultMap = new HashMap<>(8);
        ruleFetchMainDto.getRuleFetchCellSummaryList().stream().forEach(cell -> {
            if (kd.bos.dataentity.utils.ObjectUtils.isEmpty(cell.getFetchEntryentity()) || !"entryentity".equalsIgnoreCase(cell.getFetchEntryentity())) {
                return;
            }
            // A rule item that appears in several entry cells keeps one key, since the map holds
            // one value per rule item.
            amountResultMap.put(cell.getRuleItem(), getAmount(cell,ruleFetchMainDto.getCustomEvent()));
        });
        List<String> entrytityexcludeItems = getEntrytityExcludeItems(fetchItems);
        fetchItemIds.stream().forEach(access -> {
            if (!amountResultMap.containsKey(access) && !entrytityexcludeItems.contains(access)) {
                // The added cell has zero amounts and uses the item id as its rule item, so
                // setCellDynamicUniqueValue and setReportItem later treat it like an engine cell.
                RuleFetchCellSummaryDto cellSummaryDto = new RuleFetchCellSummaryDto("gtcp_accessconfig", access, access, null, BigDecimal.ZERO, BigDecimal.ZERO, "entryentity");
                ruleFetchMainDto.getRuleFetchCellSummaryList().add(cellSummaryDto);
            }
        });
        // Subclass adjustments run after the zero fill, so they see the complete cell list.
        dealWithRuleFetchMainDtoExtend(ruleFetchMainDto, fetchItems);
    }

    /**
     * 各国自实现
     *
     * @param ruleFetchMainDto
     * @param fetchItems
     */
    protected void dealWithRuleFetchMainDtoExtend(RuleFetchMainDto ruleFetchMainDto, DynamicObjectCollection fetchItems) {
    }

    /**
     * 各国自实现，获取不需要处理的分录取数项
     *
     * @param fetchItems
     * @return
     */
    protected List<String> getEntrytityExcludeItems(DynamicObjectCollection fetchItems) {
        // The default excludes no item, so every fetch item lacking an entry cell gets a zero
        // cell.
        return new ArrayList<>(2);
    }

    /**
     * Ignores the request by default; subclasses override it to choose a mapping from request
     * values, and returning null or empty stops the fetch.
     */
    protected Map<String, String> getDynRowBizTypeMapByCondition(BussinessParamsVo bussinessParamsVo) {
        return getDynRowBizTypeMap();
    }

    /**
     * 获取每个动态行的对应的行
     *
     * @param bussinessParamsVo
     * @param dynRowNo
     * @param fetchItems
     * @param ruleFetchMainDto
     * @param extendResultMap
     * @return
     */
    public abstract List<Map<String, Object>> getDynListMapByDynRowNo(BussinessParamsVo bussinessParamsVo, String dynRowNo, List<DynamicObject> fetchItems, RuleFetchMainDto ruleFetchMainDto, Map<String, Map<String, Object>> extendResultMap);

    /**
     * Maps dynamic row number to business-type number; several rows may share one business type,
     * which setCellDynamicUniqueValue handles by visiting each of them.
     */
    protected abstract Map<String, String> getDynRowBizTypeMap();

    /**
     * Org id and the three extend-param ids are parsed from their string forms, so non-numeric
     * values throw NumberFormatException; items are looked up by these ids and the mapped
     * business-type numbers.
     */
    protected DynamicObjectCollection getFetchItems(BussinessParamsVo bussinessParamsVo, Map<String, String> dynRowBizTypeMap) {
        Collection<String> values = dynRowBizTypeMap.values();
        Map<String, Object> extendParams = bussinessParamsVo.getExtendParams();
        Long orgId = Long.parseLong(bussinessParamsVo.getOrgId());
        Long taxSystemId = Long.parseLong(extendParams.get("taxationsys").toString());
        Long taxcategoryId = Long.parseLong(extendParams.get("taxcategory").toString());
        Long taxareagroupId = Long.parseLong(extendParams.get("taxareagroup").toString());
        DynamicObjectCollection fetchItems = FetchItemBusiness.getFetchItems(orgId, taxSystemId, taxcategoryId, taxareagroupId, values);
        logger.info("获取所有相关取数项目条数：{}", CollectionUtils.isEmpty(fetchItems) ? 0 : fetchItems.size());
        return fetchItems;
    }

    /**
     * 调用规则计算服务
     *
     * @param fetchItems  取数项目集合
     * @param isPureCompute  是否使用合并调整计算服务
     * @return 计算服务返回的取数汇总结果
     */
    private RuleFetchMainDto calculateRuleAccess(BussinessParamsVo bussinessParamsVo, DynamicObjectCollection fetchItems, boolean isPureCompute) {
        RuleFetchMainDto ruleFetchMainDto = new RuleFetchMainDto();
        // An empty item collection gives an empty DTO without calling the engine.
        if(CollectionUtils.isEmpty(fetchItems)){
            return ruleFetchMainDto;
        }
        // The rule engine is limited to the fetch items' ids through the sharing-plan filter built
        // in getRuleEngineParamDto.
        Set<Long> ids = fetchItems.stream().map(m->m.getLong("id")).collect(Collectors.toSet());

        RuleEngineParamDto paramDto = getRuleEngineParamDto(bussinessParamsVo,ids);
        try {
            // A null parameter object, which getRuleEngineParamDto returns when draftpurpose is
            // empty, gives an empty DTO.
            if(kd.bos.dataentity.utils.ObjectUtils.isEmpty(paramDto) || kd.bos.dataentity.utils.ObjectUtils.isEmpty(paramDto)){
                return ruleFetchMainDto;
            }
            List<RuleFetchMainDto> ruleFetchMainDtoList;

            if(isPureCompute) {
                // One fixed template id is routed to the GtcpUSACIT services and every other
                // template to the general ones, with the merge-adjust variant chosen when
                // isPureCompute is true.
                if (null != paramDto.getTemplateId() && paramDto.getTemplateId().equals(1686895520800370688L)) {
                    GtcpUSACITDraftMergeAdjustDynCalculateBusiness service = new GtcpUSACITDraftMergeAdjustDynCalculateBusiness();
                    ruleFetchMainDtoList = service.calculateRuleAccess(paramDto);
                } else {
                    GtcpDraftMergeAdjustDynCalculateBusiness service = new GtcpDraftMergeAdjustDynCalculateBusiness();
                    ruleFetchMainDtoList = service.calculateRuleAccess(paramDto);
                }
            } else {
                if (null != paramDto.getTemplateId() && paramDto.getTemplateId().equals(1686895520800370688L)) {
                    GtcpUSACITDraftDynCalculateBusiness service = new GtcpUSACITDraftDynCalculateBusiness();
                    ruleFetchMainDtoList = service.calculateRuleAccess(paramDto);
                } else {
                    GtcpDraftDynCalculateBusiness service = new GtcpDraftDynCalculateBusiness();
                    ruleFetchMainDtoList = service.calculateRuleAccess(paramDto);
                }
            }
            // Only the first DTO of the service's list is used.
            return ruleFetchMainDtoList.get(0);
        } catch (Exception e) {
            final String exceptionStackTraceMessage = ExceptionUtils.getExceptionStackTraceMessage(e);
            logger.error("动态行取数报错:{}", exceptionStackTraceMessage);
        }
        return ruleFetchMainDto;
    }

    /**
     * Set-based overload that only uses the plain services, never the merge-adjust ones; the
     * "regetdata" path calls it with the single id -1.
     */
    private RuleFetchMainDto calculateRuleAccess(BussinessParamsVo bussinessParamsVo,  Set<Long> ids) {
        RuleFetchMainDto ruleFetchMainDto = new RuleFetchMainDto();
        if(CollectionUtils.isEmpty(ids)){
            return ruleFetchMainDto;
        }
        RuleEngineParamDto paramDto = getRuleEngineParamDto(bussinessParamsVo,ids);
        try {
            if(kd.bos.dataentity.utils.ObjectUtils.isEmpty(paramDto) || kd.bos.dataentity.utils.ObjectUtils.isEmpty(paramDto)){
                return ruleFetchMainDto;
            }
            List<RuleFetchMainDto> ruleFetchMainDtoList;

            if (null != paramDto.getTemplateId() && paramDto.getTemplateId().equals(1686895520800370688L)) {
                GtcpUSACITDraftDynCalculateBusiness service = new GtcpUSACITDraftDynCalculateBusiness();
                ruleFetchMainDtoList = service.calculateRuleAccess(paramDto);
            } else {
                GtcpDraftDynCalculateBusiness service = new GtcpDraftDynCalculateBusiness();
                ruleFetchMainDtoList = service.calculateRuleAccess(paramDto);
            }
            return ruleFetchMainDtoList.get(0);
        } catch (Exception e) {
            final String exceptionStackTraceMessage = ExceptionUtils.getExceptionStackTraceMessage(e);
            logger.error("动态行取数报错:{}", exceptionStackTraceMessage);
        }
        return ruleFetchMainDto;
    }

    /**
     * 构造引擎计算服务的参数对象
     */
    protected RuleEngineParamDto getRuleEngineParamDto(BussinessParamsVo bussinessParamsVo, Set<Long> ids) {
        Map<String, Object> extendParams = bussinessParamsVo.getExtendParams();
        String draftpurpose = (String) extendParams.get("draftpurpose");
        if (kd.bos.dataentity.utils.ObjectUtils.isEmpty(draftpurpose)) {
            return null;
        }
        Long templateId = Long.parseLong(extendParams.get(TEMPLATE_ID).toString());
        Long taxSystemId = Long.parseLong(extendParams.get("taxationsys").toString());
        Long taxcategoryId = Long.parseLong(extendParams.get("taxcategory").toString());
        Long taxareagroupId = Long.parseLong(extendParams.get("taxareagroup").toString());
        Long orgId = Long.parseLong(bussinessParamsVo.getOrgId());
        Date startDate = bussinessParamsVo.getStartDate();
        Date endDate = bussinessParamsVo.getEndDate();

        QFilter taxcategoryQfilter = new QFilter("taxcategory", "=", taxcategoryId);
        QFilter taxareagroupQfilter = new QFilter("taxareagroup", "=", taxareagroupId);
        // The "like" pattern wraps draftpurpose in %, so any rule purpose containing it as a
        // substring matches.
        QFilter accessConfigTypeQfilter = new QFilter("rulepurpose", "like", "%" + draftpurpose + "%");
        QFilter accessWhereFilter = new QFilter("taxationsys", "=", taxSystemId).and(taxcategoryQfilter).and(taxareagroupQfilter).and(accessConfigTypeQfilter);
        QFilter sharingPlanWhereFilter = new QFilter("taxationsys", "=", taxSystemId)
                .and(taxcategoryQfilter)
                .and(taxareagroupQfilter)
                .and(new QFilter("ruleentity.rule.accessproject", "in", ids))
                .and(new QFilter("ruleentity.rule.rulepurpose", "like", "%" + draftpurpose + "%"));
        // ImmutableBiMap.of needs distinct keys and distinct values, or it throws; the extras here
        // pair the original start date, category id and custom event.
        if (StringUtil.equalsIgnoreCase(draftpurpose, "sjjt")) {
            // Categories in ZZS_ID keep the request's start date and are handled before the SDS
            // lookup runs.
            if (GtcpConstant.ZZS_ID.contains(taxcategoryId)) {
                return new RuleEngineParamDto(orgId, startDate, endDate, taxSystemId, taxcategoryId, taxareagroupId, templateId, draftpurpose,
                        accessWhereFilter, sharingPlanWhereFilter,
                        ImmutableBiMap.of("originalSkssqq", startDate, "taxcategory", taxcategoryId, "customEvent", getCustomEventForCal(bussinessParamsVo)));
            }

            // 税种属于 SDS 时，取数开始日期为当年第一天
            TaxResult<List<DynamicObject>> result = TaxCategoryDataServiceHelper.queryTaxCategoryByNums(GtcpConstant.SDS);
            if (result != null && result.isSuccess()) {
                List<Long> taxcategoryIdList = result.getData().stream().map(row -> row.getLong("id")).collect(Collectors.toList());
                if (taxcategoryIdList.contains(taxcategoryId)) {
                    // For SDS categories under "sjjt" the start date moves to the first day of its
                    // year, such as a mid-year start becoming the year's first day, while
                    // originalSkssqq keeps the request's date.
                    return new RuleEngineParamDto(orgId, DateUtils.getFirstDateOfYear(startDate), endDate, taxSystemId, taxcategoryId, taxareagroupId, templateId, draftpurpose,
                            accessWhereFilter, sharingPlanWhereFilter,
                            ImmutableBiMap.of("originalSkssqq", startDate, "taxcategory", taxcategoryId, "customEvent", getCustomEventForCal(bussinessParamsVo)));
                }
            }
        } else if (StringUtil.equalsIgnoreCase(draftpurpose, "nssb")) {
            // 税种属于 SDS 时，取数开始日期为纳税期间的起始日
            TaxResult<List<DynamicObject>> result = TaxCategoryDataServiceHelper.queryTaxCategoryByNums(GtcpConstant.SDS);
            // A failed lookup or a category outside SDS falls through to the default parameters at
            // the end.
            if (result != null && result.isSuccess()) {
                List<Long> taxcategoryIdList = result.getData().stream().map(row -> row.getLong("id")).collect(Collectors.toList());
                if (taxcategoryIdList.contains(taxcategoryId)) {
                    // Under "nssb" the start date comes from TaxPeriodBusiness for the org, tax
                    // system and category, and the extras omit taxcategory.
                    return new RuleEngineParamDto(orgId, TaxPeriodBusiness.getTaxPeriodStartMonthAndDay(orgId, taxSystemId, taxcategoryId, startDate), endDate, taxSystemId, taxcategoryId, taxareagroupId, templateId, draftpurpose,
                            accessWhereFilter, sharingPlanWhereFilter,
                            ImmutableBiMap.of("originalSkssqq", startDate, "customEvent", getCustomEventForCal(bussinessParamsVo)));
                }
            }
        }
        // Default parameters keep the request's dates and pass only the custom event as an extra.
        return new RuleEngineParamDto(orgId, startDate, endDate, taxSystemId, taxcategoryId, taxareagroupId, templateId, draftpurpose,
                accessWhereFilter, sharingPlanWhereFilter,
                ImmutableBiMap.of("customEvent", getCustomEventForCal(bussinessParamsVo)));
    }

    /**
     * Writes prefix#n#suffix into every cell whose rule item equals xmId ignoring case, where n is
     * the mapList size plus one. Called before a row is added, n is that row's 1-based position:
     * with two rows already listed, prefix "P" and suffix "S", the value is "P#3#S".
     */
    protected void setReportItem(Long xmId, List<Map<String, Object>> mapList, String prefix, String suffix, RuleFetchMainDto fetchMainDto) {
        if (fetchMainDto == null) {
            return;
        }
        List<RuleFetchCellSummaryDto> ruleFetchCellSummaryList = fetchMainDto.getRuleFetchCellSummaryList();
        if (ruleFetchCellSummaryList == null) {
            return;
        }

        for (RuleFetchCellSummaryDto summaryDto : ruleFetchCellSummaryList) {
            if (summaryDto.getRuleItem().equalsIgnoreCase(xmId.toString())) {
                summaryDto.setReportItem(prefix + "#" + (mapList.size() + 1) + "#" + suffix);
            }
        }
    }

    /**
     * Value sent to the engine as "customEvent"; subclasses may override it to send something
     * other than the request's event.
     */
    protected Object getCustomEventForCal(BussinessParamsVo bussinessParamsVo) {
        return getCustomEvent(bussinessParamsVo);
    }

    /**
     * A missing "customEvent" param becomes "", and any other value is turned into a string.
     */
    private String getCustomEvent(BussinessParamsVo bussinessParamsVo) {
        return bussinessParamsVo.getExtendParams().getOrDefault("customEvent", "").toString();
    }

    /**
     * On "regetdata" returns the last amount when present and otherwise amount combined with
     * adjust amount; for any other event returns the amount alone, which then must be non-null.
     */
    protected String getAmount(RuleFetchCellSummaryDto summaryDto,String customEvent) {
        if ("regetdata".equals(customEvent)) {
            if (EmptyCheckUtils.isEmpty(summaryDto.getLastAmount())) {
                return getAmount(summaryDto);
            } else {
                return String.valueOf(summaryDto.getLastAmount());
            }
        } else {
            return String.valueOf(summaryDto.getAmount().toString());
        }
    }

    /**
     * Combines amount and adjust amount through BigDecimalUtil.addObject and returns the result as
     * text.
     */
    private String getAmount(RuleFetchCellSummaryDto summaryDto) {
        return String.valueOf(BigDecimalUtil.addObject(summaryDto.getAmount(), summaryDto.getAdjustAmount()));
    }

    /**
     * Returns the rule item, except on "regetdata" with an empty rule item. There, a unique value
     * of three "#"-separated parts gives its last part, so "a#b#c" yields "c", while any other
     * shape falls back to the rule item.
     */
    protected String getDynamicUniqueValue(RuleFetchCellSummaryDto summaryDto,String customEvent) {
        if ("regetdata".equals(customEvent)) {
            if (EmptyCheckUtils.isNotEmpty(summaryDto.getRuleItem())) {
                return summaryDto.getRuleItem();
            } else {
                // 唯一值由三段组成时取最后一段
                String dynamicUniqueValue = summaryDto.getDynamicUniqueValue();
                if (EmptyCheckUtils.isNotEmpty(dynamicUniqueValue)) {
                    String[] split = dynamicUniqueValue.split("#");
                    if (EmptyCheckUtils.isNotEmpty(split) && split.length == 3) {
                        return split[2];
                    }
                }
                return summaryDto.getRuleItem();
            }
        } else {
            return summaryDto.getRuleItem();
        }
    }

    /**
     * 新增各种取数结果
     *
     * @param ruleFetchMainDto 主入参
     */
    protected long callRuleFetchAddDataService(RuleFetchMainDto ruleFetchMainDto) {
        // The start time is taken before the first log, so "begin" reports close to zero and "end"
        // reports the time spent in addCellData.
        final long startTime = System.currentTimeMillis();
        // A save failure is logged and thrown on, so the fetch does not go on as if it were saved.
        final RuleFetchServiceImpl ruleFetchService = new RuleFetchServiceImpl();
        long result = 0;
        try {
            logger.info("gtcp callRuleFetchAddDataService > begin[time = {}ms,org = {}]", System.currentTimeMillis() - startTime, ruleFetchMainDto.getOrgId());
            // Returns what addCellData returns for the whole main DTO.
            result = ruleFetchService.addCellData(ruleFetchMainDto);
            logger.info("gtcp callRuleFetchAddDataService > end [time = {}ms,org = {}]", System.currentTimeMillis() - startTime, ruleFetchMainDto.getOrgId());
        } catch (Exception e) {
            logger.error("gtcp callRuleFetchAddDataService={}", e.getMessage());
            throw e;
        }
        return result;
    }

    /**
     * Loads the stored main data for the same DTO and returns the merged DTO, which replaces the
     * in-memory one for the row building and saving that follow.
     */
    protected RuleFetchMainDto mergeData(RuleFetchMainDto ruleFetchMainDto) {
        final RuleFetchServiceImpl ruleFetchService = new RuleFetchServiceImpl();
        RuleFetchMainDto queryAllMainDataFromDb = ruleFetchService.queryAllMainDataFromDb(ruleFetchMainDto);
        return  ruleFetchService.mergeData(ruleFetchMainDto, queryAllMainDataFromDb, true, true);
    }

    /**
     * 设置取数唯一主键
     * @param fetchItems 取数项目
     * @param dynRowBizTypeMap 动态行与项目业务类型对应关系
     * @param ruleFetchMainDto 取数结果
     * @param bussinessParamsVo 请求参数
     */
    protected void setCellDynamicUniqueValue(DynamicObjectCollection fetchItems, Map<String, String> dynRowBizTypeMap,
                                             RuleFetchMainDto ruleFetchMainDto, BussinessParamsVo bussinessParamsVo) {
        // Skips all work when there are no cells or no fetch items, leaving the cells without
        // unique values.
        if (EmptyCheckUtils.isEmpty(ruleFetchMainDto)
                || EmptyCheckUtils.isEmpty(ruleFetchMainDto.getRuleFetchCellSummaryList())
                || EmptyCheckUtils.isEmpty(fetchItems)) {
            return;
        }
        // 获取动态标识对应的行标识配置
        Map identityColumnMap = (Map) bussinessParamsVo.getExtendParams().get("identityColumnMap");
        // Without an identity-column config in the extend params no unique values are set.
        if (EmptyCheckUtils.isEmpty(identityColumnMap)) {
            return;
        }
        // 取数项目与业务类型对应关系
        Map<String, String> dynFetchMap = new HashMap<>(16);
        // Fetch items without a business type are left out, so their cells never get a unique
        // value.
        for(DynamicObject fetchitem:fetchItems){
            String biztype = fetchitem.getString("biztype.number");
            if (EmptyCheckUtils.isEmpty(biztype)) {
                continue;
            }
            dynFetchMap.put(fetchitem.getString("id"), biztype);
        }
        Set<Map.Entry<String, String>> entries = dynRowBizTypeMap.entrySet();
        // 业务类型与对应的动态行标识集合
        Map<String, List<String>> dynMap = new HashMap<>(16);
        // Inverts the row-to-business-type map, so {"D1":"A","D2":"A","D3":"B"} becomes
        // {"A":["D1","D2"],"B":["D3"]}.
        for(Map.Entry<String, String> entry : entries){
            List<String> dynList = new ArrayList<>();
            if(dynMap.containsKey(entry.getValue())){
                dynList = dynMap.get(entry.getValue());
                dynList.add(entry.getKey());
            }else{
                dynList.addAll(new ArrayList(Collections.singletonList(entry.getKey())));
            }
            dynMap.put(entry.getValue(), dynList);
        }
        // 遍历每条取数结果
        for(RuleFetchCellSummaryDto dto:ruleFetchMainDto.getRuleFetchCellSummaryList()){
            String ruleItem = dto.getRuleItem();
            if (EmptyCheckUtils.isEmpty(ruleItem)) {
                continue;
            }
            // 获取业务类型
            String biztype = dynFetchMap.get(ruleItem);
            // 获取业务类型关联的动态行标识集合
            List<String> dynList = dynMap.get(biztype);
            // Cells whose rule item matches no fetch item with a business type, or whose type maps
            // to no dynamic row, keep their current unique value.
            if (EmptyCheckUtils.isNotEmpty(dynList)) {
                // When several dynamic rows share a business type each one sets the cell's unique
                // value in turn, so the value from the last row processed is the one kept.
                dynList.forEach(dyn -> {
                    if (EmptyCheckUtils.isNotEmpty(dyn)) {
                        // A row with no configured identity columns yields the single column "",
                        // which enters rowDataMap only if checkColumn accepts it.
                        String identityColumns = identityColumnMap.containsKey(dyn)?identityColumnMap.get(dyn).toString():"";
                        String[] columns = identityColumns.split(",");
                        if (EmptyCheckUtils.isNotEmpty(columns)) {
                            // 动态行配置标识
                            Map<String, String> rowDataMap = new HashMap<>(12);
                            for (String col : columns) {
                                if (checkColumn(col)) {
                                    // Every accepted identity column takes the rule item as its
                                    // value; with columns "c1,c2" both accepted and rule item
                                    // "11", the map is {c1=11, c2=11}.
                                    rowDataMap.put(col, ruleItem);
                                }
                            }
                            // 转换动态行标识后计算唯一值
                            String convertDyn = convertDyn(dyn, dto);
                            // An empty converted row key leaves the cell's unique value as it was
                            // for this row.
                            if (EmptyCheckUtils.isNotEmpty(convertDyn)) {
                                String dynamicUniqueValue = DynamicRowService.getDynamicUniqueValue(convertDyn, rowDataMap, identityColumns);
                                dto.setDynamicUniqueValue(dynamicUniqueValue);
                            }
                        }
                    }
                });
            }

        }

    }

    /**
     * Decides which configured identity columns receive the rule item when the unique value is
     * computed.
     */
    protected abstract boolean checkColumn(String col);

    /**
     * 转换动态行标识
     * @param dyn 当前动态行标识
     * @param dto 取数结果
     * @return  转换后的动态行标识
     */
    protected abstract String convertDyn(String dyn, RuleFetchCellSummaryDto dto);
}
