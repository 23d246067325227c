/*
 * Wraps a single filing error description string; it has no JSON annotations, so its key follows
 * fastjson's default naming and has no ordinal.
 */
package kd.taxc.gtcp.common.dto.payload.data.ErrorDescription;

/**
 * <arg>申报错误详情实体</arg> <br>
 **/
public class ErrorDescription {

    /**
     * 申报错误详情
     */
    private String descriptionOfError;

    public String getDescriptionOfError() {
        return descriptionOfError;
    }

    public void setDescriptionOfError(String descriptionOfError) {
        this.descriptionOfError = descriptionOfError;
    }
}
