/*
 * Serves as the base of the rate-row strategies that GtcpDynamicRateStrategyFactory hands out by
 * rate type. Subclasses implement calculateResult, and the base supplies the zero fallback and a
 * copy of the rate rows without nulls. A result leaves in two ways: the return value is the row's
 * cell value, and the sum amount goes into the context params, so both have to be set together.
 */
package kd.taxc.gtcp.formplugin.fetchdata.raterowstrategy;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.dto.taxCodeCaculate.TaxcodeTaxDetailsOldDto;
import kd.taxc.bdtaxr.common.refactor.formula.context.Context;

/**
 * Strategy of a dynamic rate row: filters the rate rows of a report row's tax code and works out the row's
 * result, its tax details and its sum amount (context param reportkey + "_sumAmount").
 */
public abstract class AbstractGtcpDynamicRateStrategy {

    private static final String SUM_AMOUNT = "_sumAmount";

    /**
     * The row's value when there is no tax-code result or the calculation fails: the sum amount is
     * "0.00", and so is the value.
     */
    public String setDefaultValue(Context context, String reportkey) {
        // The sum param is written as well as the zero returned, so readers of the sum find "0.00"
        // rather than no entry; for example, reportkey r1 sets r1_sumAmount to "0.00".
        context.getParam().put(reportkey + SUM_AMOUNT, "0.00");
        return "0.00";
    }

    /** The rate rows to calculate on: the given rows less the empty ones, in a new list. */
    public List<DynamicObject> delFilterTaxrateRow(List<DynamicObject> dynamicList) {
        // This is always a new list, empty for null input and in the input's order, so callers may
        // change it without touching the list they passed in.
        List<DynamicObject> rows = new ArrayList<>(16);
        if (dynamicList != null) {
            for (DynamicObject row : dynamicList) {
                if (row != null) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /**
     * Calculates the row from the rate rows and the taxable amount tabynssde: adds the tax details
     * to dataDynamicList, puts the sum amount into the context params and returns the row's value.
     */
    public abstract String calculateResult(Context context, Map<String, Object> param, List<DynamicObject> dynamicList,
            List<TaxcodeTaxDetailsOldDto> dataDynamicList, BigDecimal tabynssde, String reportkey, String codenumber,
            String taxcodeName);
}
