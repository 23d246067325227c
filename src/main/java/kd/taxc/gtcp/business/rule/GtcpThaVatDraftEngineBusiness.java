/*
 * Draft engine that differs from GtcpDraftEngineBusiness only in the report-item map. It takes the
 * parent's map and adds six fixed id keys, each mapped to an item code joined to tha_vat_us_amount
 * by "#".
 */
package kd.taxc.gtcp.business.rule;

import java.util.Map;
import java.util.Set;

import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;

/**
 * @Description 泰国增值税草稿生成
 */
public class GtcpThaVatDraftEngineBusiness extends GtcpDraftEngineBusiness{

    @Override
    protected Map<String, String> getReportItemAccessProjectMap(RuleEngineParamDto engineParamDto, Set<String> accessProjectIdList) {
        // The parent's map is changed in place, so it must be mutable. Each put replaces any
        // parent entry under the same key.
        Map<String, String> reportItemAccessProjectMap = super.getReportItemAccessProjectMap(engineParamDto, accessProjectIdList);

        //应退增值税额(US)	tha_vat_us_satm
        reportItemAccessProjectMap.put("2279013089229673472", "tha_vat_us_satm#tha_vat_us_amount");
        //本期销项税额(US)	tha_vat_us_lsst0tria
        reportItemAccessProjectMap.put("2280593998299122688", "tha_vat_us_lsst0tria#tha_vat_us_amount");
        //本期进项税额(US)	tha_vat_us_lesia
        reportItemAccessProjectMap.put("2280596915118911488", "tha_vat_us_lesia#tha_vat_us_amount");
        //可抵扣期初余额(US)	tha_vat_us_tmot
        reportItemAccessProjectMap.put("2280597146426264576", "tha_vat_us_tmot#tha_vat_us_amount");
        //本月已预缴SAW应纳税额(US)	tha_vat_us_patietdoitfortitmtc
        reportItemAccessProjectMap.put("2280597438282838016", "tha_vat_us_patietdoitfortitmtc#tha_vat_us_amount");
        //累计可用待抵扣进项税额一般纳(US)	tha_vat_us_tmitatiopai6
        reportItemAccessProjectMap.put("2280597600711330816", "tha_vat_us_tmitatiopai6#tha_vat_us_amount");

        return reportItemAccessProjectMap;
    }
}
