// Stand-in for the host platform's operation plug-in base and the host's run of one operation.
package kd.bos.entity.plugin;

import java.util.Arrays;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;

public class AbstractOperationServicePlugIn {

    protected OperationResult operationResult;
    private OperateOption option = new OperateOption();

    public OperateOption getOption() {
        return option;
    }

    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }

    public void onAddValidators(AddValidatorsEventArgs e) {
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }

    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
    }

    /**
     * The host's run of the operation on the data entities: prepare, validators (any message
     * fails the operation), the transaction, and the after-transaction event when the operation
     * is still successful (then all entities count as gone through).
     */
    public OperationResult execute(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        this.option = option;
        this.operationResult = new OperationResult();
        onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs validatorsArgs = new AddValidatorsEventArgs();
        onAddValidators(validatorsArgs);
        ExtendedDataEntity[] extended = Arrays.stream(dataEntities).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        for (AbstractValidator validator : validatorsArgs.getValidators()) {
            validator.setContext(operationKey, extended, option);
            validator.validate();
            operationResult.getValidateErrors().addAll(validator.getErrorMessages());
        }
        if (!operationResult.getValidateErrors().isEmpty()) {
            operationResult.setSuccess(false);
            operationResult.setMessage(String.join("\n", operationResult.getValidateErrors()));
            return operationResult;
        }
        // Nothing is stored here, unlike the platform's run of a save, which writes the entities
        // and gives new ones ids. An entity without an "id" adds null to the success ids.
        beginOperationTransaction(new BeginOperationTransactionArgs(operationKey, dataEntities));
        if (operationResult.isSuccess()) {
            Arrays.stream(dataEntities).forEach(entity -> operationResult.getSuccessPkIds().add(entity.getPkValue()));
            afterExecuteOperationTransaction(new AfterOperationArgs(operationKey, dataEntities));
        }
        return operationResult;
    }
}
