/*
 * Detail rule engine that resolves a data source's fields. getDatasourceSelectFields queries the
 * tctb_custom_datasource record whose id is the detail's data source, and returns its entry rows
 * as a map from entry id to field name.
 */
package kd.taxc.gtcp.business.rule;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.rulefetchdata.RuleAccessDetailDto;
import kd.taxc.bdtaxr.common.rulefetchdata.RuleEngineDetailDataHandler;
import kd.taxc.bdtaxr.common.rulefetchdata.impl.DetailRuleEngineServiceImpl;

public class GtcpThaWhtSbbRuleEngineSericeImpl extends DetailRuleEngineServiceImpl {

    public GtcpThaWhtSbbRuleEngineSericeImpl(RuleEngineDetailDataHandler ruleEngineDetailDataHandler) {
        super(ruleEngineDetailDataHandler);
    }

    public Map<Long, String> getDatasourceSelectFields(RuleAccessDetailDto ruleAccessDetail) {
        Long dataSource = ruleAccessDetail.getDataSource();
        Map<Long, String> result = new HashMap<>();
        // Try-with-resources closes the DataSet even when reading a row throws.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("GtcpThaWhtSbbRuleEngineSericeImpl.getDatasourceSelectFields",
                "tctb_custom_datasource",
                "entryentity.id,entryentity.fieldname",
                new QFilter[]{new QFilter("id", "=", dataSource)},
                null)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                Long id = row.getLong("entryentity.id");
                String fieldname = row.getString("entryentity.fieldname");
                // If an entry id repeats, the later row's field name wins. No matching record
                // yields an empty map.
                result.put(id, fieldname);
            }
        }
        return result;
    }
}
