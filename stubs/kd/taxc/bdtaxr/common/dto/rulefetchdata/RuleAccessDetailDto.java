// Stand-in for the tax-base module's detail access line: one entry row of an access config for an org and period.
package kd.taxc.bdtaxr.common.dto.rulefetchdata;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class RuleAccessDetailDto {

    private final DynamicObject accessConfig;
    private final String entryName;
    private final Long orgId;
    private final Date startDate;
    private final Date endDate;
    private final String bizName;
    private final Long dataSource;
    private final Long amountField;
    private final String amountFieldEntity;
    private final String amountFieldNum;
    private final String dataDirection;
    private final String absolute;
    private final String filterCondition;

    public RuleAccessDetailDto(DynamicObject accessConfig, String entryName, Long orgId, Date startDate, Date endDate, String bizName,
                               Long dataSource, Long amountField, String amountFieldEntity, String amountFieldNum,
                               String dataDirection, String absolute, String filterCondition) {
        this.accessConfig = accessConfig;
        this.entryName = entryName;
        this.orgId = orgId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.bizName = bizName;
        this.dataSource = dataSource;
        this.amountField = amountField;
        this.amountFieldEntity = amountFieldEntity;
        this.amountFieldNum = amountFieldNum;
        this.dataDirection = dataDirection;
        this.absolute = absolute;
        this.filterCondition = filterCondition;
    }

    public DynamicObject getAccessConfig() {
        return accessConfig;
    }

    public String getEntryName() {
        return entryName;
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

    public String getBizName() {
        return bizName;
    }

    public Long getDataSource() {
        return dataSource;
    }

    public Long getAmountField() {
        return amountField;
    }

    public String getAmountFieldEntity() {
        return amountFieldEntity;
    }

    public String getAmountFieldNum() {
        return amountFieldNum;
    }

    public String getDataDirection() {
        return dataDirection;
    }

    public String getAbsolute() {
        return absolute;
    }

    public String getFilterCondition() {
        return filterCondition;
    }
}
