// Stand-in for the host platform's operation result: success, message and validation errors.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private boolean success = true;
    private boolean showMessage = true;
    private String message;
    private final List<String> validateErrors = new ArrayList<>();
    private final List<Object> successPkIds = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    /** The messages validators added, in order. */
    public List<String> getValidateErrors() {
        return validateErrors;
    }

    /** The ids of the data entities the operation went through on (the host fills it). */
    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }
}
