// Stand-in for the host platform's operation validator: checks the data entities and collects messages.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities;
    private OperateOption option = new OperateOption();
    private String operateKey;
    private final List<String> errorMessages = new ArrayList<>();

    public abstract void validate();

    /** Hands the validator the operation's data; the host does this before validate. */
    public void setContext(String operateKey, ExtendedDataEntity[] dataEntities, OperateOption option) {
        this.operateKey = operateKey;
        this.dataEntities = dataEntities;
        this.option = option;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public OperateOption getOption() {
        return option;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errorMessages.add(message);
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errorMessages.add(message);
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }
}
