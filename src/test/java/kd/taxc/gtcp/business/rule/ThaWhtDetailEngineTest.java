/*
 * Drives DefaultRuleCalculateServiceImpl with the Thai WHT detail engine and its access-config
 * service. It checks that detail output yields one summary per business row rather than one per
 * rule. The anonymous handler collects every access detail the engine hands it and names
 * payeetaxcode as the report-item key, so each row's report item is its tax code. setUp builds a
 * data source with amount, payee and payeetaxcode fields, three rows for ORG in May and June, and
 * one "sbb" access config.
 */
package kd.taxc.gtcp.business.rule;

import static kd.taxc.gtcp.TestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.dto.rulefetchdata.DetailRuleFetchCellSummaryDto;
import kd.taxc.bdtaxr.common.dto.rulefetchdata.RuleAccessDetailDto;
import kd.taxc.bdtaxr.common.dto.rulefetchdata.RuleEngineParamDto;
import kd.taxc.bdtaxr.common.rulefetchdata.RuleEngineDetailDataHandler;
import kd.taxc.bdtaxr.common.rulefetchdata.impl.DefaultRuleCalculateServiceImpl;
import kd.taxc.gtcp.RuleData;
import kd.taxc.gtcp.TestData;

class ThaWhtDetailEngineTest {

    private static final long ORG = 31L;

    private DynamicObject dataSource;
    /**
     * JUnit creates a new instance for each test, so this list starts empty every time.
     */
    private final List<RuleAccessDetailDto> handled = new ArrayList<>();
    private final RuleEngineDetailDataHandler handler = new RuleEngineDetailDataHandler() {
        @Override
        public void handleDetailData(List<RuleAccessDetailDto> ruleAccessDetailList) {
            handled.addAll(ruleAccessDetailList);
        }

        @Override
        public String getReportItemIdKey() {
            return "payeetaxcode";
        }
    };

    @BeforeEach
    void setUp() {
        TestData.clear(RuleData.ENTITIES);
        dataSource = RuleData.dataSource("amount", "payee", "payeetaxcode");
        // The May rows of -40 and 15 fall inside the period, while the 2024-06-01 row falls
        // outside it.
        RuleData.bizRow(ORG, "2024-05-02", new BigDecimal("-40"), "payee", 7001L, "payeetaxcode", "TX1");
        RuleData.bizRow(ORG, "2024-05-20", new BigDecimal("15"), "payee", 7002L, "payeetaxcode", "TX2");
        RuleData.bizRow(ORG, "2024-06-01", new BigDecimal("99"), "payee", 7003L, "payeetaxcode", "TX3");
        RuleData.accessConfig(ORG, 2287184272639202304L, "sbb", dataSource, "entryentity", "1", "1");
    }

    @Test
    void detailEngineGivesOneSummaryPerRowWithTheCustomDataSourceFields() {
        // The first filter selects the single access project. The second filter admits only
        // enabled shared rules.
        RuleEngineParamDto param = new RuleEngineParamDto(ORG, date("2024-05-01"), date("2024-05-31"), 300L,
                new QFilter("accessproject", "=", 2287184272639202304L), new QFilter("ruleentity.rule.enable", "=", "1"), new HashMap<>());
        List<RuleFetchMainDto> result = new DefaultRuleCalculateServiceImpl().calculateRuleAccess(param,
                Collections.singletonList(new GtcpThaWhtSbbRuleEngineSericeImpl(handler)), new GtcpThaWhtSbbRuleAccessConfigServiceImpl());

        // entries carry no business name for this access-config service
        assertEquals(1, handled.size());
        assertNull(handled.get(0).getBizName());
        // The returned map takes a field id to a field name, with one entry for each of the three
        // data-source fields.
        Map<Long, String> fields = new GtcpThaWhtSbbRuleEngineSericeImpl(handler).getDatasourceSelectFields(handled.get(0));
        assertEquals(3, fields.size());
        assertEquals("payeetaxcode", fields.get(RuleData.field(dataSource, "payeetaxcode").getLong("id")));

        List<DetailRuleFetchCellSummaryDto> rows = new ArrayList<>();
        result.get(0).getRuleFetchCellSummaryList().forEach(cell -> rows.add((DetailRuleFetchCellSummaryDto) cell));
        // Only the two May rows produce summaries.
        assertEquals(2, rows.size());
        DetailRuleFetchCellSummaryDto first = rows.get(0);
        assertEquals("TX1", first.getReportItem());
        assertEquals(7001L, ((Number) first.getBizData().get("payee")).longValue());
        // absolute amount of the row
        assertEquals(0, new BigDecimal("40").compareTo(first.getLastAmount()));
        assertEquals(0, new BigDecimal("-40").compareTo(first.getOriginAmount()));
        // The rule item is the access project id written as a string.
        assertEquals("2287184272639202304", first.getRuleItem());
    }
}
