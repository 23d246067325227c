/*
 * Builds the parameter maps and rule-engine inputs for the overseas declaration confirmation page,
 * then turns rule-engine cell results into maps from report item to amount. getBizParams writes
 * page parameters, including the applicable area list as JSON under USA_CIT_TAX_AREA_LIST; the
 * fetch methods read that list back from the request's extend params. For USA_CIT templates, the
 * Sb and Jt fetch methods also write a "true"/"false" usaCitOrgIncludeUsaFt flag into the
 * request's extend params, which the DTO builders copy into the engine parameters.
 * getJtFetchConfigParams sets the flag before it builds its DTO, but getSbFetchConfigParams
 * receives a DTO built earlier, so that DTO carries whatever flag the request held when it was
 * built. With the "regetdata" event, preData seeds each result map and engine amounts then
 * overwrite matching keys.
 */
package kd.taxc.gtcp.business.draft;

import com.google.common.collect.ImmutableBiMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.taxc.bdtaxr.business.multidideclare.MultiDiTemplateHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCellSummaryDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.number.BigDecimalUtil;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.common.utils.EmptyCheckUtils;
import kd.taxc.gtcp.business.fetchitem.FetchItemBusiness;
import kd.taxc.gtcp.business.rule.GtcpDraftCalculateBusiness;
import kd.taxc.gtcp.business.sharefactor.UsaShareFactorBusiness;
import kd.taxc.gtcp.business.taxorg.GtcpTaxOrgCommonBusiness;
import kd.taxc.gtcp.business.tctb.TaxPeriodBusiness;
import kd.taxc.gtcp.common.constant.DraftConstant;
import kd.taxc.gtcp.common.constant.GtcpConstant;
import kd.taxc.gtcp.common.enums.FixedCellFetchTransFormProjectEnum;
import kd.taxc.gtcp.common.enums.GtcpBizTypeEnum;
import kd.taxc.gtcp.common.enums.UsaTaxAreaGroupColumnEnum;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @Description 海外申报确认页面取数业务
 **/
public class GtcpFetchDataBussiness{
    /**
     * 根据模板获取申报业务相关参数
     * @param templateType 模板类型
     * @param orgId 组织ID
     * @return java.util.Map<java.lang.String,java.lang.String>
     */
    public static Map<String,String> getBizParams(String templateType, Long orgId, Long taxSysId, Long taxTypeId,Date skssqq,String draftpurpose){
        // Set before any branch, so every returned map carries this key, even for templates and
        // purposes that add nothing else.
        Map<String,String> paramsMap = new HashMap<>(16);
        paramsMap.put("ttctag","taxarea");
        // US CIT申报表,组装适用的增加单元格
        if("USA_CIT".equalsIgnoreCase(templateType)){
            // Categories are looked up by organization and tax system only, while the area lookup
            // on the next line also takes the tax type.
            List<Long> taxCategories = GtcpTaxOrgCommonBusiness.queryHwsCategoryByOrgId(orgId,taxSysId);
            // 获取当前申报组织适用的不同州列表
            List<Long> taxAreaIds = GtcpTaxOrgCommonBusiness.queryHwsTaxAreaByOrgId(orgId,taxSysId,taxTypeId);
            // 如果组织适用税种包含美国联邦,则增加美国的州
            if(taxCategories.contains(1682650334692126720L)){
                // A fixed area ID is appended only when the categories contain the fixed category
                // ID; the distinct step below removes it if the lookup had already returned it.
                taxAreaIds.add(1681071243350195200L);
            }
            // distinct keeps the first occurrence and its order, so [5, 9, 5] becomes [5, 9].
            taxAreaIds = taxAreaIds.stream().distinct().collect(Collectors.toList());
            // Stored as a JSON array string; the Sb and Jt fetch methods and
            // getJtRuleEngineParamDto parse this same key from the request's extend params.
            paramsMap.put("USA_CIT_TAX_AREA_LIST",SerializationUtils.toJsonString(taxAreaIds));
            // 按税区组装单元格参数,不适用的税区置为0
            for(Map.Entry<String,String> entry :  UsaTaxAreaGroupColumnEnum.getformulaMap().entrySet()){
                // Each formula-map key is parsed with Long.valueOf as an area ID, and each value
                // is a cell parameter name. An applicable area maps the name to itself and any
                // other area maps it to "0", so areas [7] turn entry "7" to "C7" into C7=C7, and
                // areas [8] turn it into C7=0.
                if(ObjectUtils.isNotEmpty(taxAreaIds)){
                    paramsMap.put(entry.getValue(),taxAreaIds.contains(Long.valueOf(entry.getKey())) ? entry.getValue() : "0");
                }else{
                    // With an empty area list, every cell parameter is forced to "0".
                    paramsMap.put(entry.getValue(),"0");
                }
            }
        }
        // The purpose is compared case-insensitively here; any purpose other than nssb or sjjt
        // adds no date keys.
        if(StringUtil.equalsIgnoreCase("nssb",draftpurpose)){
            // 获取所得税所属纳税期间的起始时间
            Date firstDateOfTaxYear = TaxPeriodBusiness.getTaxPeriodStartMonthAndDay(orgId,taxSysId,taxTypeId,skssqq);
            // 自定义参数,一个设置为所属纳税期间起始时间
            paramsMap.put("firstDateOfTaxYear", DateUtils.format(firstDateOfTaxYear));
            // 自定义参数,另一个设置为所属纳税期间结束时间
            paramsMap.put("lastDateOfTaxYear", ObjectUtils.isEmpty(firstDateOfTaxYear) ? "" : DateUtils.format(DateUtils.addMonth(DateUtils.addDay(firstDateOfTaxYear,-1),12)));
        }else if(StringUtil.equalsIgnoreCase("sjjt",draftpurpose)){
            // sjjt ignores the configured tax period and uses the calendar year that contains
            // skssqq, so 2024-06-15 gives 2024-01-01 to 2024-12-31. Both keys are empty strings
            // when skssqq is missing.
            paramsMap.put("firstDateOfTaxYear", ObjectUtils.isEmpty(skssqq) ? "" : DateUtils.format(DateUtils.getFirstDateOfYear(skssqq)));
            paramsMap.put("lastDateOfTaxYear", ObjectUtils.isEmpty(skssqq) ? "" : DateUtils.format(DateUtils.getLastDateOfYear(skssqq)));
        }
        return paramsMap;
    }

    /**
     * 根据申报参数组装取数结果
     * @param requestModel 申报确认页面传来的参数体
     * @param taxSysId 税制ID
     * @param taxTypeId 税种ID
     * @param engineParamDto 规则引擎参数Dto
     * @return Map<String, String>
     */
    public static Map<String,String> getSbFetchConfigParams(DeclareRequestModel requestModel, Long taxSysId, Long taxTypeId,Long taxareagroup,RuleEngineParamDto engineParamDto){
        // The purpose is read as an Object, so any non-empty value passes the check below; this
        // method returns an empty map rather than null when the purpose is empty.
        Object draftpurpose = requestModel.getExtendParams().get("draftpurpose");
        Map<String,String> businessMap = new HashMap<>();
        // 如果取数目的是空,则直接返回空的map
        if(ObjectUtils.isEmpty(draftpurpose)){
            return businessMap;
        }
        Map<String,String> preData = requestModel.getPreData();
        // preData is copied only for the "regetdata" event, so page values survive for cells that
        // the engine does not return, while returned cells overwrite them.
        if(StringUtil.equals("regetdata",requestModel.getCustomEvent())){
            businessMap.putAll(preData);
        }
        // 所得税增加美国州取数规则取数参数
        // 判定申报表是否是US CIT
        if("USA_CIT".equalsIgnoreCase(requestModel.getTemplateType())) {
            // 记录组织是否适用美国联邦税种
            List<Long> taxCategories = GtcpTaxOrgCommonBusiness.queryHwsCategoryByOrgId(requestModel.getOrgId(), requestModel.getTaxationsys());
            // The flag is written back into the shared request as the string "true" or "false", so
            // later readers of the same request, including DTO builders, see it.
            requestModel.getExtendParams().put("usaCitOrgIncludeUsaFt", String.valueOf(taxCategories.contains(1682650334692126720L)));
            List<Long> areaList = new ArrayList<>();
            String areaJsonStr = (String) requestModel.getExtendParams().get("USA_CIT_TAX_AREA_LIST");
            if (StringUtils.isNotEmpty(areaJsonStr)) {
                // The list stays empty when the key is absent or blank, and the share-factor query
                // then receives an empty area list.
                areaList = (List<Long>) SerializationUtils.fromJsonString(areaJsonStr, List.class);
            }
            // 获取所得税的起始时间
            Date newStartDate =TaxPeriodBusiness.getTaxPeriodStartMonthAndDay(requestModel.getOrgId(),taxSysId,taxTypeId,DateUtils.stringToDate(requestModel.getSkssqz()));
            // Share factors cover the span from the configured tax period start through skssqz and
            // are merged over any preData with the same keys.
            businessMap.putAll(UsaShareFactorBusiness.queryUsaShareFactorBySole(requestModel.getOrgId(),DateUtils.format(newStartDate), requestModel.getSkssqz(), (String) draftpurpose, areaList));
        }
        // 如果组织适用美国联邦,则按规则引擎取数
        Object usaCitOrgIncludeUsaFt = requestModel.getExtendParams().get("usaCitOrgIncludeUsaFt");
        // The engine runs only when the flag is the string "true" (any case). For other templates
        // the flag is not set here, so the engine runs only if an earlier step already stored
        // "true".
        if(usaCitOrgIncludeUsaFt instanceof String && StringUtil.equalsIgnoreCase((String) usaCitOrgIncludeUsaFt,"true")){
            GtcpDraftCalculateBusiness gtcpCalculateService = new GtcpDraftCalculateBusiness();
            // The caller's DTO is used unchanged, including its dates and filters.
            List<RuleFetchMainDto> list = gtcpCalculateService.calculateRuleAccess(engineParamDto);
            list.forEach(row->{
                row.getRuleFetchCellSummaryList().forEach(cell->{
                    if(StringUtil.isNotEmpty(cell.getReportItem())){
                        // Cells without a report item are skipped; when several rows return the
                        // same item, the last one wins, and getAmount picks the amount according
                        // to the event.
                        businessMap.put(cell.getReportItem(),getAmount(cell,requestModel.getCustomEvent()));
                    }
                });
            });
        }
        return businessMap;
    }

    /**
     * 获取所得税取数时规则引擎的参数Dto
     * @param requestModel 所得税服务传来的申报参数对象
     * @param taxSysId 税制ID
     * @param taxTypeId 税种ID
     * @param taxareagroup 税区组ID
     * @return RuleEngineParamDto
     */
    public static RuleEngineParamDto getSbRuleEngineParamDto(DeclareRequestModel requestModel,Long taxSysId, Long taxTypeId,Long taxareagroup){
        // 获取生效的申报模板
        DynamicObject templateObject = MultiDiTemplateHelper.getTemplateByConfig(requestModel.getModelId(), requestModel.getTemplateType(), String.valueOf(requestModel.getOrgId()), DateUtils.stringToDate(requestModel.getSkssqq()), DateUtils.stringToDate(requestModel.getSkssqz()));
        // The effective template is chosen by model, template type, organization and the declared
        // date range; only its ID is passed on.
        Long templateId = templateObject.getLong("id");
        Long taxationsysId = taxSysId;
        Long taxCategoryId = taxTypeId;
        QFilter taxationSysQ = new QFilter("taxationsys","=",taxationsysId);
        QFilter taxcategoryQ = new QFilter("taxcategory.number","=","USA-FT");
        QFilter taxAreaGroupNumberQ = new QFilter("taxareagroup.id","=",1681071243350195200L);
        // Fetch items are limited to biz types WP_00023 to WP_00026, WP_00028 to WP_00030 and
        // WP_00033, under the fixed category number and fixed area group, whatever taxTypeId is.
        QFilter bizTypeFilter = new QFilter("biztype.number", "in", Arrays.asList(GtcpBizTypeEnum.WP_00023.getNumber(),GtcpBizTypeEnum.WP_00024.getNumber(),GtcpBizTypeEnum.WP_00025.getNumber(),GtcpBizTypeEnum.WP_00026.getNumber(),GtcpBizTypeEnum.WP_00028.getNumber(),GtcpBizTypeEnum.WP_00029.getNumber(),GtcpBizTypeEnum.WP_00030.getNumber(),GtcpBizTypeEnum.WP_00033.getNumber())).and(taxationSysQ).and(taxcategoryQ).and(taxAreaGroupNumberQ);
        // queryBaseData applies the organization's base-data scope and fetches only the id field.
        DynamicObjectCollection collection = BaseDataServiceHelper.queryBaseData("gtcp_fetchitem", requestModel.getOrgId(), bizTypeFilter, "id");
        List<Long> projectIdList = collection.stream().map(fetchItem->fetchItem.getLong("id")).collect(Collectors.toList());
        // Three fixed fetch items are added only when the tax type equals
        // DraftConstant.USA_CIT_TAX_ID; an empty lookup adds nothing.
        if (DraftConstant.USA_CIT_TAX_ID==taxCategoryId.longValue()){
            List<Long> fetchItemListById = FetchItemBusiness.getFetchItemListById(Arrays.asList(1858840376929123328L,1858837696810934272L,1858839989257993216L));
            if (ObjectUtils.isNotEmpty(fetchItemListById)){
                projectIdList.addAll(fetchItemListById);
            }
        }
        String draftpurpose = (String)requestModel.getExtendParams().get("draftpurpose");
        // The rule purpose is matched as a substring, so a rule whose purpose field holds several
        // purposes still matches.
        QFilter accessWhereFilter = new QFilter("taxationsys","=",taxationsysId).and(new QFilter("accessproject", "in",projectIdList)).and(new QFilter("rulepurpose", "like","%"+draftpurpose+"%"));
        QFilter sharingPlanWhereFilter = new QFilter("taxationsys","=",taxationsysId).and(new QFilter("ruleentity.rule.rulepurpose", "like", "%" + draftpurpose + "%")).and(new QFilter("ruleentity.rule.accessproject","in",projectIdList));
        Map<String, Object> extendParams = new HashMap<>();
        // The flag defaults to "false" when the request has none. A mutable HashMap is used, so
        // dealWithSbRuleEngineParamDto can add keys later.
        extendParams.put("usaCitOrgIncludeUsaFt",ObjectUtils.isEmpty(requestModel.getExtendParams().get("usaCitOrgIncludeUsaFt"))?"false":requestModel.getExtendParams().get("usaCitOrgIncludeUsaFt"));
        extendParams.put("customEvent",StringUtils.defaultString(requestModel.getCustomEvent()));
        return new RuleEngineParamDto(requestModel.getOrgId(), DateUtils.stringToDate(requestModel.getSkssqq()), DateUtils.stringToDate(requestModel.getSkssqz()), taxationsysId, taxCategoryId, taxareagroup, templateId, draftpurpose, accessWhereFilter, sharingPlanWhereFilter, extendParams);
    }

    /**
     * 判定所得税是否需要匹配为所得税的起始时间
     * @param requestModel 申报参数对象
     * @param paramDto 已经组装的规则引擎参数Dto
     * @param taxcategoryNumber 税种编码
     * @param orgId 申报组织ID
     * @param taxationsysId 税制ID
     * @param taxcategoryId 税种ID
     * @param draftpourse 草稿目的
     * @param flag 是否按纳税期间起始时间取数
     */
    public static void dealWithSbRuleEngineParamDto(DeclareRequestModel requestModel, RuleEngineParamDto paramDto,String taxcategoryNumber, Long orgId, Long taxationsysId,Long taxcategoryId,String draftpourse,boolean flag){
        // Unlike getBizParams, "nssb" is compared case-sensitively here. The date shift applies
        // when the category number is in GtcpConstant.SDS or when flag is true.
        if ("nssb".equals(draftpourse)&&(GtcpConstant.SDS.contains(taxcategoryNumber) || flag)){
            // The DTO's own current skssqq is passed to the lookup and then replaced by the period
            // start. The request's original start is kept under originalSkssqq so the engine can
            // still see the declared range.
            Date startDate = TaxPeriodBusiness.getTaxPeriodStartMonthAndDay(orgId, taxationsysId, taxcategoryId, paramDto.getSkssqq());
            paramDto.setSkssqq(startDate);
            paramDto.getExtendParams().put("originalSkssqq",DateUtils.stringToDate(requestModel.getSkssqq()));
            paramDto.getExtendParams().put("customEvent",StringUtils.defaultString(requestModel.getCustomEvent()));
        }
    }

    /**
     * 根据申报参数获取规则取数结果
     * @param requestModel 申报参数
     * @param taxSysId 税制ID
     * @param taxTypeId 税种ID
     * @param taxareagroup 税区组
     * @param taxcategoryNumber 税种编码
     * @param flag 是否按年度起始时间取数
     * @return java.util.Map<java.lang.String,java.lang.String>
     */
    public static Map<String,String> getJtFetchConfigParams(DeclareRequestModel requestModel, Long taxSysId, Long taxTypeId,Long taxareagroup,String taxcategoryNumber,boolean flag){
        Object draftpurpose = requestModel.getExtendParams().get("draftpurpose");
        // 如果取数目的是空,则直接返回null
        if(ObjectUtils.isEmpty(draftpurpose)){
            // Returns null rather than an empty map when the purpose is empty, so callers must
            // check for null.
            return null;
        }
        Map<String,String> businessMap = new HashMap<>();
        Map<String,String> preData = requestModel.getPreData();
        if(StringUtil.equals("regetdata",requestModel.getCustomEvent())){
            businessMap.putAll(preData);
        }
        // 美国州
        // 判定申报表是否是US CIT
        if("USA_CIT".equalsIgnoreCase(requestModel.getTemplateType())) {
            // 记录组织是否适用美国联邦税种
            List<Long> taxCategories = GtcpTaxOrgCommonBusiness.queryHwsCategoryByOrgId(requestModel.getOrgId(), requestModel.getTaxationsys());
            requestModel.getExtendParams().put("usaCitOrgIncludeUsaFt", String.valueOf(taxCategories.contains(1682650334692126720L)));
            List<Long> areaList = new ArrayList<>();
            String areaJsonStr = (String) requestModel.getExtendParams().get("USA_CIT_TAX_AREA_LIST");
            if (StringUtils.isNotEmpty(areaJsonStr)) {
                areaList = (List<Long>) SerializationUtils.fromJsonString(areaJsonStr, List.class);
            }
            // The share-factor range starts on January 1 of skssqq's year, not at the configured
            // tax period start used by getSbFetchConfigParams.
            businessMap.putAll(UsaShareFactorBusiness.queryUsaShareFactorBySole(requestModel.getOrgId(),DateUtils.format(DateUtils.getFirstDateOfYear(DateUtils.stringToDate(requestModel.getSkssqq()))), requestModel.getSkssqz(), (String) draftpurpose, areaList));
        }

        // 按规则引擎取数,是否适用美国联邦作为参数传入
        Object usaCitOrgIncludeUsaFt = requestModel.getExtendParams().get("usaCitOrgIncludeUsaFt");
        // Here the engine always runs; the flag only decides whether the federal fetch items are
        // added to the DTO.
        GtcpDraftCalculateBusiness gtcpCalculateService = new GtcpDraftCalculateBusiness();
        List<RuleFetchMainDto> list = gtcpCalculateService.calculateRuleAccess(getJtRuleEngineParamDto(requestModel,taxSysId,taxTypeId,taxareagroup,usaCitOrgIncludeUsaFt,taxcategoryNumber,flag));
        list.forEach(row->{
            row.getRuleFetchCellSummaryList().forEach(cell->{
                if(kd.taxc.bdtaxr.common.utils.string.StringUtil.isNotEmpty(cell.getReportItem())){
                    businessMap.put(cell.getReportItem(),getAmount(cell,requestModel.getCustomEvent()));
                }
            });
        });
        return businessMap;
    }

    /**
     * 获取取数规则时规则引擎的参数对象
     * @param requestModel 申报参数对象
     * @param taxSysId 税制ID
     * @param taxTypeId 税种ID
     * @param taxareagroup 税区组
     * @param usaCitOrgIncludeUsaFt 是否适用美国联邦
     * @param taxcategoryNumber 税种编码
     * @param flag 是否按年度起始时间取数
     * @return kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto
     */
    public static RuleEngineParamDto getJtRuleEngineParamDto(DeclareRequestModel requestModel,Long taxSysId, Long taxTypeId,Long taxareagroup,Object usaCitOrgIncludeUsaFt,String taxcategoryNumber,boolean flag){
        // 获取生效的申报模板
        DynamicObject templateObject = MultiDiTemplateHelper.getTemplateByConfig(requestModel.getModelId(), requestModel.getTemplateType(), String.valueOf(requestModel.getOrgId()), DateUtils.stringToDate(requestModel.getSkssqq()), DateUtils.stringToDate(requestModel.getSkssqz()));
        // The template lookup uses the same model, type, organization and date keys as
        // getSbRuleEngineParamDto.
        Long templateId = templateObject.getLong("id");
        String draftpurpose = (String)requestModel.getExtendParams().get("draftpurpose");


        // 美国适用的税区列表
        List<Long> usaAreaList = new ArrayList<>();
        String areaJsonStr = (String) requestModel.getExtendParams().get("USA_CIT_TAX_AREA_LIST");
        if (StringUtils.isNotEmpty(areaJsonStr)) {
            // Parsed from the JSON written by getBizParams; the list stays empty when the key is
            // absent.
            usaAreaList = (List<Long>) SerializationUtils.fromJsonString(areaJsonStr, List.class);
        }

        List<Long> projectIdAllList = new ArrayList<>();
        Long taxationsysId = taxSysId;
        Long taxcategoryId = taxTypeId;
        Long taxareagroupId = taxareagroup;

        QFilter taxationSysQ = new QFilter("taxationsys","=",taxationsysId);
        QFilter taxcategoryQ = new QFilter("taxcategory","=",taxcategoryId);
        // For the DEU and JAP tax systems, the category filter widens to the requested category
        // plus the categories of the listed enum entries.
        if (TaxationsysMappingEnum.DEU.getId().equals(taxationsysId)){
            taxcategoryQ = new QFilter("taxcategory","in",Arrays.asList(taxcategoryId,
                    FixedCellFetchTransFormProjectEnum.DEU_SS_amount_accrued.getTaxcategory(),
                    FixedCellFetchTransFormProjectEnum.DEU_TT_amount_accrued.getTaxcategory()));
        }else if (TaxationsysMappingEnum.JAP.getId().equals(taxationsysId)){
            taxcategoryQ = new QFilter("taxcategory","in",Arrays.asList(taxcategoryId,
                    FixedCellFetchTransFormProjectEnum.JAP_amount_accrued_ET.getTaxcategory(),
                    FixedCellFetchTransFormProjectEnum.JAP_amount_accrued_IT1.getTaxcategory(),
                    FixedCellFetchTransFormProjectEnum.JAP_amount_accrued_IT2.getTaxcategory(),
                    FixedCellFetchTransFormProjectEnum.JAP_amount_accrued_LCIT.getTaxcategory(),
                    FixedCellFetchTransFormProjectEnum.JAP_amount_accrued_SET.getTaxcategory()));
        }

        // The USA tax system matches fetch items across every applicable area in the parsed list;
        // other systems match only the given area group.
        QFilter taxareagroupQ = TaxationsysMappingEnum.USA.getId().equals(taxationsysId)?new QFilter("taxareagroup","in",usaAreaList):new QFilter("taxareagroup","=",taxareagroupId);
        // Base fetch items are those of biz types WP_00031 and WP_00033 that pass the tax system,
        // category and area filters.
        QFilter bizTypeFilterQ = new QFilter("biztype.number", "in", Arrays.asList(GtcpBizTypeEnum.WP_00031.getNumber(),GtcpBizTypeEnum.WP_00033.getNumber())).and(taxationSysQ).and(taxcategoryQ).and(taxareagroupQ);
        DynamicObjectCollection collection = BaseDataServiceHelper.queryBaseData("gtcp_fetchitem", requestModel.getOrgId(), bizTypeFilterQ, "id");
        collection.stream().forEach(fetchItem->projectIdAllList.add(fetchItem.getLong("id")));


        // When the flag string is "true" (any case), federal fetch items are appended. They use
        // biz types WP_00023 to WP_00026 and WP_00028 to WP_00031, the fixed category number and
        // the fixed area group. An ID may then appear twice, which an "in" filter tolerates.
        if(usaCitOrgIncludeUsaFt instanceof String && kd.taxc.bdtaxr.common.utils.string.StringUtil.equalsIgnoreCase((String)usaCitOrgIncludeUsaFt,"true")){
            QFilter taxcategoryQU = new QFilter("taxcategory.number","=","USA-FT");
            QFilter taxAreaGroupNumberQU = new QFilter("taxareagroup.id","=",1681071243350195200L);
            QFilter bizTypeFilter = new QFilter("biztype.number", "in", Arrays.asList(GtcpBizTypeEnum.WP_00023.getNumber(),GtcpBizTypeEnum.WP_00024.getNumber(),GtcpBizTypeEnum.WP_00025.getNumber(),GtcpBizTypeEnum.WP_00026.getNumber(),GtcpBizTypeEnum.WP_00028.getNumber(),GtcpBizTypeEnum.WP_00029.getNumber(),GtcpBizTypeEnum.WP_00030.getNumber(),GtcpBizTypeEnum.WP_00031.getNumber())).and(taxationSysQ).and(taxcategoryQU).and(taxAreaGroupNumberQU);
            DynamicObjectCollection collectionU = BaseDataServiceHelper.queryBaseData("gtcp_fetchitem", requestModel.getOrgId(), bizTypeFilter, "id");
            collectionU.stream().forEach(fetchItem->projectIdAllList.add(fetchItem.getLong("id")));
        }

        // Both filters match fetch items from every list built above, and each matches the purpose
        // by substring.
        QFilter accessWhereFilter = new QFilter("taxationsys","=",taxationsysId).and(new QFilter("accessproject", "in",projectIdAllList)).and(new QFilter("rulepurpose", "like","%"+draftpurpose+"%"));
        QFilter sharingPlanWhereFilter = new QFilter("taxationsys","=",taxationsysId).and(new QFilter("ruleentity.rule.rulepurpose", "like", "%" + draftpurpose + "%")).and(new QFilter("ruleentity.rule.accessproject","in",projectIdAllList));
        // The same condition as in dealWithSbRuleEngineParamDto. Here the engine start becomes
        // January 1 of skssqq's year, so a declared 2024-06-01 runs from 2024-01-01, with
        // 2024-06-01 kept as originalSkssqq.
        if (GtcpConstant.SDS.contains(taxcategoryNumber) || flag){
            // ImmutableBiMap.of rejects null values and repeated values, so a missing customEvent
            // is passed as "", and it must differ from the "true"/"false" flag string. The map is
            // immutable, so later puts into this DTO's extend params fail.
            return new RuleEngineParamDto(requestModel.getOrgId(), DateUtils.getFirstDateOfYear(DateUtils.stringToDate(requestModel.getSkssqq())), DateUtils.stringToDate(requestModel.getSkssqz()), taxationsysId, taxcategoryId, taxareagroupId, templateId, draftpurpose, accessWhereFilter, sharingPlanWhereFilter, ImmutableBiMap.of("originalSkssqq",DateUtils.stringToDate(requestModel.getSkssqq()),
                    "usaCitOrgIncludeUsaFt",ObjectUtils.isEmpty(requestModel.getExtendParams().get("usaCitOrgIncludeUsaFt"))?"false":requestModel.getExtendParams().get("usaCitOrgIncludeUsaFt"),
                    "customEvent",StringUtils.defaultString(requestModel.getCustomEvent())));
        }
        // Otherwise the declared dates pass through unchanged, and no originalSkssqq key is set.
        return new RuleEngineParamDto(requestModel.getOrgId(), DateUtils.stringToDate(requestModel.getSkssqq()), DateUtils.stringToDate(requestModel.getSkssqz()), taxationsysId, taxcategoryId, taxareagroupId, templateId, draftpurpose, accessWhereFilter, sharingPlanWhereFilter, ImmutableBiMap.of("usaCitOrgIncludeUsaFt",ObjectUtils.isEmpty(requestModel.getExtendParams().get("usaCitOrgIncludeUsaFt"))?"false":requestModel.getExtendParams().get("usaCitOrgIncludeUsaFt"),
                "customEvent",StringUtils.defaultString(requestModel.getCustomEvent())));
    }

    /**
     * 缴款记录中 缴款状态映射为 纳税状态
     */
    public static String declareMapTaxablePaystatus(DynamicObject payRecord) {
        // A missing record counts as unpaid.
        if (ObjectUtils.isEmpty(payRecord)) {
            return "unpaid";
        }
        // Delegates using the record's payrefundstatus field.
        return declareMapTaxablePaystatus(payRecord.getString("payrefundstatus"));
    }

    /**
     * 缴款记录中 缴款状态映射为 纳税状态
     */
    public static String declareMapTaxablePaystatus(String paystatus) {
        // Matching is case-sensitive: unpayrefund or empty gives unpaid, partpayrefund gives
        // paying, payrefund gives paid, and nopayrefund gives nopay. Any other value falls back to
        // unpaid.
        String status = "unpaid";
        if (ObjectUtils.isEmpty(paystatus) || "unpayrefund".equals(paystatus)) {
            status = "unpaid";
        } else if ("partpayrefund".equals(paystatus)) {
            status = "paying";
        } else if ("payrefund".equals(paystatus)) {
            status = "paid";
        } else if ("nopayrefund".equals(paystatus)) {
            status = "nopay";
        }
        return status;
    }

    /**
     * 根据规则引擎参数获取申报表取数结果
     * @param requestModel 申报参数
     * @param taxSysId 税制ID
     * @param taxTypeId 税种ID
     * @param taxareagroup 税区组
     * @param engineParamDto 规则执行引擎参数
     * @return java.util.Map<java.lang.String,java.lang.String>
     */
    public static Map<String,String> getDeclareReportFetchConfigParams(DeclareRequestModel requestModel, Long taxSysId, Long taxTypeId,Long taxareagroup,RuleEngineParamDto engineParamDto){
        Object draftpurpose = requestModel.getExtendParams().get("draftpurpose");
        Map<String,String> businessMap = new HashMap<>();
        // 如果取数目的是空,则直接返回空的map
        if(ObjectUtils.isEmpty(draftpurpose)){
            // Like getSbFetchConfigParams, an empty purpose yields an empty map, not null.
            return businessMap;
        }
        Map<String,String> preData = requestModel.getPreData();
        if(StringUtil.equals("regetdata",requestModel.getCustomEvent())){
            businessMap.putAll(preData);
        }
        // Unlike the Sb path, no flag is checked; the caller's DTO always runs.
        GtcpDraftCalculateBusiness gtcpCalculateService = new GtcpDraftCalculateBusiness();
        List<RuleFetchMainDto> list = gtcpCalculateService.calculateRuleAccess(engineParamDto);
        list.stream().forEach(row->{
            row.getRuleFetchCellSummaryList().forEach(cell->{
                if(kd.taxc.bdtaxr.common.utils.string.StringUtil.isNotEmpty(cell.getReportItem())){
                    // This path takes the last amount, whatever the custom event is, or the
                    // amount while the cell has no last amount yet.
                    businessMap.put(cell.getReportItem(),String.valueOf(cell.getLastAmount() != null ? cell.getLastAmount() : cell.getAmount()));
                }
            });
        });
        return businessMap;
    }

    /**
     * 获取申报表取数规则的引擎参数
     * @param requestModel 申报参数
     * @param taxSysId 税制ID
     * @param taxTypeId 税种ID
     * @param taxareagroup 税区组ID
     * @param projectIdList 项目ID列表
     * @return kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto
     */
    public static RuleEngineParamDto getDeclareReportRuleEngineParamDto(DeclareRequestModel requestModel, Long taxSysId, Long taxTypeId,Long taxareagroup,List<Long> projectIdList ){
        // 申报模板ID
        Long templateId = requestModel.getTemplateId();
        Long taxationsysId = taxSysId;
        Long taxCategoryId = taxTypeId;
        // Category and area group filters are applied to both rule filters here, which the other
        // builders do not do.
        QFilter taxationSysQ = new QFilter("taxationsys","=",taxationsysId);
        QFilter taxcategoryQ = new QFilter("taxcategory","=",taxCategoryId);
        QFilter taxAreaGroupQ = new QFilter("taxareagroup","=",taxareagroup);
        String draftpurpose = (String)requestModel.getExtendParams().get("draftpurpose");
        // Rules come only from the caller's project ID list, matched on tax system, category, area
        // group and purpose substring.
        QFilter accessWhereFilter = new QFilter("taxationsys","=",taxationsysId).and(taxcategoryQ).and(taxAreaGroupQ).and(new QFilter("accessproject", "in",projectIdList)).and(new QFilter("rulepurpose", "like","%"+draftpurpose+"%"));
        QFilter sharingPlanWhereFilter = new QFilter("taxationsys","=",taxationsysId).and(taxcategoryQ).and(taxAreaGroupQ).and(new QFilter("ruleentity.rule.rulepurpose", "like", "%" + draftpurpose + "%")).and(new QFilter("ruleentity.rule.accessproject","in",projectIdList));
        Map<String, Object> extendParams = new HashMap<>();
        // The event is stored as is, so it may be null here, while the other builders default it
        // to an empty string.
        extendParams.put("customEvent",requestModel.getCustomEvent());
        // The template ID comes straight from the request rather than from a template lookup.
        return new RuleEngineParamDto(requestModel.getOrgId(), DateUtils.stringToDate(requestModel.getSkssqq()), DateUtils.stringToDate(requestModel.getSkssqz()), taxationsysId, taxCategoryId, taxareagroup, templateId, draftpurpose, accessWhereFilter, sharingPlanWhereFilter,extendParams);
    }

    /**
     * 根据自定义事件返回取数金额
     * @param summaryDto 调整对象
     * @param customEvent 自定义事件
     * @return 对应条件下的取数金额
     */
    private static String getAmount(RuleFetchCellSummaryDto summaryDto,String customEvent){
        // For "regetdata", a saved last amount wins; without one, amount plus adjustment is used.
        // Other events take the raw amount and ignore the adjustment. With amount 100 and
        // adjustment 5: no last amount gives "105", last amount 90 gives "90", and any other event
        // gives "100".
        if("regetdata".equals(customEvent)){
            if(EmptyCheckUtils.isEmpty(summaryDto.getLastAmount())){
                return getAmount(summaryDto);
            }else{
                return String.valueOf(summaryDto.getLastAmount());
            }
        }else{
            return String.valueOf(summaryDto.getAmount());
        }
    }

    /**
     * 累加金额和调整列的金额
     * @param summaryDto 调整对象
     * @return 对应条件下的取数金额
     */
    private static String getAmount(RuleFetchCellSummaryDto summaryDto){
        // The adjustment is added to the fetched amount, and the sum is returned as a string.
        return String.valueOf(BigDecimalUtil.addObject(summaryDto.getAmount(),summaryDto.getAdjustAmount()));
    }
}
