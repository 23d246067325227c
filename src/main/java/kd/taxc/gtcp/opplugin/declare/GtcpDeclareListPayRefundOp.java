/*
 * Confirms tax payment or refund for selected draft tax returns, then sends a pay-status message
 * for them. Under the "confirmpayrefund" key, the selected drafts are reloaded from
 * gtcp_normal_draft_list. Every entry row must be "declared" and still "unpayrefund", otherwise
 * one line naming the bill is collected. Any collected text fails the operation and is shown in a
 * dialog. After the transaction, the declare-main records are queried and a "pay" message is sent
 * with a per-id status derived from the first entry row's bqybtse amount.
 */
package kd.taxc.gtcp.opplugin.declare;

import java.math.BigDecimal;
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

public class GtcpDeclareListPayRefundOp extends AbstractOperationServicePlugIn {

    /**
     * The platform line separator puts each failure message on its own line.
     */
    private static final String SEPARATOR = System.getProperty("line.separator");

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // These fields are added to the operation's loaded data, including bqybtse, which the
        // after-transaction step reads.
        e.getFieldKeys().addAll(Arrays.asList("declarestatus","payrefundstatus","bqybtse","templatetype"));
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        String operateKey = args.getOperationKey();
        // Only the "confirmpayrefund" key is validated here; any other key leaves the operation
        // result as it is.
        if ("confirmpayrefund".equals(operateKey)) {
            StringBuilder message = new StringBuilder();
            DynamicObject[] dataEntities = args.getDataEntities();
            List<Object> pkIds = Arrays.stream(dataEntities).map(e -> e.getPkValue()).collect(Collectors.toList());
            // The drafts are reloaded by primary key with an explicit field list, so the row
            // checks read the statuses from this query.
            DynamicObject[] declares = BusinessDataServiceHelper.load("gtcp_normal_draft_list", "id,billno,billstatus,generatebusinessdoc,businessdocno,auditor,templatetype,draftstatus,templateid,datatype,nsrsbh,nsrmc,taxtype,org,currentperiodamount,currentyearamount,taxsystem,skssqq,skssqz,accountsettype,remarks,modifier,auditdate,createtime,modifytime,creator,entryentity,entryentity.declarestatus,entryentity.payrefundstatus,entryentity.bqybtse,taxareagroup,entryentity.declaredate,entryentity.payrefunddate",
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
                    // Unlike the declare confirmation, this loop does not check the bill status;
                    // only the row statuses are checked.
                    for (DynamicObject row : entryRows) {
                        // The declare-status test comes first, so a row that is neither declared
                        // nor unpaid reports only the declare-status message.
                        if (!"declared".equals(row.getString("declarestatus"))) {
                            message.append(String.format(ResManager.loadKDString("仅申报状态为已申报的数据可确认缴/退税，当前数据“%1$s”不符合条件。", "GtcpDeclareListPayRefundOp_0",
                                    "taxc-gtcp"), billNo)).append(SEPARATOR);
                            // Each break ends the scan of that bill's rows, so a bill adds at most
                            // one line.
                            break;
                        }
                        if (!"unpayrefund".equals(row.getString("payrefundstatus")) ) {
                            message.append(String.format(ResManager.loadKDString("仅缴/退税状态为未缴退的数据可确认缴/退税，当前数据“%1$s”不符合条件。", "GtcpDeclareListPayRefundOp_1",
                                    "taxc-gtcp"), billNo)).append(SEPARATOR);
                            // Example: rows ("declared", "unpayrefund") and ("declared", "paid")
                            // pass on the first row. They fail on the second with the pay/refund
                            // message.
                            break;
                        }
                    }
                }
                String msg = message.toString();
                if (StringUtils.isNotBlank(msg)) {
                    OperatorDialogUtils.operateDialog(templateType, dataEntityName, ResManager.loadKDString("确认缴/退税", "GtcpDeclareListPayRefundOp_2",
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
                Map<Long, Map<String, Object>> params = new HashMap<>(16);
                for (DynamicObject dynamicObject : dataEntities) {
                    Map<String, Object> param = new HashMap<>(16);
                    DynamicObjectCollection entryentity = dynamicObject.getDynamicObjectCollection("entryentity");
                    String paystatus = "paid";
                    // Only the first entry row decides the status. Its bqybtse of 0 or 0.00
                    // compares equal to zero and gives "nopay", while 120.50 keeps "paid". An
                    // entity with no entry rows also keeps "paid".
                    if (!ObjectUtils.isEmpty(entryentity) && BigDecimal.ZERO.compareTo(entryentity.get(0).getBigDecimal("bqybtse")) == 0) {
                        paystatus = "nopay";
                    }
                    param.put("paystatus", paystatus);
                    params.put(dynamicObject.getLong("id"), param);
                }
                // Each entity id maps to a parameter map holding its pay status, and that map is
                // passed to the "pay" send.
                MultiDeclareMQSender.sendMQ(listTaxResult.getData().toArray(new DynamicObject[0]), "pay", params);
            }
        }
    }
}
