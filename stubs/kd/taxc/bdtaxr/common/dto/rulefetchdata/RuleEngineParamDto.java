// Stand-in for the tax-base module's detail rule engine input: org, period, template and the rule filters.
package kd.taxc.bdtaxr.common.dto.rulefetchdata;

import java.util.Date;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class RuleEngineParamDto {

    private final Long orgId;
    private final Date startDate;
    private final Date endDate;
    private final Long templateId;
    private final QFilter accessWhereFilter;
    private final QFilter sharingPlanWhereFilter;
    private final Map<String, Object> extendParams;

    public RuleEngineParamDto(Long orgId, Date startDate, Date endDate, Long templateId, QFilter accessWhereFilter,
                              QFilter sharingPlanWhereFilter, Map<String, Object> extendParams) {
        this.orgId = orgId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.templateId = templateId;
        this.accessWhereFilter = accessWhereFilter;
        this.sharingPlanWhereFilter = sharingPlanWhereFilter;
        this.extendParams = extendParams;
    }

    public Long getOrgId() {
        return orgId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public QFilter getAccessWhereFilter() {
        return accessWhereFilter;
    }

    public QFilter getSharingPlanWhereFilter() {
        return sharingPlanWhereFilter;
    }

    public Map<String, Object> getExtendParams() {
        return extendParams;
    }
}
