/*
 * Registers the strategies once in a static map when the class loads and hands out the same
 * instances every time, so a strategy is shared across all calls.
 */
package kd.taxc.gtcp.formplugin.fetchdata.raterowstrategy;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory of the dynamic rate strategies: the strategy for a rate type named by the fetch plug-ins.
 */
public class GtcpDynamicRateStrategyFactory {

    private static final Map<String, AbstractGtcpDynamicRateStrategy> STRATEGIES = new HashMap<>(8);

    static {
        // rate rows of any rate type: proportional, excess progressive and full progressive
        AbstractGtcpDynamicRateStrategy rateRow = new GtcpDynamicRateRowStrategy();
        // "rate" and "SLLX-03" map to one and the same instance.
        STRATEGIES.put("rate", rateRow);
        STRATEGIES.put("SLLX-03", rateRow);
        // general relief
        STRATEGIES.put("relief", new GtcpDynamicReliefRateStrategy());
    }

    /** The strategy of the type, or null for a type without one. */
    public static AbstractGtcpDynamicRateStrategy getGtcpDynamicRateStrategyByType(String type) {
        // A null or unregistered type gives null, so callers must check the result before using
        // it.
        return type == null ? null : STRATEGIES.get(type);
    }
}
