/*
 * Applies the same single-choice rule to Thai withholding-tax checkboxes, split into four
 * independent groups: section (3 keys), filing (2), month (12: three prefixes times four suffixes)
 * and attachment (2). A changed cell is matched to the group that contains it, and only that
 * group's other boxes are blanked in the current map. The current map is then returned.
 */
package kd.taxc.gtcp.formplugin.declare.extentionpointserviceimpl.changedata;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportchangedata.service.DeclareReportChangeDataService;
import kd.taxc.bdtaxr.common.vo.DeclareChangeDataCheckCustomVo;

public class ThaWhtSbbChangeDataServiceImpl implements DeclareReportChangeDataService{

    /**
     * The four groups share no key, so the else-if order in afterChangeData cannot send a key to
     * the wrong group.
     */
    private static final List<String> UNIQUECHECKBOXKEY_SECTION = Lists.newArrayList("tha_wht_wta#tha_wht_checkbox",
            "tha_wht_nowtao#tha_wht_checkbox","tha_wht_bn#tha_wht_checkbox");
    private static final List<String> UNIQUECHECKBOXKEY_FILING = Lists.newArrayList("tha_wht_b#tha_wht_checkbox",
            "tha_wht_rn#tha_wht_checkbox");
    /**
     * All twelve month keys form one group. Ticking any one of them clears the other eleven,
     * across prefixes as well as suffixes.
     */
    private static final List<String> UNIQUECHECKBOXKEY_MONTH = Lists.newArrayList("tha_wht_jajo#tha_wht_checkbox_123",
            "tha_wht_jajo#tha_wht_checkbox_456","tha_wht_jajo#tha_wht_checkbox_789","tha_wht_jajo#tha_wht_checkbox_101112",
            "tha_wht_fman#tha_wht_checkbox_123","tha_wht_fman#tha_wht_checkbox_456","tha_wht_fman#tha_wht_checkbox_789",
            "tha_wht_fman#tha_wht_checkbox_101112","tha_wht_mjsd#tha_wht_checkbox_123","tha_wht_mjsd#tha_wht_checkbox_456",
            "tha_wht_mjsd#tha_wht_checkbox_789","tha_wht_mjsd#tha_wht_checkbox_101112");
    private static final List<String> UNIQUECHECKBOXKEY_ATTA = Lists.newArrayList("tha_wht_aopnd3ehnors#tha_wht_checkbox",
            "tha_wht_crmehnors#tha_wht_checkbox");

    @Override
    public Map<String, String> afterChangeData(DeclareChangeDataCheckCustomVo declareChangeDataCheckCustomVo) {
        if(declareChangeDataCheckCustomVo==null){
            return null;
        }
        Map<String,String> changeCellMap= declareChangeDataCheckCustomVo.getChangeCellMap();
        Set<String> changeKeySet = changeCellMap.keySet();
        // Keys outside all four groups fall through every branch and leave the map untouched.
        for(String changeKey:changeKeySet){
            if(UNIQUECHECKBOXKEY_SECTION.contains(changeKey)){
                updateChackBox(changeKey,UNIQUECHECKBOXKEY_SECTION,declareChangeDataCheckCustomVo);
            } else if(UNIQUECHECKBOXKEY_FILING.contains(changeKey)){
                updateChackBox(changeKey,UNIQUECHECKBOXKEY_FILING,declareChangeDataCheckCustomVo);
            }else if(UNIQUECHECKBOXKEY_MONTH.contains(changeKey)){
                updateChackBox(changeKey,UNIQUECHECKBOXKEY_MONTH,declareChangeDataCheckCustomVo);
            }else if(UNIQUECHECKBOXKEY_ATTA.contains(changeKey)){
                updateChackBox(changeKey,UNIQUECHECKBOXKEY_ATTA,declareChangeDataCheckCustomVo);
            }
        }
        return declareChangeDataCheckCustomVo.getCurrentMap();
    }

    /**
     * Works like the VAT variant, except that the keys to clear are passed in. For example,
     * changing tha_wht_b#tha_wht_checkbox to "1" blanks tha_wht_rn#tha_wht_checkbox if the type
     * map has it, and leaves the section, month and attachment boxes as they are.
     */
    private void updateChackBox(String changeKey,List<String> uniquecheckboxkey,DeclareChangeDataCheckCustomVo declareChangeDataCheckCustomVo){
        String checkboxValue = declareChangeDataCheckCustomVo.getChangeCellMap().get(changeKey);
        // Unticking, shown by an empty value, clears nothing.
        if("".equals(checkboxValue)){
            return;
        }
        for(String updataKey:uniquecheckboxkey){
            if(declareChangeDataCheckCustomVo.getTypeMap().containsKey(updataKey) && !updataKey.equals(changeKey)){
                declareChangeDataCheckCustomVo.getCurrentMap().put(updataKey,"");
            }
        }
    }
}
