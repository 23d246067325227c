// Stand-in for the tax-base module's plain service result: a code, a message and data.
package kd.taxc.bdtaxr.common.declare.model.result;

public class BaseResult {

    public static final String OK = "200";
    public static final String FAIL = "500";

    private String code = OK;
    private String message;
    private Object data;

    public static BaseResult ok() {
        return new BaseResult();
    }

    public static BaseResult fail(String message) {
        BaseResult result = new BaseResult();
        result.code = FAIL;
        result.message = message;
        return result;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return OK.equals(code);
    }
}
