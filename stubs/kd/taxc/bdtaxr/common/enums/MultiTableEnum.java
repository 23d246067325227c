// Stand-in for the tax-base module's declaration models and their main and detail tables.
package kd.taxc.bdtaxr.common.enums;

public enum MultiTableEnum {
    /** Declarations. */
    TSCOO1("TSCOO1", 1L, "tpo_declare_main_tsc", "tpo_declare_detail_tsc"),
    /** Drafts: their main records are those of the draft list. */
    TSD001("TSD001", 2L, "gtcp_normal_draft_list", "tpo_declare_detail_tsd");

    private final String model;
    private final Long modelId;
    private final String declareMainTable;
    private final String declareDetailTable;

    MultiTableEnum(String model, Long modelId, String declareMainTable, String declareDetailTable) {
        this.model = model;
        this.modelId = modelId;
        this.declareMainTable = declareMainTable;
        this.declareDetailTable = declareDetailTable;
    }

    public String getModel() {
        return model;
    }

    public String getDeclareMainTable() {
        return declareMainTable;
    }

    public String getDeclareDetailTabled() {
        return declareDetailTable;
    }

    public static Long getModelIdByNumber(String number) {
        MultiTableEnum table = getMultiTableByModelNumber(number);
        return table == null ? null : table.modelId;
    }

    public static String getModelNumberById(String id) {
        for (MultiTableEnum table : values()) {
            if (String.valueOf(table.modelId).equals(id)) {
                return table.model;
            }
        }
        return null;
    }

    public static MultiTableEnum getMultiTableByModelNumber(String number) {
        for (MultiTableEnum table : values()) {
            if (table.model.equals(number)) {
                return table;
            }
        }
        return null;
    }
}
