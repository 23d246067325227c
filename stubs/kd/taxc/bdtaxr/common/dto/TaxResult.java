// Stand-in for the tax-base module's service result: success flag, data and message.
package kd.taxc.bdtaxr.common.dto;

import java.io.Serializable;

public class TaxResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success = true;
    private T data;
    private String message;

    public TaxResult() {
    }

    public TaxResult(T data) {
        this.data = data;
    }

    public static <T> TaxResult<T> fail(String message) {
        TaxResult<T> result = new TaxResult<>();
        result.success = false;
        result.message = message;
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
