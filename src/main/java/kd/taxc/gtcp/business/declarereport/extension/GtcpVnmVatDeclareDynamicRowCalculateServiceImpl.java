/*
 * Fills the carried-forward deductible VAT cell of a Vietnam VAT declaration when the investment
 * project name cell is present. It looks up the declaration id that DeclareMainBusiness finds for
 * the same model, template, org, tax system, tax type, tax-area group, version and project name,
 * relative to the period start. It then copies that declaration's input VAT 32 cell into the
 * forwarded cell, or "0" when the lookup returns 0. A result is always returned; it carries no
 * changes when the project cell is absent.
 */
package kd.taxc.gtcp.business.declarereport.extension;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declaredynamicrowcalculate.service.DeclareDynamicRowCalculateService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.model.result.DeclareDynamicRowCalculateServiceResult;
import kd.taxc.bdtaxr.common.utils.date.DateUtils;
import kd.taxc.gtcp.business.declare.DeclareDetailBusiness;
import kd.taxc.gtcp.business.declare.DeclareMainBusiness;

/**
 * @Description: 越南增值税-行级缺省计算服务实现类
 */
public class GtcpVnmVatDeclareDynamicRowCalculateServiceImpl implements DeclareDynamicRowCalculateService {

    @Override
    public DeclareDynamicRowCalculateServiceResult dynamicRowCalculate(Map<String, String> data,
                                                                       DeclareRequestModel requestModel,
                                                                       DeclareResponseModel responseModel,
                                                                       Map<String, String> lastData,
                                                                       Map<String, String> hiddenData) {
        // The result is never null, unlike the CIT row calculation, so callers always receive
        // change maps.
        DeclareDynamicRowCalculateServiceResult returnResult = new DeclareDynamicRowCalculateServiceResult(new HashMap<>(0),
                new HashMap<>(0),
                new HashMap<>(0));
        if (data.containsKey("vnm_vat_name_of_investment_project#vnm_vat_value")) {
            // 投资项目名称
            String vnm_vat_name_of_investment_project = data.get("vnm_vat_name_of_investment_project#vnm_vat_value");
            // All three business-map values must be numeric strings, or parsing throws.
            long declare_version_type = Long.parseLong(requestModel.getBusinessMap().get("declareversiontype"));
            long taxtype = Long.parseLong(requestModel.getBusinessMap().get("taxtype"));
            long taxareagroup = Long.parseLong(requestModel.getBusinessMap().get("taxareagroup"));

            QFilter declareMainFilter = new QFilter("taxsystem", "=", requestModel.getTaxationsys())
                    .and("taxtype", "=", taxtype)
                    .and("taxareagroup", "=", taxareagroup)
                    .and("declareversiontype", "=", declare_version_type);

            // The detail filter restricts matches to declarations whose project-name cell equals
            // the current value, so the carried-forward amount follows the same project.
            QFilter declareDetailFilter = new QFilter(
                    "cellnumber",
                    "=",
                    "vnm_vat_name_of_investment_project#vnm_vat_value")
                    .and("value", "=", vnm_vat_name_of_investment_project);

            // 前期申报表
            Long lastDeclare = DeclareMainBusiness.getNearCurPeriodDataId(requestModel.getModelId(),
                    requestModel.getTemplateType(),
                    requestModel.getOrgId(),
                    DateUtils.stringToDate(requestModel.getSkssqq()),
                    declareMainFilter,
                    declareDetailFilter);
            // A return of 0 means no declaration matched, so the forwarded cell is reset to "0"
            // instead of keeping a stale value.
            if (lastDeclare == 0L){
                returnResult.getChangeCells().put("vnm_vat_deductive_vat_forwarded#vnm_vat_vat", "0");
            } else {
                // 前期申报表的【结转后期抵扣增值税】
                List<String> cellKeys = Stream.of("vnm_vat_input_vat_32#vnm_vat_vat").collect(Collectors.toList());
                // Only the single input VAT 32 cell is read from the matched declaration.
                Map<String, String> lastDeclareCellValue = DeclareDetailBusiness.getDeclareCellValue(requestModel.getModelId(), lastDeclare, cellKeys);
                // 设置变化的单元格数据
                Map<String, String> changeCells = returnResult.getChangeCells();
                // The copied value is null when the matched declaration has no value for that
                // cell.
                changeCells.put("vnm_vat_deductive_vat_forwarded#vnm_vat_vat", lastDeclareCellValue.get("vnm_vat_input_vat_32#vnm_vat_vat"));
            }
        }
        return returnResult;
    }
}
