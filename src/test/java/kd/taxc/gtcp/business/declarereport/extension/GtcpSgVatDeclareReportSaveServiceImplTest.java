/*
 * Checks that beforeSave fills the tax payable "bqybtse" in the update map from the total cell
 * that belongs to the version in the extend params. The version may be given as a Long or a
 * String, and a version the service does not handle leaves the value unset.
 */
package kd.taxc.gtcp.business.declarereport.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.taxc.bdtaxr.common.dto.TaxDeclareSaveDataDto;

class GtcpSgVatDeclareReportSaveServiceImplTest {

    /**
     * Both totals are present, so the answer shows which cell the version picks: "70" from the
     * revised total or "58" from the other.
     */
    private static String taxPayable(Object version) {
        TaxDeclareSaveDataDto dto = new TaxDeclareSaveDataDto();
        dto.getExtendParams().put("declareversiontype", version);
        dto.getNewMaps().put("revised_total_ttbpf_iras#globaltax_amount", "70");
        dto.getNewMaps().put("equals_total_ttbp#globaltax_amount", "58");
        return new GtcpSgVatDeclareReportSaveServiceImpl().beforeSave(dto).getUpdateNsrxxMap().get("bqybtse");
    }

    @Test
    void taxPayableFromTheVersionsTotal() {
        assertEquals("70", taxPayable(2153905928880036864L));
        assertEquals("58", taxPayable("2153905289600998400"));
        assertEquals("58", taxPayable(2153906212423375872L));
        assertNull(taxPayable(1L));
    }
}
