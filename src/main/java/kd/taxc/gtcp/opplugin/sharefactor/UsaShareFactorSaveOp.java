/*
 * Adds a save-time validator that checks imported rows only when the "importtype" variable is new,
 * override or overridenew. It first loads a map from organization number to the list of
 * jurisdiction group numbers allowed for that organization. It then checks each row against that
 * map. A row gets one fatal error at most, and checking stops at its first failure. Every row in
 * such an import has its data source set to "1".
 */
package kd.taxc.gtcp.opplugin.sharefactor;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.gtcp.business.sharefactor.UsaShareFactorBusiness;
import kd.taxc.gtcp.common.enums.UsaTaxAreaGroupColumnEnum;

/**
 * @title: 美国分摊因子公用保存操作
 * @description: 导入时数据校验
 */
public class UsaShareFactorSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                // Without an "importtype" variable, as in an ordinary save, none of the checks
                // run.
                Map<String, String> varMap = getOption().getVariables();
                if (varMap.containsKey("importtype") && (StringUtil.equalsIgnoreCase(varMap.get("importtype"), "new")
                        || StringUtil.equalsIgnoreCase(varMap.get("importtype"), "override")
                        || StringUtil.equalsIgnoreCase(varMap.get("importtype"), "overridenew"))) {
                    // The map is built once per validation, before the loop, and is shared by all
                    // rows.
                    Map<String, List<String>> taxOrgAreaMap = UsaShareFactorBusiness.getOrgTaxAreaGroupUSA("gtcp", "gtcp_usasharefactor", "47156aff000000ac");

                    for (ExtendedDataEntity dataEntity : dataEntities) {
                        DynamicObject mainObject = dataEntity.getDataEntity();
                        // This is set before any check, so rows that are later rejected also carry
                        // it.
                        dataEntity.setValue("datasource", "1");
                        String orgNumber = mainObject.getString("org.number");
                        if (!taxOrgAreaMap.containsKey(orgNumber)) {
                            addFatalErrorMessage(dataEntity, String.format(ResManager.loadKDString("“%1$s”未维护符合要求的税务组织信息/纳税主体信息。", "UsaShareFactorSaveOp_0", "taxc-gtcp", new Object[0]), orgNumber));
                            continue;
                        }
                        // The federal group is matched by name, case-insensitively, but the error
                        // message reports the group number.
                        if (UsaTaxAreaGroupColumnEnum.Federation.getTaxAreaGroupName().equalsIgnoreCase(mainObject.getString("taxareagroup.name"))) {
                            addFatalErrorMessage(dataEntity, String.format(ResManager.loadKDString("“%1$s”维护的税收辖区“%2$s”不满足条件，请修改。", "UsaShareFactorSaveOp_1", "taxc-gtcp", new Object[0]), orgNumber, mainObject.getString("taxareagroup.number")));
                            continue;
                        }
                        if (!taxOrgAreaMap.get(orgNumber).contains(mainObject.getString("taxareagroup.number"))) {
                            addFatalErrorMessage(dataEntity, String.format(ResManager.loadKDString("“%1$s”未维护税收辖区是“%2$s”的税务组织信息。", "UsaShareFactorSaveOp_2", "taxc-gtcp", new Object[0]), orgNumber, mainObject.getString("taxareagroup.number")));
                        }
                    }
                }
            }
        });
    }

}
