// Stand-in for the tax-base module's rule engine input: org, period, tax keys, template, purpose and the rule filters.
package kd.taxc.bdtaxr.common.rule.dto;

import java.util.Date;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class RuleEngineParamDto {

    private Long taxOrgId;
    private Date skssqq;
    private Date skssqz;
    private Long taxationSys;
    private Long taxcategory;
    private Long taxareagroup;
    private Long templateId;
    private String draftPurpose;
    /** Filters the access configs. */
    private QFilter accessWhereFilter;
    /** Filters the sharing plans and their rule rows. */
    private QFilter sharingPlanWhereFilter;
    private Map<String, Object> extendParams;
    private Long draftId;

    public RuleEngineParamDto(Long taxOrgId, Date skssqq, Date skssqz, Long taxationSys, Long taxcategory, Long taxareagroup,
                              Long templateId, String draftPurpose, QFilter accessWhereFilter, QFilter sharingPlanWhereFilter,
                              Map<String, Object> extendParams) {
        this.taxOrgId = taxOrgId;
        this.skssqq = skssqq;
        this.skssqz = skssqz;
        this.taxationSys = taxationSys;
        this.taxcategory = taxcategory;
        this.taxareagroup = taxareagroup;
        this.templateId = templateId;
        this.draftPurpose = draftPurpose;
        this.accessWhereFilter = accessWhereFilter;
        this.sharingPlanWhereFilter = sharingPlanWhereFilter;
        this.extendParams = extendParams;
    }

    public Long getTaxOrgId() {
        return taxOrgId;
    }

    public Date getSkssqq() {
        return skssqq;
    }

    public void setSkssqq(Date skssqq) {
        this.skssqq = skssqq;
    }

    public Date getSkssqz() {
        return skssqz;
    }

    public Long getTaxationSys() {
        return taxationSys;
    }

    public Long getTaxcategory() {
        return taxcategory;
    }

    public Long getTaxareagroup() {
        return taxareagroup;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public String getDraftPurpose() {
        return draftPurpose;
    }

    public QFilter getAccessWhereFilter() {
        return accessWhereFilter;
    }

    public void setAccessWhereFilter(QFilter accessWhereFilter) {
        this.accessWhereFilter = accessWhereFilter;
    }

    public QFilter getSharingPlanWhereFilter() {
        return sharingPlanWhereFilter;
    }

    public void setSharingPlanWhereFilter(QFilter sharingPlanWhereFilter) {
        this.sharingPlanWhereFilter = sharingPlanWhereFilter;
    }

    public Map<String, Object> getExtendParams() {
        return extendParams;
    }

    public Long getDraftId() {
        return draftId;
    }

    public void setDraftId(Long draftId) {
        this.draftId = draftId;
    }
}
