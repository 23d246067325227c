/*
 * Prepares the parameter map that initialises the Thai VAT declaration report page. buildBizParam
 * starts from the parent's map and, for the recalc, regetdata and add events, sets default
 * checkbox values and carries forward the previous period's excess tax balance. It then merges
 * amounts computed by the rule fetch service and fills in the taxpayer identity, the period's
 * month checkbox and the Buddhist-era year. The previous period is found by shifting the current
 * period back by its own length and matching the declare main table, and the carried amount is
 * read from that declaration's detail cells. The calculation service is held in a field and can be
 * replaced through its setter.
 */
package kd.taxc.gtcp.formplugin.fetchdata;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.helper.bastax.taxcorg.TaxcOrgDataServiceHelper;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.gtcp.business.rule.GtcpThaVatDraftCalculateBussiness;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 页面参数初始化-泰国增值税报表初始化
 *
 */
public class GtcpThaVatDeclareReportInitParams extends GtcpDeclareReportInitParams {

    /**
     * Parameter key for the head office flag; buildBizParam stores "1" or ETP0 ("0") under it.
     */
    private static final String HEADOFFICE = "headoffice";

    private static final String LASTMONTHAMOUNT="lastmonthamount";

    /**
     * Stored value of a ticked checkbox cell; a previous refund request equal to it zeroes the
     * carried amount.
     */
    private static final String CHECKBOXDEFAULT="1";


    /**
     * Zero, used both as the unticked head office flag and as the default carried-forward amount.
     */
    private static final String ETP0="0";

    /**
     * 规则计算服务
     */
    GtcpThaVatDraftCalculateBussiness gtcpCalculateService=new GtcpThaVatDraftCalculateBussiness();


    /**
     * Replaces the service that getFetchConfigParams reads through the getter, so a different
     * calculator must be set before buildBizParam runs to take effect.
     */
    public void setGtcpCalculateService(GtcpThaVatDraftCalculateBussiness gtcpCalculateService){
        this.gtcpCalculateService=gtcpCalculateService;
    }

    public GtcpThaVatDraftCalculateBussiness getGtcpCalculateService(){
        return this.gtcpCalculateService;
    }

    /**
     * 用map维护月份和月份勾选字段的对应
     */
    public static Map<String,String> monthMap=new HashMap<String, String>(16);

    static{
        // Keys are month numbers without a leading zero, matching month+"" in buildBizParam; each
        // value is the cell key of a month checkbox that gets "1".
        monthMap.put("1","tha_vat_january#tha_vat_us_checkbox_nodefault");
        monthMap.put("2","tha_vat_february#tha_vat_us_checkbox_nodefault");
        monthMap.put("3","tha_vat_march#tha_vat_us_checkbox_nodefault");
        monthMap.put("4","tha_vat_April#tha_vat_us_checkbox_nodefault");
        monthMap.put("5","tha_vat_May#tha_vat_us_checkbox_nodefault");
        monthMap.put("6","tha_vat_June#tha_vat_us_checkbox_nodefault");
        monthMap.put("7","tha_vat_July#tha_vat_us_checkbox_nodefault");
        monthMap.put("8","tha_vat_August#tha_vat_us_checkbox_nodefault");
        monthMap.put("9","tha_vat_September#tha_vat_us_checkbox_nodefault");
        monthMap.put("10","tha_vat_October#tha_vat_us_checkbox_nodefault");
        monthMap.put("11","tha_vat_November#tha_vat_us_checkbox_nodefault");
        monthMap.put("12","tha_vat_December#tha_vat_us_checkbox_nodefault");
    }

    @Override
    public Map<String, String> buildBizParam(DeclareRequestModel requestModel) {
    	Map<String, String> paramMap = super.buildBizParam(requestModel);;
        // Only these three events rebuild the defaults; for any other event only preDecalreMainId
        // is added to the parent's map.
        if("recalc".equals(requestModel.getCustomEvent()) || REGETDATA_KEY.equals(requestModel.getCustomEvent()) || "add".equals(requestModel.getCustomEvent())){
            if(REGETDATA_KEY.equals(requestModel.getCustomEvent())){
                Map<String,String> preData=requestModel.getPreData();
                // On regetdata, any of these keys already in the previous page data sets
                // headoffice to "0"; with none of them present it becomes "1".
                if(preData.containsKey(HEADOFFICE) || preData.containsKey("tha_vat_us_bn#tha_vat_us_checkbox_nodefault") || preData.containsKey("tha_vat_us_bho#tha_vat_us_checkbox_nodefault") || preData.containsKey("tha_vat_us_bb#tha_vat_us_checkbox_nodefault")){
                    paramMap.put(HEADOFFICE,ETP0);
                }else{
                    paramMap.put(HEADOFFICE,"1");
                }
                // Ticks this checkbox only when the previous data has no value for it, so a value
                // already present is kept.
                if(!preData.containsKey("tha_vat_us_g#tha_vat_us_checkbox_default")){
                    paramMap.put("tha_vat_us_g#tha_vat_us_checkbox_default","1");
                }
            }else{
                // For recalc and add, the form starts as an ordinary filing by the head office.
                paramMap.put(HEADOFFICE,"1");
                paramMap.put("tha_vat_ordinary_filing#tha_vat_us_checkbox_nodefault","1");
                paramMap.put("tha_vat_us_ho#tha_vat_us_checkbox_nodefault","1");
            }
            // Set before the rule results are merged, so a rule cell with the same key would
            // overwrite it.
            paramMap.put(LASTMONTHAMOUNT, getTETFromLastMonth(requestModel));
            
            //添加数据回写
            paramMap.putAll(getFetchConfigParams(requestModel));

            // Taxpayer identity comes from the first entry row of the first tax organisation found
            // for the org and taxation system.
            TaxResult<List<DynamicObject>> listTaxResult = TaxcOrgDataServiceHelper.queryTaxcOrgByOrgIdsAndTaxationsysId(Collections.singletonList(requestModel.getOrgId()), requestModel.getTaxationsys());
            if(!ObjectUtils.isEmpty(listTaxResult) && listTaxResult.isSuccess() && !ObjectUtils.isEmpty(listTaxResult.getData()) && !ObjectUtils.isEmpty(listTaxResult.getData().get(0).getDynamicObjectCollection("entryentity"))){
                DynamicObjectCollection dynamicObjectCollection = listTaxResult.getData().get(0).getDynamicObjectCollection("entryentity");
                if(ObjectUtils.isEmpty(dynamicObjectCollection)){
                    return paramMap;
                }
                String taxPayerName = dynamicObjectCollection.get(0).getLocaleString("entry_taxpayer").getLocaleValue();
                String taxCode = dynamicObjectCollection.get(0).getString("entry_unifiedsocialcode");
                paramMap.put("tha_vat_taxpayer_identi_number#tha_vat_us_text",taxCode);
                paramMap.put("tha_vat_name_of_vat_operator#tha_vat_us_text",taxPayerName);
                // The month of the period end picks the checkbox from monthMap; for a period
                // ending in March, month is 3 and the tha_vat_march cell gets "1".
                int month = DateUtils.getMonthOfDate(DateUtils.stringToDate2(requestModel.getSkssqz()));
                if(monthMap.containsKey(month+"")){
                    paramMap.put(monthMap.get(month+""),"1");
                }
                // Shows the Buddhist-era year, the Gregorian year of the period end plus 543, so
                // 2000 becomes 2543.
                paramMap.put("tha_vat_year_be#tha_vat_us_text",(DateUtils.getYearOfDate(DateUtils.stringToDate2(requestModel.getSkssqz()))+543)+"");
            } else {
                // Returning here also skips the preDecalreMainId entry added at the end.
                return paramMap;
            }
        }

        //添加申报主表id
        paramMap.put("preDecalreMainId", getDeclareMainDataId(requestModel) + "");

        // A missing previous declaration is stored above as the text "null", because a null id is
        // concatenated with an empty string.
        return paramMap;
    }


    /**
     * 按取数规则计算结果组装报表项金额
     */
    protected Map<String,String> getFetchConfigParams(DeclareRequestModel requestModel) {
        // Without a draftpurpose extend parameter no rules are run and an empty map is returned.
        Object draftpurpose = requestModel.getExtendParams().get("draftpurpose");
        Map<String,String> businessMap =new HashMap<>();
        if(ObjectUtils.isEmpty(draftpurpose)){
            return businessMap;
        }

        Long taxationsysId = requestModel.getTaxationsys();
        // Tax category and area group are parsed from the extend parameters and default to 0 when
        // absent; a non-numeric value throws NumberFormatException.
        Long taxcategoryId = requestModel.getExtendParams().containsKey("taxcategory")? Long.parseLong(requestModel.getExtendParams().get("taxcategory").toString()) : 0L;
        Long taxareagroupId = requestModel.getExtendParams().containsKey("taxareagroup")? Long.parseLong(requestModel.getExtendParams().get("taxareagroup").toString()) : 0L;
        
        Map<String, String> preData = requestModel.getPreData();
        // On regetdata the previous page data is copied first, so rule results below override
        // matching keys while the other values stay.
        if (StringUtil.equals(REGETDATA_KEY, requestModel.getCustomEvent())){
        	businessMap.putAll(preData);
        }

        GtcpThaVatDraftCalculateBussiness gtcpCalculateService = getGtcpCalculateService();
        // Each summary cell with a report item and a non-null last amount becomes one entry; when
        // several cells share a report item, the last one processed wins.
        List<RuleFetchMainDto> list = gtcpCalculateService.calculateRuleAccess(buildEngineParamDto(requestModel, taxationsysId, taxcategoryId, taxareagroupId));
        list.forEach(row -> {
            row.getRuleFetchCellSummaryList().forEach(cell -> {
                if (StringUtil.isNotEmpty(cell.getReportItem())) {
                    BigDecimal lastAmount = cell.getLastAmount();
            		if (lastAmount != null) {
                    	businessMap.put(cell.getReportItem(), lastAmount.toString());
            		}
            	}
            });
        });
        return businessMap;
    }

    /**
     * Builds the rule engine input for the period skssqq to skssqz, restricted to the six listed
     * access projects and to rules whose purpose contains "sbb".
     */
    public RuleEngineParamDto buildEngineParamDto(DeclareRequestModel requestModel, Long taxSysId, Long taxTypeId, Long taxareagroup ) {
    	List<Long> projectIdList = Arrays.asList(2279013089229673472L, 2280593998299122688L, 2280596915118911488L, 2280597146426264576L, 2280597438282838016L, 2280597600711330816L);
        // The cast requires draftpurpose to be a String or null.
        String draftpurpose = (String) requestModel.getExtendParams().get("draftpurpose");
        QFilter accessWhereFilter  = new QFilter("taxationsys", QCP.equals, taxSysId)
                .and(new QFilter("accessproject", QCP.in, projectIdList))
                .and(new QFilter("rulepurpose", QCP.like, "%sbb%"));
        // Sharing plans are filtered on the same system, purpose and projects, but through their
        // ruleentity.rule path.
        QFilter sharingPlanWhereFilter = new QFilter("taxationsys", QCP.equals, taxSysId)
                .and(new QFilter("ruleentity.rule.rulepurpose", QCP.like, "%sbb%"))
                .and(new QFilter("ruleentity.rule.accessproject", QCP.in, projectIdList));
    	return new RuleEngineParamDto(requestModel.getOrgId(), DateUtils.stringToDate(requestModel.getSkssqq()), DateUtils.stringToDate(requestModel.getSkssqz()), taxSysId, taxTypeId, taxareagroup, 2279170697979084800L,
                draftpurpose, accessWhereFilter, sharingPlanWhereFilter, requestModel.getExtendParams());
    }
    
    /**
     * 取上一期的未结转累计增值税余额
     */
    private String getTETFromLastMonth(DeclareRequestModel requestModel) {
    	// The previous declaration is looked up with getLastMonthFilter; when none matches, the
    	// carried amount is "0".
    	Object declareMainId = getDeclareMainDataId(requestModel);
    	if (declareMainId == null) {
    		return ETP0;
    	}
        return getLastMonthTotalExcessTax(declareMainId);
    }
	/**
	 * 获取上期申报主表数据ID
	 * @param requestModel
	 * @return
	 */
	private Object getDeclareMainDataId(DeclareRequestModel requestModel) {
		QFilter qFilter = getLastMonthFilter(requestModel);
		Object declareMainId = null;
		// Reads at most one id from the declare main table and returns null when nothing matches.
		try (DataSet declareMainDataSet = QueryServiceHelper.queryDataSet("getDeclareMainDataId",MultiTableEnum.TSCOO1.getDeclareMainTable(),"id", new QFilter[]{qFilter},null,1)){
			while (declareMainDataSet.hasNext()) {
				Row mainDataRow = declareMainDataSet.next();
				declareMainId = mainDataRow.get("id");
			}
		}
		return declareMainId;
	}

    /**
     * 组装上一期增值税申报基础表主表查询条件
     *
     * @param requestModel
     * @return
     */
    private QFilter getLastMonthFilter(DeclareRequestModel requestModel) {
        Long orgId =requestModel.getOrgId();
        String skssqq = requestModel.getSkssqq();
        Date skssqqDate = skssqq == null ? null : DateUtils.stringToDate(skssqq);
        Date skssqzDate = skssqqDate == null ? null : DateUtils.stringToDate2(requestModel.getSkssqz(), "yyyy-MM-dd");
        // diffMonth is the period length in months, used to step back exactly one period: March 1
        // to March 31 gives 1 and so February; January 1 to March 31 gives 3 and so October 1 to
        // December 31.
        int diffMonth = DateUtils.getMonthOfDate(skssqzDate) - DateUtils.getMonthOfDate(skssqqDate) + 1;
        skssqqDate = DateUtils.addMonth(DateUtils.stringToDate2(skssqq, "yyyy-MM-dd"), -diffMonth);
        // The shifted end is moved to the last day of its month, so an end such as April 30 still
        // maps to the end of March.
        skssqzDate = DateUtils.getDayFirst(DateUtils.getLastDateOfMonth(DateUtils.addMonth(skssqzDate, -diffMonth)));
        String templateTypeId = requestModel.getTemplateType();
        Long taxationsysId = requestModel.getTaxationsys();
        Map<String, String> businessMap = requestModel.getBusinessMap();
        // These keys are read from businessMap, not extendParams as in getFetchConfigParams, and
        // default to 0 when absent.
        Long taxcategoryId = businessMap.get("taxcategory") == null ? 0L : Long.parseLong(businessMap.get("taxcategory"));
        Long taxareagroupId = businessMap.get("taxareagroup") == null ? 0L : Long.parseLong(businessMap.get("taxareagroup"));
        Long declareversiontype = businessMap.get("declareversiontype") == null ? 0L : Long.parseLong(businessMap.get("declareversiontype"));
        // Every field must match, so a previous declaration under another template, tax type, area
        // group or version type is not found.
        return new QFilter("org", QCP.equals, orgId)
                .and("skssqq", QCP.equals, skssqqDate)
                .and("skssqz", QCP.equals, skssqzDate)
                .and("templatetype", QCP.equals, templateTypeId)
                .and("taxsystem", QCP.equals, taxationsysId)
                .and("taxtype", QCP.equals, taxcategoryId)
                .and("taxareagroup", QCP.equals, taxareagroupId)
                .and("declareversiontype", QCP.equals, declareversiontype);
    }

	
    /**
     * 获取上月的未结转累计增值税金额
     */
    private String getLastMonthTotalExcessTax(Object declareMainId) {
        if(declareMainId == null){
            return ETP0;
        }
        // Detail rows are tied to the main declaration through entryid.
        QFilter sbbidFlter = new QFilter("entryid", QCP.equals, declareMainId);
        //"tha_vat_us_tetpacosap121314#tha_vat_us_amount"  -未结转累计增值税金额
        //"tha_vat_us_trr#tha_vat_us_checkbox_nodefault" -退税申请
        Object taxRefundRequest = null;
        Object totalExcessTax = null;
        // Reads at most 100 detail rows and picks the refund checkbox and the excess tax amount
        // out of them by cell number.
        try (DataSet declareDetailDataSet = QueryServiceHelper.queryDataSet("getLastMonthTotalExcessTax", MultiTableEnum.TSCOO1.getDeclareDetailTabled(), "cellnumber, value", new QFilter[]{sbbidFlter}, null, 100)) {
        	while (declareDetailDataSet.hasNext()) {
        		Row detailDataRow = declareDetailDataSet.next();
            	String cellNumber = String.valueOf(detailDataRow.get("cellnumber"));
            	if ("tha_vat_us_trr#tha_vat_us_checkbox_nodefault".equals(cellNumber)) {
            		taxRefundRequest = detailDataRow.get("value");
            	} else if ("tha_vat_us_tetpacosap121314#tha_vat_us_amount".equals(cellNumber)) {
                	totalExcessTax = detailDataRow.get("value");
                }
			}
        }

        //未取到退税申请或退税申请勾选的情况，累计金额为0
        if(taxRefundRequest==null || CHECKBOXDEFAULT.equals(taxRefundRequest)){
            return ETP0;
        }
        // Reached only when a refund row exists and its value is not "1"; the stored amount is
        // returned as text, or "0" when the amount cell is absent.
        return totalExcessTax == null ? ETP0 : String.valueOf(totalExcessTax);
    }
}
