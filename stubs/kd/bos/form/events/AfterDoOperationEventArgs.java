// Stand-in for the host platform's event after an operation ran: its key and result.
package kd.bos.form.events;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.FormOperate;

public class AfterDoOperationEventArgs {

    private final FormOperate source;
    private final OperationResult operationResult;

    public AfterDoOperationEventArgs(FormOperate source, OperationResult operationResult) {
        this.source = source;
        this.operationResult = operationResult;
    }

    public Object getSource() {
        return source;
    }

    public String getOperateKey() {
        return source.getOperateKey();
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }
}
