/*
 * Turns access-configuration records for a tax organization into rule-fetch results for a draft.
 * businessHandler drives the flow: it loads the matched configs for each org, has the base class
 * compute per-org access amounts, and folds them through handleBuildRuleFetchMainDto into one cell
 * summary and one card per entry collection. handleBuildRuleAccessDetailDto reads every entry
 * collection of one config into detail DTOs keyed by entry name. Unless the early "sjjt" exit
 * applies, the assembled DTO then goes to the rule fetch service with dynamic row calculation on,
 * and on to the saveOrDelDraftData hook.
 */
package kd.taxc.gtcp.business.rule;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.EntryProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.taxc.bdtaxr.business.rule.RuleAccessConfigService;
import kd.taxc.bdtaxr.business.rule.impl.AbstractRuleEngineService;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCardDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCellSummaryDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchDetailDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.rule.dto.RuleAccessDetailDto;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.gtcp.common.constant.GtcpConstant;

import org.apache.commons.lang3.ObjectUtils;

public class GtcpDraftDynEngineBusiness extends AbstractRuleEngineService {
    /**
     * Obtained for AbstractRuleEngineService.class, so this class's log lines appear under the
     * base class's logger name.
     */
    private static Log logger = LogFactory.getLog(AbstractRuleEngineService.class);

    public GtcpDraftDynEngineBusiness() {
        // This entity name is also used for the vatrate metadata lookup and as the first argument
        // of every cell summary built here.
        accessConfigEntityName = "gtcp_accessconfig";
    }

    @Override
    protected RuleAccessConfigService registerRuleAccessConfigService() {
        return getRuleFetchBusiness();
    }

    /**
     * Holder class: the JVM initializes it on the first getRuleFetchBusiness call, so exactly one
     * GtcpDraftAccessConfigBusiness is created and shared by all engine instances.
     */
    private static class RuleAccessConfigServiceInner {
        private static final RuleAccessConfigService ruleFetchBusiness = new GtcpDraftAccessConfigBusiness();
    }

    public static RuleAccessConfigService getRuleFetchBusiness() {
        return RuleAccessConfigServiceInner.ruleFetchBusiness;
    }

    public RuleFetchMainDto businessHandler(RuleEngineParamDto engineParamDto){
        RuleFetchMainDto ruleFetchMainDto = new RuleFetchMainDto(engineParamDto.getTaxOrgId(), engineParamDto.getSkssqq(), engineParamDto.getSkssqz(), engineParamDto.getTemplateId(),engineParamDto.getDraftPurpose());

        // Matched access configs per org id; the base class turns them into amounts, and the
        // result feeds handleBuildRuleFetchMainDto.
        Map<Long, List<DynamicObject>> orgMatchAccessConfigMap = getAllOrgMatchAccessConfigMap(engineParamDto);
        ruleFetchMainDto=handleBuildRuleFetchMainDto(engineParamDto, getAllOrgAccessAmount(engineParamDto, orgMatchAccessConfigMap));
        ruleFetchMainDto.setTaxsystem(engineParamDto.getTaxationSys());
        ruleFetchMainDto.setTaxareagroup(engineParamDto.getTaxareagroup());
        // A missing customEvent parameter becomes an empty string.
        ruleFetchMainDto.setCustomEvent(engineParamDto.getExtendParams().getOrDefault("customEvent", "").toString());
        // When the caller passed the original period start, it replaces the start date that was
        // used for fetching.
        Object originalSkssqq = engineParamDto.getExtendParams().get("originalSkssqq");
        if(null != originalSkssqq){
            ruleFetchMainDto.setSkssqq( (Date) originalSkssqq);
        }
        // For draft purpose "sjjt" (any case) with a tax category outside ZZS_ID, the built
        // summaries are returned without calling the fetch service or the save hook.
        if(StringUtil.equalsIgnoreCase(engineParamDto.getDraftPurpose(), "sjjt")
                && !GtcpConstant.ZZS_ID.contains(engineParamDto.getExtendParams().get("taxcategory"))){
            return ruleFetchMainDto;
        }
        ruleFetchMainDto=getRuleFetchMainDtoByCallRuleFetchService(engineParamDto, ruleFetchMainDto);
        saveOrDelDraftData(ruleFetchMainDto);
        return ruleFetchMainDto;
    }

    @Override
    protected RuleFetchMainDto handleBuildRuleFetchMainDto(RuleEngineParamDto engineParamDto, List<Map<Long, List<Map<String, List<RuleAccessDetailDto>>>>> allOrgAccessResult) {
        logger.info("start handleBuildRuleFetchMainDto");
        RuleFetchMainDto ruleFetchMainDto = new RuleFetchMainDto(engineParamDto.getTaxOrgId(), engineParamDto.getSkssqq(), engineParamDto.getSkssqz(), engineParamDto.getTemplateId(),engineParamDto.getDraftPurpose());
        Object originalSkssqq = engineParamDto.getExtendParams().get("originalSkssqq");
        if(null != originalSkssqq){
            ruleFetchMainDto.setSkssqq( (Date) originalSkssqq);
        }
        Set<String> accessProjectIdList = new HashSet<>();
        allOrgAccessResult.stream().filter(orgMap -> orgMap.containsKey(engineParamDto.getTaxOrgId())).forEach(
                orgMap -> {
                    orgMap.get(engineParamDto.getTaxOrgId()).stream().forEach(
                            entryMap -> {
                                entryMap.entrySet().stream().forEach(
                                        entry -> entry.getValue().stream().forEach(
                                                detailDto ->{
                                                    accessProjectIdList.add( detailDto.getAccessConfigObject().getString(accessConfig_ProjectId) );
                                                }
                                        )
                                );
                            }
                    );
                }
        );
        // Only the first result map that contains the tax org id is used; if none does, an empty
        // map yields a DTO with no summaries.
        Map<Long, List<Map<String, List<RuleAccessDetailDto>>>> orgAccessResult = allOrgAccessResult.stream()
                .filter(orgMap -> orgMap.containsKey(engineParamDto.getTaxOrgId())).findFirst().orElseGet(HashMap::new);
        for (Map.Entry<Long, List<Map<String, List<RuleAccessDetailDto>>>> singleOrgAccessResult : orgAccessResult.entrySet()){
            List<Map<String, List<RuleAccessDetailDto>>> allAccessConfigResultList = singleOrgAccessResult.getValue();
            List<RuleFetchCellSummaryDto> ruleFetchCellSummaryList = new ArrayList<>();
            ruleFetchMainDto.getRuleFetchCellSummaryList().addAll(ruleFetchCellSummaryList);
            for (Map<String, List<RuleAccessDetailDto>> singleAccessConfigResultMap : allAccessConfigResultList){
                // Only keys carrying the entry-collection prefix are entry results; each one
                // becomes exactly one summary with one card.
                singleAccessConfigResultMap.entrySet().stream().filter(entry -> entry.getKey().startsWith(entryentity)).forEach(entry -> {
                    String entryName = entry.getKey();
                    List<RuleAccessDetailDto> accessDetailDtoList = entry.getValue();

                    List<RuleFetchDetailDto> ruleFetchDetailDtoList = new ArrayList<>(accessDetailDtoList.size());
                    BigDecimal sumFetchAmount = BigDecimal.ZERO;
                    BigDecimal sumOriginAmount = BigDecimal.ZERO;
                    DynamicObject accessConfigObject = null;
                    for (RuleAccessDetailDto accessDetailDto : accessDetailDtoList){
                        // The first detail's access config supplies the rule id, name and project
                        // id for the whole entry.
                        if(ObjectUtils.isEmpty(accessConfigObject)){
                            accessConfigObject = accessDetailDto.getAccessConfigObject();
                        }
                        RuleFetchDetailDto fetchDetailDto = new RuleFetchDetailDto(accessDetailDto.getSkssqq(), accessDetailDto.getSkssqz(), accessDetailDto.getBizName(),
                                accessDetailDto.getDataSource(), accessDetailDto.getAmountField(), accessDetailDto.getFetchType(), accessDetailDto.getFetchDirection(),
                                accessDetailDto.getFetchAmount(), accessDetailDto.getOriginAmount(), accessDetailDto.getAbsolute(), accessDetailDto.getFilterCondition(),accessDetailDto.getConditionJson());
                        ruleFetchDetailDtoList.add(fetchDetailDto);
                        // Sums run over every detail, e.g. fetch amounts 100 and 50 give a card
                        // and summary amount of 150.
                        sumFetchAmount = sumFetchAmount.add(accessDetailDto.getFetchAmount());
                        sumOriginAmount = sumOriginAmount.add(accessDetailDto.getOriginAmount());
                    }

                    String ruleId = "";
                    String ruleName = "";
                    String projectId = "";
                    // An entry with no details keeps empty ids and zero sums but still produces a
                    // summary.
                    if (null != accessConfigObject) {
                        ruleId = accessConfigObject.getString("id");
                        ruleName = accessConfigObject.getString("name");
                        projectId = accessConfigObject.getString(accessConfig_ProjectId );
                    }

                    RuleFetchCardDto cardDto = new RuleFetchCardDto(ruleName, ruleId, ruleName, engineParamDto.getTaxOrgId(), sumFetchAmount);
                    cardDto.getRuleFetchDetailList().addAll(ruleFetchDetailDtoList);
                    // The card's total is set equal to its amount, since it holds the single sum
                    // for the entry.
                    cardDto.setTotalAmount(cardDto.getAmount());
                    List<RuleFetchCardDto> ruleFetchCardList = new ArrayList<>();
                    ruleFetchCardList.add(cardDto);

                    RuleFetchCellSummaryDto cellSummaryDto = new RuleFetchCellSummaryDto(accessConfigEntityName, ruleId, projectId, null, sumFetchAmount, sumOriginAmount, entryName);
                    cellSummaryDto.getRuleFetchCardList().addAll(ruleFetchCardList);

                    // The last amount starts out equal to the summed fetch amount.
                    cellSummaryDto.setLastAmount(cellSummaryDto.getAmount());

                    ruleFetchCellSummaryList.add(cellSummaryDto);
                    // The main DTO's summary list is replaced by this org's list, which grows by
                    // one summary per entry.
                    ruleFetchMainDto.setRuleFetchCellSummaryList(ruleFetchCellSummaryList);
                });
            }
        }

        logger.info("finish handleBuildRuleFetchMainDto");
        return ruleFetchMainDto;
    }

    @Override
    protected Map<String, List<RuleAccessDetailDto>> handleBuildRuleAccessDetailDto(Long orgId, RuleEngineParamDto engineParamDto, DynamicObject accessConfig) {
        // Keyed by entry property name, each holding one detail DTO per row of that entry.
        Map<String, List<RuleAccessDetailDto>> map = new HashMap<>(1);

        // 所属期起和所属期止
        Date skssqq = engineParamDto.getSkssqq();
        Date skssqz = engineParamDto.getSkssqz();

        DataEntityPropertyCollection properties = accessConfig.getDataEntityType().getProperties();
        // Every entry collection of the config is read, so a config can carry several parallel
        // entries.
        properties.stream().forEach(property -> {
            if (property instanceof EntryProp) {
                String name = property.getName();
                // Assumes each entry name starts with the entryentity prefix; the remainder is the
                // suffix of that entry's column names, e.g. prefix plus "2" gives suffix "2" and
                // columns such as bizname + "2".
                String suffix = name.substring(entryentity.length());
                DynamicObjectCollection collection = accessConfig.getDynamicObjectCollection(name);

                List<RuleAccessDetailDto> list = new ArrayList<>(8);

                // vatRate is read only when the access-config entity type defines a vatrate
                // property; otherwise every detail gets a null rate.
                IDataEntityProperty vatRateProperty = MetadataServiceHelper.getDataEntityType(accessConfigEntityName).findProperty(vatrate);

                for (DynamicObject row : collection) {
                    String bizName = row.getString(bizname + suffix);
                    // The amount field and ftable references must be filled on every row, as their
                    // id and names are read without a null check.
                    String amountFieldEntity = row.getDynamicObject(amountfield + suffix).getString("fieldsubname");
                    String amountFieldNum = row.getDynamicObject(amountfield + suffix).getString("fieldname");
                    Long amountFieldId = row.getDynamicObject(amountfield + suffix).getLong("id");
                    String dataDirection = row.getString(datadirection + suffix);
                    String absoluteB = row.getString(absolute + suffix);
                    String filterCondition = row.getString(filtercondition + suffix);
                    String dataType = row.getString(datatype + suffix);
                    Long dataSourceId = row.getDynamicObject(ftable + suffix).getLong("id");
                    String advancedConf = row.getString(advancedconf + suffix);
                    String conditionJsonS = row.getString(conditionjson + suffix);
                    String advancedConfJson = row.getString(advancedconfjson + suffix);
                    BigDecimal vatRate = null!=vatRateProperty ? row.getBigDecimal(vatrate + suffix) : null;


                    RuleAccessDetailDto detailDto= new RuleAccessDetailDto( accessConfig, orgId, skssqq, skssqz,  bizName, dataSourceId, amountFieldId, dataDirection,
                            absoluteB, filterCondition, dataType, advancedConf, conditionJsonS, advancedConfJson,amountFieldEntity,amountFieldNum, vatRate);

                    list.add(detailDto);
                }
                // An entry with no rows is still put with an empty list.
                map.put(name, list);
            }
        });

        return map;
    }

    /**
     * Called by businessHandler after the fetch service, and skipped on the early "sjjt" return.
     */
    protected void saveOrDelDraftData(RuleFetchMainDto ruleFetchMainDto){
        // no-op default, can be overridden in subclasses
    }

    @Override
    public Map<Long, List<DynamicObject>> getAllOrgMatchAccessConfigMap(RuleEngineParamDto engineParamDto) {
        return super.getAllOrgMatchAccessConfigMap(engineParamDto);
    }

    protected RuleFetchMainDto getRuleFetchMainDtoByCallRuleFetchService(RuleEngineParamDto engineParamDto, RuleFetchMainDto  ruleFetchMainDto){
        // Dynamic row calculation is flagged before the DTO is passed to the fetch service.
        ruleFetchMainDto.setDynamicRowCal(true);
        // When the service returns 0, the DTO is replaced by a fresh one that carries only the
        // header fields and has no summaries.
        if (0L == callRuleFetchService(ruleFetchMainDto)){
            ruleFetchMainDto=new RuleFetchMainDto(engineParamDto.getTaxOrgId(), engineParamDto.getSkssqq(), engineParamDto.getSkssqz(), engineParamDto.getTemplateId(),engineParamDto.getDraftPurpose());
            ruleFetchMainDto.setTaxsystem(engineParamDto.getTaxationSys());
            ruleFetchMainDto.setTaxareagroup(engineParamDto.getTaxareagroup());
            ruleFetchMainDto.setCustomEvent(engineParamDto.getExtendParams().getOrDefault("customEvent", "").toString());
        }
        return ruleFetchMainDto;
    }
}
