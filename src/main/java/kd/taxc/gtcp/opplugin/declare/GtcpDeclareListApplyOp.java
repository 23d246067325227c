/*
 * Confirms declaration for selected draft tax returns, then sends a declared-status message for
 * them. Under the "confirmdeclare" key, the selected drafts are reloaded from
 * gtcp_normal_draft_list and each one is checked. A bill must be in status C and every entry row
 * must still be "editing", otherwise a line naming the bill is collected. Any collected text fails
 * the operation and is shown in a dialog. After the transaction, the declare-main records for the
 * same ids are queried and an "apply" message is sent with declarestatus "declared" for each id.
 */
package kd.taxc.gtcp.opplugin.declare;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.helper.tpo.declare.DeclareMainServiceHelper;
import kd.taxc.bdtaxr.common.mq.MultiDeclareMQSender;
import kd.taxc.bdtaxr.common.util.OperatorDialogUtils;

public class GtcpDeclareListApplyOp  extends AbstractOperationServicePlugIn {
    /**
     * The platform line separator puts each failure message on its own line.
     */
    private static final String SEPARATOR = System.getProperty("line.separator");

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // These fields are added to the operation's loaded data on top of what the form already
        // loads.
        e.getFieldKeys().addAll(Arrays.asList("declarestatus","payrefundstatus","templatetype", "draftpurpose"));
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        String operateKey = args.getOperationKey();
        // Only the "confirmdeclare" key is validated here; any other key leaves the operation
        // result as it is.
        if ("confirmdeclare".equals(operateKey)) {
            StringBuilder message = new StringBuilder();
            DynamicObject[] dataEntities = args.getDataEntities();
            List<Object> pkIds = Arrays.stream(dataEntities).map(e -> e.getPkValue()).collect(Collectors.toList());
            // The drafts are reloaded by primary key with an explicit field list, so the checks
            // read the billno, billstatus and entry rows from that query.
            DynamicObject[] declares = BusinessDataServiceHelper.load("gtcp_normal_draft_list",
                    "id,billno,billstatus,generatebusinessdoc,businessdocno,auditor,templatetype,draftstatus,templateid,datatype,nsrsbh,nsrmc,taxtype,org,currentperiodamount,currentyearamount,taxsystem,skssqq,skssqz,accountsettype,remarks,modifier,auditdate,createtime,modifytime,creator,entryentity,entryentity.declarestatus,entryentity.payrefundstatus,entryentity.bqybtse,taxareagroup,entryentity.declaredate,entryentity.payrefunddate",
                    new QFilter[]{new QFilter("id", "in", pkIds)});
            // If nothing is loaded, the operation result is left untouched.
            if(declares!= null && declares.length>0){
                // These two values are overwritten on each pass, so the dialog uses the template
                // type and entity name of the last loaded draft.
                String templateType = "";
                String dataEntityName = "";
                for (DynamicObject declare : declares) {
                    templateType = declare.getString("templatetype.id");
                    dataEntityName = declare.getDataEntityType().getName();
                    String billNo = declare.getString("billno");
                    DynamicObjectCollection entryRows = declare.getDynamicObjectCollection("entryentity");
                    // Example: one bill in status B gets the bill-status message. A second bill in
                    // status C whose first row is already "declared" gets the declare-status
                    // message. The two lines are joined by SEPARATOR.
                    if ("C".equalsIgnoreCase(declare.getString("billstatus"))) {
                        for (DynamicObject row : entryRows) {
                            if (!"editing".equals(row.getString("declarestatus"))) {
                                message.append(String.format(ResManager.loadKDString("仅申报状态为未申报的数据可确认申报，当前数据“%1$s”不符合条件。", "GtcpDeclareListApplyOp_1",
                                        "taxc-gtcp"), billNo)).append(SEPARATOR);
                                // The break stops the scan at the first failing row, so each bill
                                // adds at most one line.
                                break;
                            }
                        }
                    } else{
                        message.append(String.format(ResManager.loadKDString("仅单据状态为已审核的数据可确认申报，当前数据“%1$s”不符合条件。", "GtcpDeclareListApplyOp_0",
                                "taxc-gtcp"), billNo)).append(SEPARATOR);
                    }
                }
                String msg = message.toString();
                if (StringUtils.isNotBlank(msg)) {
                    OperatorDialogUtils.operateDialog(templateType, dataEntityName, ResManager.loadKDString("确认申报", "GtcpDeclareListApplyOp_2",
                            "taxc-gtcp"), msg);
                    operationResult.setSuccess(false);
                    operationResult.setMessage(msg);
                    // The text is shown in the dialog, so the standard result message is
                    // suppressed to avoid showing it twice.
                    operationResult.setShowMessage(false);
                } else {
                    operationResult.setSuccess(true);
                }
            }
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        if (!ObjectUtils.isEmpty(dataEntities)) {
            List<Long> idList = Arrays.stream(dataEntities).map(dataEntity -> dataEntity.getLong("id")).collect(Collectors.toList());
            TaxResult<List<DynamicObject>> listTaxResult = DeclareMainServiceHelper.queryDeclareMainByIds(
                    MultiTableEnum.getModelIdByNumber(MultiTableEnum.TSD001.getModel()), idList);
            // The message is sent only when the query succeeded and returned data; otherwise
            // nothing is sent.
            if (!ObjectUtils.isEmpty(listTaxResult) && listTaxResult.isSuccess() && !ObjectUtils.isEmpty(listTaxResult.getData())) {
                // Each entity id maps to a parameter map holding declarestatus "declared", and
                // that map is passed to the "apply" send.
                Map<Long, Map<String, Object>> params = new HashMap<>(16);
                for (DynamicObject dynamicObject : dataEntities) {
                    Map<String, Object> param = new HashMap<>(16);
                    param.put("declarestatus", "declared");
                    params.put(dynamicObject.getLong("id"), param);
                }
                MultiDeclareMQSender.sendMQ(listTaxResult.getData().toArray(new DynamicObject[0]), "apply", params);
            }
        }
    }
}
