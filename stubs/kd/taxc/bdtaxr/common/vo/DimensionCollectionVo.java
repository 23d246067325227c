// Stand-in for the tax-base module's list of query dimensions.
package kd.taxc.bdtaxr.common.vo;

import java.util.List;

public class DimensionCollectionVo {

    private final List<DimensionVo> dimensions;

    public DimensionCollectionVo(List<DimensionVo> dimensions) {
        this.dimensions = dimensions;
    }

    public List<DimensionVo> getDimensions() {
        return dimensions;
    }
}
