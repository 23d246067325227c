/*
 * Resets dependent option cells of a declaration sheet when amounts or radio choices change, with
 * the rule set picked by the declaration's version type id. dynamicRowCalculate reads that id and
 * sends two ids to F5CellChangeCascadeUpdate and one to F7CellChangeCascadeUpdate; any other id
 * goes to the interface's default method. Each rule method first merges the changed cells into
 * oldData, which changes the caller's map in place, so every later lookup sees the new values. It
 * then compares amounts to reset selected radios to "0" and blank their reasons, blanks reasons
 * whose "others" radio is no longer "1", and keeps one choice per radio group using the group
 * lists. All updates are gathered in the result's change-cell map, and setChangeCellKey is the
 * shared helper that writes a reset only for radios currently at "1".
 */
package kd.taxc.gtcp.business.declarereport.extension;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.utils.StringUtils;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declaredynamicrowcalculate.service.DeclareDynamicRowCalculateService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.model.result.DeclareDynamicRowCalculateServiceResult;
import kd.taxc.gtcp.common.dto.ExclusiveCascadeUpdateCellDto;

public class GtcpSgVatDeclareDynamicRowCalculateServiceImpl implements DeclareDynamicRowCalculateService {

    /**
     * Key in the request's business map whose value is the version type id as a decimal string.
     */
    private static final String TYPE_VERSION = "declareversiontype";
    /**
     * Version type ids compared against the parsed id. The F5 and F8 ids share one rule set; the
     * F7 id has its own.
     */
    private static final Long F7_TYPE_VERSION_ID = 2153905928880036864L;
    private static final Long F5_TYPE_VERSION_ID = 2153905289600998400L;
    private static final Long F8_TYPE_VERSION_ID = 2153906212423375872L;

    @Override
    public DeclareDynamicRowCalculateServiceResult dynamicRowCalculate(Map<String, String> changeCellMap, DeclareRequestModel requestModel, DeclareResponseModel responseModel, Map<String, String> oldData, Map<String, String> hiddenSheetData) {
        // Long.parseLong throws NumberFormatException when the entry is missing or not numeric, so
        // the request must always carry this key.
        long typeVersionId = Long.parseLong(requestModel.getBusinessMap().get(TYPE_VERSION));
        // Long.equals(Object) is called with the primitive, which autoboxes to a Long, so this
        // compares values rather than references.
        if (F5_TYPE_VERSION_ID.equals(typeVersionId) || F8_TYPE_VERSION_ID.equals(typeVersionId)) {
            return F5CellChangeCascadeUpdate(changeCellMap, oldData);
        } else if (F7_TYPE_VERSION_ID.equals(typeVersionId)) {
            return F7CellChangeCascadeUpdate(changeCellMap, oldData);
        }
        // Versions that match none of the three ids get the interface's default behaviour
        // unchanged.
        return DeclareDynamicRowCalculateService.super.dynamicRowCalculate(changeCellMap, requestModel, responseModel, oldData, hiddenSheetData);
    }

    /**
     * Rule set for the F5/F8 forms. Amount rules come first, then reason clearing, then
     * exclusivity within groups. Each step only adds entries to the same change-cell map, so when
     * two steps write the same key, the later one wins.
     */
    private DeclareDynamicRowCalculateServiceResult F5CellChangeCascadeUpdate(Map<String, String> changeCellMap, Map<String, String> oldData) {
        DeclareDynamicRowCalculateServiceResult result = new DeclareDynamicRowCalculateServiceResult(new HashMap<>(16), new HashMap<>(16), new HashMap<>(16));
        // Merging before any lookup makes oldData hold the post-edit sheet. If this is removed,
        // the amount checks compare stale values whenever only one of the two boxes changed.
        oldData.putAll(changeCellMap);
        /*1、6栏金额变更联动*/
        if (changeCellMap.containsKey("total_voss#globaltax_amount") ||
                changeCellMap.containsKey("output_td#globaltax_amount")){
            // Both amounts are read even if only one changed. new BigDecimal throws
            // NullPointerException on a missing key and NumberFormatException on non-numeric text,
            // so both cells must be present and numeric.
            BigDecimal box1Value = new BigDecimal(oldData.get("total_voss#globaltax_amount"));
            BigDecimal box6Value = new BigDecimal(oldData.get("output_td#globaltax_amount"));
            /*1不为0 或 6为0 时，清空1下的选项及原因*/
            boolean flag = box1Value.compareTo(BigDecimal.ZERO) != 0 || box6Value.compareTo(BigDecimal.ZERO) == 0;
            // For example, box1=0 and box6=12 keeps the box 1 options, while box1=3 or box6=0
            // resets them.
            if(flag){
                // Only radios currently at "1" are written as "0", so radios that are already
                // cleared produce no change entries.
                setChangeCellKey(oldData,"1","0",result,"1_gst_obdr#globaltax_radio",
                        "1_gst_cptr#globaltax_radio","1_others_psr#globaltax_radio");
                if(StringUtils.isNotBlank(oldData.get("1_reasons#reasons"))){
                    result.getChangeCells().put("1_reasons#reasons","");
                }
            }
            // Box 6 options survive when the boxes are equal, when box1 is positive and box6
            // negative, or when box1 is nonzero and box6 zero. Otherwise they are reset when box1
            // exceeds box6 or box1 is zero. Trace: box1=0, box6=5 gives true in all four clauses,
            // so reset. Box1=-3, box6=-5 also resets. Box1=3, box6=-2 fails the first clause, so
            // kept.
            flag = (box1Value.compareTo(BigDecimal.ZERO) <= 0 || box6Value.compareTo(BigDecimal.ZERO) >= 0)
                    && (box1Value.compareTo(BigDecimal.ZERO) == 0 || box6Value.compareTo(BigDecimal.ZERO) != 0)
                    && (box1Value.compareTo(box6Value) >= 0 || box1Value.compareTo(BigDecimal.ZERO) == 0)
                    && box1Value.compareTo(box6Value) != 0;
            if (flag) {
                setChangeCellKey(oldData,"1","0",result,"6_gst_obdr#globaltax_radio",
                        "6_gst_cptr#globaltax_radio","6_others_psr#globaltax_radio");
                if(StringUtils.isNotBlank(oldData.get("6_reasons#reasons"))){
                    result.getChangeCells().put("6_reasons#reasons","");
                }
            }
        }
        //以下字段变更时，联动清空相应选项及原因
        if(changeCellMap.containsKey("total_votp#globaltax_amount") ||
                changeCellMap.containsKey("less_itarc#globaltax_amount") ||
                changeCellMap.containsKey("total_vogiuuigss#globaltax_amount")){
            // These values stay as Strings and are parsed again for each comparison, so each of
            // the three cells must hold numeric text whenever any one of them changes.
            String box5Value = oldData.get("total_votp#globaltax_amount");
            String box7Value = oldData.get("less_itarc#globaltax_amount");
            String box9Value = oldData.get("total_vogiuuigss#globaltax_amount");
            //5不为0 或 7为0 时，清空5_1下的选项及原因
            if(new BigDecimal(box5Value).compareTo(BigDecimal.ZERO) != 0
                    || new BigDecimal(box7Value).compareTo(BigDecimal.ZERO) == 0){
                // The 5_1 group holds four radios, including two that lack the 5_1 prefix. All
                // four are reset together.
                setChangeCellKey(oldData,"1","0",result,"5_tourist_refund#globaltax_radio",
                        "5_bad_debts_relief#globaltax_radio","5_1_credit_notes#globaltax_radio","5_1_others_psr#globaltax_radio");
                if(StringUtils.isNotBlank(oldData.get("5_1_reasons#reasons"))){
                    result.getChangeCells().put("5_1_reasons#reasons","");
                }
            }
            //9为0 或 5>=9 时，清空5_2下的选项及原因
            if(new BigDecimal(box9Value).compareTo(BigDecimal.ZERO) == 0
                    || (new BigDecimal(box5Value).compareTo(new BigDecimal(box9Value)) >= 0)){
                // Trace: box9=0 resets. Box5=8, box9=8 resets. Box5=3, box9=8 keeps the 5_2
                // options.
                setChangeCellKey(oldData,"1","0",result,"5_2_credit_notes#globaltax_radio",
                        "5_2_others_psr#globaltax_radio");
                if(StringUtils.isNotBlank(oldData.get("5_2_reasons#reasons"))){
                    result.getChangeCells().put("5_2_reasons#reasons","");
                }
            }
            // Box 7 options are kept when box5<box7 with both box5 and box7 nonzero, or when box5
            // equals box9 with both box5 and box7 nonzero. Otherwise they are reset. Trace:
            // box5=10, box7=4, box9=20 resets. The same with box9=10 keeps them. Box5=2, box7=5
            // keeps them. Box5=0, box7=0 resets.
            Boolean flag = (new BigDecimal(box5Value).compareTo(new BigDecimal(box7Value)) >= 0
                    || new BigDecimal(box7Value).compareTo(BigDecimal.ZERO) != 0)
                    && (new BigDecimal(box5Value).compareTo(new BigDecimal(box7Value)) >= 0
                    || new BigDecimal(box7Value).compareTo(BigDecimal.ZERO) == 0
                    || new BigDecimal(box5Value).compareTo(BigDecimal.ZERO) == 0)
                    && (new BigDecimal(box5Value).compareTo(new BigDecimal(box9Value)) != 0
                    || new BigDecimal(box7Value).compareTo(BigDecimal.ZERO) == 0
                    || new BigDecimal(box5Value).compareTo(BigDecimal.ZERO) == 0);
            if (flag){
                setChangeCellKey(oldData,"1","0",result,"7_tourist_refund#globaltax_radio",
                        "7_bad_debts_relief#globaltax_radio","7_credit_notes#globaltax_radio","7_others_psr#globaltax_radio");
                // Only a non-blank reason is blanked, so an empty reason adds no change entry.
                if(StringUtils.isNotBlank(oldData.get("7_reasons#reasons"))){
                    result.getChangeCells().put("7_reasons#reasons","");
                }
            }

        }
        /*其他原因未选中时，清空对应的原因*/
        if(changeCellMap.containsKey("1_others_psr#globaltax_radio")
                && !"1".equals(changeCellMap.get("1_others_psr#globaltax_radio"))
                &&!"".equals(oldData.get("1_reasons#reasons"))
        ){
            // Triggered only by the radio edited in this call. A missing reason key also counts as
            // not equal to "", so "" is written for it as well.
            result.getChangeCells().put("1_reasons#reasons","");
        }
        if(changeCellMap.containsKey("5_1_others_psr#globaltax_radio")
                && !"1".equals(changeCellMap.get("5_1_others_psr#globaltax_radio"))
                &&!"".equals(oldData.get("5_1_reasons#reasons"))
        ){
            result.getChangeCells().put("5_1_reasons#reasons","");
        }
        if(changeCellMap.containsKey("5_2_others_psr#globaltax_radio")
                && !"1".equals(changeCellMap.get("5_2_others_psr#globaltax_radio"))
                &&!"".equals(oldData.get("5_2_reasons#reasons"))
        ){
            result.getChangeCells().put("5_2_reasons#reasons","");
        }
        if(changeCellMap.containsKey("6_others_psr#globaltax_radio")
                && !"1".equals(changeCellMap.get("6_others_psr#globaltax_radio"))
                &&!"".equals(oldData.get("6_reasons#reasons"))
        ){
            result.getChangeCells().put("6_reasons#reasons","");
        }
        if(changeCellMap.containsKey("7_others_psr#globaltax_radio")
                && !"1".equals(changeCellMap.get("7_others_psr#globaltax_radio"))
                &&!"".equals(oldData.get("7_reasons#reasons"))
        ){
            result.getChangeCells().put("7_reasons#reasons","");
        }
        // A new list is built on each call, so the groups hold no state between calls.
        List<ExclusiveCascadeUpdateCellDto> f5CascadeUpdateCells = getF5CascadeUpdateCell();
        // Every changed cell is checked against every group. A changed cell outside all radio
        // groups, such as an amount, matches none and is skipped.
        for (Map.Entry<String, String> changeCellEntry : changeCellMap.entrySet()) {
            for (ExclusiveCascadeUpdateCellDto f5CascadeUpdateCell : f5CascadeUpdateCells) {
                if (!f5CascadeUpdateCell.getCellKey().contains(changeCellEntry.getKey())) {
                    continue;
                }
                // The cascade fires only when the new value equals the group's cell value. Turning
                // a radio off leaves its siblings as they are.
                if(changeCellEntry.getValue().equals(f5CascadeUpdateCell.getCellValue())) {
                    f5CascadeUpdateCell.getCellKey().forEach(p->{
                        // Each sibling key must be present in oldData, because equals is called on
                        // its value. Siblings already at the cascade value are skipped. Example:
                        // setting 6_gst_cptr to "1" while 6_gst_obdr is "1" and 6_others_psr is
                        // "0" writes only 6_gst_obdr.
                        if(!p.equals(changeCellEntry.getKey()) && !oldData.get(p).equals(f5CascadeUpdateCell.getCascadeUpdateCellValue())){
                            result.getChangeCells().put(p, f5CascadeUpdateCell.getCascadeUpdateCellValue());
                        }
                    });
                }

            }
        }
        return result;
    }

    /**
     * Builds the five F5 radio groups, each a key set paired with "1" and "0". The groups line up
     * with the radio sets reset by the amount rules above.
     */
    private List<ExclusiveCascadeUpdateCellDto> getF5CascadeUpdateCell(){
        List<ExclusiveCascadeUpdateCellDto> result = new ArrayList<>(5);
        // Collectors.toSet gives a set with no fixed order, so the order in which a group's
        // siblings are visited is not defined. This is harmless because each sibling gets the same
        // value.
        ExclusiveCascadeUpdateCellDto cascadeUpdateCellDto = new ExclusiveCascadeUpdateCellDto(
                Stream.of("1_gst_obdr#globaltax_radio",
                        "1_gst_cptr#globaltax_radio",
                        "1_others_psr#globaltax_radio")
                        .collect(Collectors.toSet()), "1", "0"
                );
        result.add(cascadeUpdateCellDto);
         cascadeUpdateCellDto = new ExclusiveCascadeUpdateCellDto(
                 Stream.of(
                         "5_tourist_refund#globaltax_radio",
                         "5_bad_debts_relief#globaltax_radio",
                         "5_1_credit_notes#globaltax_radio",
                         "5_1_others_psr#globaltax_radio")
                         .collect(Collectors.toSet()), "1", "0"
                 );
        result.add(cascadeUpdateCellDto);
        cascadeUpdateCellDto = new ExclusiveCascadeUpdateCellDto(
                Stream.of(
                        "5_2_credit_notes#globaltax_radio",
                        "5_2_others_psr#globaltax_radio")
                        .collect(Collectors.toSet()), "1", "0"
        );
        result.add(cascadeUpdateCellDto);
        cascadeUpdateCellDto = new ExclusiveCascadeUpdateCellDto(
                Stream.of("6_gst_obdr#globaltax_radio",
                        "6_gst_cptr#globaltax_radio",
                        "6_others_psr#globaltax_radio")
                        .collect(Collectors.toSet()), "1", "0"

                );
        result.add(cascadeUpdateCellDto);
        cascadeUpdateCellDto = new ExclusiveCascadeUpdateCellDto(
                Stream.of(
                        "7_tourist_refund#globaltax_radio",
                        "7_bad_debts_relief#globaltax_radio",
                        "7_credit_notes#globaltax_radio",
                        "7_others_psr#globaltax_radio")
                        .collect(Collectors.toSet()), "1", "0"

        );
        result.add(cascadeUpdateCellDto);
        return result;
    }



    /**
     * Rule set for the F7 form. It mirrors the F5 method, with f7-prefixed cell keys, different
     * amount keys, and box 11 in place of box 9.
     */
    private DeclareDynamicRowCalculateServiceResult F7CellChangeCascadeUpdate(Map<String, String> changeCellMap, Map<String, String> oldData) {
        DeclareDynamicRowCalculateServiceResult result = new DeclareDynamicRowCalculateServiceResult(new HashMap<>(16), new HashMap<>(16), new HashMap<>(16));
        // Same merge as in the F5 rules, and needed for the same reason: the amount checks below
        // read only from oldData.
        oldData.putAll(changeCellMap);
        /*1、6栏金额变更联动*/
        if (changeCellMap.containsKey("total_rvoss#globaltax_amount") ||
                changeCellMap.containsKey("revised_output_tax_due#globaltax_amount")){
            /*1不为0 或 6为0 时，清空1下的选项及原因*/
            boolean flag = new BigDecimal(oldData.get("total_rvoss#globaltax_amount")).compareTo(BigDecimal.ZERO) != 0
                    || new BigDecimal(oldData.get("revised_output_tax_due#globaltax_amount")).compareTo(BigDecimal.ZERO) == 0;
            // Trace: revised box1=0 and box6=7 keeps the f7_1 options, while box1=2 resets them
            // whatever box6 holds.
            if(flag){
                setChangeCellKey(oldData,"1","0",result,"f7_1_gst_obdr#globaltax_radio",
                        "f7_1_gst_cptr#globaltax_radio","f7_1_others_psr#globaltax_radio");
                if(StringUtils.isNotBlank(oldData.get("f7_1_reasons#reasons"))){
                    result.getChangeCells().put("f7_1_reasons#reasons","");
                }
            }
            // As in the F5 rules, box 6's options are kept when box 1 is below box 6 or equal to
            // it. With box1=5 and box6=10 they are kept. With box1=10 and box6=5 they are reset.
            flag = (new BigDecimal(oldData.get("total_rvoss#globaltax_amount")).compareTo(BigDecimal.ZERO) <= 0
                    || new BigDecimal(oldData.get("revised_output_tax_due#globaltax_amount")).compareTo(BigDecimal.ZERO) >= 0)
                    && (new BigDecimal(oldData.get("total_rvoss#globaltax_amount")).compareTo(BigDecimal.ZERO) == 0
                    || new BigDecimal(oldData.get("revised_output_tax_due#globaltax_amount")).compareTo(BigDecimal.ZERO) != 0)
                    && (new BigDecimal(oldData.get("total_rvoss#globaltax_amount")).compareTo(new BigDecimal(oldData.get("revised_output_tax_due#globaltax_amount"))) >= 0
                    || new BigDecimal(oldData.get("total_rvoss#globaltax_amount")).compareTo(BigDecimal.ZERO) == 0)
                    && new BigDecimal(oldData.get("total_rvoss#globaltax_amount")).compareTo(new BigDecimal(oldData.get("revised_output_tax_due#globaltax_amount"))) != 0;
            if (flag) {
                setChangeCellKey(oldData,"1","0",result,"f7_6_gst_obdr#globaltax_radio",
                        "f7_6_gst_cptr#globaltax_radio","f7_6_others_psr#globaltax_radio");
                if(StringUtils.isNotBlank(oldData.get("f7_6_reasons#reasons"))){
                    result.getChangeCells().put("f7_6_reasons#reasons","");
                }
            }
        }
        //以下字段变更时，联动清空相应选项及原因
        if(changeCellMap.containsKey("total_rvotp#globaltax_amount") ||
                changeCellMap.containsKey("less_revised_itafc#globaltax_amount") ||
                changeCellMap.containsKey("total_value_ogiu#globaltax_amount")){
            // Each of the three amounts must be present and numeric, because each is parsed with
            // new BigDecimal.
            String box5Value = oldData.get("total_rvotp#globaltax_amount");
            String box7Value = oldData.get("less_revised_itafc#globaltax_amount");
            String box11Value = oldData.get("total_value_ogiu#globaltax_amount");
            //5不为0 或 7为0 时，清空5_1下的选项及原因
            if(new BigDecimal(box5Value).compareTo(BigDecimal.ZERO) != 0
                    || new BigDecimal(box7Value).compareTo(BigDecimal.ZERO) == 0){
                setChangeCellKey(oldData,"1","0",result,"f7_5_1_tourist_refund#globaltax_radio",
                        "f7_5_1_bad_debts_relief#globaltax_radio","f7_5_1_credit_notes#globaltax_radio","f7_5_1_others_psr#globaltax_radio");
                if(StringUtils.isNotBlank(oldData.get("f7_5_1_reasons#reasons"))){
                    result.getChangeCells().put("f7_5_1_reasons#reasons","");
                }
            }
            //11为0 或 5>=11 时，清空5_2下的选项及原因
            Boolean flag = new BigDecimal(box11Value).compareTo(BigDecimal.ZERO) == 0
                    || (new BigDecimal(box5Value).compareTo(new BigDecimal(box11Value)) >= 0);
            // Trace: box11=0 resets. Box5=6, box11=4 resets. Box5=4, box11=6 keeps the f7_5_2
            // options.
            if(flag){
                setChangeCellKey(oldData,"1","0",result,"f7_5_2_credit_notes#globaltax_radio",
                        "f7_5_2_others_psr#globaltax_radio");
                if(StringUtils.isNotBlank(oldData.get("f7_5_2_reasons#reasons"))){
                    result.getChangeCells().put("f7_5_2_reasons#reasons","");
                }
            }
            // Same condition as the F5 box 7 rule, with the terms reordered and box 11 in place of
            // box 9. Box5=10, box7=4, box11=10 keeps the options, while box11=20 resets them.
            flag = (new BigDecimal(box7Value).compareTo(BigDecimal.ZERO) == 0
                    || new BigDecimal(box11Value).compareTo(new BigDecimal(box5Value)) != 0
                    || new BigDecimal(box5Value).compareTo(BigDecimal.ZERO) == 0)
                    && (new BigDecimal(box5Value).compareTo(new BigDecimal(box7Value)) >= 0
                    || new BigDecimal(box7Value).compareTo(BigDecimal.ZERO) != 0)
                    && (new BigDecimal(box5Value).compareTo(new BigDecimal(box7Value)) >= 0
                    || new BigDecimal(box7Value).compareTo(BigDecimal.ZERO) == 0
                    || new BigDecimal(box5Value).compareTo(BigDecimal.ZERO) == 0);

            if (flag){
                setChangeCellKey(oldData,"1","0",result,"f7_7_tourist_refund#globaltax_radio",
                        "f7_7_bad_debts_relief#globaltax_radio","f7_7_credit_notes#globaltax_radio","f7_7_others_psr#globaltax_radio");
                if(StringUtils.isNotBlank(oldData.get("f7_7_reasons#reasons"))){
                    result.getChangeCells().put("f7_7_reasons#reasons","");
                }
            }

        }
        /*其他原因未选中时，清空对应的原因*/
        if(changeCellMap.containsKey("f7_1_others_psr#globaltax_radio")
                && !"1".equals(changeCellMap.get("f7_1_others_psr#globaltax_radio"))
                &&!"".equals(oldData.get("f7_1_reasons#reasons"))
        ){
            // Blanks the f7_1 reason when its "others" radio was changed to anything but "1".
            result.getChangeCells().put("f7_1_reasons#reasons","");
        }
        if(changeCellMap.containsKey("f7_5_1_others_psr#globaltax_radio")
                && !"1".equals(changeCellMap.get("f7_5_1_others_psr#globaltax_radio"))
                &&!"".equals(oldData.get("f7_5_1_reasons#reasons"))
        ){
            result.getChangeCells().put("f7_5_1_reasons#reasons","");
        }
        if(changeCellMap.containsKey("f7_5_2_others_psr#globaltax_radio")
                && !"1".equals(changeCellMap.get("f7_5_2_others_psr#globaltax_radio"))
                &&!"".equals(oldData.get("f7_5_2_reasons#reasons"))
        ){
            result.getChangeCells().put("f7_5_2_reasons#reasons","");
        }
        if(changeCellMap.containsKey("f7_6_others_psr#globaltax_radio")
                && !"1".equals(changeCellMap.get("f7_6_others_psr#globaltax_radio"))
                &&!"".equals(oldData.get("f7_6_reasons#reasons"))
        ){
            result.getChangeCells().put("f7_6_reasons#reasons","");
        }
        if(changeCellMap.containsKey("f7_7_others_psr#globaltax_radio")
                && !"1".equals(changeCellMap.get("f7_7_others_psr#globaltax_radio"))
                &&!"".equals(oldData.get("f7_7_reasons#reasons"))
        ){
            result.getChangeCells().put("f7_7_reasons#reasons","");
        }
        // Exclusivity pass over the five f7 groups. It works the same way as the F5 loop,
        // including the need for every sibling key to be present in oldData.
        List<ExclusiveCascadeUpdateCellDto> f7CascadeUpdateCells = getF7CascadeUpdateCell();
        for (Map.Entry<String, String> changeCellEntry : changeCellMap.entrySet()) {
            for (ExclusiveCascadeUpdateCellDto f7CascadeUpdateCell : f7CascadeUpdateCells) {
                if (!f7CascadeUpdateCell.getCellKey().contains(changeCellEntry.getKey())) {
                    continue;
                }
                if(changeCellEntry.getValue().equals(f7CascadeUpdateCell.getCellValue())) {
                    f7CascadeUpdateCell.getCellKey().forEach(p->{
                        // Writes the reset value only to siblings not already holding it. The
                        // edited cell itself is never touched, so its new value is kept.
                        if(!p.equals(changeCellEntry.getKey()) && !oldData.get(p).equals(f7CascadeUpdateCell.getCascadeUpdateCellValue())){
                            result.getChangeCells().put(p, f7CascadeUpdateCell.getCascadeUpdateCellValue());
                        }
                    });
                }

            }
        }
        return result;
    }



    /**
     * Five f7 groups, each paired with "1" and "0". Every "others" radio checked in the
     * reason-clearing block above belongs to exactly one group.
     */
    private List<ExclusiveCascadeUpdateCellDto> getF7CascadeUpdateCell(){
        List<ExclusiveCascadeUpdateCellDto> result = new ArrayList<>(5);
        ExclusiveCascadeUpdateCellDto cascadeUpdateCellDto = new ExclusiveCascadeUpdateCellDto(
                Stream.of("f7_1_gst_obdr#globaltax_radio",
                        "f7_1_gst_cptr#globaltax_radio",
                        "f7_1_others_psr#globaltax_radio")
                        .collect(Collectors.toSet()), "1", "0"
        );
        result.add(cascadeUpdateCellDto);
        cascadeUpdateCellDto = new ExclusiveCascadeUpdateCellDto(
                Stream.of(
                        "f7_5_1_tourist_refund#globaltax_radio",
                        "f7_5_1_bad_debts_relief#globaltax_radio",
                        "f7_5_1_credit_notes#globaltax_radio",
                        "f7_5_1_others_psr#globaltax_radio")
                        .collect(Collectors.toSet()), "1", "0"
        );
        result.add(cascadeUpdateCellDto);
        cascadeUpdateCellDto = new ExclusiveCascadeUpdateCellDto(
                Stream.of(
                        "f7_5_2_credit_notes#globaltax_radio",
                        "f7_5_2_others_psr#globaltax_radio")
                        .collect(Collectors.toSet()), "1", "0"
        );
        result.add(cascadeUpdateCellDto);
        cascadeUpdateCellDto = new ExclusiveCascadeUpdateCellDto(
                Stream.of("f7_6_gst_obdr#globaltax_radio",
                        "f7_6_gst_cptr#globaltax_radio",
                        "f7_6_others_psr#globaltax_radio")
                        .collect(Collectors.toSet()), "1", "0"

        );
        result.add(cascadeUpdateCellDto);
        cascadeUpdateCellDto = new ExclusiveCascadeUpdateCellDto(
                Stream.of(
                        "f7_7_tourist_refund#globaltax_radio",
                        "f7_7_bad_debts_relief#globaltax_radio",
                        "f7_7_credit_notes#globaltax_radio",
                        "f7_7_others_psr#globaltax_radio")
                        .collect(Collectors.toSet()), "1", "0"

        );
        result.add(cascadeUpdateCellDto);
        return result;
    }

    /**
     * Writes value for each listed key whose current entry in dataMap equals equalsValue. Every
     * caller passes "1" and "0" with oldData, so only selected radios are reset. A key absent from
     * dataMap never matches, because equals on a non-null string returns false for null.
     */
    private void setChangeCellKey(Map<String,String> dataMap,String equalsValue, String value,DeclareDynamicRowCalculateServiceResult result, String... cellKeys){
        for (String cellKey : cellKeys) {
            if(equalsValue.equals(dataMap.get(cellKey))){
                result.getChangeCells().put(cellKey, value);
            }
        }
    }


}
