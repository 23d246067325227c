/*
 * Computes a rate value for one report formula cell. It reads org, tax and period values from the
 * parameter map and asks the tax calculation service for matching tax codes. Then, under a
 * distributed lock keyed by the same values, it deletes earlier detail rows with datastatus 0 and
 * runs the SLLX-03 rate strategy on the first code's rows, keeping only ratio-type rows. It saves
 * the first detail produced and returns that detail's rate multiplied by 0.01 as a string.
 * Failures return the strategy's default value or "0.00", and query without a formula returns
 * null.
 */
package kd.taxc.gtcp.formplugin.fetchdata;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.dto.taxCodeCaculate.TaxcodeTaxDetailsOldDto;
import kd.taxc.bdtaxr.common.helper.TaxcCombineBusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.bastax.taxccode.TaxcCodeDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.ttc.TtcCalculateServiceHelper;
import kd.taxc.bdtaxr.common.refactor.formula.context.Context;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.refactor.template.plugin.AbstractCodeGetValueBasePlugin;
import kd.taxc.bdtaxr.common.utils.BigDecimalUtil;
import kd.taxc.bdtaxr.common.utils.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.utils.date.DateUtils;
import kd.taxc.bdtaxr.common.utils.string.StringUtil;
import kd.taxc.gtcp.formplugin.fetchdata.raterowstrategy.AbstractGtcpDynamicRateStrategy;
import kd.taxc.gtcp.formplugin.fetchdata.raterowstrategy.GtcpDynamicRateStrategyFactory;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 仅取比例税率行的取值插件
 *
 */
public class OnlyRatioTaxRateRowFetchPlugin extends AbstractCodeGetValueBasePlugin  {

    private static final Log logger = LogFactory.getLog(OnlyRatioTaxRateRowFetchPlugin.class);
    /**
     * Entity holding the calculated detail rows; rows matching the lock key's values are cleared
     * on each run.
     */
    private static final String BDTAXR_TAX_DETAILS = "bdtaxr_tax_details";

    /**
     * Starts as the parent's context; setContext replaces it, and this field is what
     * calculateResult and setDefaultValue receive.
     */
    private Context context = super.context;

    public void setContext(Context context) {
        this.context = context;
    }
    @Override
    public String queryByFormulaVo(Map<String, Object> param, FormulaVo formulaVo) {
        long timeMillis = System.currentTimeMillis();
        String reportkey = formulaVo.getFormulaKey();

        DLock lock = null;
        boolean locked = false;
        // Returned unchanged as "0.0" when the lock is not acquired, which differs from the "0.00"
        // used on the other empty paths.
        String rateValue = "0.0";
        // Selects the rate strategy and is the same code used below to keep only ratio-rate rows.
        String taxrateType = "SLLX-03";
        try {
            // These defaults stay in force when param is null or empty. country, tabtaxareagroup
            // and tabynssde are never read from param, so they keep 0 and zero.
            long orgid = 0L;
            long country = 0L;
            long taxationsys = 0L;
            long taxtype = 0L;
            long draftid = 0L;
            long taxareagroup = 0L;
            long templateid = 0L;
            String draftpurpose = "";
            String ttctag = "";
            long tabtaxareagroup = 0L;
            BigDecimal tabynssde = BigDecimal.ZERO;
            Date skssqq = new Date();
            Date skssqz = new Date();
            Map<Long, Long> taxProduct = new HashMap<>(16);
            Map<Long, Long> addressType = new HashMap<>(16);
            Map<Long, Long> taxAptitude = new HashMap<>(16);
            Map<Long, Long> process = new HashMap<>(16);

            // With a non-empty map, the id strings must parse as longs and the maps and templateId
            // must have the cast types. A missing or malformed value throws and ends in the catch
            // block's fallback.
            if (param != null && param.size() > 0) {
                orgid = Long.parseLong((String) param.get("orgid"));
                taxationsys = Long.parseLong((String) param.get("taxationsys"));
                taxtype = Long.parseLong((String) param.get("taxtype"));
                taxProduct = (Map<Long, Long>) param.get("taxProduct");
                addressType = (Map<Long, Long>) param.get("addressType");
                taxAptitude = (Map<Long, Long>) param.get("taxAptitude");
                process = (Map<Long, Long>) param.get("process");
                templateid = (Long) param.get("templateId");
                taxareagroup = Long.parseLong((String) param.get("taxareagroup"));
                skssqq = DateUtils.stringToDate((String) param.get("skssqq"));
                skssqz = DateUtils.stringToDate((String) param.get("skssqz"));
                ttctag = (String) param.get("ttctag");
                draftpurpose = (String) param.get("draftpurpose");
            }

            // Codes are looked up as valid at the current time, not at the period dates.
            Date validDate = new Date();
            List<Long> taxTypeList = new ArrayList<>(16);
            taxTypeList.add(taxtype);
            List<Map<Long, Long>> taxProductList = new ArrayList<>(16);
            // Each condition list holds at most one map, and a null map leaves its list empty,
            // except for address type.
            if (taxProduct != null) {
                taxProductList.add(taxProduct);
            }
            List<Map<Long, Long>> addressTypeList = new ArrayList<>(16);
            if (addressType != null) {
                addressTypeList.add(addressType);
            } else {
                // 未传入地址类型时使用固定的地址类型
                addressType = new HashMap<>(16);
                // Because tabtaxareagroup is always 0 here, the key is the request's taxareagroup,
                // mapped to a fixed address type id.
                addressType.put(0L == tabtaxareagroup ? taxareagroup : tabtaxareagroup,1036241275604686848L);

                addressTypeList.add(addressType);
            }
            List<Map<Long, Long>> taxAptitudeList = new ArrayList<>(16);
            if (taxAptitude != null) {
                taxAptitudeList.add(taxAptitude);
            }
            List<Map<Long, Long>> processList = new ArrayList<>(16);
            if (process != null) {
                processList.add(process);
            }

            logger.info("OnlyRatioTaxRateRowFetchPlugin: 开始条用计税服务找税码等");
            // The service call runs before the lock is taken, so its result is reused inside the
            // locked block.
            TaxResult<List<String>> result = TtcCalculateServiceHelper.getTaxCodeAndRateByCondition(orgid,country,taxationsys,
                    ttctag,validDate,taxTypeList, taxProductList,addressTypeList, taxAptitudeList, processList);

            //增加分布式锁
            String key = String.format("%s_%s_%s_%s_%s_%s_%s_%s_%s", orgid, taxationsys, taxtype, reportkey,taxareagroup,templateid,draftpurpose,skssqq,skssqz);
            logger.info(timeMillis + "tabtaxareagroup: {}, OnlyRatioTaxRateRowFetchPluginkey: {}", tabtaxareagroup, key);
            // The key joins orgid, taxationsys, taxtype, reportkey, taxareagroup, templateid,
            // draftpurpose and both period dates, so concurrent runs for the same cell and period
            // are serialised. tryLock is given 10000 as its wait limit.
            lock = DLock.create(key);
            locked = lock.tryLock(10000);
            // If the lock is not obtained, nothing is deleted or saved and the method returns
            // "0.0".
            if (locked) {
                logger.info("获取锁的信息" + DLock.getLockInfo(key));
                logger.info("OnlyRatioTaxRateRowFetchPlugin  lock start");
                logger.info("OnlyRatioTaxRateRowFetchPlugin: 组装过滤条件");
                // The filter uses the same nine values as the lock key plus datastatus 0, so only
                // this cell's current rows are replaced.
                QFilter qfilter = new QFilter("orgid", "=", orgid);
                qfilter.and(new QFilter("taxationsys", "=", taxationsys));
                qfilter.and(new QFilter("taxtype", "=", taxtype));
                qfilter.and(new QFilter("reportkey", "=", reportkey));
                qfilter.and(new QFilter("taxareagroup", "=", taxareagroup));
                qfilter.and(new QFilter("templateid", "=", templateid));
                qfilter.and(new QFilter("draftpurpose", "=", draftpurpose));
                qfilter.and(new QFilter("skssqq", "=", skssqq));
                qfilter.and(new QFilter("skssqz", "=", skssqz));
                qfilter.and(new QFilter("datastatus", "=", "0"));
                // 先删除历史结果数据
                DeleteServiceHelper.delete(BDTAXR_TAX_DETAILS, new QFilter[]{qfilter});
                logger.info("先删除历史结果数据条件" + qfilter.toString());
                logger.info("OnlyRatioTaxRateRowFetchPlugin: 返回税码编号:tabtaxareagroup: {}, data: {}", tabtaxareagroup, result.getData());
                if(EmptyCheckUtils.isEmpty(result.getData())){
                    logger.info(timeMillis + "OnlyRatioTaxRateRowFetchPluginkey-结果: 结果为空.tabtaxareagroup: {}", tabtaxareagroup);
                    // The strategy looked up here is not used; this path always returns "0.00".
                    GtcpDynamicRateStrategyFactory.getGtcpDynamicRateStrategyByType(taxrateType);
                    // 未找到合适的税码返回0.00
                    return "0.00";
                }
                // 获取第一个匹配的税码编码
                String codenumber = result.getData().get(0);
                // Only the first returned tax code is used. If it loads no entity, the name lookup
                // throws and the catch fallback applies.
                TaxResult<DynamicObject> taxResult = TaxcCodeDataServiceHelper.loadTaxcCodeByNumber(codenumber);
                // 税码实体
                DynamicObject taxCode = taxResult.getData();
                String taxcodeName = taxCode.getString("name");
                //找到字段码值
                List<String> codeNumerList = new ArrayList<>(16);
                codeNumerList.add(codenumber);
                logger.info("OnlyRatioTaxRateRowFetchPlugin: combineName 得到的税码编码: {}, tabtaxareagroup: {}",codenumber, tabtaxareagroup);
                // Loads the extension rows for that single code, which the strategy then filters.
                TaxResult<List<DynamicObject>> dynamicResult = TaxcCombineBusinessDataServiceHelper.loadExtentByTaxcCodeNumbers(codeNumerList);

                AbstractGtcpDynamicRateStrategy gtcpDynamicRateStrategyByType = GtcpDynamicRateStrategyFactory.getGtcpDynamicRateStrategyByType(taxrateType);
                // Without a registered strategy for SLLX-03, no details are calculated and earlier
                // rows stay deleted.
                if (ObjectUtils.isEmpty(gtcpDynamicRateStrategyByType)) {
                    return "0.00";
                }
                List<DynamicObject> dynamicObjectList =
                        gtcpDynamicRateStrategyByType.delFilterTaxrateRow(dynamicResult.getData());
                // Rows whose taxratetype.number is not SLLX-03, compared ignoring case, are
                // removed, leaving only ratio-rate rows.
                if (ObjectUtils.isNotEmpty(dynamicObjectList)) {
                    // 根据匹配结果进行筛选，只需要比例税率
                    dynamicObjectList.removeIf(row -> !StringUtil.equalsIgnoreCase(row.getString("taxratetype.number"), "SLLX-03"));
                }

                List<TaxcodeTaxDetailsOldDto> taxDetailDtos = new ArrayList<>(16);
                // calculateResult is expected to add its details to taxDetailDtos, which starts
                // empty.
                gtcpDynamicRateStrategyByType.calculateResult(
                        context,param,dynamicObjectList,taxDetailDtos,tabynssde,reportkey,codenumber,taxcodeName);

                // 转为动态对象
                List<DynamicObject> dataDynamicList = new ArrayList<>(16);
                // Each detail DTO is turned into a storable object through bulidDynamicObject.
                if (ObjectUtils.isNotEmpty(taxDetailDtos)) {
                    for (TaxcodeTaxDetailsOldDto dto : taxDetailDtos) {
                        dataDynamicList.add(dto.bulidDynamicObject());
                    }
                }
                // Only the first detail is kept and saved. For example, a stored taxrate of 7
                // yields 7 × 0.01 = 0.07, with 10 passed as the scale argument.
                if (ObjectUtils.isNotEmpty(dataDynamicList) && dataDynamicList.size() > 0) {
                    rateValue =
                            BigDecimalUtil.multiplyObject(dataDynamicList.get(0).getBigDecimal("taxrate"), new BigDecimal("0.01"), 10).toString();
                    dataDynamicList = Collections.singletonList(dataDynamicList.get(0));
                } else {
                    rateValue = "0.00";
                }
                // When no details were produced, an empty array is saved and "0.00" is returned.
                SaveServiceHelper.save(dataDynamicList.toArray(new DynamicObject[0]));
                logger.info(timeMillis + "OnlyRatioTaxRateRowFetchPluginkey-结果,tabtaxareagroup: {} ,: {}", tabtaxareagroup, rateValue + "\r");
            }
            return rateValue;
        } catch (Exception e) {
            // Logs the param entry stored under "codePluginParam_" + reportkey + "_1", or null
            // when param is null.
            logger.info(timeMillis + "OnlyRatioTaxRateRowFetchPluginkey-结果: 报异常, tabtaxareagroup: {}", param == null ? null : param.get("codePluginParam_" + reportkey + "_1"));
            logger.info("throw exception : " + e.getMessage());
            // Any exception, including parsing, cast and lookup failures, falls back to the
            // strategy's default for this report key, or "0.00" without a strategy.
            AbstractGtcpDynamicRateStrategy gtcpDynamicRateStrategyByType = GtcpDynamicRateStrategyFactory.getGtcpDynamicRateStrategyByType(taxrateType);
            if (ObjectUtils.isNotEmpty(gtcpDynamicRateStrategyByType)) {
                return gtcpDynamicRateStrategyByType.setDefaultValue(context, reportkey);
            }
            return "0.00";
        } finally {
            // A lock that was obtained is released on every exit path, including the early
            // returns inside the locked block.
            if (locked) {
                lock.unlock();
                logger.info("OnlyRatioTaxRateRowFetchPlugin  lock end.tabtaxareagroup:{}", param == null ? null : param.get("codePluginParam_" + reportkey + "_1"));
            }
        }
    }

    @Override
    public String query(Map<String, Object> param) {
        // Parameter-only queries are not supported and always return null; values come only
        // through queryByFormulaVo.
        return null;
    }
}
