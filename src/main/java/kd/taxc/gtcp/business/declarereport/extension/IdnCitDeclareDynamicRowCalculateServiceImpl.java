/*
 * Works out extra cell writes when cells change on an Indonesian corporate income tax form. A
 * change to the amount cell ticks exactly one of three tick-box cells, based on a threshold of
 * 50,000,000,000. A change to any of those tick cells clears the other two. Only the third map of
 * the result carries values; the first two are always empty.
 */
package kd.taxc.gtcp.business.declarereport.extension;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declaredynamicrowcalculate.service.DeclareDynamicRowCalculateService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.model.result.DeclareDynamicRowCalculateServiceResult;
import kd.taxc.bdtaxr.common.util.number.BigDecimalUtil;

public class IdnCitDeclareDynamicRowCalculateServiceImpl implements DeclareDynamicRowCalculateService {

    /**
     * These three tick cells act as a single-choice group: setting one of them clears the others.
     */
    private static final List<String> MUTUAL_EXCLUSION_LIST = Lists.newArrayList("IDN_CIT_1771_4a#IDN_CIT_Click"
            , "IDN_CIT_1771_4b#IDN_CIT_Click"
            , "IDN_CIT_1771_4c#IDN_CIT_Click");

    /**
     * 动态行计算
     *
     * @param changeCellMap      更改的单元格  key:单元格id value:单元格值
     * @param requestModel       当前请求model
     * @param responseModel      当前响应model
     * @param oldData            老数据
     * @param hiddenSheetData    隐藏页表格数据
     * @return DeclareDynamicRowCalculateServiceResult
     */
    @Override
    public DeclareDynamicRowCalculateServiceResult dynamicRowCalculate(Map<String, String> changeCellMap, DeclareRequestModel requestModel, DeclareResponseModel responseModel, Map<String, String> oldData, Map<String, String> hiddenSheetData) {
        // Holds every cell write that is returned; a later put for the same key replaces an
        // earlier one within this call.
        Map<String, String> changeCells = new HashMap<>();
        for (Map.Entry<String, String> changeCellEntry : changeCellMap.entrySet()) {
            if(changeCellEntry.getKey().equals("IDN_CIT_1771I_1a#IDN_CIT_1771_amount")) {
                // The changed value is converted to BigDecimal before it is compared with the
                // threshold.
                BigDecimal amount = BigDecimalUtil.toBigDecimal(changeCellEntry.getValue());
                // Example: an amount of 50,000,000,000 or more ticks 4a and clears 4b and 4c.
                // Anything lower ticks 4c and clears 4a and 4b.
                if (amount.compareTo(new BigDecimal(50000000000L)) >= 0) {
                    changeCells.put("IDN_CIT_1771_4b#IDN_CIT_Click", "0");
                    changeCells.put("IDN_CIT_1771_4c#IDN_CIT_Click", "0");
                    changeCells.put("IDN_CIT_1771_4a#IDN_CIT_Click", "1");
                } else {
                    changeCells.put("IDN_CIT_1771_4a#IDN_CIT_Click", "0");
                    changeCells.put("IDN_CIT_1771_4b#IDN_CIT_Click", "0");
                    changeCells.put("IDN_CIT_1771_4c#IDN_CIT_Click", "1");
                }
            }
            //互斥规则
            if(!MUTUAL_EXCLUSION_LIST.contains(changeCellEntry.getKey())) {
                // Changed cells outside the tick group need no exclusion handling.
                continue;
            }
            for(String cellKey : MUTUAL_EXCLUSION_LIST) {
                // Only group cells whose old value is not "0" are cleared, so cells that are
                // already clear are not written again; for example, changing 4b when 4a was "1"
                // and 4c was "0" yields only 4a -> "0".
                if(!cellKey.equals(changeCellEntry.getKey()) && !oldData.get(cellKey).equals("0")) {
                    changeCells.put(cellKey, "0");
                }
            }
        }
        // Changed cells go in the third argument; the other two maps are passed empty.
        return new DeclareDynamicRowCalculateServiceResult(new HashMap<>(), new HashMap<>(), changeCells);
    }
}
