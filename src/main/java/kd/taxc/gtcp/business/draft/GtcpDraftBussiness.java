/*
 * Reads draft headers and cell values from the declaration main and detail tables, and works out
 * the period arithmetic used to find matching drafts. Header lookups filter on org, tax system,
 * tax type, area group, template type, purpose and period start and end, and return one id, a list
 * of ids or loaded objects. The offset variants first look up the organisation's tax-year start
 * and shift the requested period through calDate, which relies on getMonthBetweenInOneYear. Cell
 * lookups read the detail table by entry id and group the values by dynamic row number, row index
 * and cell number. Every method is static and no state is kept between calls.
 */
package kd.taxc.gtcp.business.draft;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.helper.YbnsrServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.gtcp.business.taxcyear.GtcpTaxcYearDataBussiness;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Stateless holder of static query and date helpers; there are no fields, so calls can run in any
 * order.
 */
public class GtcpDraftBussiness {

    /**
     * Maps a tax type code to the template type string used in the templatetype filters below; any
     * other code, including null, falls through to an empty string.
     */
    public static  String getTemplateTypeByTaxtype(String taxtype){
        //ZZS流转税、SDS企业所得税、USA_CIT美国企业所得税
        if ("ZZS".equals(taxtype)) return "Overseas_VAT";
        else if("SDS".equals(taxtype)) return "Overseas_CIT";
        else if("USA_CIT".equals(taxtype)) return "USA_CIT";
        return "";
    }

    /**
     * 根据稿件参数，查询稿件主数据
     */
    public static DynamicObject queryDraftMainDataByDraftId(Long org, Long taxsystem, Long taxType, Long areagroup, String draftPurpose, Long id) {
        // All six conditions must match, so the id alone does not find the row when org, tax
        // system, tax type, area group or purpose differ.
        QFilter declareMainFilter = new QFilter("org", "=", org)
                .and(new QFilter("taxsystem", "=", taxsystem))
                .and(new QFilter("taxtype", "=", taxType))
                .and(new QFilter("taxareagroup", "=", areagroup))
                .and(new QFilter("id", "=", id))
                .and(new QFilter("draftpurpose","=",draftPurpose));
        // Uses a plain query, so the result carries only the four listed fields rather than a
        // loaded business object.
        return QueryServiceHelper.queryOne(MultiTableEnum.TSD001.getDeclareMainTable(),
                "id,billno,skssqq,skssqz", new QFilter[]{declareMainFilter});
    }

    /**
     * Loads full objects for every id in the list that also has the given purpose; ids with
     * another purpose are simply absent from the array.
     */
    public static DynamicObject[] queryDraftMainDataByDraftId(String draftPurpose, List<Long> ids) {
        QFilter declareMainFilter = new QFilter("id", "in", ids).and(new QFilter("draftpurpose", "=", draftPurpose));
        return BusinessDataServiceHelper.load(MultiTableEnum.TSD001.getDeclareMainTable(),
                "id,billno,org,taxsystem,taxtype,taxareagroup,skssqq,skssqz", new QFilter[]{declareMainFilter});
    }
    /**
     * Loads from the normal draft list entity without a purpose filter, and includes the entry
     * rows' pay/refund status and date fields.
     */
    public static DynamicObject[] queryDraftMainDataByDraftId(List<Long> ids) {
        QFilter declareMainFilter = new QFilter("id", "in", ids);
        return BusinessDataServiceHelper.load("gtcp_normal_draft_list",
                "id,billno,org,taxsystem,taxtype,taxareagroup,skssqq,skssqz,entryentity.payrefundstatus," +
                        "entryentity.payrefunddate,entryentity", new QFilter[]{declareMainFilter});
    }

    /**
     * A draft is returned only when its whole period lies inside the range, since its start must
     * be on or after startDate and its end on or before endDate; an overlapping draft is excluded.
     */
    public static DynamicObject[] queryRangeDraftMainDataByOrgsAndTaxType(List<Long> orgs, List<Long> taxType, List<String> templateTypes,
                                                                     String draftPurpose, Date startDate, Date endDate) {
        QFilter declareMainFilter = new QFilter("org", "in", orgs).and(new QFilter("taxtype", "in", taxType))
                .and(new QFilter("draftpurpose", "=", draftPurpose)).and(new QFilter("templatetype", "in", templateTypes))
                .and(new QFilter("skssqq", ">=", startDate)).and(new QFilter("skssqz", "<=", endDate));
        return BusinessDataServiceHelper.load("gtcp_normal_draft_list",
                "id,billno,billstatus,org,taxsystem,taxtype,taxareagroup,skssqq,skssqz," +
                        "entryentity,entryentity.bqybtse,entryentity.declarestatus,entryentity.payrefundstatus", new QFilter[]{declareMainFilter});
    }

    /**
     * Returns the id of the draft whose period ends exactly on endDate, or "0" when none matches.
     */
    public static String getSbbId(String templateType, Long org, Date startDate, Date endDate, Long taxsystem, Long taxType, Long areagroup, String draftpurpose){
        QFilter declareMainFilter = new QFilter("org", "=", org)
                .and(new QFilter("templatetype", "=", templateType))
                .and(new QFilter("skssqz", "=", endDate))
                .and(new QFilter("taxsystem", "=", taxsystem))
                .and(new QFilter("taxtype", "=", taxType))
                .and(new QFilter("taxareagroup", "=", areagroup));
        // A null startDate or draftpurpose drops that condition, so the match then rests on the
        // end date alone and on any purpose.
        if(startDate != null){
            declareMainFilter.and(new QFilter("skssqq", "=", startDate));
        }
        if(draftpurpose != null){
            declareMainFilter.and(new QFilter("draftpurpose","=",draftpurpose));
        }

        DynamicObject preMain = QueryServiceHelper.queryOne(MultiTableEnum.TSD001.getDeclareMainTable(),
                "id", new QFilter[]{declareMainFilter});
        return preMain == null ? "0" : preMain.getString("id");
    }

    /**
     * Like getSbbId but first moves the period by the tax-year offset: returns "" when calDate
     * yields no pair, "0" when the shifted period has no draft, otherwise the draft id.
     */
    public static String getSbbIdWithOffset(String templateType, Long org, Date startDate, Date endDate, Long taxsystem, Long taxType, Long areagroup, String draftpurpose){
        // The tax-year start for this org under this tax system drives the offset; a null result
        // makes calDate return null.
        Date taxYearStartDate = GtcpTaxcYearDataBussiness.queryTaxcyearByTaxationsysId(Collections.singletonList(org), taxsystem);
        ImmutablePair<Date, Date> offsetPeriod = calDate(taxYearStartDate, startDate, endDate);
        QFilter declareMainFilter = new QFilter("org", "=", org);
        // A null pair means the tax-year start or a period date was missing, or the period does
        // not span whole months within twelve.
        if(offsetPeriod == null){
            return "";
        }
        else{
            // The end must equal the shifted end date exactly.
            declareMainFilter.and(new QFilter("templatetype", "=", templateType))
                    .and(new QFilter("skssqz", "=", offsetPeriod.right))
                    .and(new QFilter("taxsystem", "=", taxsystem))
                    .and(new QFilter("taxtype", "=", taxType))
                    .and(new QFilter("taxareagroup", "=", areagroup));

        }
        if(startDate != null){
            // The shifted start is compared with "=", unlike the ">=" used in
            // getSbbIdListByPeriodWithOffset.
            declareMainFilter.and(new QFilter("skssqq", "=", offsetPeriod.left));
        }
        if(draftpurpose != null){
            declareMainFilter.and(new QFilter("draftpurpose","=",draftpurpose));
        }

        DynamicObject preMain = QueryServiceHelper.queryOne(MultiTableEnum.TSD001.getDeclareMainTable(),
                "id", new QFilter[]{declareMainFilter});
        return preMain == null ? "0" : preMain.getString("id");
    }

    /**
     * Collects ids of drafts lying within the requested range whose own start and end also pass
     * DateUtils.validDateRange for the given period code.
     */
    public static List<String> getSbbIdListByPeriod(String templateType, Long org, Date startDate, Date endDate, Long taxsystem, Long taxType, Long areagroup,
                                                    String draftpurpose,String period){
        // Here the end bound is "<=" rather than an exact match, so several drafts inside the
        // range can qualify.
        QFilter declareMainFilter = new QFilter("org", "=", org)
                .and(new QFilter("templatetype", "=", templateType))
                .and(new QFilter("skssqz", "<=", endDate))
                .and(new QFilter("taxsystem", "=", taxsystem))
                .and(new QFilter("taxtype", "=", taxType))
                .and(new QFilter("taxareagroup", "=", areagroup));

        if(startDate != null){
            declareMainFilter.and(new QFilter("skssqq", ">=", startDate));
        }
        if(draftpurpose != null){
            declareMainFilter.and(new QFilter("draftpurpose","=",draftpurpose));
        }
        List<String> resultList=new ArrayList<>();
        DynamicObjectCollection draftRows = QueryServiceHelper.query(MultiTableEnum.TSD001.getDeclareMainTable(), "id,skssqq,skssqz", new QFilter[]{declareMainFilter});

        if (ObjectUtils.isNotEmpty(draftRows)) {

            draftRows.stream().forEach(dynamicObject ->{
                // The database filter only bounds the range; this per-row check on the period code
                // decides which ids are kept.
                if(DateUtils.validDateRange(period,dynamicObject.getDate("skssqq"),dynamicObject.getDate("skssqz"))){
                    resultList.add(dynamicObject.getString("id"));
                }
            });
        }
        // Empty when no draft qualifies; never null.
        return resultList;
    }

    /**
     * Finds drafts for the tax-year-shifted period: the end must equal the shifted end and, when
     * startDate is given, the start must be on or after the shifted start.
     */
    public static List<String> getSbbIdListByPeriodWithOffset(String templateType, Long org, Date startDate, Date endDate, Long taxsystem, Long taxType, Long areagroup,
                                                              String draftpurpose){
        Date taxYearStartDate = GtcpTaxcYearDataBussiness.queryTaxcyearByTaxationsysId(Collections.singletonList(org), taxsystem);
        ImmutablePair<Date, Date> offsetPeriod = calDate(taxYearStartDate, startDate, endDate);
        if(offsetPeriod == null){
            // No offset period means no candidates, so an empty list comes back instead of running
            // a query.
            return new ArrayList<>();
        }
        QFilter declareMainFilter = new QFilter("org", "=", org)
                .and(new QFilter("templatetype", "=", templateType))
                .and(new QFilter("skssqz", "=", offsetPeriod.right))
                .and(new QFilter("taxsystem", "=", taxsystem))
                .and(new QFilter("taxtype", "=", taxType))
                .and(new QFilter("taxareagroup", "=", areagroup));

        if(startDate != null){
            declareMainFilter.and(new QFilter("skssqq", ">=", offsetPeriod.left));
        }
        if(draftpurpose != null){
            declareMainFilter.and(new QFilter("draftpurpose","=",draftpurpose));
        }
        DynamicObjectCollection draftRows = QueryServiceHelper.query(MultiTableEnum.TSD001.getDeclareMainTable(), "id",
                new QFilter[]{declareMainFilter});

        if (ObjectUtils.isNotEmpty(draftRows)) {
            // Every matching id is returned as a string, in the order the query yields them.
            return draftRows.stream().map(draftRow -> draftRow.getString("id")).collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    /**
     * 按分录id查询 列次编码
     */
    public static Map<String, Map<String, Map<String,String>>> queryCellValue(Long entryid, String dynrownoPre, String bbxm, String value) {
        Map<String, Map<String, Map<String, String>>> resultMap = new HashMap<>(8);
        QFilter entryidQ = new QFilter("entryid", "=", entryid);
        QFilter dynRowNoQ = new QFilter("dynrowno", "=", dynrownoPre);

        // All cells of the entry and dynamic row are read once, and two filtered copies are taken
        // from that one result instead of querying twice.
        try (DataSet rowsData = QueryServiceHelper.queryDataSet("batchQueryCellValue",
                MultiTableEnum.TSD001.getDeclareDetailTabled(), "index,cellnumber,value,dynrowno",
                new QFilter[]{entryidQ,dynRowNoQ}, null)
        ) {
            // The like pattern is a suffix match, so bbxm and value are the trailing part of the
            // cell numbers.
            try (DataSet dynrownoDataSet = rowsData.copy().filter(new QFilter("cellnumber", "like", "%" + bbxm).toString());
                 DataSet valueDataSet = rowsData.copy().filter(new QFilter("cellnumber", "like", "%" + value).toString())
            ) {
                // The inner join keeps only index positions that have both a key cell and a value
                // cell; a row with only one of them is dropped.
                JoinDataSet join = dynrownoDataSet.join(valueDataSet, JoinType.INNER);
                // The left side's value is aliased bbId so that the right side's value can still
                // be read as "value" below.
                DataSet rows = join.on("dynrowno", "dynrowno").on("index", "index")
                        .select(new String[]{"dynrowno","cellnumber bbcellnumber","value bbId"}, new String[]{"cellnumber", "value"}).finish();
                try {
                    while (rows.hasNext()){
                        Row row = rows.next();
                        String bbId = row.getString("bbId");
                        String dynrowno = row.getString("dynrowno");
                        String cellValue = row.getString("value");
                        // Each dynamic row number gets its own map the first time it appears.
                        if (!resultMap.containsKey(dynrowno)){
                            Map<String, Map<String, String>> bbIdMap = new HashMap<>(8);
                            resultMap.put(dynrowno,bbIdMap);
                        }
                        if (resultMap.containsKey(dynrowno)) {
                            // When two indexes in one dynamic row carry the same key, the later
                            // row overwrites the earlier value, so only one entry per key
                            // survives. Example: rows keyed A with values 10 and then 20 leave
                            // {bbxm: A, value: 20}.
                            if(resultMap.get(dynrowno).containsKey(bbId)) {
                                resultMap.get(dynrowno).get(bbId).put(bbxm,bbId);
                                resultMap.get(dynrowno).get(bbId).put(value,cellValue);
                            }else {
                                Map<String, String> map = new HashMap<>(2);
                                map.put(bbxm,bbId);
                                map.put(value,cellValue);
                                resultMap.get(dynrowno).put(bbId,map);
                            }
                        }
                    }
                } finally {
                    // The joined result is not covered by the try-with-resources above, so it is
                    // closed here explicitly.
                    if (rows != null) {
                        rows.close();
                    }
                }
            }
        }
        return resultMap;
    }

    /**
     * 按分录id批量查询 列次编码(无排序)
     */
    public static Map<String, Map<String, Map<String,String>>> batchQueryCellValue(Long entryid, List<String> dynrowno, String bbxm, String value) {
        Map<String, Map<String, Map<String,String>>> resultMap = new HashMap<>(8);
        QFilter entryidQ = new QFilter("entryid", "=", entryid);
        QFilter dynRowNoQ = new QFilter("dynrowno", "in", dynrowno);

        try (DataSet rowsData = QueryServiceHelper.queryDataSet("batchQueryCellValue",
                MultiTableEnum.TSD001.getDeclareDetailTabled(), "index,cellnumber,value,dynrowno",
                new QFilter[]{entryidQ, dynRowNoQ}, null)
        ) {
            // Both copies come from one detail read and are split by cell-number suffix.
            try (DataSet dynrownoDataSet = rowsData.copy().filter(new QFilter("cellnumber", "like", "%" + bbxm).toString());
                 DataSet valueDataSet = rowsData.copy().filter(new QFilter("cellnumber", "like", "%" + value).toString())
            ) {
                JoinDataSet join = dynrownoDataSet.join(valueDataSet, JoinType.INNER);
                // Key and value cells pair up only within the same dynamic row and index.
                DataSet rows = join.on("dynrowno", "dynrowno").on("index", "index")
                        .select(new String[]{"dynrowno","cellnumber bbcellnumber","value bbId"}, new String[]{"cellnumber", "value"}).finish();
                try {
                    while (rows.hasNext()){
                        Row row = rows.next();
                        String bbId = row.getString("bbId");
                        String rowDynrowno = row.getString("dynrowno");
                        String cellValue = row.getString("value");
                        if (!resultMap.containsKey(rowDynrowno)){
                            Map<String, Map<String, String>> bbIdMap = new HashMap<>(8);
                            resultMap.put(rowDynrowno,bbIdMap);
                        }
                        if (resultMap.containsKey(rowDynrowno)) {
                            // A repeated key within one dynamic row keeps the last value read.
                            if(resultMap.get(rowDynrowno).containsKey(bbId)) {
                                resultMap.get(rowDynrowno).get(bbId).put(bbxm,bbId);
                                resultMap.get(rowDynrowno).get(bbId).put(value,cellValue);
                            }else {
                                Map<String, String> map = new HashMap<>(2);
                                map.put(bbxm,bbId);
                                map.put(value,cellValue);
                                resultMap.get(rowDynrowno).put(bbId,map);
                            }
                        }
                    }
                } finally {
                    if (rows != null) {
                        rows.close();
                    }
                }
            }
        }
        return resultMap;
    }

    /**
     * 按分录id批量查询 列次编码(无排序),value相加
     */
    public static Map<String, Map<String, Map<String,String>>> batchQueryCellValueWithSum(List<Long> entryid, List<String> dynrowno, String bbxm, String value) {
        Map<String, Map<String, Map<String,String>>> resultMap = new HashMap<>(8);
        QFilter entryidQ = new QFilter("entryid", "in", entryid);
        QFilter dynRowNoQ = new QFilter("dynrowno", "in", dynrowno);

        try (DataSet rowsData = QueryServiceHelper.queryDataSet("batchQueryCellValue",
                MultiTableEnum.TSD001.getDeclareDetailTabled(), "index,cellnumber,value,dynrowno,entryid",
                new QFilter[]{entryidQ, dynRowNoQ}, null)
        ) {
            try (DataSet dynrownoDataSet = rowsData.copy().filter(new QFilter("cellnumber", "like", "%" + bbxm).toString());
                 DataSet valueDataSet = rowsData.copy().filter(new QFilter("cellnumber", "like", "%" + value).toString())
            ) {
                JoinDataSet join = dynrownoDataSet.join(valueDataSet, JoinType.INNER);
                // The join also matches on entryid, so a key cell from one entry never pairs with
                // a value cell from another.
                DataSet rows = join.on("dynrowno", "dynrowno").on("index", "index").on("entryid", "entryid")
                        .select(new String[]{"dynrowno","cellnumber bbcellnumber","value bbId"}, new String[]{"cellnumber", "value"}).finish();
                try {
                    while (rows.hasNext()){
                        Row row = rows.next();
                        String bbId = row.getString("bbId");
                        String rowDynrowno = row.getString("dynrowno");
                        // After the join, results from different entries merge under the same
                        // dynrowno and key, which is what the summing below combines.
                        String cellValue = row.getString("value");
                        if (!resultMap.containsKey(rowDynrowno)){
                            Map<String, Map<String, String>> bbIdMap = new HashMap<>(8);
                            resultMap.put(rowDynrowno,bbIdMap);
                        }
                        if (resultMap.containsKey(rowDynrowno)) {
                            if(resultMap.get(rowDynrowno).containsKey(bbId)) {
                                // When a value is already stored for this key, the new one is
                                // added as a BigDecimal. Example: entry 1 gives "10" and entry 2
                                // gives "5.5" for the same row and key, so "15.5" is stored; a
                                // non-numeric value makes the BigDecimal constructor throw
                                // NumberFormatException.
                                if(resultMap.get(rowDynrowno).get(bbId).containsKey(value)){
                                    String storedValue =  resultMap.get(rowDynrowno).get(bbId).get(value);
                                    cellValue = new BigDecimal(storedValue).add(new BigDecimal(cellValue)).toString();
                                }
                                resultMap.get(rowDynrowno).get(bbId).put(value,cellValue);
                                resultMap.get(rowDynrowno).get(bbId).put(bbxm,bbId);
                            }else {
                                // The first occurrence stores the raw string unchanged, so a
                                // single value keeps its original text form.
                                Map<String, String> map = new HashMap<>(2);
                                map.put(value,cellValue);
                                map.put(bbxm,bbId);
                                resultMap.get(rowDynrowno).put(bbId,map);
                            }
                        }
                    }
                } finally {
                    if (rows != null) {
                        rows.close();
                    }
                }
            }
        }
        return resultMap;
    }


        /**
         * @param draftCellKeyMap entryid -> list<列次编码>
         * @return entryid -> Map<列次编码, value>
         */
    public static Map<Long,Map<String,String>> batchFixCellValue(Map<Long,List<String>> draftCellKeyMap)  {
        Map<Long,Map<String,String>> resultMap = new HashMap<>(8);
        Set<Long> entryid = draftCellKeyMap.keySet();
        // Duplicate cell numbers across entries collapse here, which keeps the "in" list short.
        Set<String> cellkeyList = new HashSet<>();
        draftCellKeyMap.keySet().stream().forEach(key->{
            draftCellKeyMap.get(key).stream().forEach(cell->{
                cellkeyList.add(cell);
            });
        });
        // Because entry ids and cell numbers are filtered independently, the query can return a
        // cell that was requested only by another entry. Example: {1: [a], 2: [b]} also returns
        // entry 1's cell b.
        QFilter entryidQ = new QFilter("entryid", "in", entryid);
        QFilter cellNumberQ = new QFilter("cellnumber", "in", cellkeyList);

        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(MultiTableEnum.TSD001.getDeclareDetailTabled(),
                "id,entryid,index,cellnumber,value",
                new QFilter[]{entryidQ, cellNumberQ}, null);

        if (ObjectUtils.isNotEmpty(dynamicObjects)) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                Long draftId = dynamicObject.getLong("entryid");
                List<String> cellNumberList = draftCellKeyMap.get(draftId);
                String cellNumber = dynamicObject.getString("cellnumber");
                // This check drops those cross pairs, so each entry's map holds only its own
                // requested cells.
                if (null != cellNumberList && cellNumberList.contains(cellNumber)) {
                    // If one entry has several rows with the same cell number (different index),
                    // the last one read wins.
                    if (resultMap.containsKey(draftId)) {
                        resultMap.get(draftId).put(dynamicObject.getString("cellnumber"), dynamicObject.getString("value"));
                    } else {
                        Map<String,String> valueMap = new HashMap<>();
                        valueMap.put(dynamicObject.getString("cellnumber"), dynamicObject.getString("value"));
                        resultMap.put(draftId, valueMap);
                    }
                }
            }
        }
        // Entries with none of their cells found have no key in the result.
        return resultMap;
    }


    /**
     * Reads the listed cells of one entry into a map from cell number to value. A cell number with
     * rows at several indexes keeps the last value read, and cells that are not found have no key.
     */
    public static Map<String,String> queryFixCellValue(Long entryid, List<String> cellkeyList)  {
        Map<String,String> resultMap = new HashMap<>(8);
        QFilter entryidQ = new QFilter("entryid", "=", entryid);
        QFilter cellNumberQ = new QFilter("cellnumber", "in", cellkeyList);

        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(MultiTableEnum.TSD001.getDeclareDetailTabled(),
                "index,cellnumber,value",
                new QFilter[]{entryidQ, cellNumberQ}, null);

        if (ObjectUtils.isNotEmpty(dynamicObjects)) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                resultMap.put(dynamicObject.getString("cellnumber"), dynamicObject.getString("value"));
            }
        }
        return resultMap;
    }

    /**
     * Shifts a period onto a tax year that does not start on the first of the year. The start
     * moves by (1 - month) months and then (1 - day) days of the tax-year start, and the end
     * becomes the shifted start plus the period's whole-month length, minus one day.
     */
    public static ImmutablePair<Date, Date> calDate(Date taxYearStartDate, Date modelStartBillDate, Date modelEndBillDate) {
        if (taxYearStartDate != null && modelStartBillDate != null && modelEndBillDate != null) {
            // Example: for a tax-year start with month 4 and day 6, monthInt is -3 and dayInt is
            // -5, so the start moves back three months and then five days.
            int monthInt = 1 - DateUtils.getMonthOfDate(taxYearStartDate);
            int dayInt = 1 - DateUtils.getDayOfDate(taxYearStartDate);
            Date offSetStartDate = DateUtils.addDay(DateUtils.addMonth(modelStartBillDate, monthInt), dayInt);
            // A period that is not an exact run of whole months within twelve gives null here, and
            // so does the whole method.
            Integer monthBetweenInOneYear = getMonthBetweenInOneYear(modelStartBillDate, modelEndBillDate);
            if(monthBetweenInOneYear != null){
                // Example: a three-month period gives a shifted end of the shifted start plus
                // three months, minus one day.
                Date offSetEndDate = DateUtils.addDay(DateUtils.addMonth(offSetStartDate, monthBetweenInOneYear), -1);
                return ImmutablePair.of(offSetStartDate, offSetEndDate);
            }
            else{
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Counts how many whole months run from minDate up to maxDate, with maxDate taken as the last
     * day of the final month. Returns null when either date is null, when maxDate is not after
     * minDate, or when the span is not an exact run of one to twelve months.
     */
    public static Integer getMonthBetweenInOneYear(Date minDate, Date maxDate) {
        if (minDate != null && maxDate != null) {
            if (maxDate.compareTo(minDate) > 0) {
                int result = 0;
                Calendar min = Calendar.getInstance();
                Calendar max = Calendar.getInstance();
                min.setTime(minDate);
                max.setTime(maxDate);
                // Steps minDate forward a month at a time until it reaches or passes maxDate; the
                // cap of 12 also ends the loop for longer spans, which then fail the equality
                // test.
                while(min.before(max) && result < 12){
                    result++;
                    min.add(Calendar.MONTH, 1);
                }
                // Going back one day from the first date past the span must land exactly on
                // maxDate, time of day included. Example: first day of month 1 to last day of
                // month 3 steps three times to the first day of month 4, and going back a day
                // matches, so the result is 3.
                min.add(Calendar.DAY_OF_MONTH, -1);
                if(result <= 12 && min.equals(max)){
                    return result;
                }
                else{
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * @param sbPeriod 申报表期间
     * @param jtPeriod 稿件期间
     * @param thanmethod 对比时点
     */
    public static String comparePeroid(String sbPeriod, String jtPeriod,String thanmethod){
        if(jtPeriod.equalsIgnoreCase(thanmethod)){
            return "sb";
        }else if(sbPeriod.equalsIgnoreCase(thanmethod)){
            return "jt";
        }
        return "";
    }

    /**
     * Builds the period ending in end's month for the given plan: one month for "month", three for
     * "season", six for "halfyear", and null for any other plan. The start argument is not read.
     */
    public static ImmutablePair<Date,Date> getLastPeriod(Date start, Date end, String plan){
        if("month".equalsIgnoreCase(plan)){ //月度
            // Each date is formatted and reparsed with the yyyy-MM-dd pattern before use.
            Date firstDateOfMonth = DateUtils.getFirstDateOfMonth(DateUtils.stringToDate(DateUtils.format(DateUtils.getFirstDateOfMonth(end)), "yyyy-MM-dd"));
            Date lastDateOfMonth = DateUtils.stringToDate(DateUtils.format(DateUtils.getLastDateOfMonth(end)), "yyyy-MM-dd");
            return ImmutablePair.of(firstDateOfMonth,lastDateOfMonth);
        }else if("season".equalsIgnoreCase(plan)) { //季度
            // Going back two months from end makes the season span three calendar months, counting
            // end's month.
            Date parseDate = DateUtils.addMonth(end, -2);
            Date firstDateOfMonth = DateUtils.getFirstDateOfMonth(DateUtils.stringToDate(DateUtils.format(parseDate), "yyyy-MM-dd"));
            Date lastDateOfMonth = DateUtils.stringToDate(DateUtils.format(DateUtils.getLastDateOfMonth(end)), "yyyy-MM-dd");
            return ImmutablePair.of(firstDateOfMonth,lastDateOfMonth);
        }else if("halfyear".equalsIgnoreCase(plan)){//半年
            // Going back five months makes the half-year span six calendar months.
            Date parseDate = DateUtils.addMonth(end, -5);
            Date firstDateOfMonth = DateUtils.getFirstDateOfMonth(DateUtils.stringToDate(DateUtils.format(parseDate), "yyyy-MM-dd"));
            Date lastDateOfMonth = DateUtils.stringToDate(DateUtils.format(DateUtils.getLastDateOfMonth(end)), "yyyy-MM-dd");
            return ImmutablePair.of(firstDateOfMonth,lastDateOfMonth);
        }
        return null;
    }

    /**
     * 筛选交叉日期数据
     *
     * @param orgId 组织
     * @param type 类型
     * @param startDate 最新开始日期
     * @param endDate 最新结束日期
     * @param extendFilter 扩展条件
     * @return java.util.List<String>
     */
    public static List<String> getDateIntersectionDraftNumber(Long orgId, String type, String startDate, String endDate, QFilter extendFilter) {
        List<String> list = new ArrayList<>();
        // The first query passes null dates, so it fetches the org's drafts of this type
        // regardless of period; the second one finds the draft with exactly the given period so it
        // can be left out.
        List<DynamicObject> collection = YbnsrServiceHelper.queryMultiDeclareMainList(MultiTableEnum.TSD001.getDeclareMainTable(), orgId, type, null, null,  extendFilter);
        if (null != collection) {
            DynamicObject currentData = YbnsrServiceHelper.queryMultiDeclareMain(MultiTableEnum.TSD001.getDeclareMainTable(), orgId, type, startDate, endDate,  extendFilter);
            // 0 stands for "no current draft", in which case no row is skipped by id.
            long currentDataId = null != currentData ? currentData.getLong("id") : 0L;
            for (DynamicObject row : collection) {
                Date[] intersection = DateUtils.getIntersectionDate(DateUtils.stringToDate2(startDate),
                        DateUtils.stringToDate2(endDate),row.getDate("skssqq"),row.getDate("skssqz"));
                if (0L != currentDataId && row.getLong("id") == currentDataId) {
                    continue;
                }
                if (null == intersection) {
                    continue;
                }
                Date oldDate = row.getDate("skssqq");
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(oldDate);
                int oldDay = calendar.get(Calendar.DAY_OF_MONTH);

                Calendar skssqqCalendar = Calendar.getInstance();
                skssqqCalendar.setTime(DateUtils.stringToDate2(startDate));
                int skssqqDay = skssqqCalendar.get(Calendar.DAY_OF_MONTH);
                // Only overlapping periods that start on a different day of the month are
                // reported. Example: a new period starting on the 1st overlaps a draft starting on
                // the 16th, so that draft is listed; an overlapping draft that also starts on the
                // 1st is not.
                if (oldDay != skssqqDay){
                    list.add(row.getString("billno"));
                }
            }
        }
        return list;
    }
    /**
     * 筛选交叉日期数据
     *
     * @param orgId 组织
     * @param type 类型
     * @param startDate 最新开始日期
     * @param endDate 最新结束日期
     * @param extendFilter 扩展条件
     * @return java.util.List<String>
     */
    public static List<String> getDateIntersectionTscNumber(Long orgId, String type, String startDate, String endDate, QFilter extendFilter) {
        List<String> list = new ArrayList<>();
        List<DynamicObject> collection = YbnsrServiceHelper.queryMultiDeclareMainList(MultiTableEnum.TSCOO1.getDeclareMainTable(), orgId, type, null, null,  extendFilter);
        if (null != collection) {
            DynamicObject currentData = YbnsrServiceHelper.queryMultiDeclareMain(MultiTableEnum.TSCOO1.getDeclareMainTable(), orgId, type, startDate, endDate,  extendFilter);
            long currentDataId = null != currentData ? currentData.getLong("id") : 0L;
            for (DynamicObject row : collection) {
                Date[] intersection = DateUtils.getIntersectionDate(DateUtils.stringToDate2(startDate),
                        DateUtils.stringToDate2(endDate),row.getDate("skssqq"),row.getDate("skssqz"));
                // The draft with exactly the given period is excluded by id before the overlap
                // test.
                if (0L != currentDataId && row.getLong("id") == currentDataId) {
                    continue;
                }
                if (null == intersection) {
                    continue;
                }
                Date oldDate = row.getDate("skssqq");
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(oldDate);
                int oldDay = calendar.get(Calendar.DAY_OF_MONTH);

                Calendar skssqqCalendar = Calendar.getInstance();
                skssqqCalendar.setTime(DateUtils.stringToDate2(startDate));
                int skssqqDay = skssqqCalendar.get(Calendar.DAY_OF_MONTH);
                // Drafts that overlap but start on the same day of the month are left out of the
                // list.
                if (oldDay != skssqqDay){
                    list.add(row.getString("billno"));
                }
            }
        }
        return list;
    }
    /**
     * 筛选期限相同、所属年度不晚于当前的最近一期稿件id（排除当前稿件）
     * @param orgId 组织
     * @param type 类型
     * @param startDate 最新开始日期
     * @param endDate 最新结束日期
     * @param extendFilter 扩展条件
     * @param taxLimit 纳税期限
     */
    public static Long queryBeforeLastDraftId(Long orgId, String type, String startDate, String endDate, QFilter extendFilter, String taxLimit) {
        Long draftId = null;
        List<DynamicObject> collection = YbnsrServiceHelper.queryMultiDeclareMainList(MultiTableEnum.TSD001.getDeclareMainTable(), orgId, type, null, null,  extendFilter);
        if (null != collection) {
            DynamicObject currentData = YbnsrServiceHelper.queryMultiDeclareMain(MultiTableEnum.TSD001.getDeclareMainTable(), orgId, type, startDate, endDate,  extendFilter);
            long currentDataId = null != currentData ? currentData.getLong("id") : 0L;

            // Drops the current draft, drafts whose tax limit derived from their own period
            // differs from taxLimit (ignoring case), and drafts whose start year is later than
            // startDate's year.
            collection.removeIf(row -> {
                if (0L != currentDataId && row.getLong("id") == currentDataId ||
                        !StringUtil.equalsIgnoreCase(DateUtils.getTaxLimit(row.getDate("skssqq"), row.getDate("skssqz")), taxLimit) ||
                        DateUtils.getYearOfDate(row.getDate("skssqq")) > DateUtils.getYearOfDate(DateUtils.stringToDate2(startDate))) {
                    return true;
                }
                return false;
            });
            // Sorting by start date, newest first, makes the first element the latest earlier
            // draft. Drafts in the same year as startDate stay in the list, even ones that start
            // after it.
            collection = collection.stream().sorted((a, b) -> b.getDate("skssqq").compareTo(a.getDate("skssqq")))
                    .collect(Collectors.toList());
            if (ObjectUtils.isNotEmpty(collection)) {
                return collection.get(0).getLong("id");
            }
        }
        return draftId;
    }

    /**
     * 按分录id批量查询 列次编码(有排序)
     */
    public static Map<String, Map<String, Map<String,String>>> batchQueryCellValue(Long entryid, List<String> dynrowno) {
        Map<String, Map<String, Map<String,String>>> resultMap = new HashMap<>(16);
        QFilter entryidQ = new QFilter("entryid", "=", entryid);
        QFilter dynRowNoQ = new QFilter("dynrowno", "in", dynrowno);

        try (DataSet rowsData = QueryServiceHelper.queryDataSet("batchQueryCellValue",
                MultiTableEnum.TSD001.getDeclareDetailTabled(), "dynrowno,index,cellnumber,value",
                new QFilter[]{entryidQ, dynRowNoQ}, "index")
        ) {
            while (rowsData.hasNext()){
                Row row = rowsData.next();
                String rowDynrowno = row.getString("dynrowno");
                String index = row.getString("index");
                String cellValue = row.getString("value");
                String cellnumber = row.getString("cellnumber");
                // Creates the index map and cell map on first sight of a dynamic row or index;
                // later cells for the same position are added to the existing map.
                if (resultMap.containsKey(rowDynrowno)){
                    Map<String, Map<String, String>> indexMap = resultMap.get(rowDynrowno);
                    if(indexMap.containsKey(index)){
                        // A repeated cell number at the same row and index overwrites the earlier
                        // value.
                        indexMap.get(index).put(cellnumber,cellValue);
                    }else {
                        Map<String,String> celValueMap = new HashMap<>();
                        celValueMap.put(cellnumber,cellValue);
                        indexMap.put(index,celValueMap);
                    }
                }else {
                    Map<String, Map<String, String>> indexMap = new HashMap<>();
                    Map<String,String> celValueMap = new HashMap<>();
                    celValueMap.put(cellnumber,cellValue);
                    indexMap.put(index,celValueMap);
                    resultMap.put(rowDynrowno,indexMap);
                }
            }
        }
        return resultMap;
    }


}
