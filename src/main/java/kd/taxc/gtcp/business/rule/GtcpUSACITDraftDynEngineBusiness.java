/*
 * Draft engine for US corporate income tax, built on GtcpDraftDynEngineBusiness. businessHandler
 * builds the fetch result from the organization's matched access configurations. It copies the
 * period start, taxation system, area group and custom event from the request. It returns that
 * result directly for purpose "sjjt" or when usaCitOrgIncludeUsaFt is the string "true". Otherwise
 * it hands the result to getRuleFetchMainDtoByCallRuleFetchService.
 */
package kd.taxc.gtcp.business.rule;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.business.rule.impl.AbstractRuleEngineService;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.bdtaxr.common.utils.string.StringUtil;

/**
 * @Description 美国企业所得税草稿生成引擎
 */
public class GtcpUSACITDraftDynEngineBusiness extends GtcpDraftDynEngineBusiness{

    /**
     * The logger is obtained for AbstractRuleEngineService, so its messages go to that class's log
     * category.
     */
    private static Log logger = LogFactory.getLog(AbstractRuleEngineService.class);

    public GtcpUSACITDraftDynEngineBusiness() {
        this.accessConfigEntityName = "gtcp_accessconfig";
    }

    @Override
    public RuleFetchMainDto businessHandler(RuleEngineParamDto engineParamDto) {
        Map<Long, List<DynamicObject>> orgMatchAccessConfigMap = getAllOrgMatchAccessConfigMap(engineParamDto);
        // Read before the result is built, but only checked after the result's fields are set.
        Object usaCitOrgIncludeUsaFt = engineParamDto.getExtendParams().get("usaCitOrgIncludeUsaFt");
        RuleFetchMainDto ruleFetchMainDto = handleBuildRuleFetchMainDto(engineParamDto, getAllOrgAccessAmount(engineParamDto, orgMatchAccessConfigMap));
        // The value must be a Date, otherwise the cast throws. When present, it replaces the
        // period start.
        Date originalSkssqq = (Date) engineParamDto.getExtendParams().get("originalSkssqq");
        if (null != originalSkssqq) {
            ruleFetchMainDto.setSkssqq(originalSkssqq);
        }

        ruleFetchMainDto.setTaxsystem(engineParamDto.getTaxationSys());
        ruleFetchMainDto.setTaxareagroup(engineParamDto.getTaxareagroup());
        ruleFetchMainDto.setCustomEvent(engineParamDto.getExtendParams().getOrDefault("customEvent", "").toString());

        //用途为sjjt时直接返回当前结果
        if (StringUtil.equalsIgnoreCase(engineParamDto.getDraftPurpose(), "sjjt")) {
            return ruleFetchMainDto;
        }

        //usaCitOrgIncludeUsaFt为true时直接返回当前结果
        if (usaCitOrgIncludeUsaFt instanceof String && StringUtil.equalsIgnoreCase((String) usaCitOrgIncludeUsaFt, "true")) {
            return ruleFetchMainDto;
        }

        // Reached only when neither early return applies.
        return getRuleFetchMainDtoByCallRuleFetchService(engineParamDto, ruleFetchMainDto);
    }
}
