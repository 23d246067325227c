/*
 * Builds the rows of a withholding-tax dynamic table from rule-engine fetch results and saves
 * those results. globalDynrowQuery turns the business parameters into rule-engine filters through
 * getRuleEnginParamDto, runs the engine, takes the first main result and stamps it with tax
 * system, area group, draft and event values. Each detail summary then gets a unique value built
 * from the configured identity columns, becomes one numbered row whose cell keys follow the
 * row#index#column pattern, and is tied to its tax-amount cell through its report item. The result
 * is saved only after those links exist, and on a regetdata event the saved amounts are written
 * back into the rows' tax-amount cells.
 */
package kd.taxc.gtcp.formplugin.fetchdata;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.business.rulefetch.RuleFetchServiceImpl;
import kd.taxc.bdtaxr.common.annotation.GlobalDynamicRowPluginFlag;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCellSummaryDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.dto.rulefetchdata.DetailRuleFetchCellSummaryDto;
import kd.taxc.bdtaxr.common.dto.rulefetchdata.RuleAccessDetailDto;
import kd.taxc.bdtaxr.common.dto.rulefetchdata.RuleEngineParamDto;
import kd.taxc.bdtaxr.common.refactor.template.dynamic.DynamicRowService;
import kd.taxc.bdtaxr.common.refactor.template.plugin.AbstractDynamicListBasePlugin;
import kd.taxc.bdtaxr.common.rulefetchdata.RuleEngineDetailDataHandler;
import kd.taxc.bdtaxr.common.rulefetchdata.impl.DefaultRuleAccessConfigServiceImpl;
import kd.taxc.bdtaxr.common.rulefetchdata.impl.DefaultRuleCalculateServiceImpl;
import kd.taxc.bdtaxr.common.rulefetchdata.impl.DetailRuleEngineServiceImpl;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.utils.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.utils.ObjectUtils;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;
import kd.taxc.gtcp.business.rule.GtcpThaWhtSbbRuleAccessConfigServiceImpl;
import kd.taxc.gtcp.business.rule.GtcpThaWhtSbbRuleEngineSericeImpl;

import org.apache.commons.lang3.StringUtils;

@GlobalDynamicRowPluginFlag
public class ThaWhtDynamicRowListFetchPlugin extends AbstractDynamicListBasePlugin
		implements RuleEngineDetailDataHandler {
	private static final Log logger = LogFactory.getLog(ThaWhtDynamicRowListFetchPlugin.class);
	public static final String TEMPLATE_ID = "templateId";
	public static final String TAXSYSTEM_ID = "taxsystem";
	public static final String TAXTYPE_ID = "taxtype";
	public static final String TAXAREAGROUP_ID = "taxareagroup";

	/**
	 * Read through its getter in globalDynrowQuery, so a service set through the setter is the one
	 * used for the rule calculation.
	 */
	public DefaultRuleCalculateServiceImpl defaultRuleCalculateService = new DefaultRuleCalculateServiceImpl();

	/**
	 * Read through its getter in callRuleFetchAddDataService, so a replacement set here is the one
	 * that merges and saves.
	 */
	public RuleFetchServiceImpl ruleFetchService = new RuleFetchServiceImpl();

	public DefaultRuleCalculateServiceImpl getDefaultRuleCalculateService() {
		return defaultRuleCalculateService;
	}

	public void setDefaultRuleCalculateService(DefaultRuleCalculateServiceImpl defaultRuleCalculateService) {
		this.defaultRuleCalculateService = defaultRuleCalculateService;
	}

	public RuleFetchServiceImpl getRuleFetchService() {
		return ruleFetchService;
	}

	public void setRuleFetchService(RuleFetchServiceImpl ruleFetchService) {
		this.ruleFetchService = ruleFetchService;
	}

    /**
     * Translates the payer label found under the taxpayer key of a detail's business data into a
     * code: three labels lead to 1, three to 2 and three to 3, one label per language for each
     * code.
     */
    public static Map<String, String> ConditionsMap = new HashMap<>(16);

    static {
        ConditionsMap.put("Withhold at source", "1");
        // The resource strings are loaded once, when the class is initialised, so this key is the
        // text of the language in use at that moment.
        ConditionsMap.put(ResManager.loadKDString("收款方", "ThaWhtDynamicRowListFetchPlugin_0", "taxc-gtcp", new Object[0]), "1");
        ConditionsMap.put("หัก ณ ที่จ่าย", "1");
        ConditionsMap.put("Paid tax for recipient every time", "2");
        ConditionsMap.put(ResManager.loadKDString("付款方永久承担", "ThaWhtDynamicRowListFetchPlugin_1", "taxc-gtcp", new Object[0]), "2");
        ConditionsMap.put("ออกให้ตลอดไป", "2");
        ConditionsMap.put("Paid tax for recipient one time", "3");
        ConditionsMap.put(ResManager.loadKDString("付款方单次承担", "ThaWhtDynamicRowListFetchPlugin_2", "taxc-gtcp", new Object[0]), "3");
        ConditionsMap.put("ออกให้ครั้งเดียว", "3");
    }

	@Override
	public List<Map<String, Object>> query(BussinessParamsVo bussinessParamsVo) {
		return null;
	}

	@Override
	public List<DynamicRowModel> globalDynrowQuery(BussinessParamsVo bussinessParamsVo) {
		List<DynamicRowModel> result = new ArrayList<>(20);
		// The engine service is given this plugin as its RuleEngineDetailDataHandler, which is why
		// the plugin implements that interface.
		DetailRuleEngineServiceImpl detailRuleEngineService = new GtcpThaWhtSbbRuleEngineSericeImpl(this);

		DefaultRuleAccessConfigServiceImpl defaultRuleAccessConfigService = new GtcpThaWhtSbbRuleAccessConfigServiceImpl();
		RuleEngineParamDto ruleEnginParamDto = getRuleEnginParamDto(bussinessParamsVo);
		List<RuleFetchMainDto> ruleFetchMainDtos = getDefaultRuleCalculateService().calculateRuleAccess(
				ruleEnginParamDto, Stream.of(detailRuleEngineService).collect(Collectors.toList()),
				defaultRuleAccessConfigService);
		// With no result from the engine the empty list goes back and nothing is saved.
		if (ObjectUtils.isEmpty(ruleFetchMainDtos)) {
			return result;
		}
		// Only the first main result is used; any further entries are ignored.
		RuleFetchMainDto ruleFetchMain = ruleFetchMainDtos.get(0);
		// Absent keys default to 0; the values are parsed from their text form, so numbers and
		// strings are both accepted.
		Long taxSystemId = bussinessParamsVo.getExtendParams().containsKey(TAXSYSTEM_ID)
				? Long.parseLong(bussinessParamsVo.getExtendParams().get(TAXSYSTEM_ID).toString())
				: 0L;
		Long taxTypeId = bussinessParamsVo.getExtendParams().containsKey(TAXTYPE_ID)
				? Long.parseLong(bussinessParamsVo.getExtendParams().get(TAXTYPE_ID).toString())
				: 0L;
		long taxareagroupId = bussinessParamsVo.getExtendParams().containsKey(TAXAREAGROUP_ID)
				? Long.parseLong(bussinessParamsVo.getExtendParams().get(TAXAREAGROUP_ID).toString())
				: 0;
		ruleFetchMain.setTaxsystem(taxSystemId);
		ruleFetchMain.setTaxareagroup(taxareagroupId);
		// The draft id is set only when the sbbid key is present.
		if (bussinessParamsVo.getExtendParams().containsKey("sbbid")) {
			ruleFetchMain.setDraftId(
					Long.parseLong(bussinessParamsVo.getExtendParams().getOrDefault("sbbid", "").toString()));
		}
		ruleFetchMain.setDynamicRowCal(true);

		// This event decides both whether the save merges with stored data and whether row values
		// are reset afterwards.
		ruleFetchMain.setCustomEvent(bussinessParamsVo.getExtendParams().getOrDefault("customEvent", "").toString());

		// 设置动态行唯一值
		setDynamicUniqueValue(bussinessParamsVo, result, ruleFetchMain.getRuleFetchCellSummaryList());

		// Building the rows also sets each summary's report item, which must happen before the
		// save so stored results point at their cells.
		result.add(getPaymentLedgerDynRowData(bussinessParamsVo, ruleFetchMain));
		callRuleFetchAddDataService(ruleFetchMain);

		// 重取数据
		if ("regetdata".equals(ruleFetchMain.getCustomEvent())) {
			this.resetDynamicRowModelValue(result, ruleFetchMain.getRuleFetchCellSummaryList());
		}
		return result;
	}

    /**
     * Produces one row per detail summary; summaries of any other type add no row and keep their
     * report item.
     */
    private DynamicRowModel getPaymentLedgerDynRowData(BussinessParamsVo bussinessParamsVo,
            RuleFetchMainDto ruleFetchMain) {
        // The template id must already be stored as a Long under this key; no parsing is done,
        // unlike the templateid key read in getRuleEnginParamDto.
        Long templateId = (Long) bussinessParamsVo.getExtendParams().get(TEMPLATE_ID);

        String dynRowNo = bussinessParamsVo.getExtendParams().get("dynRowNo").toString();
        // Drops the row number, for example tha_wht_3_dynrow#1 gives tha_wht_3_dynrow, which
        // getDynamicRowModel turns back into the full number.
        String dynRowDimension = dynRowNo.split("#")[0];
        List<RuleFetchCellSummaryDto> ruleFetchCellSummaryList = ruleFetchMain.getRuleFetchCellSummaryList();
        DynamicRowModel dynamicRowModel = getDynamicRowModel(templateId, dynRowDimension,
                ruleFetchMain.getRuleFetchCellSummaryList().size());
        // Counts only detail summaries, starting at 1, so the seq value and the index inside every
        // cell key of a row are the same.
        int index = 1;
        for (RuleFetchCellSummaryDto ruleFetchCellSummary : ruleFetchCellSummaryList) {
            if (ruleFetchCellSummary instanceof DetailRuleFetchCellSummaryDto) {
                DetailRuleFetchCellSummaryDto detailSummary = (DetailRuleFetchCellSummaryDto) ruleFetchCellSummary;
                Map<String, Object> bizData = detailSummary.getBizData();
                Map<String, String> rowData = new HashMap<>(11);
                // String.valueOf writes an absent entry as the text null rather than leaving the
                // cell out.
                rowData.put(getDynRowColDimension(dynRowDimension, index, "tha_wht_seq"), String.valueOf(index));
                rowData.put(getDynRowColDimension(dynRowDimension, index, "tha_wht_payeetaxcode"),
                        String.valueOf(bizData.get("payeetaxcode")));
                // Without a payee id the name cell is left out of the row; otherwise the name is
                // looked up in the supplier table, one query per row.
                if (bizData.get("payee") != null) {
                    rowData.put(getDynRowColDimension(dynRowDimension, index, "tha_wht_payeename"),
                            getSupplierNameById(Long.parseLong(bizData.get("payee").toString())));
                }
                rowData.put(getDynRowColDimension(dynRowDimension, index, "tha_wht_payeeaddress"),
                        String.valueOf(bizData.get("payeeaddress")));
                rowData.put(getDynRowColDimension(dynRowDimension, index, "tha_wht_payeebranchcode"),
                        String.valueOf(bizData.get("payeebranchcode")));
                rowData.put(getDynRowColDimension(dynRowDimension, index, "tha_wht_paydate"),
                        String.valueOf(bizData.get("paydate")));
                rowData.put(getDynRowColDimension(dynRowDimension, index, "tha_wht_type"),
                    String.valueOf(bizData.get("type")));
                rowData.put(getDynRowColDimension(dynRowDimension, index, "tha_wht_taxrate"),
                        String.valueOf(bizData.get("taxrate")));
                rowData.put(getDynRowColDimension(dynRowDimension, index, "tha_wht_pretaxapamount"),
                    String.valueOf(bizData.get("pretaxapamount")));
                rowData.put(getDynRowColDimension(dynRowDimension, index, "tha_wht_taxamount"),
                        detailSummary.getLastAmount().toString());
                // A label not in ConditionsMap stores null for this cell.
                rowData.put(getDynRowColDimension(dynRowDimension, index, "tha_wht_taxpayer"),
                        ConditionsMap.get(String.valueOf(bizData.get("taxpayer"))));

                rowData.put(getDynRowColDimension(dynRowDimension, index, "tha_wht_fid"),
                        String.valueOf(bizData.get("sourcebillid")));
                dynamicRowModel.getRowList().add(rowData);
                // 计算单元对应本行的税额列
                ruleFetchCellSummary.setReportItem(
                        getDynRowColDimension(dynRowDimension, index, "tha_wht_taxamount"));
                index++;
            }
        }
        return dynamicRowModel;
    }

    /**
	 * 重新设置重新取数动态行的值
	 *
	 * @param rowModelList 行实体列表
	 * @param ruleFetchCellSummaryList 取数结果
	 */
	protected void resetDynamicRowModelValue(List<DynamicRowModel> rowModelList,
											 List<RuleFetchCellSummaryDto> ruleFetchCellSummaryList) {
		// For each cell, the first summary whose report item equals the cell key supplies the
		// value, and a null last amount is written as 0; cells with no matching summary keep their
		// value. Since report items are set to tax-amount keys, only those cells change.
		rowModelList.forEach(rowModel -> {
			for (Map<String, String> rowMap : rowModel.getRowList()) {
				for (Map.Entry<String, String> rowEntry : rowMap.entrySet()) {
					ruleFetchCellSummaryList.stream()
							.filter(p -> p.getReportItem().equals(rowEntry.getKey()))
							.findFirst().ifPresent(p -> {
						rowEntry.setValue(p.getLastAmount() == null ? BigDecimal.ZERO.toString() : p.getLastAmount().toString());
					});
				}
			}
		});
	}

	// 按 id 查询供应商名称
	private String getSupplierNameById(Long id) {
		// Empty when no supplier has this id; if several rows came back, the last one read would
		// win.
		String name = "";
		QFilter filter = new QFilter("id", "=", id);
		// Try-with-resources closes the DataSet even when reading a row fails.
		try (DataSet dataSet = QueryServiceHelper.queryDataSet(
				"ThaWhtDynamicRowListFetchPlugin.getSupplierNameById", "bd_supplier", "name",
				new QFilter[]{filter}, null)) {
			while (dataSet.hasNext()) {
				Row row = dataSet.next();
				name = row.getString("name");
			}
		}
		return name;
	}

	/**
	 * For example (tha_wht_53_dynrow, 3, tha_wht_seq) gives tha_wht_53_dynrow#3#tha_wht_seq.
	 */
	public static String getDynRowColDimension(String dynRowDimension, int index, String colDimension) {
		StringJoiner joiner = new StringJoiner("#");
		joiner.add(dynRowDimension).add(String.valueOf(index)).add(colDimension);
		return joiner.toString();
	}

	/**
	 * Appends #1 to the dimension and sizes the row list to the number of summaries, which is an
	 * upper bound because only detail summaries add rows.
	 */
	private static DynamicRowModel getDynamicRowModel(Long templateId, String dynRowNo, Integer rowListSize) {
		DynamicRowModel rowModel = new DynamicRowModel();
		rowModel.setTemplateId(templateId);
		rowModel.setDynRowNo(dynRowNo + "#1");
		rowModel.setRowList(new ArrayList<>(rowListSize));
		return rowModel;
	}

	/**
	 * Returns the save result. An exception of any step is logged and thrown on, so the fetch
	 * does not go on as if it were saved.
	 */
	protected long callRuleFetchAddDataService(RuleFetchMainDto ruleFetchMainDto) {
		long startTime = System.currentTimeMillis();
		RuleFetchServiceImpl ruleFetchService = getRuleFetchService();
		// 当前保存数据
		RuleFetchMainDto finalRuleFetchMainDto = ruleFetchMainDto;
		long result = 0L;
		try {
			logger.info("gtcp callRuleFetchAddDataService > begin[time = {}ms,org = {}]",
					System.currentTimeMillis() - startTime, ruleFetchMainDto.getOrgId());
			// 重取数时，与库中已有数据合并
			if ("regetdata".equals(ruleFetchMainDto.getCustomEvent())) {
				logger.info("gtcp callRuleFetchAddDataService > regetdata begin");
				// Loads what is already stored for this main result so that the merge keeps stored
				// data and puts the newly fetched values into it.
				RuleFetchMainDto queryAllMainDataFromDb = ruleFetchService.queryAllMainDataFromDb(ruleFetchMainDto);
				// 重新合并，把新取数的值放入
				finalRuleFetchMainDto = ruleFetchService.mergeData(ruleFetchMainDto, queryAllMainDataFromDb);
			}
			result = ruleFetchService.saveFetchResult(finalRuleFetchMainDto, true);
			logger.info("gtcp callRuleFetchAddDataService > end [time = {}ms,org = {}]",
					System.currentTimeMillis() - startTime, ruleFetchMainDto.getOrgId());
		} catch (Exception e) {
			// Rethrowing the caught Exception needs no throws clause because the try block can
			// only throw unchecked exceptions.
			logger.error("gtcp callRuleFetchAddDataService={}", e.getMessage());
			throw e;
		}
		return result;
	}

	/**
	 * 设置取数结果的动态行唯一值
	 * 
	 * @param bussinessParamsVo 入参
	 * @param rowModelList 行实体列表
	 * @param summaryList 取数结果
	 */
	private void setDynamicUniqueValue(BussinessParamsVo bussinessParamsVo, List<DynamicRowModel> rowModelList,
			List<RuleFetchCellSummaryDto> summaryList) {
		// 3/53动态分割标识配置
		Map<String, String> identityColumnMap = (Map<String, String>) bussinessParamsVo.getExtendParams()
				.get("identityColumnMap");
		// With no identity configuration no summary gets a unique value and the method leaves the
		// list alone.
		if (EmptyCheckUtils.isEmpty(identityColumnMap)) {
			return;
		}
		// 本次取数的动态行
		String dynRowNo = bussinessParamsVo.getExtendParams().get("dynRowNo").toString();
		for (RuleFetchCellSummaryDto summaryDto : summaryList) {
			if (summaryDto instanceof DetailRuleFetchCellSummaryDto) {
				DetailRuleFetchCellSummaryDto detailSummary = (DetailRuleFetchCellSummaryDto) summaryDto;
				Map<String, Object> bizData = detailSummary.getBizData();
				String payeetaxcode = bizData.get("payeetaxcode") != null ? bizData.get("payeetaxcode").toString() : "";
				// Performs its own supplier lookup by payee id, so each detail with a payee costs
				// one query here and one more when its row is built.
				String payeename = bizData.get("payee") != null ? getSupplierNameById(Long.parseLong(bizData.get("payee").toString())) : "";
				String payeeaddress = bizData.get("payeeaddress") != null ? bizData.get("payeeaddress").toString() : "";
				String sourcebillid = bizData.get("sourcebillid") != null ? bizData.get("sourcebillid").toString() : "";
				Map<String, String> rowDataMap = new HashMap<>(12);
				// 分组字段 payeetaxcode，payeename，payeeaddress，sourcebillid
				String groupKey = identityColumnMap.getOrDefault(dynRowNo, "");
				// Each column takes its value from its suffix, for example
				// tha_wht_payeetaxcode,tha_wht_fid gives the payee tax code and the source bill
				// id; any other column gets an empty string.
				for (String columnKey : groupKey.split(",")) {
					if (StringUtils.isEmpty(columnKey)) {
						continue;
					}
					String value = columnKey.endsWith("payeetaxcode") ? payeetaxcode : "";
					value = columnKey.endsWith("payeename") ? payeename : value;
					value = columnKey.endsWith("payeeaddress") ? payeeaddress : value;
					value = columnKey.endsWith("fid") ? sourcebillid : value;
					rowDataMap.put(columnKey, value);
				}
				// 计算字段行号动态标识+跳转唯一值
				String dynamicUniqueValue = DynamicRowService.getDynamicUniqueValue(dynRowNo + "#tha_wht_taxamount",
						rowDataMap, groupKey);
				summaryDto.setDynamicUniqueValue(dynamicUniqueValue);
			}
		}
	}

	/**
	 * 规则入参构造：通用方法入参规则引擎入参
	 * 
	 * @param bussinessParamsVo 入参
	 * @return 规则引擎入参
	 */
	protected RuleEngineParamDto getRuleEnginParamDto(BussinessParamsVo bussinessParamsVo) {
		// The org id text must parse as a long; a value that does not parse throws here before the
		// engine runs.
		Long orgId = Long.parseLong(bussinessParamsVo.getOrgId());
		Date startDate = bussinessParamsVo.getStartDate();
		Date endDate = bussinessParamsVo.getEndDate();
		Map<String, Object> extendParams = bussinessParamsVo.getExtendParams();
		Long templateId = extendParams.containsKey("templateid")
				? Long.parseLong(extendParams.get("templateid").toString())
				: 0L;
		Long taxSystemId = extendParams.get(TAXSYSTEM_ID) == null ? 0L
				: Long.parseLong(extendParams.get(TAXSYSTEM_ID).toString());
		Long taxTypeId = extendParams.get(TAXTYPE_ID) == null ? 0L
				: Long.parseLong(extendParams.get(TAXTYPE_ID).toString());
		long taxareagroupId = extendParams.get(TAXAREAGROUP_ID) == null ? 0
				: Long.parseLong(extendParams.get(TAXAREAGROUP_ID).toString());
		// The row number selects the access project; a row number other than the two shown leaves
		// the project at 0.
		String dynRowNo = extendParams.get("dynRowNo") == null ? ""
				: extendParams.get("dynRowNo").toString();
		Long projectId = 0L;
		if ("tha_wht_53_dynrow#1".equals(dynRowNo)) {
			// 53
			projectId = 2287183088847106048L;
		} else if ("tha_wht_3_dynrow#1".equals(dynRowNo)) {
			// 3
			projectId = 2287184272639202304L;
		}

		// 添加规则访问条件过滤
		QFilter accessWhereFilter = new QFilter("taxationsys.id", "=", taxSystemId)
				.and("taxcategory.id", "=", taxTypeId)
				.and("taxareagroup.id", "=", taxareagroupId)
				.and(new QFilter("accessproject", "=", projectId));

		// 方案规则过滤
		QFilter sharingPlanWhereFilter = new QFilter("ruleentity.rule.taxationsys.id", "=", taxSystemId)
				.and("ruleentity.rule.taxcategory.id", "=", taxTypeId)
				.and("ruleentity.rule.taxareagroup.id", "=", taxareagroupId)
				.and(new QFilter("ruleentity.rule.accessproject", "=", projectId))
				.and("ruleentity.rule.enable", "=", "1");

		// Only the custom event is passed on to the engine among the extra parameters.
		Map<String, Object> extendRuleParams = new HashMap<>(1);
		extendRuleParams.put("customEvent", extendParams.getOrDefault("customEvent", ""));
		return new RuleEngineParamDto(orgId, startDate, endDate, templateId, accessWhereFilter, sharingPlanWhereFilter,
				extendRuleParams);
	}

    @Override
    public void handleDetailData(List<RuleAccessDetailDto> ruleAccessDetailList) {
    }

    @Override
    public String getReportItemIdKey() {
        return "payertaxcode";
    }
}
