/*
 * Validates an access-config record before it is saved, using one anonymous validator that checks
 * each entity in the batch and stops at the first path that applies. Rule purpose is checked
 * first, and a conflicting purpose skips every other check. After that, the validator requires at
 * least one detail grid and handles the tax category. Row tax rates are checked next, and the last
 * step asks the database whether another enabled private rule duplicates this one. Errors are
 * added to the entity rather than thrown, so one entity can collect several messages.
 */
package kd.taxc.gtcp.opplugin.accessconfig;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.gtcp.common.constant.GtcpConstant;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class AccessConfigSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // The validator is registered in onAddValidators, so these checks run as part of the save
        // operation and their errors block it.
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject accessconfig = dataEntity.getDataEntity();
                    DynamicObject taxCategory = accessconfig.getDynamicObject("taxcategory");
                    DynamicObjectCollection entryentity = accessconfig
                            .getDynamicObjectCollection("entryentity");
                    DynamicObjectCollection entryentity1 = accessconfig
                            .getDynamicObjectCollection("entryentity1");
                    String rulepurpose = accessconfig.getString("rulepurpose");
                    // The purpose is a comma-joined code string and contains() matches substrings,
                    // so "sbb,nssb" has both "sbb" and "nssb" and fails here; "nssb,sjjt" passes
                    // because it lacks "sbb".
                    if(StringUtils.isNotBlank(rulepurpose) && rulepurpose.contains("sbb") && (rulepurpose.contains("nssb") || rulepurpose.contains("sjjt"))){
                        this.addErrorMessage(dataEntity, ResManager
                                .loadKDString("规则用途不支持同时选择申报表及其他，请重新选择。", "AccessConfigSaveOp_5", "taxc-gtcp", new Object[0]));
                    }else {
                        // With both grids empty, a VAT category paired with a hidden business type
                        // only asks for the tax-amount grid; every other combination asks for
                        // either grid. This check does not end the iteration, so later checks
                        // still run.
                        if(CollectionUtils.isEmpty(entryentity) && CollectionUtils.isEmpty(entryentity1)) {
                            String bizTypeNumber = accessconfig.getString("accessproject.biztype.number");
                            DynamicObject taxCategoryObject = accessconfig.getDynamicObject("taxcategory");
                            String taxCategoryNumber = taxCategoryObject == null ? null : taxCategoryObject.getString("number");
                            // A null category gives a null number here, and that falls through to
                            // the general message.
                            if (GtcpConstant.ZZS.contains(taxCategoryNumber) && GtcpConstant.ZZS_HIDE_BIZTYPE.contains(bizTypeNumber)) {
                                this.addErrorMessage(dataEntity, ResManager
                                        .loadKDString("请填写“税额取数明细”。", "AccessConfigSaveOp_0", "taxc-gtcp", new Object[0]));
                            } else {
                                this.addErrorMessage(dataEntity, ResManager
                                                .loadKDString("请填写“金额取数明细”或“税额取数明细”。",
                                                        "AccessConfigSaveOp_1", "taxc-gtcp", new Object[]{}));
                            }
                        }
                        if (taxCategory != null) {
                            String number = taxCategory.getString("number");
                            // The early continue for hidden VAT business types comes after the
                            // empty-grid check, so that check's error still stands, but the rate
                            // and duplicate checks are skipped.
                            if (GtcpConstant.ZZS.contains(number)) {
                                // hidden VAT business types skip the rate and duplicate checks
                                if(GtcpConstant.ZZS_HIDE_BIZTYPE.contains(accessconfig.getString("accessproject.biztype.number"))){
                                    continue;
                                }
                            } else {
                                // A non-VAT category has no use for a header tax rate, so it is
                                // cleared on the entity in place during validation.
                                accessconfig.set("taxrate", null);
                            }
                        }
                        // Rows whose data type is "zjqs" in any letter case are exempt; any other
                        // row with a zero rate fails. The message uses the 1-based row number, so
                        // index 2 reports row 3.
                        for (int i = 0; i < entryentity.size(); i++) {
                            DynamicObject entryRow = entryentity.get(i);
                            String dataType = entryRow.getString("datatype");
                            if (!"zjqs".equalsIgnoreCase(dataType) && BigDecimal.ZERO.compareTo(entryRow.getBigDecimal("vatrate")) == 0) {
                                this.addErrorMessage(dataEntity,
                                        String.format(ResManager.loadKDString("金额取数明细第%1$d行增值税税率应大于0。", "AccessConfigSaveOp_2", "taxc-gtcp", new Object[0]), i + 1));
                            }
                        }
                        // The same rule applies to the tax-amount grid, which uses the suffixed
                        // field names datatype1 and vatrate1.
                        for (int i = 0; i < entryentity1.size(); i++) {
                            DynamicObject entryRow = entryentity1.get(i);
                            String dataType = entryRow.getString("datatype1");
                            if (!"zjqs".equalsIgnoreCase(dataType) && BigDecimal.ZERO.compareTo(entryRow.getBigDecimal("vatrate1")) == 0) {
                                this.addErrorMessage(dataEntity,
                                        String.format(ResManager.loadKDString("税额取数明细第%1$d行增值税税率应大于0。", "AccessConfigSaveOp_3", "taxc-gtcp", new Object[0]), i + 1));
                            }
                        }
                        // Only private rules that have both an org and an access project are
                        // checked for duplicates; other rule types may have several enabled
                        // records.
                        if (accessconfig.get("org") != null && accessconfig.get("accessproject") != null &&
                                "private".equalsIgnoreCase(accessconfig.getString("ruletype"))) {
                            QFilter filter = new QFilter("ruletype", "=", "private")
                                    .and(new QFilter("enable", "=", "1"))
                                    .and(new QFilter("org", "=", accessconfig.getLong("org.id")))
                                    .and(new QFilter("accessproject", "=", accessconfig.getLong("accessproject.id")))
                                    .and(QFilter.ftlikeMultiValue(rulepurpose.split(","), new String[]{"rulepurpose"}));
                            // A new record has id 0 and nothing to exclude. An existing record
                            // excludes its own primary key so it does not match itself when saved
                            // again.
                            if (accessconfig.getLong("id") != 0) {
                                filter.and(new QFilter("id", "!=", accessconfig.getPkValue()));
                            }

                            boolean exist = QueryServiceHelper.exists("gtcp_accessconfig", new QFilter[]{filter});
                            if (exist) {
                                this.addErrorMessage(dataEntity,
                                        ResManager.loadKDString("创建组织和取数项目和规则用途相同时，自用规则不允许同时启用多条，请修改。", "AccessConfigSaveOp_4", "taxc-gtcp", new Object[0]));
                            }
                        }
                    }

                }
            }
        });
    }

}
