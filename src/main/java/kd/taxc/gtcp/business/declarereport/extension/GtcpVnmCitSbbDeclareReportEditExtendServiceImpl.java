/*
 * Fills the business map of a Vietnam CIT declaration request with values taken from the open form
 * and the tax organisation. The tax period string, a fixed initial-submission flag and the tax
 * year come from the form's period dates. The taxpayer name and code come from the first entry of
 * the org's tax record for the request's taxation system.
 */
package kd.taxc.gtcp.business.declarereport.extension;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.unifieddeclarereportedit.service.impl.gtcp.AbstractGtcpDeclareReportEditExtendService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.gtcp.business.taxorg.GtcpTaxOrgCommonBusiness;

/**
 * @Description: 越南企业所得税表单扩展类
 */
public class GtcpVnmCitSbbDeclareReportEditExtendServiceImpl extends AbstractGtcpDeclareReportEditExtendService {

    @Override
    public DeclareRequestModel setRequestModel(DeclareRequestModel requestModel) {
        // Dates are read from the form's data entity, not from the request.
        DynamicObject declareObj = this.getView().getModel().getDataEntity();
        Date skssqq = declareObj.getDate("skssqq");
        Date skssqz = declareObj.getDate("skssqz");
        // The year comes from the period end date, so a period spanning two years is recorded
        // under the end year.
        String yearOfTax = String.valueOf(DateUtils.getYearOfDate(skssqz));

        // 税款所属期
        requestModel.getBusinessMap().put("vnm_cit_tax_period#vnm_cit_value", DateUtils.format(skssqq) + "~" + DateUtils.format(skssqz));
        // 是否首次申报：初始申报
        requestModel.getBusinessMap().put("vnm_cit_initial_submission#vnm_cit_value", "1");
        // 企业所得税年度
        requestModel.getBusinessMap().put("tndn_year#vnm_cit_value", yearOfTax);

        DynamicObject taxOrg = GtcpTaxOrgCommonBusiness.queryTaxOrgByOrgIdAndTaxationSysId(requestModel.getOrgId(), requestModel.getTaxationsys());
        // With no tax org or no entries, the taxpayer name and code are left unset.
        if (taxOrg != null && !taxOrg.getDynamicObjectCollection("entryentity").isEmpty()) {
            // Only the first entry is used, even when there are several.
            DynamicObject taxOrgEntry = taxOrg.getDynamicObjectCollection("entryentity").get(0);
            // 纳税人名称
            requestModel.getBusinessMap().put("vnm_cit_taxpayer#vnm_cit_value", getMultiLanguageValue(taxOrgEntry.getLocaleString("entry_taxpayer")));
            // 纳税人识别号
            requestModel.getBusinessMap().put("vnm_cit_07_tax_code#vnm_cit_value", taxOrgEntry.getString("entry_unifiedsocialcode"));
        }
        // The same request instance is returned, now mutated.
        return requestModel;
    }
}
