/*
 * Confirmation dialog that records the tax payment or refund result of a declaration. On creation
 * it keeps the pay/refund date from going earlier than the declaration date. It also asks a
 * strategy, chosen by the taxation system and tax type numbers, whether a remark is needed; if
 * not, it hides the remark and stores "specialData" = "true" in the page cache. propertyChanged
 * reads that flag when the status changes to show or hide the remark and date fields.
 * beforeDoOperation passes the id, template type, date, status, remark and flag into the operation
 * options. afterDoOperation returns either "success" or the operation's message to the parent.
 */
package kd.taxc.gtcp.formplugin.declare;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.DateEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.gtcp.business.taxpayrefund.strategy.AbstractGtcpTaxPayRefundStrategy;
import kd.taxc.gtcp.business.taxpayrefund.strategy.GtcpTaxPayRefundStrategyFactory;

import org.apache.commons.lang3.ObjectUtils;

public class GtcpDeclarePayRefundConfirmPlugin extends AbstractFormPlugin {
    private static final String BTNOK = "btnok";

    private static final String REMARK = "remark";

    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners(new String[]{BTNOK});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();

        // Null custom params skip all setup, leaving the date unbounded and the remark visible.
        if(null != customParams){
            Date declareDate = null == customParams.get("declaredate") ? null : DateUtils.stringToDate2((String) customParams.get("declaredate"));
            DateEdit payRefundDateEdit = this.getView().getControl("payrefunddate");
            payRefundDateEdit.setMinDate(declareDate);
            Object taxationsys = customParams.get("taxsystem");
            Object taxcategory = customParams.get("taxtype");
            Object taxareagroup = customParams.get("taxareagroup");
            // The strategy is looked up only when both taxsystem and taxtype are present; these,
            // and taxareagroup, must be Long values for the casts below.
            if (ObjectUtils.isNotEmpty(taxationsys) && ObjectUtils.isNotEmpty(taxcategory)){
                String taxsystemNumber = (String) customParams.get("taxsystem.number");
                String taxcategoryNumber = (String) customParams.get("taxtype.number");
                AbstractGtcpTaxPayRefundStrategy strategy = GtcpTaxPayRefundStrategyFactory.getGtcpTaxPayRefundStrategyEnumByType(taxsystemNumber, taxcategoryNumber);
                if (ObjectUtils.isNotEmpty(strategy)){
                    // A true result means no remark is needed for this taxation system and tax
                    // type.
                    if (strategy.checkNoCommonTaxtype((Long)taxationsys,(Long)taxcategory,(Long)taxareagroup,"1", null)){
                        // 均不需要填写备注
                        this.getPageCache().put("specialData", "true");
                        this.getView().setVisible(false, new String[]{REMARK});
                    }
                }
            }
        }
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        FormOperate formOperate = (FormOperate) args.getSource();
        formOperate.getOption().setVariableValue("id", (String) customParams.get("id"));
        formOperate.getOption().setVariableValue("templatetype", (String) customParams.get("templatetype"));
        formOperate.getOption().setVariableValue("payrefunddate", DateUtils.formatHMS(this.getModel().getDataEntity().getDate("payrefunddate")));
        formOperate.getOption().setVariableValue("payrefundstatus", this.getModel().getDataEntity().getString("payrefundstatus"));
        formOperate.getOption().setVariableValue("remark", this.getModel().getDataEntity().getString(REMARK));
        // Carries the flag only when afterCreateNewData stored it.
        formOperate.getOption().setVariableValue("specialData",this.getPageCache().get("specialData"));
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        if (afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            this.getView().returnDataToParent("success");
        }else {
            // On failure the parent gets the operation message instead of "success", so it can
            // tell the two outcomes apart.
            this.getView().returnDataToParent(afterDoOperationEventArgs.getOperationResult().getMessage());
        }
    }

    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        // Reacts only to payrefundstatus, and only when the first change has a non-empty new
        // value.
        if ("payrefundstatus".equalsIgnoreCase(name) && ObjectUtils.isNotEmpty(changeData[0]) && ObjectUtils.isNotEmpty(changeData[0].getNewValue())){
            // For example, status "payrefund" with the flag "true" shows the date but keeps the
            // remark hidden.
            if ("payrefund".equals(changeData[0].getNewValue())){
                if (StringUtil.equalsIgnoreCase(this.getPageCache().get("specialData"), "true")){
                    // 无需填写备注的情况 不显示备注
                    this.getView().setVisible(false, new String[]{REMARK});
                }else {
                    // 显示备注
                    this.getView().setVisible(true, new String[]{REMARK});
                }
                // 入库成功需显示实际入库日期
                this.getView().setVisible(true, new String[]{"payrefunddate"});
            }else {
                // 非入库成功 不显示实际入库日期
                this.getView().setVisible(false, new String[]{"payrefunddate"});
                // 非入库成功 不显示备注
                this.getView().setVisible(false, new String[]{REMARK});
            }
        }
    }
}
