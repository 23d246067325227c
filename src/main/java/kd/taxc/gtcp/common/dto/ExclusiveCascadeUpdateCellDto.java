/*
 * Carries a set of cell keys together with two strings, a cell value and a cascade update value.
 * Because the class is Serializable, serializing it succeeds only if the Set implementation stored
 * in it is itself serializable.
 */
package kd.taxc.gtcp.common.dto;

import java.io.Serializable;
import java.util.Set;

public class ExclusiveCascadeUpdateCellDto implements Serializable {
    // 单元格标识集合
    private Set<String> cellKey;

    // 单元格值
    private String cellValue;

    // 级联更新值
    private String cascadeUpdateCellValue;

    /**
     * Stores the caller's Set itself rather than a copy, so later changes to that set show through
     * getCellKey. This is the only constructor, and all three values must be supplied.
     */
    public ExclusiveCascadeUpdateCellDto(Set<String> cellKey, String cellValue, String cascadeUpdateCellValue) {
        this.cellKey = cellKey;
        this.cellValue = cellValue;
        this.cascadeUpdateCellValue = cascadeUpdateCellValue;
    }

    public Set<String> getCellKey() {
        return cellKey;
    }

    public void setCellKey(Set<String> cellKey) {
        this.cellKey = cellKey;
    }

    public String getCellValue() {
        return cellValue;
    }

    public void setCellValue(String cellValue) {
        this.cellValue = cellValue;
    }

    public String getCascadeUpdateCellValue() {
        return cascadeUpdateCellValue;
    }

    public void setCascadeUpdateCellValue(String cascadeUpdateCellValue) {
        this.cascadeUpdateCellValue = cascadeUpdateCellValue;
    }
}
