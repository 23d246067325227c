/*
 * Before a save, copies one computed amount into the taxpayer update map under "bqybtse", choosing
 * the source cell by declaration version. F7 takes the revised total cell, F5 and F8 take the
 * equals-total cell, and any other version leaves the map unchanged. The same dto instance is
 * returned.
 */
package kd.taxc.gtcp.business.declarereport.extension;

import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportsave.service.DeclareReportSaveService;
import kd.taxc.bdtaxr.common.dto.TaxDeclareSaveDataDto;

public class GtcpSgVatDeclareReportSaveServiceImpl implements DeclareReportSaveService {

    private static final String TYPE_VERSION = "declareversiontype";

    private static final Long   F7_TYPE_VERSION_ID = 2153905928880036864L;
    private static final Long   F5_TYPE_VERSION_ID = 2153905289600998400L;
    private static final Long   F8_TYPE_VERSION_ID = 2153906212423375872L;

    @Override
    public TaxDeclareSaveDataDto beforeSave(TaxDeclareSaveDataDto dto) {
        // The extend param must hold a numeric version id, or parsing throws.
        long declareVersionType = Long.parseLong(dto.getExtendParams().get(TYPE_VERSION).toString());
        // The Long constants are compared through longValue against the primitive, so the
        // comparison is by value.
        if(F7_TYPE_VERSION_ID.longValue() == declareVersionType) {
            dto.getUpdateNsrxxMap().put("bqybtse",dto.getNewMaps().get("revised_total_ttbpf_iras#globaltax_amount"));
        }else if(F5_TYPE_VERSION_ID.longValue() == declareVersionType || F8_TYPE_VERSION_ID.longValue() == declareVersionType){
            dto.getUpdateNsrxxMap().put("bqybtse",dto.getNewMaps().get("equals_total_ttbp#globaltax_amount"));
        }

        return dto;
    }
}
