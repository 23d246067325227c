// Stand-in for the tax-base module's detail-engine handler: sees the detail lines and names the business field that gives the report item.
package kd.taxc.bdtaxr.common.rulefetchdata;

import java.util.List;

import kd.taxc.bdtaxr.common.dto.rulefetchdata.RuleAccessDetailDto;

public interface RuleEngineDetailDataHandler {

    /** Called with the detail lines of the matched access configs before their rows are fetched. */
    void handleDetailData(List<RuleAccessDetailDto> ruleAccessDetailList);

    /** The business field whose value a fetched row's summary takes as its report item. */
    String getReportItemIdKey();
}
