/*
 * Turns each rate row's "taxrate" into a relief value, dividing it by 100 to six places (half up)
 * when the row's "valuetype" is "1". For every row it appends a TaxcodeTaxDetailsOldDto that
 * carries this value as both amount and rate amount, with an empty band text. After the loop, the
 * value of the last row, not a sum, goes into the context params under reportkey plus "_sumAmount"
 * and is returned as a string. An empty row list stores and returns 0.
 */
package kd.taxc.gtcp.formplugin.fetchdata.raterowstrategy;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.taxCodeCaculate.TaxcodeTaxDetailsOldDto;
import kd.taxc.bdtaxr.common.refactor.formula.context.Context;
import kd.taxc.bdtaxr.common.utils.date.DateUtils;

/**
 * @Description 通用汇总减免策略
 */
public class GtcpDynamicReliefRateStrategy extends AbstractGtcpDynamicRateStrategy {
    /**
     * Same key suffix as GtcpDynamicRateRowStrategy, so both strategies write their result to one
     * param key per report.
     */
    private static final String SUM_AMOUNT="_sumAmount";
    @Override
    public String calculateResult(Context context, Map<String, Object> param, List<DynamicObject> dynamicList, List<TaxcodeTaxDetailsOldDto> dataDynamicList, BigDecimal tabynssde, String reportkey, String codenumber, String taxcodeName) {
        long orgid = 0L;
        long taxationsys = 0L;
        long taxtype = 0L;
        long draftid = 0L;
        long templateid = 0L;
        String draftpurpose = "";
        Date skssqq = new Date();
        Date skssqz = new Date();
        long taxareagroup = 0L;
        // A non-empty param must hold numeric strings for the ids and Long values for
        // reportId/templateId, or parsing/unboxing throws. Otherwise the defaults above stand.
        if (param != null && param.size() > 0) {
            orgid = Long.parseLong((String)param.get("orgid"));
            taxationsys = Long.parseLong((String)param.get("taxationsys"));
            taxtype = Long.parseLong((String)param.get("taxtype"));
            draftid = (Long)param.get("reportId");
            templateid = (Long)param.get("templateId");
            taxareagroup = Long.parseLong((String)param.get("taxareagroup"));
            skssqq = DateUtils.stringToDate((String)param.get("skssqq"));
            skssqz = DateUtils.stringToDate((String)param.get("skssqz"));
            draftpurpose = (String)param.get("draftpurpose");
        }
        // Stays ZERO only when dynamicList is empty; otherwise each iteration replaces it.
        BigDecimal amount = BigDecimal.ZERO;
        for(DynamicObject dynamicObject : dynamicList){
            DynamicObject taxratetypeDy = dynamicObject.getDynamicObject("taxratetype");
            amount = dynamicObject.getBigDecimal("taxrate");
            String valuetype = dynamicObject.getString("valuetype");
            // For example, a taxrate of 15 with valuetype "1" becomes 0.150000; any other
            // valuetype keeps 15 unchanged.
            if ("1".equalsIgnoreCase(valuetype)){
                amount = amount.divide(new BigDecimal("100"),6, RoundingMode.HALF_UP);
            }
            Long taxratetypeid = taxratetypeDy.getLong("id");
            DynamicObject interval_detail_obj = BusinessDataServiceHelper.newDynamicObject("bdtaxr_tax_details");
            interval_detail_obj.set("orgid", orgid);
            interval_detail_obj.set("intervalamount", amount);
            interval_detail_obj.set("draftid", draftid);
            interval_detail_obj.set("intervalrateamount", amount);
            interval_detail_obj.set("reportkey", reportkey);
            interval_detail_obj.set("skssqq", skssqq);
            interval_detail_obj.set("skssqz", skssqz);
            interval_detail_obj.set("taxareagroup", taxareagroup);
            interval_detail_obj.set("taxationsys", taxationsys);
            interval_detail_obj.set("taxcodetype", 1652818108961927168L);
            interval_detail_obj.set("taxrate", dynamicObject.getString("taxrate"));
            interval_detail_obj.set("taxtype", taxtype);
            interval_detail_obj.set("templateid", templateid);
            interval_detail_obj.set("taxratetype", taxratetypeid);
            interval_detail_obj.set("draftpurpose", draftpurpose);
            interval_detail_obj.set("datastatus", "0");

            // Each row's DTO holds that row's own value, even though only the last one reaches the
            // context.
            TaxcodeTaxDetailsOldDto dto = new TaxcodeTaxDetailsOldDto(orgid, amount, draftid, amount, "", reportkey, skssqq, skssqz, taxareagroup, taxationsys, 1652818108961927168L, dynamicObject.getString("taxrate"), taxtype, templateid,taxratetypeid,draftpurpose,"0");
            dataDynamicList.add(dto);
        }
        // Because amount is reassigned on each pass, the stored and returned figure is the last
        // row's value.
        context.getParam().put(reportkey+SUM_AMOUNT, amount);
        return amount.toString();
    }
}
