// Stand-in for the tax-base module's fetch result of one report cell: rule, project, amounts and cards.
package kd.taxc.bdtaxr.common.dto.rulefetch;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RuleFetchCellSummaryDto {

    /** The access-config entity the rule comes from. */
    private String fetchEntity;
    /** The access config id. */
    private String ruleId;
    /** The access project (fetch item) id. */
    private String ruleItem;
    /** The report cell key the amount goes to. */
    private String reportItem;
    private BigDecimal amount;
    private BigDecimal originAmount;
    private BigDecimal adjustAmount;
    private BigDecimal lastAmount;
    /** The entry of the access config the amount was fetched by. */
    private String fetchEntryentity;
    private String dynamicUniqueValue;
    private List<RuleFetchCardDto> ruleFetchCardList = new ArrayList<>();

    public RuleFetchCellSummaryDto() {
    }

    public RuleFetchCellSummaryDto(String fetchEntity, String ruleId, String ruleItem, String reportItem, BigDecimal amount,
                                   BigDecimal originAmount, String fetchEntryentity) {
        this.fetchEntity = fetchEntity;
        this.ruleId = ruleId;
        this.ruleItem = ruleItem;
        this.reportItem = reportItem;
        this.amount = amount;
        this.originAmount = originAmount;
        this.fetchEntryentity = fetchEntryentity;
    }

    public String getFetchEntity() {
        return fetchEntity;
    }

    public void setFetchEntity(String fetchEntity) {
        this.fetchEntity = fetchEntity;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getRuleItem() {
        return ruleItem;
    }

    public void setRuleItem(String ruleItem) {
        this.ruleItem = ruleItem;
    }

    public String getReportItem() {
        return reportItem;
    }

    public void setReportItem(String reportItem) {
        this.reportItem = reportItem;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getOriginAmount() {
        return originAmount;
    }

    public void setOriginAmount(BigDecimal originAmount) {
        this.originAmount = originAmount;
    }

    public BigDecimal getAdjustAmount() {
        return adjustAmount;
    }

    public void setAdjustAmount(BigDecimal adjustAmount) {
        this.adjustAmount = adjustAmount;
    }

    public BigDecimal getLastAmount() {
        return lastAmount;
    }

    public void setLastAmount(BigDecimal lastAmount) {
        this.lastAmount = lastAmount;
    }

    public String getFetchEntryentity() {
        return fetchEntryentity;
    }

    public void setFetchEntryentity(String fetchEntryentity) {
        this.fetchEntryentity = fetchEntryentity;
    }

    public String getDynamicUniqueValue() {
        return dynamicUniqueValue;
    }

    public void setDynamicUniqueValue(String dynamicUniqueValue) {
        this.dynamicUniqueValue = dynamicUniqueValue;
    }

    public List<RuleFetchCardDto> getRuleFetchCardList() {
        return ruleFetchCardList;
    }

    public void setRuleFetchCardList(List<RuleFetchCardDto> ruleFetchCardList) {
        this.ruleFetchCardList = ruleFetchCardList;
    }
}
