// Stand-in for the tax-base module's query dimension: a dimension entity and the ids of its members.
package kd.taxc.bdtaxr.common.vo;

import java.util.List;

public class DimensionVo {

    private final String entity;
    private final List<Long> ids;

    /**
     * The field is passed blank by every caller here and is not kept.
     */
    public DimensionVo(String entity, String field, List<Long> ids) {
        this.entity = entity;
        this.ids = ids;
    }

    public String getEntity() {
        return entity;
    }

    public List<Long> getIds() {
        return ids;
    }
}
