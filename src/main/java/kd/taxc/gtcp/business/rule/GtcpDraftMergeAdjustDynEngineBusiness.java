/*
 * Builds the rule-fetch result for one tax organization from the access configurations matched to
 * it. businessHandler first gets the organization-to-configuration map and asks the base class for
 * per-organization access amounts. handleBuildRuleFetchMainDto then turns each entry-entity list
 * of access details into one cell summary holding one card, with summed fetch and origin amounts.
 * handleBuildRuleAccessDetailDto builds such details by reading each entry property of a
 * configuration row by row. Every instance shares one GtcpDraftAccessConfigBusiness, created
 * lazily through a holder class. saveOrDelDraftData is the last step of businessHandler and has an
 * empty body here.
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

import org.apache.commons.lang3.ObjectUtils;

public class GtcpDraftMergeAdjustDynEngineBusiness extends AbstractRuleEngineService {

    /**
     * The logger is obtained for the base class, so its messages go to AbstractRuleEngineService's
     * log category rather than this class's.
     */
    private static Log logger = LogFactory.getLog(AbstractRuleEngineService.class);


    public GtcpDraftMergeAdjustDynEngineBusiness() {
        // Names the metadata entity used for access configurations. handleBuildRuleAccessDetailDto
        // looks up the VAT rate field on it, and each cell summary records it as its source
        // entity.
        this.accessConfigEntityName = "gtcp_accessconfig";
    }


    /**
     * Returns the holder's single instance, so every engine of this class uses the same
     * access-config service object.
     */
    protected RuleAccessConfigService registerRuleAccessConfigService() {
        return getRuleFetchBusiness();
    }


    /**
     * Initialization-on-demand holder: this nested class is loaded, and the service built, only on
     * the first getRuleFetchBusiness call. JVM class initialization guarantees the instance is
     * created once, even when first calls run concurrently.
     */
    private static class RuleAccessConfigServiceInner {
        private static final RuleAccessConfigService ruleFetchBusiness = new GtcpDraftAccessConfigBusiness();
    }

    public static RuleAccessConfigService getRuleFetchBusiness() {
        return RuleAccessConfigServiceInner.ruleFetchBusiness;
    }

    public RuleFetchMainDto businessHandler(RuleEngineParamDto engineParamDto) {
        RuleFetchMainDto ruleFetchMainDto = new RuleFetchMainDto(engineParamDto.getTaxOrgId(), engineParamDto.getSkssqq(), engineParamDto.getSkssqz(), engineParamDto.getTemplateId(), engineParamDto.getDraftPurpose());

        // These are the matched access configurations keyed by organization id.
        // getAllOrgAccessAmount turns them into the nested per-organization detail lists that the
        // builder walks.
        Map<Long, List<DynamicObject>> orgMatchAccessConfigMap = this.getAllOrgMatchAccessConfigMap(engineParamDto);
        // 封装主参数信息
        ruleFetchMainDto = this.handleBuildRuleFetchMainDto(engineParamDto, this.getAllOrgAccessAmount(engineParamDto, orgMatchAccessConfigMap));
        ruleFetchMainDto.setTaxsystem(engineParamDto.getTaxationSys());
        ruleFetchMainDto.setTaxareagroup(engineParamDto.getTaxareagroup());
        // When the customEvent key is absent, the default empty string is used, so the event
        // becomes "".
        ruleFetchMainDto.setCustomEvent(engineParamDto.getExtendParams().getOrDefault("customEvent", "").toString());
        // The value must be a Date, otherwise the cast throws ClassCastException. When present, it
        // overrides the period start built from getSkssqq.
        Date originalSkssqq = (Date) engineParamDto.getExtendParams().get("originalSkssqq");
        if (null != originalSkssqq) {
            ruleFetchMainDto.setSkssqq(originalSkssqq);
        }
        // Runs after the DTO is fully built. Subclasses can override it to persist or remove draft
        // data before the DTO is returned.
        this.saveOrDelDraftData(ruleFetchMainDto);
        return ruleFetchMainDto;
    }

    /**
     * Only the request's tax organization is used: its details come from the first element of
     * allOrgAccessResult that contains that key. Each entry-entity key then yields one summary.
     * For example, two details with fetch amounts 100 and 50.5 and origin amounts 120 and 60 give
     * a cell summary of amount 150.5 and origin 180, with one card of 150.5 holding two detail
     * rows.
     */
    @Override
    protected RuleFetchMainDto handleBuildRuleFetchMainDto(RuleEngineParamDto engineParamDto, List<Map<Long, List<Map<String, List<RuleAccessDetailDto>>>>> allOrgAccessResult) {
        logger.info("start handleBuildRuleFetchMainDto");
        RuleFetchMainDto ruleFetchMainDto = new RuleFetchMainDto(engineParamDto.getTaxOrgId(), engineParamDto.getSkssqq(), engineParamDto.getSkssqz(),
                engineParamDto.getTemplateId(), engineParamDto.getDraftPurpose());
        Date originalSkssqq = (Date) engineParamDto.getExtendParams().get("originalSkssqq");
        if (null != originalSkssqq) {
            ruleFetchMainDto.setSkssqq(originalSkssqq);
        }
        //项目编码列表
        Set<String> accessProjectIdList = new HashSet<>();
        // Gathers the project id of every access detail belonging to the request's organization,
        // across all elements that contain that organization.
        allOrgAccessResult.stream().filter(orgMap -> orgMap.containsKey(engineParamDto.getTaxOrgId()))
                .forEach(orgMap -> {
                    orgMap.get(engineParamDto.getTaxOrgId()).stream()
                            .forEach(entryMap -> {
                                entryMap.entrySet().stream()
                                        .forEach(entry -> {
                                            entry.getValue().stream()
                                                    .forEach(detailDto -> {
                                                        accessProjectIdList.add(detailDto.getAccessConfigObject().getString(AbstractRuleEngineService.accessConfig_ProjectId));
                                                    });
                                        });
                            });
                });
        // Falls back to an empty map when no element holds the organization. The loop then does
        // nothing, and the DTO keeps only what its constructor set.
        Map<Long, List<Map<String, List<RuleAccessDetailDto>>>> orgAccessResult = allOrgAccessResult.stream().filter(allOrgMap -> allOrgMap.containsKey(engineParamDto.getTaxOrgId()))
                .findFirst().orElseGet(() -> new HashMap<>());

        for (Map.Entry<Long, List<Map<String, List<RuleAccessDetailDto>>>> singleOrgAccessResult : orgAccessResult.entrySet()) {
            List<Map<String, List<RuleAccessDetailDto>>> allAccessConfigResultList = singleOrgAccessResult.getValue();

            List<RuleFetchCellSummaryDto> ruleFetchCellSummaryList = new ArrayList<>();

            ruleFetchMainDto.getRuleFetchCellSummaryList().addAll(ruleFetchCellSummaryList);

            for (Map<String, List<RuleAccessDetailDto>> singleAccessConfigResultMap : allAccessConfigResultList) {

                // Only keys starting with the inherited entryentity prefix become cell summaries;
                // other keys in the map are skipped.
                singleAccessConfigResultMap.entrySet().stream()
                        .filter(entry -> entry.getKey().startsWith(entryentity))
                        .forEach(entry -> {
                            String entryName = entry.getKey();
                            List<RuleAccessDetailDto> accessDetailDtoList = entry.getValue();
                            List<RuleFetchDetailDto> ruleFetchDetailDtoList = new ArrayList<>(accessDetailDtoList.size());

                            BigDecimal sumFetchAmount = BigDecimal.ZERO;
                            BigDecimal sumOriginAmount = BigDecimal.ZERO;
                            DynamicObject accessConfigObject = null;

                            for (RuleAccessDetailDto accessDetailDto : accessDetailDtoList) {
                                // The first detail's configuration object supplies the rule id,
                                // name and project id for the whole entry; ObjectUtils.isEmpty
                                // treats null as empty.
                                if (ObjectUtils.isEmpty(accessConfigObject)){
                                    accessConfigObject= accessDetailDto.getAccessConfigObject();
                                }
                                RuleFetchDetailDto fetchDetailDto = new RuleFetchDetailDto(accessDetailDto.getSkssqq(), accessDetailDto.getSkssqz(),
                                        accessDetailDto.getBizName(), accessDetailDto.getDataSource(), accessDetailDto.getAmountField(),
                                        accessDetailDto.getFetchType(), accessDetailDto.getFetchDirection(),
                                        accessDetailDto.getFetchAmount(), accessDetailDto.getOriginAmount(), accessDetailDto.getAbsolute(), accessDetailDto.getFilterCondition(), accessDetailDto.getConditionJson());
                                ruleFetchDetailDtoList.add(fetchDetailDto);

                                // BigDecimal.add throws NullPointerException if a detail carries a
                                // null fetch or origin amount.
                                sumFetchAmount = sumFetchAmount.add(accessDetailDto.getFetchAmount());
                                sumOriginAmount = sumOriginAmount.add(accessDetailDto.getOriginAmount());
                            }

                            String ruleId = "";
                            String ruleName = "";
                            String projectId = "";

                            // An empty detail list leaves the configuration null. The ids and
                            // names then stay empty strings and both sums stay zero.
                            if (null != accessConfigObject) {
                                ruleId = accessConfigObject.getString("id");
                                ruleName = accessConfigObject.getString("name");
                                projectId=accessConfigObject.getString(AbstractRuleEngineService.accessConfig_ProjectId);
                            }

                            // The card amount is the summed fetch amount, and its total is set
                            // equal to that amount.
                            RuleFetchCardDto cardDto = new RuleFetchCardDto(ruleName, ruleId, ruleName, engineParamDto.getTaxOrgId(), sumFetchAmount);
                            cardDto.getRuleFetchDetailList().addAll(ruleFetchDetailDtoList);
                            cardDto.setTotalAmount(cardDto.getAmount());
                            List<RuleFetchCardDto> ruleFetchCardList = new ArrayList<>();
                            ruleFetchCardList.add(cardDto);
                            // The summary's amount is the summed fetch amount and its origin is
                            // the summed origin amount. The next lines copy that amount into
                            // lastAmount.
                            RuleFetchCellSummaryDto cellSummaryDto = new RuleFetchCellSummaryDto(this.accessConfigEntityName, ruleId, projectId, null, sumFetchAmount, sumOriginAmount, entryName);
                            cellSummaryDto.getRuleFetchCardList().addAll(ruleFetchCardList);

                            cellSummaryDto.setLastAmount(cellSummaryDto.getAmount());
                            ruleFetchCellSummaryList.add(cellSummaryDto);
                            // Every entry of the current organization adds to the same list
                            // object, so each set call stores the same reference, which holds all
                            // summaries added so far.
                            ruleFetchMainDto.setRuleFetchCellSummaryList(ruleFetchCellSummaryList);
                        });
            }
        }
        logger.info("finish handleBuildRuleFetchMainDto");

        return ruleFetchMainDto;
    }

    /**
     * Returns one list of details per entry property, keyed by the full property name. Row fields
     * are read under each base key followed by the suffix that the entry name has after the
     * entryentity prefix. For example, an entry named entryentity plus "X" reads every field under
     * its base key plus "X". Each entry property name must be at least as long as the prefix,
     * otherwise substring throws.
     */
    protected Map<String, List<RuleAccessDetailDto>> handleBuildRuleAccessDetailDto(Long orgId, RuleEngineParamDto engineParamDto, DynamicObject accessConfig) {
        Map<String, List<RuleAccessDetailDto>> map = new HashMap<>(1);
        Date skssqq = engineParamDto.getSkssqq();
        Date skssqz = engineParamDto.getSkssqz();

        DataEntityPropertyCollection properties = accessConfig.getDataEntityType().getProperties();
        properties.stream().forEach(property -> {
            if (property instanceof EntryProp) {
                String name = property.getName();
                String suffix = name.substring(entryentity.length());
                DynamicObjectCollection collection = accessConfig.getDynamicObjectCollection(name);

                List<RuleAccessDetailDto> list = new ArrayList<>(8);

                // The VAT rate field is checked once per entry on the access-config entity's
                // metadata. If the entity lacks it, each row's vatRate is null instead of being
                // read.
                IDataEntityProperty vatRateProperty = MetadataServiceHelper.getDataEntityType(accessConfigEntityName).findProperty(vatrate);
                for (DynamicObject row : collection) {
                    String bizName = row.getString(bizname + suffix);

                    //金额字段实体
                    String amountFieldEntity = row.getDynamicObject(amountfield + suffix).getString("fieldsubname");
                    //金额字段编码
                    String amountFieldNum = row.getDynamicObject(amountfield + suffix).getString("fieldname");
                    //金额字段id
                    Long amountFieldId = row.getDynamicObject(amountfield + suffix).getLong("id");

                    String dataDirection = row.getString(datadirection + suffix);
                    String absoluteB = row.getString(absolute + suffix);
                    String filterCondition = row.getString(filtercondition + suffix);
                    String dataType = row.getString(datatype + suffix);
                    Long dataSourceId = row.getDynamicObject(ftable + suffix).getLong("id");
                    //增强策略id
                    String advancedConf = row.getString(advancedconf + suffix);
                    //条件json
                    String conditionJsonS = row.getString(conditionjson + suffix);
                    //增强策略json
                    String advancedConfJson = row.getString(advancedconfjson + suffix);

                    BigDecimal vatRate = null != vatRateProperty ? row.getBigDecimal(vatrate + suffix) : null;

                    // The period dates come from the request rather than the row, so every detail
                    // shares the request's period.
                    RuleAccessDetailDto detailDto = new RuleAccessDetailDto(accessConfig, orgId, skssqq, skssqz, bizName, dataSourceId, amountFieldId, dataDirection, absoluteB, filterCondition, dataType, advancedConf, conditionJsonS, advancedConfJson, amountFieldEntity, amountFieldNum, vatRate);

                    list.add(detailDto);
                }

                // The key is the full entry property name; the builder above keeps only keys that
                // start with the entryentity prefix.
                map.put(name, list);
            }
        });

        return map;
    }

    /**
     * 保存或删除草稿数据，当前为空实现
     */
    protected void saveOrDelDraftData(RuleFetchMainDto ruleFetchMainDto) {
    }

    @Override
    public Map<Long, List<DynamicObject>> getAllOrgMatchAccessConfigMap(RuleEngineParamDto engineParamDto) {
        // Delegates unchanged to the base implementation; businessHandler calls it first.
        return super.getAllOrgMatchAccessConfigMap(engineParamDto);
    }

}
