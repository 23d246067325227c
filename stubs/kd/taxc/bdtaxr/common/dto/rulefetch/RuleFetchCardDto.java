// Stand-in for the tax-base module's fetch card: one rule's share of a cell with its detail lines.
package kd.taxc.bdtaxr.common.dto.rulefetch;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RuleFetchCardDto {

    private String name;
    private String ruleId;
    private String title;
    private Long orgId;
    private BigDecimal amount;
    private BigDecimal totalAmount;
    private List<RuleFetchDetailDto> ruleFetchDetailList = new ArrayList<>();

    public RuleFetchCardDto() {
    }

    public RuleFetchCardDto(String name, String ruleId, String title, Long orgId, BigDecimal amount) {
        this.name = name;
        this.ruleId = ruleId;
        this.title = title;
        this.orgId = orgId;
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public List<RuleFetchDetailDto> getRuleFetchDetailList() {
        return ruleFetchDetailList;
    }

    public void setRuleFetchDetailList(List<RuleFetchDetailDto> ruleFetchDetailList) {
        this.ruleFetchDetailList = ruleFetchDetailList;
    }
}
