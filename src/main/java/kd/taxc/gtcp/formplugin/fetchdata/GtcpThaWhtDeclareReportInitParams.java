/*
 * Builds the business parameter map that initialises a withholding-tax declaration report.
 * buildBizParam starts from the parent's map. For the recalc, re-fetch and add events, it then
 * adds the taxpayer code and name read from the tax organisation, a year value, fixed checkbox
 * entries and one month-specific checkbox key taken from monthMap. For every event it also stores
 * the id of the previous period's declaration main record, which getDeclareMainDataId finds
 * through the filter that getLastMonthFilter builds by shifting the current period back by its own
 * length.
 */
package kd.taxc.gtcp.formplugin.fetchdata;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.constant.bastax.TaxcOrgConstant;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

public class GtcpThaWhtDeclareReportInitParams  extends GtcpDeclareReportInitParams{

    private static final String TAXCODE = "taxcode";
    private static final String TAXPAYERNAME = "taxpayername";

    /**
     * Maps month numbers "1" to "12" to a "group#field" key. The group cycles jajo, fman, mjsd by
     * position within the quarter, and the field names the quarter's checkbox, so month 5 gives
     * tha_wht_fman#tha_wht_checkbox_456.
     */
    public static Map<String, String> monthMap = new HashMap<>(16);
    static {
        monthMap.put("1", "tha_wht_jajo#tha_wht_checkbox_123");
        monthMap.put("2", "tha_wht_fman#tha_wht_checkbox_123");
        monthMap.put("3", "tha_wht_mjsd#tha_wht_checkbox_123");

        monthMap.put("4", "tha_wht_jajo#tha_wht_checkbox_456");
        monthMap.put("5", "tha_wht_fman#tha_wht_checkbox_456");
        monthMap.put("6", "tha_wht_mjsd#tha_wht_checkbox_456");

        monthMap.put("7", "tha_wht_jajo#tha_wht_checkbox_789");
        monthMap.put("8", "tha_wht_fman#tha_wht_checkbox_789");
        monthMap.put("9", "tha_wht_mjsd#tha_wht_checkbox_789");

        monthMap.put("10", "tha_wht_jajo#tha_wht_checkbox_101112");
        monthMap.put("11", "tha_wht_fman#tha_wht_checkbox_101112");
        monthMap.put("12", "tha_wht_mjsd#tha_wht_checkbox_101112");
    }

    @Override
    public Map<String, String> buildBizParam(DeclareRequestModel requestModel) {
        // The parent's entries are kept and this method only adds to or overwrites that same map.
        Map<String, String> paramMap = super.buildBizParam(requestModel);
        // Company info, year and period checkboxes are filled only for these three events. Other
        // events get only the previous-declaration id and the fixed checkbox below.
        if ("recalc".equals(requestModel.getCustomEvent())
                || REGETDATA_KEY.equals(requestModel.getCustomEvent())
                || "add".equals(requestModel.getCustomEvent())) {
            // 公司信息-纳税人识别号与纳税人名称
            paramMap = getThaWhtParam(requestModel, paramMap);
            // 年
            paramMap.put("tha_wht_y#tha_wht_text_4", DateUtils.getYearOfDate(DateUtils.stringToDate2(requestModel.getSkssqz())) + 543 + "");
            //报表事例选1
            paramMap.put("tha_wht_wta#tha_wht_checkbox", "1");
            //申报事例选择 A
            paramMap.put("tha_wht_b#tha_wht_checkbox", "1");
            //月(三个月大类 三个字段区别)
            int month = DateUtils.getMonthOfDate(DateUtils.stringToDate2(requestModel.getSkssqz()));
            // Only keys 1 to 12 exist, so any other month value sets no checkbox. For example, a
            // period ending in March looks up "3" and sets tha_wht_mjsd#tha_wht_checkbox_123 to
            // "1".
            if (monthMap.containsKey(month + "")) {
                paramMap.put(monthMap.get(month + ""), "1");
            }
        }
        // When no earlier declaration matches, the id is null and the string concatenation stores
        // "null".
        Long predeclareMainDataId = getDeclareMainDataId(requestModel);
        paramMap.put("preDecalreMainId",predeclareMainDataId + "");
        // This checkbox is set to "1" for every event, not only the three handled above.
        paramMap.put("tha_wht_aopnd3ehnors#tha_wht_checkbox","1");
        return paramMap;
    }

    /**
     * Reads the tax organisation's entries matching both the request's org id and taxation system,
     * taking only the first row. If no row is found, the code and name stay empty strings but are
     * still written into the map.
     */
    private Map<String, String> getThaWhtParam(DeclareRequestModel requestModel, Map<String, String> paramMap) {
        String taxCode = ""; // 纳税人识别号
        String taxPayerName = ""; // 纳税人名称
        DataSet basTaxOrgDataSet = QueryServiceHelper.queryDataSet("GtcpThaWhtDeclareReportInitParams.getThaWhtParam",
                TaxcOrgConstant.ENTITYNAME,
                "entryentity.entry_taxpayer," + "entryentity.entry_unifiedsocialcode",
                new QFilter[] { new QFilter("id", "=", requestModel.getOrgId())
                        .and("entryentity.entry_taxationsys", "=", requestModel.getTaxationsys()) },
                null);
        try {
            if (basTaxOrgDataSet.hasNext()) {
                Row row = basTaxOrgDataSet.next();
                taxCode = row.getString("entryentity.entry_unifiedsocialcode");
                taxPayerName = row.getString("entryentity.entry_taxpayer");
            }
        } finally {
            if (basTaxOrgDataSet != null) {
                basTaxOrgDataSet.close();
            }
        }

        paramMap.put(TAXCODE, taxCode);
        paramMap.put(TAXPAYERNAME, taxPayerName);
        return paramMap;
    }


    /**
     * Queries the declaration main table with the previous-period filter and a row limit of 1,
     * returning that row's id or null when nothing matches.
     */
    private Long getDeclareMainDataId(DeclareRequestModel requestModel) {
        // 查询条件初始化
        QFilter qFilter = getLastMonthFilter(requestModel);
        DataSet declareMainDataSet = null;
        Long declareMainId = null;
        try {
            //查询主表数据
            declareMainDataSet = QueryServiceHelper.queryDataSet("getDeclareMainDataId", MultiTableEnum.TSCOO1.getDeclareMainTable(), "id", new QFilter[]{qFilter}, null, 1);

            // The limit of 1 means the loop sees at most one row.
            while (declareMainDataSet.hasNext()) {
                Row mainDataRow = declareMainDataSet.next();
                declareMainId = mainDataRow.getLong("id");
            }
        } finally {
            if (declareMainDataSet != null) {
                declareMainDataSet.close();
            }
        }
        return declareMainId;
    }

    // 上个月的同期申报的id也就是说 跟当前的区别一个月
    private QFilter getLastMonthFilter(DeclareRequestModel requestModel) {
        // Example: a period from April 1 to June 30 gives diffMonth 6 - 4 + 1 = 3. The previous
        // start becomes January 1, and the end becomes March 30 moved to March 31, the last day of
        // its month, then passed through getDayFirst.
        Long orgId = requestModel.getOrgId();
        String skssqq = requestModel.getSkssqq();
        Date skssqqDate = skssqq == null ? null : DateUtils.stringToDate(skssqq);
        Date skssqzDate = skssqqDate == null ? null : DateUtils.stringToDate2(requestModel.getSkssqz(), "yyyy-MM-dd");
        // 所属期跨越的月数：按月申报为1，按季度为3，按年度为12
        int diffMonth = DateUtils.getMonthOfDate(skssqzDate) - DateUtils.getMonthOfDate(skssqqDate) + 1;
        // 获取上期需要统计的最小所属期起 (上个月)
        skssqqDate = DateUtils.addMonth(DateUtils.stringToDate2(skssqq, "yyyy-MM-dd"), -diffMonth);
        // 获取上期需要统计的最大所属期止
        skssqzDate = DateUtils.getDayFirst(DateUtils.getLastDateOfMonth(DateUtils.addMonth(skssqzDate, -diffMonth)));

        String templateTypeId = requestModel.getTemplateType();
        Long taxationsysId = requestModel.getTaxationsys();
        Map<String, String> businessMap = requestModel.getBusinessMap();
        // A missing business-map value becomes 0, so the filter then requires 0 in that column. A
        // non-numeric value makes Long.parseLong throw.
        Long taxcategoryId = businessMap.get("taxcategory") == null ? 0 : Long.parseLong(businessMap.get("taxcategory"));
        Long taxareagroupId = businessMap.get("taxareagroup") == null ? 0 : Long.parseLong(businessMap.get("taxareagroup"));
        Long declareversiontype = businessMap.get("declareversiontype") == null ? 0 : Long.parseLong(businessMap.get("declareversiontype"));
        // Every condition is an equality, so the previous declaration must match the org, exact
        // period bounds, template, tax system, tax type, area group and version type.
        return new QFilter("org", "=", orgId).and("skssqq", "=", skssqqDate)
                .and("skssqz", "=", skssqzDate).and("templatetype", "=", templateTypeId)
                .and("taxsystem", "=", taxationsysId).and("taxtype", "=", taxcategoryId)
                .and("taxareagroup", "=", taxareagroupId).and("declareversiontype", "=", declareversiontype);
    }

}
