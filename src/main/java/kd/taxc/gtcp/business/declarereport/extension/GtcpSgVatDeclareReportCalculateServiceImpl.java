/*
 * Prepares SGVAT declaration calculations by reusing an existing F5 or F8 main-table row for the
 * same tax system, tax type, tax-area group, org and period. Before formulas run on add, recalc or
 * regetdata events, the parent preparation runs first. The matching row's cells are then read
 * through the SGF7WithF5CellKeyMapEnum pairs and put into the formula parameter map under F7 cell
 * keys. For an F7 add that did not originate from a recalc, the saved rule-fetch results of that
 * row are also copied onto the current draft. Default radio selections are derived separately from
 * rule-fetch amounts: a radio gets "1" when its paired amount is non-zero.
 */
package kd.taxc.gtcp.business.declarereport.extension;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.business.rulefetch.RuleFetchServiceImpl;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCellSummaryDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.enums.CalTypeEnum;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.refactor.formula.context.CalFormulaContext;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaCollectionVo;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.FormulaCalVo;
import kd.taxc.bdtaxr.common.utils.ServiceInvokeUtils;
import kd.taxc.gtcp.business.declare.DeclareDetailBusiness;
import kd.taxc.gtcp.common.enums.SGF7WithF5CellKeyMapEnum;

/**
 * SGVAT申报入口计算扩展类
 *
 */
public class GtcpSgVatDeclareReportCalculateServiceImpl extends GtcpDeclareReportCalculateServiceImpl {


    /**
     * Key under which the request's extend params carry the declaration version id, compared
     * against the three version ids below.
     */
    private static final String TYPE_VERSION = "declareversiontype";

    /**
     * Version id constants; F5 and F8 rows are the copy source and F7 is the version that receives
     * rule-fetch results on add.
     */
    private static final Long F7_TYPE_VERSION_ID = 2153905928880036864L;
    private static final Long F5_TYPE_VERSION_ID = 2153905289600998400L;
    private static final Long F8_TYPE_VERSION_ID = 2153906212423375872L;

    @Override
    public void beforeCalFormula(DeclareRequestModel requestModel,
                                 CalFormulaContext context,
                                 Map<String, String> cellData,
                                 FormulaCalVo paramVo,
                                 FormulaCollectionVo formulas,
                                 Map<String, String> variableKeys,
                                 CalTypeEnum calType) {

        // The parent preparation is skipped as well as the copy when the event is a CHANGEDATA
        // calculation or the custom event is not add, recalc or regetdata. A null custom event
        // matches none of the three, so it also returns here.
        if (calType == CalTypeEnum.CHANGEDATA || Stream.of(
                "add",
                "recalc",
                "regetdata"
        ).noneMatch(p -> p.equals(requestModel.getCustomEvent()))) {
            return;
        }
        // 调用父类方法
        super.beforeCalFormula(requestModel, context, cellData, paramVo, formulas, variableKeys, calType);
        // 获取版本类型
        Long typeVersion = Long.parseLong(requestModel.getExtendParams().get(TYPE_VERSION).toString());

        // May be null or 0 when no F5 or F8 row matches; both branches below test for both.
        Long declareDataId = getDeclareMainTableDataId(requestModel);

        // Only an F7 add whose originating event was not recalc passes false, so rule-fetch
        // results are also persisted. For example, event "add" with origin "recalc" falls through
        // to the plain copy below.
        if (F7_TYPE_VERSION_ID.equals(typeVersion) && "add".equals(requestModel.getCustomEvent())
                && !"recalc".equals(requestModel.getOriginCustomEvent())
                && declareDataId != null && declareDataId != 0) {
            // F7版新增时，复制F5/F8版主表数据，并拷贝口径取数结果
            paramVo.getParamMap().putAll(copyDeclareTableMainTableData(declareDataId, requestModel, false));
            // Returning here keeps the plain copy below from running a second time for the same
            // row.
            return;
        }
        // 其余情况只复制主表数据，不拷贝口径取数结果
        // Without an F5/F8 row there is nothing to copy.
        if (declareDataId != null && declareDataId != 0) {
            // putAll overwrites any parameter already present under the same F7 cell key.
            paramVo.getParamMap().putAll(copyDeclareTableMainTableData(declareDataId, requestModel, true));
        }
    }

    /**
     * 获取申报主表数据id
     *
     * @param requestModel 请求参数
     * @return 申报主表数据id
     */
    private Long getDeclareMainTableDataId(DeclareRequestModel requestModel) {
        // 税种表id
        String taxTypeId = requestModel.getExtendParams().containsKey("taxtype") ?
                requestModel.getExtendParams().get("taxtype").toString() : "0";
        // 税务口径组织id
        Object taxAreaGroup = requestModel.getExtendParams().get("taxareagroup");
        // A missing tax-area group filters on 0, as a missing tax type does through "0". A
        // non-numeric value makes Long.parseLong throw NumberFormatException.
        Long taxAreaGroupId = taxAreaGroup != null ? Long.parseLong(taxAreaGroup.toString()) : 0L;
        // 根据模板id获取主表名称
        String modelNumber = MultiTableEnum.getModelNumberById(String.valueOf(requestModel.getModelId()));
        // The main table number comes from the model id through MultiTableEnum, so the remote
        // query runs against the table of the current model.
        String tableNumber = MultiTableEnum.getMultiTableByModelNumber(modelNumber).getDeclareMainTable();
        // 构造主表过滤条件，申报表版本只能是F5、F8
        QFilter qFilter = new QFilter("taxsystem", "=", requestModel.getTaxationsys())
                .and("taxtype", "=", Long.parseLong(taxTypeId))
                .and("taxareagroup", "=", taxAreaGroupId)
                .and(new QFilter("declareversiontype", "=", F5_TYPE_VERSION_ID)
                        .or(new QFilter("declareversiontype", "=", F8_TYPE_VERSION_ID)));
        // 查询申报主表数据id
        TaxResult<Long> result = ServiceInvokeUtils.invokeTaxcTpoService(Long.class, "TpoYbnsrService",
                "queryMultiDeclareMain", new Object[]{
                        tableNumber,
                        requestModel.getOrgId(),
                        requestModel.getTemplateType(),
                        requestModel.getSkssqq(),
                        requestModel.getSkssqz(),
                        qFilter
                });
        // Whatever id the remote service returns is passed through; the caller treats null and 0
        // as no match.
        return result.getData();
    }

    /**
     * 拷贝申报表主表数据，并将数据放到参数集合当中
     *
     * @param mainTableDataId 主表数据id
     * @param requestModel   请求参数
     * @param isNotRuleFetch 是否不取口径取数的数据
     * @return 取数返回的数据集合
     */
    private Map<String, String> copyDeclareTableMainTableData(Long mainTableDataId,
                                                              DeclareRequestModel requestModel,
                                                              boolean isNotRuleFetch){
        // 查询字段所在的单元格数据
        Map<String, String> dataMap = DeclareDetailBusiness.getDeclareCellValue(requestModel.getModelId(),
                mainTableDataId, Arrays.stream(SGF7WithF5CellKeyMapEnum.values())
                        .map(p -> p.getF5CellKey()).collect(Collectors.toSet()));
        // Maps an F5 cell key to its F7 cell key for rule-fetched fields; it is read only when
        // rule-fetch results are copied.
        Map<String, String> ruleFetchData = new HashMap<>(16);
        // Result keyed by F7 cell key, with one entry per enum constant; the value is null when
        // the source row has no value for the F5 key.
        Map<String, String> returnData = new HashMap<>(SGF7WithF5CellKeyMapEnum.values().length);
        // Both branches copy the value the same way. The else branch also records rule-fetched
        // fields, so it runs whenever copying with rule fetch or when the field is rule-fetched.
        for (SGF7WithF5CellKeyMapEnum value : SGF7WithF5CellKeyMapEnum.values()) {
            // 是否不取口径取数的数据，并且本字段不是取自口径
            if (isNotRuleFetch && !value.getRuleFetch()) {
                returnData.put(value.getF7CellKey(), dataMap.get(value.getF5CellKey()));
            } else {
                returnData.put(value.getF7CellKey(), dataMap.get(value.getF5CellKey()));
                if (value.getRuleFetch()) {
                    // 取自口径的字段
                    ruleFetchData.put(value.getF5CellKey(), value.getF7CellKey());
                }
            }
        }
        // The plain copy stops here with no side effects beyond the reads.
        if (isNotRuleFetch) {
            return returnData;
        }
        // 拷贝取数结果
        RuleFetchServiceImpl ruleFetchService = new RuleFetchServiceImpl();
        // Loads the rule-fetch result stored for the source main-table row.
        RuleFetchMainDto ruleFetchMainDto = ruleFetchService.querySetDbData(mainTableDataId, true);
        // Re-points the loaded result at the current request's id and template, so the save below
        // attaches it to the new draft.
        ruleFetchMainDto.setDraftId(requestModel.getId());
        ruleFetchMainDto.setTemplateId(requestModel.getTemplateId());
        ruleFetchMainDto.setNewVersion(true);
        List<RuleFetchCellSummaryDto> ruleFetchList = new ArrayList<>(ruleFetchData.size());
        // Keeps only summary items whose report item is a rule-fetched F5 key and renames each to
        // its F7 key. For example, an item for an F5 key mapped to an F7 key is kept under the F7
        // key, and items for unmapped cells are dropped.
        for (RuleFetchCellSummaryDto ruleFetchItem : ruleFetchMainDto.getRuleFetchCellSummaryList()) {
            if (ruleFetchData.containsKey(ruleFetchItem.getReportItem())) {
                ruleFetchItem.setReportItem(ruleFetchData.get(ruleFetchItem.getReportItem()));
                ruleFetchList.add(ruleFetchItem);
            }
        }
        ruleFetchMainDto.setRuleFetchCellSummaryList(ruleFetchList);
        // The save happens before the values are returned, so copying with rule fetch always
        // persists the filtered results.
        ruleFetchService.saveFetchResult(ruleFetchMainDto, true);
        return returnData;
    }

    /**
     * 根据取数规则默认的缓存数据得到的默认勾选结果
     *
     * @param ruleFetchDataMap 取数返回数据
     * @param requestModel 申报入参
     * @return 默认勾选结果
     */
    @Override
    protected Map<String, String> getDefaultDataMapByRuleFetchData(Map<String, String> ruleFetchDataMap, DeclareRequestModel requestModel){
        // An empty map means no radio is pre-selected on re-fetch.
        if ("regetdata".equals(requestModel.getCustomEvent())) {
            // 重新取数时缺省不勾选
            return new HashMap<>(0);
        }
        // 初始化F5、F8和F7版勾选字段与取数字段的对应关系
        Map<String, String> keyMap = new HashMap<>(7);
        // 获取版本类型
        Long typeVersion = Long.parseLong(requestModel.getExtendParams().get(TYPE_VERSION).toString());
        // F5 and F8 share one set of radio-to-amount cell pairs and F7 uses its own. Any other
        // version leaves keyMap empty, so an empty map is returned.
        if (F5_TYPE_VERSION_ID.equals(typeVersion) || F8_TYPE_VERSION_ID.equals(typeVersion)) {
            keyMap.put("did_ycfgyhrtt#globaltax_radio", "total_votrc#globaltax_amount");
            keyMap.put("did_ymabdrcarfrct#globaltax_radio", "total_vobdrcarfrct#globaltax_amount");
            keyMap.put("did_ymapitc#globaltax_radio", "pre_ritc#globaltax_amount");
            keyMap.put("did_yisalgstgurc#globaltax_radio", "value_oisalgstrc#globaltax_amount");
            keyMap.put("did_yoaemtsrs#globaltax_radio", "value_orssbemo#globaltax_amount");
            keyMap.put("did_yoaaro#globaltax_radio", "value_oilgsbemo#globaltax_amount");
            keyMap.put("did_ymyosoilgtistg#globaltax_radio", "value_oosoilg#globaltax_amount");
        } else if (F7_TYPE_VERSION_ID.equals(typeVersion)) {
            keyMap.put("dycf_gst_yhrtt#globaltax_radio", "total_value_otrc#globaltax_amount");
            keyMap.put("dymabdrc_rfrct#globaltax_radio", "total_value_obdrc_rfrct#globaltax_amount");
            keyMap.put("dymapritc#globaltax_radio", "pritc#globaltax_amount");
            keyMap.put("dyis_lgst_gst_urc#globaltax_radio", "value_ois_lvgstrc#globaltax_amount");
            keyMap.put("dyoaemtsrs#globaltax_radio", "value_of_rssbemo#globaltax_amount");
            keyMap.put("dyoaar_aemts#globaltax_radio", "value_of_ilvgsbe#globaltax_amount");
            keyMap.put("dymyos_of_ilvg#globaltax_radio", "value_of_osoilvg#globaltax_amount");
        }
        Map<String, String> returnData = new HashMap<>(keyMap.size());
        for (Map.Entry<String, String> keyItem : keyMap.entrySet()) {
            // A missing amount counts as "0". A present value must be numeric, or BigDecimal
            // throws NumberFormatException.
            String cellData = !ruleFetchDataMap.containsKey(keyItem.getValue()) ? "0"
                    : ruleFetchDataMap.get(keyItem.getValue());
            // compareTo ignores scale, so "0.00" yields "0" while "12.5" yields "1".
            if (new BigDecimal(cellData).compareTo(BigDecimal.ZERO) != 0) {
                // 不为零的需要选择
                returnData.put(keyItem.getKey(), "1");
            } else {
                returnData.put(keyItem.getKey(), "0");
            }
        }
        return returnData;
    }
}
