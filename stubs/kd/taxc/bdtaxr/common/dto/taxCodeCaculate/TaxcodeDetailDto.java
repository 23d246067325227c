// Stand-in for the tax-base module's tax-code result of one case: the tax code's number and name and one of its rate rows.
package kd.taxc.bdtaxr.common.dto.taxCodeCaculate;

import kd.bos.dataentity.entity.DynamicObject;

public class TaxcodeDetailDto {

    private String resultNumber;
    private String resultName;
    private DynamicObject resultObject;

    public TaxcodeDetailDto(String resultNumber, String resultName, DynamicObject resultObject) {
        this.resultNumber = resultNumber;
        this.resultName = resultName;
        this.resultObject = resultObject;
    }

    public String getResultNumber() {
        return resultNumber;
    }

    public String getResultName() {
        return resultName;
    }

    public DynamicObject getResultObject() {
        return resultObject;
    }
}
