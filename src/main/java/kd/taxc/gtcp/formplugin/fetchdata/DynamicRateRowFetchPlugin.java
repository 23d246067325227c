/*
 * Computes the display value of one tax-return row whose rate comes from tax code results. It
 * parses the request parameters, takes the precomputed tax code details from the shared formula
 * context, and hands row filtering and the final figure to a strategy chosen by rate type. A
 * distributed lock keyed on the organisation, tax system, tax type, row, area group, template,
 * draft purpose and period keeps matching calls from running at once. Each locked call also
 * updates two shared context entries: the list of processed row keys and a JSON list of tax detail
 * records. Failures fall back to the strategy's default value or "0.00".
 */
package kd.taxc.gtcp.formplugin.fetchdata;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.common.dto.taxCodeCaculate.TaxcodeDetailDto;
import kd.taxc.bdtaxr.common.dto.taxCodeCaculate.TaxcodeTaxDetailsOldDto;
import kd.taxc.bdtaxr.common.refactor.formula.context.Context;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.refactor.template.plugin.AbstractCodeGetValueBasePlugin;
import kd.taxc.bdtaxr.common.util.json.JsonUtil;
import kd.taxc.bdtaxr.common.utils.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.utils.date.DateUtils;
import kd.taxc.gtcp.formplugin.fetchdata.raterowstrategy.AbstractGtcpDynamicRateStrategy;
import kd.taxc.gtcp.formplugin.fetchdata.raterowstrategy.GtcpDynamicRateStrategyFactory;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 动态税率行次取数插件
 */
public class DynamicRateRowFetchPlugin extends AbstractCodeGetValueBasePlugin {

    private static final Log logger = LogFactory.getLog(DynamicRateRowFetchPlugin.class);

    /**
     * Starts as the inherited context; setContext can replace it, and every context read below
     * goes through this field.
     */
    private Context context = super.context;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns "name|number"-style text or a strategy result for the row in formulaVo. If the lock
     * is not acquired, nothing is looked up and the initial "0.0%" is returned.
     */
    @Override
    public String queryByFormulaVo(Map<String, Object> param, FormulaVo formulaVo) {
        String combineName;
        long startTime = System.currentTimeMillis();
        String reportkey = formulaVo.getFormulaKey();// 行次代码
        DLock lock=null;
        boolean locked = false;
        // Default result, returned unchanged only when the lock is not obtained.
        combineName ="0.0%";
        // Rate type that selects the strategy. It keeps "rate" unless row parameter _2 is present,
        // and the catch block also reads it.
        String taxrateType = "rate";
        try {
            long orgid = 0L;
            long taxationsys = 0;
            long taxtype = 0L;
            long taxareagroup = 0;
            long templateid = 0L;
            String draftpurpose = "";
            String ttctag = "";
            long tabtaxareagroup = 0;
            BigDecimal tabynssde = BigDecimal.ZERO;
            Date skssqq = new Date();
            Date skssqz = new Date();
            // Null or empty param leaves the zero and current-date defaults. Otherwise each of
            // these values must be present and parseable: a missing or non-numeric value throws,
            // and the catch block turns that into the default value.
            if (param != null && param.size() > 0) {
                orgid = Long.parseLong((String) param.get("orgid"));
                taxationsys = Long.parseLong((String) param.get("taxationsys"));
                taxtype = Long.parseLong((String) param.get("taxtype"));
                // templateId is cast directly to Long, unlike the string-parsed values around it.
                templateid = (Long) param.get("templateId"); // 从参数中获取
                taxareagroup = Long.parseLong((String) param.get("taxareagroup"));
                skssqq = DateUtils.stringToDate((String) param.get("skssqq"));
                skssqz = DateUtils.stringToDate((String) param.get("skssqz"));
                ttctag = (String) param.get("ttctag");
                draftpurpose = (String) param.get("draftpurpose");
                // Row-specific plugin parameters are keyed "codePluginParam_<rowkey>_<index>".
                // Index 0 is an amount passed to the strategy and must be present.
                tabynssde = new BigDecimal((String) param.get("codePluginParam_" + reportkey + "_0"));
                // An empty _1 gives 0, which below means "use the request's taxareagroup".
                tabtaxareagroup = EmptyCheckUtils.isEmpty(param.get("codePluginParam_" + reportkey + "_1")) ? 0L : Long.parseLong((String) param.get("codePluginParam_" + reportkey + "_1"));
                taxrateType = EmptyCheckUtils.isEmpty(param.get("codePluginParam_" + reportkey + "_2")) ? "rate" :(String) param.get("codePluginParam_" + reportkey + "_2");
            }

            logger.info("DynamicRateRowFetchPlugin: tabtaxareagroup: " + tabtaxareagroup);
            // 纳税体系_税种_税区组（插件参数优先）
            String taxcodekeyprefix = taxationsys + "_" + taxtype + "_" + (0L == tabtaxareagroup ? taxareagroup : tabtaxareagroup);
            logger.info("DynamicRateRowFetchPlugin: 开始条用计税服务找税码等");
            // 按组织、体系、税种、行次、税区组、模板、草稿用途、期间拼装分布式锁key
            String key = String.format("%s_%s_%s_%s_%s_%s_%s_%s_%s", orgid, taxationsys, taxtype, reportkey, taxareagroup, templateid, draftpurpose, skssqq, skssqz);
            logger.info(startTime + "tabtaxareagroup: {}, DynamicRateRowFetchPluginkey: {}",tabtaxareagroup,key);

            lock = DLock.create(key);
            // The finally block releases the lock only when this returns true.
            locked = lock.tryLock(10000);
            if (locked) {
                System.out.println("获取锁的信息" + DLock.getLockInfo(key));
                logger.info("DynamicRateRowFetchPlugin  lock start");
                logger.info("DynamicRateRowFetchPlugin: 组装过滤条件");
                List<TaxcodeDetailDto> taxcodeResult = null;
                // 上下文中存在税码计算结果时直接使用
                if (ObjectUtils.isNotEmpty(context) && context.getBusinessParam().containsKey(taxcodekeyprefix + "_minimumtaxdetail")) {
                    // The entry may be stored as a live List or as JSON text; both become a List
                    // of TaxcodeDetailDto.
                    if (context.getBusinessParam().get(taxcodekeyprefix + "_minimumtaxdetail") instanceof List) {
                        taxcodeResult = (List<TaxcodeDetailDto>) context.getBusinessParam().get(taxcodekeyprefix + "_minimumtaxdetail");
                    } else
                        taxcodeResult = JsonUtil.fromJsonList(context.getBusinessParam().get(taxcodekeyprefix + "_minimumtaxdetail").toString(), TaxcodeDetailDto.class);
                }
                // A single list shared through the context, so every call appends its row key to
                // the same instance.
                List<String> deleteCellkeyList = new ArrayList<>(12);
                if (!context.getBusinessParam().containsKey("deleteCellkeyList")) {
                    context.getBusinessParam().put("deleteCellkeyList", deleteCellkeyList);
                } else {
                    deleteCellkeyList = (List<String>) context.getBusinessParam().get("deleteCellkeyList");
                }
                deleteCellkeyList.add(reportkey);// 记录行次cellkey
                // When no tax code details are available, the strategy's default value for this
                // row is returned instead of a computed one.
                if (EmptyCheckUtils.isEmpty(taxcodeResult)) {
                    logger.info(startTime + "DynamicRateRowFetchPluginkey-结果: 结果为空.tabtaxareagroup: {}",tabtaxareagroup);
                    AbstractGtcpDynamicRateStrategy gtcpDynamicRateStrategyByType = GtcpDynamicRateStrategyFactory
                            .getGtcpDynamicRateStrategyByType(taxrateType);
                    if (ObjectUtils.isNotEmpty(gtcpDynamicRateStrategyByType)) {
                        return gtcpDynamicRateStrategyByType.setDefaultValue(context, reportkey);
                    }
                    return "0.00";
                } else {
                    // Only the first detail supplies the name and number. For a detail named "VAT"
                    // with number "01", combineName becomes "VAT|01" until calculateResult
                    // replaces it.
                    String codenumber = taxcodeResult.get(0).getResultNumber();
                    String taxcodeName = taxcodeResult.get(0).getResultName();
                    logger.info("DynamicRateRowFetchPlugin: 返回税码编号:tabtaxareagroup: {}, data: {}",tabtaxareagroup,codenumber);
                    combineName = taxcodeName + "|" + codenumber;
                    logger.info("DynamicRateRowFetchPlugin: combineName 得到的税码编码: {}, tabtaxareagroup: {}", combineName,tabtaxareagroup);
                    // 由税率类型对应的策略过滤税率行并计算结果
                    List<DynamicObject> objectList=new ArrayList<>(12);
                    for(TaxcodeDetailDto detailDto:taxcodeResult){
                        objectList.add(detailDto.getResultObject());
                    }
                    AbstractGtcpDynamicRateStrategy gtcpDynamicRateStrategyByType = GtcpDynamicRateStrategyFactory
                            .getGtcpDynamicRateStrategyByType(taxrateType);
                    if (ObjectUtils.isEmpty(gtcpDynamicRateStrategyByType)) {
                        return "0.00";
                    }
                    // The strategy drops the rate rows it does not use before the calculation.
                    List<DynamicObject> dynamicObjectList=gtcpDynamicRateStrategyByType.delFilterTaxrateRow(objectList);
                    List<TaxcodeTaxDetailsOldDto> dataDynamicList =new ArrayList<>(16);
                    // calculateResult fills dataDynamicList as a side effect. Its return value
                    // becomes the row result.
                    combineName = gtcpDynamicRateStrategyByType.calculateResult(context,param,dynamicObjectList,dataDynamicList,tabynssde,reportkey,codenumber,taxcodeName);
                    List<TaxcodeTaxDetailsOldDto> saveTaxcodeTempList =new ArrayList<>(12);
                    //判断是否存在context里面 不存在则put
                    if(!context.getBusinessParam().containsKey("saveTaxcodeTempList")){
                        // The list is stored as a JSON string rather than a List, so later calls
                        // deserialize it, append to it and store it again.
                        context.getBusinessParam().put("saveTaxcodeTempList", SerializationUtils.toJsonString(saveTaxcodeTempList));
                    }else {
                        saveTaxcodeTempList= JsonUtil.fromJsonList(context.getBusinessParam().get("saveTaxcodeTempList").toString(), TaxcodeTaxDetailsOldDto.class);
                    }
                    saveTaxcodeTempList.addAll(dataDynamicList);
                    // Re-serialized on every call, so the context accumulates the detail records
                    // from all rows processed so far.
                    context.getBusinessParam().put("saveTaxcodeTempList", SerializationUtils.toJsonString(saveTaxcodeTempList));
                    logger.info(startTime + "DynamicRateRowFetchPluginkey-结果,tabtaxareagroup: {} ,: {}",tabtaxareagroup,combineName + "\r");
                }
            }
            return combineName;//返回对应行次的结果
        } catch (Exception e) {
            // Logs the raw _1 parameter, because tabtaxareagroup is not in scope here.
            logger.info(startTime + "DynamicRateRowFetchPluginkey-结果: 报异常, tabtaxareagroup: {}",param == null ? null : param.get("codePluginParam_" + reportkey + "_1"));
            logger.info("throw exception : " + e.getMessage());
            // The same fallback as the empty-result case: the strategy default for the row, or
            // "0.00" if no strategy matches taxrateType.
            AbstractGtcpDynamicRateStrategy gtcpDynamicRateStrategyByType = GtcpDynamicRateStrategyFactory
                    .getGtcpDynamicRateStrategyByType(taxrateType);
            if (ObjectUtils.isNotEmpty(gtcpDynamicRateStrategyByType)) {
                return gtcpDynamicRateStrategyByType.setDefaultValue(context, reportkey);
            }
            return "0.00";
        } finally {
            // Guards against unlocking when tryLock failed or an exception occurred before the
            // lock was created.
            if (locked) {
                lock.unlock();
                logger.info("DynamicRateRowFetchPlugin  lock end.tabtaxareagroup:{}",param == null ? null : param.get("codePluginParam_" + reportkey + "_1"));
            }
        }
    }

    /**
     * This entry point always returns null. All of the work is done in queryByFormulaVo.
     */
    @Override
    public String query(Map<String, Object> param) {
        return null;
    }
}
