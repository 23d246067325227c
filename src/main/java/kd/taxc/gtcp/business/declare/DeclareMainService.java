/*
 * Maps a model id to the main and detail table names held by MultiTableEnum, so the same queries
 * can read each model's own tables.
 */
package kd.taxc.gtcp.business.declare;

import kd.taxc.bdtaxr.common.enums.MultiTableEnum;

public class DeclareMainService {
    public static String getDeclareMainTableByModelId(Long modelId) {
        return DeclareMainService.getMultiTableEnumByModelId(modelId).getDeclareMainTable();
    }

    public static String getDeclareDetailTableByModelId(Long modelId) {
        return DeclareMainService.getMultiTableEnumByModelId(modelId).getDeclareDetailTabled();
    }

    public static MultiTableEnum getMultiTableEnumByModelId(Long modelId) {
        // A null or zero id falls back to TSCOO1 without any lookup.
        if (modelId == null || modelId == 0L) {
            return MultiTableEnum.TSCOO1;
        }
        String modelNumber = MultiTableEnum.getModelNumberById(String.valueOf(modelId));
        return MultiTableEnum.getMultiTableByModelNumber(modelNumber);
    }
}
