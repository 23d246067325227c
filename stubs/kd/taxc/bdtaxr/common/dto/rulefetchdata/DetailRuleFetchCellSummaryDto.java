// Stand-in for the tax-base module's fetch result of one business row: a cell summary with the row's selected fields.
package kd.taxc.bdtaxr.common.dto.rulefetchdata;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCellSummaryDto;

public class DetailRuleFetchCellSummaryDto extends RuleFetchCellSummaryDto {

    private Map<String, Object> bizData = new HashMap<>();

    public DetailRuleFetchCellSummaryDto() {
    }

    public DetailRuleFetchCellSummaryDto(String fetchEntity, String ruleId, String ruleItem, String reportItem, BigDecimal amount,
                                         BigDecimal originAmount, String fetchEntryentity) {
        super(fetchEntity, ruleId, ruleItem, reportItem, amount, originAmount, fetchEntryentity);
    }

    public Map<String, Object> getBizData() {
        return bizData;
    }

    public void setBizData(Map<String, Object> bizData) {
        this.bizData = bizData;
    }
}
