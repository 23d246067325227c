/*
 * Builds the business parameter map for declaration report fetching from a declare request. The
 * map holds organisation, taxation system, tax type, period bounds, template, the first day of the
 * tax year and a following-year value. The request's extend params and business map are also
 * marked with draft purpose sbb. buildBaseInfoParamMap runs first, so the extend params map exists
 * before buildBizParam writes to it.
 */
package kd.taxc.gtcp.formplugin.fetchdata;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.taxc.gtcp.business.tctb.TaxPeriodBusiness;
import kd.taxc.bdtaxr.common.declare.initparam.InitParams;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 全局税费申报初始化参数，构建申报表取数所需的业务参数
 */
public class GtcpDeclareReportInitParams implements InitParams {

    /**
     * Custom event name that subclasses check to decide when to add their extra parameters.
     */
    protected static final String REGETDATA_KEY = "regetdata";

    @Override
    public Map<String, String> buildBizParam(DeclareRequestModel requestModel) {
        Map<String, String> paramMap = buildBaseInfoParamMap(requestModel);
        requestModel.getExtendParams().put("draftpurpose", "sbb");
        requestModel.getBusinessMap().put("draftpurpose", "sbb");

        return paramMap;
    }


    /**
     * Requires a non-null org id, taxation system, template id and period dates. The tax type is
     * read from the extend params, defaults to 0 when absent, and must parse as a long for the
     * tax-year lookup.
     */
    private Map<String, String> buildBaseInfoParamMap(DeclareRequestModel requestModel) {
        Map<String, String> paramMap = new HashMap<>(16);
        paramMap.put("orgid", requestModel.getOrgId().toString());
        paramMap.put("taxationsys", requestModel.getTaxationsys().toString());
        // A null or empty extend params map is replaced with a new one, so the later get and put
        // calls on it work.
        if (MapUtils.isEmpty(requestModel.getExtendParams())) {
            requestModel.setExtendParams(new HashMap<>(16));
        }

        String taxType = requestModel.getExtendParams().containsKey("taxtype")
                ? requestModel.getExtendParams().get("taxtype").toString() : "0";
        paramMap.put("taxtype", taxType);

        Date firstDayOfYearByDraftPurpose = TaxPeriodBusiness.getFirstDayOfYearByDraftPurpose(
                requestModel.getOrgId(), requestModel.getTaxationsys(), Long.parseLong(taxType), "nssb",
                DateUtils.stringToDate2(requestModel.getSkssqq()));

        // When no first day of year is found, taxPeriodyear is an empty string.
        paramMap.put("taxPeriodyear", ObjectUtils.isNotEmpty(firstDayOfYearByDraftPurpose) ? DateUtils.format(firstDayOfYearByDraftPurpose) : "");

        paramMap.put("skssqq", requestModel.getSkssqq());
        paramMap.put("skssqz", requestModel.getSkssqz());

        paramMap.put("templateid", requestModel.getTemplateId().toString());
        // The year after the period end goes under sgp_cit_ya: a period ending in 2023 gives 2024.
        int yearOfDate = DateUtils.getYearOfDate(DateUtils.stringToDate2(requestModel.getSkssqz()));
        paramMap.put("sgp_cit_ya#sgp_cit_ya", yearOfDate+1+"");

        return paramMap;
    }
    
}
