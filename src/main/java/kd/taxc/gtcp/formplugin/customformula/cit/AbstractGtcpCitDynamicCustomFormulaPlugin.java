/*
 * Builds default formulas for the loss cells of dynamic rows in a corporate income tax report.
 * queryByDeclareRequestModel reads the taxation system, tax category and draft purpose from the
 * request's extend params. From these it derives the first date of the tax year and formats it as
 * yyyy-MM-dd. buildFormula then matches each dynamic row against the subclass-supplied map from
 * getDynRowNoTaxableIncomeRowCol and writes one formula per matching row's "#loss" cell. That
 * formula reads the row's taxable income cell when the loss year is the current year, and the
 * previous-period value otherwise. All formulas go into the result map created here and passed
 * down.
 */
package kd.taxc.gtcp.formplugin.customformula.cit;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.refactor.template.plugin.AbstractDynamicCustomFormulaPlugin;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.utils.string.StringUtil;
import kd.taxc.gtcp.business.tctb.TaxPeriodBusiness;

/**
 * <p>
 * 增加企业所得税弹性域特殊单元格，默认计算公式
 * </P>
 *
 */
public abstract class AbstractGtcpCitDynamicCustomFormulaPlugin extends AbstractDynamicCustomFormulaPlugin {

    /**
     * <p>
     * 亏损弥补年限-弹性域行编码为key，
     * 所在行的结果-应纳税所得额cellId为value
     * {
     *     "flex_2_2_0_024": "2_2_0_024"
     * }
     * </P>
     *
     * @return Map<String, String>
     */
    public abstract Map<String, String> getDynRowNoTaxableIncomeRowCol();

    /**
     * Returns an empty map when the extend params or dynList are empty. Otherwise "taxationsys"
     * and "taxcategory" must hold numeric text, because Long.parseLong throws
     * NumberFormatException on anything else, including the text "null".
     */
    public Map<String, FormulaVo> queryByDeclareRequestModel(DeclareRequestModel requestModel, List<DynamicRowModel> dynList) {
        Map<String, FormulaVo> resultMap = new HashMap<>(12);
        Map<String, Object> extendParams = requestModel.getExtendParams();
        if (ObjectUtils.isEmpty(extendParams)) {
            return resultMap;
        }
        if (ObjectUtils.isEmpty(dynList)) {
            return resultMap;
        }
        Long taxSystemId = Long.parseLong(String.valueOf(extendParams.get("taxationsys")));
        Long taxcategoryId = Long.parseLong(String.valueOf(extendParams.get("taxcategory")));
        String draftpurpose = (String) extendParams.get("draftpurpose");
        String skssqq = requestModel.getSkssqq();
        // Stays null when draftpurpose is neither "nssb" nor "sjjt" (compared ignoring case).
        Date firstDateOfTaxYear = null;
        if (StringUtil.equalsIgnoreCase("nssb", draftpurpose)) {
            // 纳税申报草稿 注入对应所属年度来自期间定义
            firstDateOfTaxYear = TaxPeriodBusiness.getTaxPeriodStartMonthAndDay(requestModel.getOrgId(), taxSystemId, taxcategoryId, DateUtils.stringToDate2(skssqq));
        } else if (StringUtil.equalsIgnoreCase("sjjt", draftpurpose)) {
            // 涉及交易 注入所属自然年度 某年1月1日
            firstDateOfTaxYear = DateUtils.getFirstDateOfYear(DateUtils.stringToDate2(skssqq));
        }
        // 涉及交易 firstDateOfTaxYear: 某年1月1日
        // 纳税申报   firstDateOfTaxYear: 期间定义所属年度开始日期
        String currentYear = DateUtils.format(firstDateOfTaxYear, "yyyy-MM-dd");
        // Only the year part of currentYear is used later, e.g. "2023-04-01" is compared as 2023.
        buildFormula(dynList, currentYear, resultMap);
        return resultMap;
    }

    /**
     * <p>
     * 构建公式
     * 为匹配弹性域行中后缀为#loss的单元格生成默认计算公式：
     * 亏损发生年度为当前年度时取对应应纳税所得额单元格，否则取上期值
     * </P>
     *
     * @param dynList
     * @param currentYear
     * @param resultMap
     */
    public void buildFormula(List<DynamicRowModel> dynList, String currentYear, Map<String, FormulaVo> resultMap) {
        // An empty map from the subclass leaves resultMap unchanged.
        Map<String, String> dynRowNoTaxableIncomeRowCol = getDynRowNoTaxableIncomeRowCol();
        if (ObjectUtils.isEmpty(dynRowNoTaxableIncomeRowCol)) {
            return;
        }
        for (DynamicRowModel dyn : dynList) {
            String dynRowNo = dyn.getDynRowNo();
            for (Map.Entry<String, String> entry : dynRowNoTaxableIncomeRowCol.entrySet()) {
                String dynRowTaxableIncomeNo = entry.getKey();
                String taxableIncomeRowCol = entry.getValue();

                // A dynamic row matches only when its number equals the map key plus "#1",
                // ignoring case, e.g. key "flex_2_2_0_024" matches row "flex_2_2_0_024#1".
                if (StringUtil.equalsIgnoreCase(dynRowTaxableIncomeNo + "#1", dynRowNo)) {
                    List<Map<String, String>> rowList = dyn.getRowList();
                    if (ObjectUtils.isEmpty(rowList)) {
                        continue;
                    }
                    for (int i = 0; i < rowList.size(); i++) {
                        Map<String, String> row = rowList.get(i);
                        // Every row must contain a key ending in "#years_losses_incurred", because
                        // keyOptional.get() throws NoSuchElementException when none is found.
                        Optional<String> keyOptional = row.keySet().stream()
                                .filter(key -> key.endsWith("#years_losses_incurred")).findFirst();
                        String yearsLossesIncurred = row.get(keyOptional.get());
                        boolean isCurrentYear = false;
                        if (StringUtil.isNotEmpty(yearsLossesIncurred) && StringUtil.isNotEmpty(currentYear)) {
                            // For example, a loss year "2023" with currentYear "2023-01-01" gives
                            // isCurrentYear true; an empty loss year always leaves it false.
                            if (StringUtil.equalsIgnoreCase(yearsLossesIncurred, String.valueOf(DateUtils.getYearOfDate(DateUtils.stringToDate2(currentYear))))){
                                isCurrentYear = true;
                            }
                        }

                        Set<Map.Entry<String, String>> entries = rowList.get(i).entrySet();
                        Iterator<Map.Entry<String, String>> iterator = entries.iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, String> next = iterator.next();
                            String dynreportItemKey = next.getKey();
                            // Several "#loss" cells in one row all produce the same key, so later
                            // puts overwrite earlier ones with the same content.
                            if (!ObjectUtils.isEmpty(dynreportItemKey) && dynreportItemKey.endsWith("#loss")) {
                                // Uses the 1-based row position, so the third row (i = 2) of key
                                // "flex_2_2_0_024" gives "flex_2_2_0_024#3" and then
                                // "flex_2_2_0_024#3#loss".
                                String baseFormulavokey = dynRowTaxableIncomeNo + "#" + (i + 1);
                                if (isCurrentYear){
                                    // 亏损发生年度为当前年度：应纳税所得额大于等于0时为0，否则取应纳税所得额
                                    FormulaVo fv = new FormulaVo();
                                    // 是否公式 0 否 1 是
                                    fv.setFormulaType("1");
                                    String fvokey = baseFormulavokey + "#loss";
                                    fv.setFormulaKey(fvokey);
                                    // With taxableIncomeRowCol "2_2_0_024" this gives
                                    // "if({Q[2_2_0_024]} >=0,0,{Q[2_2_0_024]})": 0 for income of
                                    // 500, and -300 for income of -300.
                                    fv.setFormula("if({Q["+taxableIncomeRowCol+"]} >=0,0,{Q["+taxableIncomeRowCol+"]})");
                                    resultMap.put(fvokey, fv);
                                }else {
                                    FormulaVo vo = new FormulaVo();
                                    // 是否公式 0 否 1 是
                                    vo.setFormulaType("1");
                                    String formulavokey = baseFormulavokey + "#loss";
                                    vo.setFormulaKey(formulavokey);
                                    // The row code is prefixed again, e.g.
                                    // "{P[flex_2_2_0_024_flex_2_2_0_024#3#loss]}".
                                    vo.setFormula("{P["+dynRowTaxableIncomeNo+"_"+formulavokey+"]}");
                                    resultMap.put(formulavokey, vo);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
