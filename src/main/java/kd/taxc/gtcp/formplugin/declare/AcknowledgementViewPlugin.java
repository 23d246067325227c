/*
 * Fills a read-only acknowledgement view for the declaration report whose id arrives in the custom
 * param "declareReportId". afterCreateNewData reads the logged "SingaporeSubmit"/"ZLSB" API
 * response and takes ackNo from rep.data.filingInfo. It then sets the period from the declaration
 * main record's dates and loads the detail cell values. Finally it uses the declaration version
 * type id to choose between two fill methods. Each fill method walks its enum's constants, adds
 * one entry row per shown item, substitutes cell values into the item's formula, evaluates it with
 * FelEngineImpl and writes a US-formatted amount. Any exception after the response is parsed is
 * logged, and fields set before it stay as they are.
 */
package kd.taxc.gtcp.formplugin.declare;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.EventObject;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.tsate.ApiLogQueryServiceHelp;
import kd.taxc.bdtaxr.common.refactor.formula.fel.FelEngineImpl;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.gtcp.business.declare.DeclareDetailBusiness;
import kd.taxc.gtcp.business.declare.DeclareMainBusiness;
import kd.taxc.gtcp.common.enums.F5AcknowledgementViewEnum;
import kd.taxc.gtcp.common.enums.F7AcknowledgementViewEnum;

public class AcknowledgementViewPlugin extends AbstractFormPlugin {

    private static final Log LOGGER = LogFactory.getLog(AcknowledgementViewPlugin.class);
    private static final String ENTRY_ENTITY_SIGN = "entryentity";

    private static final String TYPE_VERSION = "declareversiontype";

    /**
     * Compared with declareversiontype.id of the declaration main record: F5 and F8 both use the
     * F5 layout, F7 uses its own layout, and any other id leaves the entry empty.
     */
    private static final Long F7_TYPE_VERSION_ID = 2153905928880036864L;
    private static final Long F5_TYPE_VERSION_ID = 2153905289600998400L;
    private static final Long F8_TYPE_VERSION_ID = 2153906212423375872L;

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Without declareReportId the form stays blank.
        if (!customParams.containsKey("declareReportId")) return;
        long declareReportId = Long.parseLong(customParams.get("declareReportId").toString());
        TaxResult<String> taxResult = ApiLogQueryServiceHelp.queryApilogBySbbid("SingaporeSubmit", "ZLSB", declareReportId);
        // Nothing is filled when the log query fails or returns empty data.
        if (taxResult.isSuccess()) {
            if (!StringUtils.isEmpty(taxResult.getData())) {
                String response = taxResult.getData();
                JSONObject responseJson = JSONObject.parseObject(response);
                try {
                    // A missing level in this chain raises an exception that the catch below logs,
                    // so the period and entry rows then stay unfilled.
                    String ackNo = responseJson.getJSONObject("rep").getJSONObject("data").getJSONObject("filingInfo").getString("ackNo");
                    this.getModel().setValue("ackno", ackNo);

                    DynamicObject declareMain = DeclareMainBusiness.getDataById(declareReportId);
                    // The period is shown as "start~end" in the current user's date format.
                    String dataFormat = InteServiceHelper.getDateFormat(RequestContext.get().getCurrUserId());
                    String skssqq = DateUtils.format(declareMain.getDate("skssqq"), dataFormat);
                    String skssqz = DateUtils.format(declareMain.getDate("skssqz"), dataFormat);
                    this.getModel().setValue("period", skssqq + "~" + skssqz);

                    // The map goes from cell key to value text; each value used by a formula must
                    // parse as a BigDecimal.
                    Map<String, String> cellKeyValueMap = DeclareDetailBusiness.getDeclareCellKeyValueMap(declareReportId, "tpo_declare_detail_tsc");

                    long typeVersionId = declareMain.getLong(TYPE_VERSION + ".id");

                    // 所属期止早于2023年1月1日时为true, 此时不显示标记为隐藏的项目
                    boolean isHide = (0 > declareMain.getDate("skssqz").compareTo(DateUtils.stringToDate2("2023-01-01")));

                    if (F5_TYPE_VERSION_ID.longValue() == typeVersionId || F8_TYPE_VERSION_ID.longValue() == typeVersionId) {
                        fillEntryEntityWithF5AcknowledgementViewEnum(cellKeyValueMap, isHide);
                    } else if (F7_TYPE_VERSION_ID.longValue() == typeVersionId) {
                        fillEntryEntityWithF7AcknowledgementViewEnum(cellKeyValueMap, isHide);
                    }
                } catch (Exception exception) {
                    AcknowledgementViewPlugin.LOGGER.error("error message:{}", exception.getMessage(), exception);
                }
            }
        }
    }

    private void fillEntryEntityWithF5AcknowledgementViewEnum(Map<String, String> cellKeyValueMap, boolean isHide) {
        FelEngineImpl felEngine = new FelEngineImpl();
        // Box numbers count only the items shown, so if the second constant is hidden, the third
        // one gets box 2.
        int index = 1;
        for (F5AcknowledgementViewEnum value : F5AcknowledgementViewEnum.values()) {
            if (isHide && value.isHide()) {
                continue;
            }
            int rowIndex = this.getModel().createNewEntryRow(ENTRY_ENTITY_SIGN);
            this.getModel().setValue("box", String.valueOf(index), rowIndex);
            this.getModel().setValue("item", value.getItem(), rowIndex);
            // getCellKeys is a comma-separated list; only these keys are taken from
            // cellKeyValueMap, and a key missing there stays as text in the formula.
            Set<String> cellKeys = Arrays.stream(value.getCellKeys().split(",")).collect(Collectors.toSet());
            Map<String, BigDecimal> cellKeyBigDecimalValueMap = cellKeyValueMap.entrySet().stream().filter(p -> cellKeys.contains(p.getKey()))
                    .collect(Collectors.toMap(k -> k.getKey(), v -> new BigDecimal(v.getValue())));
            if (value.isInteger()) {
                // Integer items round each input half-up before evaluation, e.g. 12.5 becomes 13
                // and 12.49 becomes 12.
                cellKeyBigDecimalValueMap.replaceAll((k, v) -> v.setScale(0, RoundingMode.HALF_UP));
            }
            String formula = value.getFormula();
            for (Map.Entry<String, BigDecimal> cellKeyBigDecimalValueEntry : cellKeyBigDecimalValueMap.entrySet()) {
                // Each cell key is matched as a regular expression and every occurrence is
                // replaced by its value, e.g. "a+b" with a = 10 and b = 5 becomes "10+5".
                formula = formula.replaceAll(cellKeyBigDecimalValueEntry.getKey(), cellKeyBigDecimalValueEntry.getValue().toString());
            }
            Object eval = felEngine.eval(formula);
            // The result is shown with 0 decimals for integer items and 2 otherwise.
            this.getModel().setValue("amount", formatWithBigDecimal(new BigDecimal(eval.toString()), value.isInteger() ? 0 : 2), rowIndex);
            index++;
        }
    }

    /**
     * Same steps as the F5 variant, but over the F7 enum's items.
     */
    private void fillEntryEntityWithF7AcknowledgementViewEnum(Map<String, String> cellKeyValueMap, boolean isHide) {
        FelEngineImpl felEngine = new FelEngineImpl();
        int index = 1;
        for (F7AcknowledgementViewEnum value : F7AcknowledgementViewEnum.values()) {
            if (isHide && value.isHide()) {
                continue;
            }
            int rowIndex = this.getModel().createNewEntryRow(ENTRY_ENTITY_SIGN);
            this.getModel().setValue("box", String.valueOf(index), rowIndex);
            this.getModel().setValue("item", value.getItem(), rowIndex);
            Set<String> cellKeys = Arrays.stream(value.getCellKeys().split(",")).collect(Collectors.toSet());
            Map<String, BigDecimal> cellKeyBigDecimalValueMap = cellKeyValueMap.entrySet().stream().filter(p -> cellKeys.contains(p.getKey()))
                    .collect(Collectors.toMap(k -> k.getKey(), v -> new BigDecimal(v.getValue())));
            if (value.isInteger()) {
                cellKeyBigDecimalValueMap.replaceAll((k, v) -> v.setScale(0, RoundingMode.HALF_UP));
            }
            String formula = value.getFormula();
            for (Map.Entry<String, BigDecimal> cellKeyBigDecimalValueEntry : cellKeyBigDecimalValueMap.entrySet()) {
                formula = formula.replaceAll(cellKeyBigDecimalValueEntry.getKey(), cellKeyBigDecimalValueEntry.getValue().toString());
            }
            Object eval = felEngine.eval(formula);
            this.getModel().setValue("amount", formatWithBigDecimal(new BigDecimal(eval.toString()), value.isInteger() ? 0 : 2), rowIndex);
            index++;
        }
    }

    private String formatWithBigDecimal(BigDecimal value, int decimalPlaces) {
        // US locale gives comma grouping and a dot decimal point; setting both minimum and maximum
        // digits fixes the decimal places, e.g. 1234567.891 with 2 places becomes "1,234,567.89"
        // and 5 becomes "5.00".
        NumberFormat format = NumberFormat.getInstance(Locale.US);

        format.setMaximumFractionDigits(decimalPlaces);
        format.setMinimumFractionDigits(decimalPlaces);

        return format.format(value);
    }
}
