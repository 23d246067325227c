// Stand-in for the tax-provision service: creates tax provision bills (tctb_taxprovision) in the store and answers with their numbers.
package kd.taxc.tctb.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;

public class TaxprovisionService {

    public static final String BILL = "tctb_taxprovision";

    /**
     * Takes a JSON list of bill parameters; makes one bill per parameter map that has a total and
     * whose source bill, provision item and tax area had no bill before the call. Answers a BaseResult JSON
     * whose data lists {source bill number: provision bill number} for the bills made.
     */
    public String createTaxprovision(String json) {
        JSONArray params = JSON.parseArray(json);
        List<Map<String, String>> created = new ArrayList<>();
        List<Object> madeNow = new ArrayList<>();
        for (Object item : params) {
            JSONObject param = (JSONObject) item;
            String source = param.getString("entitynumber");
            QFilter same = new QFilter("entitynumber", "=", source).and("provistonitem", "=", param.getLong("provistonitem"))
                    .and("taxarea", "=", param.getLong("taxarea")).and("id", "not in", madeNow);
            if (param.get("total") == null || QueryServiceHelper.exists(BILL, new QFilter[]{same})) {
                continue;
            }
            DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(BILL);
            param.forEach(bill::set);
            for (String date : new String[]{"startdate", "enddate", "entrydate"}) {
                bill.set(date, param.getDate(date));
            }
            bill.set("total", param.getBigDecimal("total"));
            SaveServiceHelper.save(new DynamicObject[]{bill});
            bill.set("billno", "TP-" + bill.getPkValue());
            SaveServiceHelper.save(new DynamicObject[]{bill});
            created.add(Collections.singletonMap(source, bill.getString("billno")));
            madeNow.add(bill.getPkValue());
        }
        BaseResult result = BaseResult.ok();
        result.setData(created);
        return JSON.toJSONString(result);
    }
}
