/*
 * Makes four Thai VAT filing-pattern checkboxes act as a single choice. After cells change, a
 * ticked box in the group blanks the other group boxes in the current data map, and that map is
 * returned to the caller.
 */
package kd.taxc.gtcp.formplugin.declare.extentionpointserviceimpl.changedata;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportchangedata.service.DeclareReportChangeDataService;
import kd.taxc.bdtaxr.common.vo.DeclareChangeDataCheckCustomVo;

public class ThaVatSbbChangeDataServiceImpl implements DeclareReportChangeDataService{

    /**
     * Keys of the mutually exclusive checkboxes. Changes to any other cell are ignored.
     */
    private static List<String> uniqueCheckboxKey = Lists.newArrayList("tha_vat_us_ho#tha_vat_us_checkbox_default",
            "tha_vat_us_bn#tha_vat_us_checkbox_nodefault","tha_vat_us_bho#tha_vat_us_checkbox_nodefault","tha_vat_us_bb#tha_vat_us_checkbox_nodefault");

    @Override
    public Map<String, String> afterChangeData(DeclareChangeDataCheckCustomVo declareChangeDataCheckCustomVo) {
        if(declareChangeDataCheckCustomVo==null){
            return null;
        }
        Map<String,String> changeCellMap= declareChangeDataCheckCustomVo.getChangeCellMap();
        Set<String> changeKeySet = changeCellMap.keySet();
        // Each changed group cell runs its own clearing pass. If two group boxes change together
        // with non-empty values, each pass blanks the other, leaving both empty in the returned
        // map.
        for(String changeKey:changeKeySet){
            if(uniqueCheckboxKey.contains(changeKey)){
                updateChackBox(changeKey,declareChangeDataCheckCustomVo);
            }
        }
        return declareChangeDataCheckCustomVo.getCurrentMap();
    }

    private void updateChackBox(String changeKey,DeclareChangeDataCheckCustomVo declareChangeDataCheckCustomVo){
        String checkboxValue = declareChangeDataCheckCustomVo.getChangeCellMap().get(changeKey);
        // An empty value means the box was unticked, so no other box needs clearing.
        if("".equals(checkboxValue)){
            return;
        }
        for(String updataKey:uniqueCheckboxKey){
            // Only keys present in the type map are blanked, and the changed box itself is kept.
            // For example, ticking the bn box empties ho, bho and bb where the sheet defines them.
            if(declareChangeDataCheckCustomVo.getTypeMap().containsKey(updataKey) && !updataKey.equals(changeKey)){
                declareChangeDataCheckCustomVo.getCurrentMap().put(updataKey,"");
            }
        }
    }
}
