/*
 * Extends the base declaration parameters with the header fields of an Indonesian corporate income
 * tax return. For recalc, regetdata and add events it reads the organisation's tax main info and
 * tax organisation records. From these it fills taxpayer name, tax number, telephone, fax, the
 * period's years and the industry code. Other events get only the base parameters.
 */
package kd.taxc.gtcp.formplugin.fetchdata;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.util.CollectionUtils;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.gtcp.business.taxorg.GtcpTaxMainInfoCombineBusiness;
import kd.taxc.gtcp.business.taxorg.GtcpTaxOrgCommonBusiness;

/**
 * Adds its keys on top of the map returned by the parent, so all base keys are kept.
 */
public class GtcpIdnCitDeclareReportInitParams extends GtcpDeclareReportInitParams{

    /**
     * 纳税人名称
     */
    private static final String NAMAPKP = "IDN_CIT_NAMAWAJIBPAJAK#IDN_CIT_1771_text50";
    /**
     * 纳税人tin
     */
    private static final String  NPWP = "IDN_CIT_NPWP#IDN_CIT_1771_text30";
    /**
     * 固定电话
     */
    private static final String  TELEPON = "IDN_CIT_NOTELEPON#IDN_CIT_1771_text30";

    /**
     * HP receives the same fixed telephone value as TELEPON.
     */
    private static final String HP = "IDN_CIT_NOFAKS#IDN_CIT_1771_text30";
    /**
     * 税款所属企业日期
     */
    private static final String  MASA = "IDN_CIT_PERIODEPEMBUKUAN#IDN_CIT_1771_text30";

    /**
     * 企业标准行业分类
     */
    private static final String KLU = "IDN_CIT_KLU#IDN_CIT_1771_text30";

    @Override
    public Map<String, String> buildBizParam(DeclareRequestModel requestModel) {
        Map<String, String> paramMap = super.buildBizParam(requestModel);
        // Only recalc, regetdata and add events fill the extra fields; any other event returns the
        // base map unchanged.
        if ("recalc".equals(requestModel.getCustomEvent()) || REGETDATA_KEY.equals(requestModel.getCustomEvent())
                || "add".equals(requestModel.getCustomEvent())) {
            paramMap = getIdnCitParam(requestModel, paramMap);
        }

        return paramMap;
    }

    private Map<String, String> getIdnCitParam(DeclareRequestModel requestModel, Map<String, String> paramMap) {
        // Each value starts as an empty string, so all six keys are written even when the lookups
        // find nothing.
        String taxPayerName = "";//纳税人名称
        String taxCode = "";//tin
        String telePhone = "";//固定电话
        String codeAndName = "";
        String maSaDate = "";
        DynamicObject dynamicObject = GtcpTaxMainInfoCombineBusiness.queryTaxMainInfoByOrgIdAndTaxationSysId(requestModel.getOrgId(), requestModel.getTaxationsys());
        if (dynamicObject != null) {
            DynamicObjectCollection collection = dynamicObject.getDynamicObjectCollection("personalinformation");
            if (CollectionUtils.isNotEmpty(collection)) {
                // Only the first personal information row supplies the telephone.
                telePhone = collection.get(0).getString("fixedtelephone");
            }
            // 企业标准行业分类
            DynamicObject codeandname = dynamicObject.getDynamicObject("codeandname");
            if (codeandname != null) {
                // The industry code is kept only when the number splits on - into exactly two
                // parts. X-Y gives Y, while a number with no dash or several dashes leaves it
                // empty.
                String[] split = codeandname.getString("number").split("-");
                if (split.length == 2) {
                    codeAndName = split[1];
                }
            }
        }
        DynamicObject taxOrgDy = GtcpTaxOrgCommonBusiness.queryTaxOrgByOrgIdAndTaxationSysId(requestModel.getOrgId(), requestModel.getTaxationsys());
        if (taxOrgDy != null) {
            DynamicObjectCollection entryentity = taxOrgDy.getDynamicObjectCollection("entryentity");
            if (CollectionUtils.isNotEmpty(entryentity)) {
                // Tax number and taxpayer name come from the first entry of the tax organisation.
                taxCode = entryentity.get(0).getString("entry_unifiedsocialcode");
                taxPayerName = entryentity.get(0).getString("entry_taxpayer");
            }
        }
        // 税款所属企业日期 提取年份
        if (StringUtil.isNotEmpty(requestModel.getSkssqq()) && StringUtil.isNotEmpty(requestModel.getSkssqz())) {
            // Both period bounds must be ISO yyyy-MM-dd strings, or LocalDate.parse throws. Only
            // their years are kept, so 2023-01-01 to 2023-12-31 gives 2023 s.d 2023.
            LocalDate skqq = LocalDate.parse(requestModel.getSkssqq(), DateTimeFormatter.ISO_LOCAL_DATE);
            LocalDate skqz = LocalDate.parse(requestModel.getSkssqz(), DateTimeFormatter.ISO_LOCAL_DATE);
            // 提取年份
            maSaDate = skqq.getYear() + " s.d " + skqz.getYear();
        }


        paramMap.put(NAMAPKP, taxPayerName);
        paramMap.put(NPWP, taxCode);
        paramMap.put(TELEPON, telePhone);
        paramMap.put(HP, telePhone);
        paramMap.put(MASA, maSaDate);
        paramMap.put(KLU, codeAndName);
        return paramMap;
    }
}
