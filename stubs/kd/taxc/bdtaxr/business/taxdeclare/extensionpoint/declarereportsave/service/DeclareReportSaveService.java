// Stand-in for the tax-base module's declaration-report save extension point: called before the report is saved.
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportsave.service;

import kd.taxc.bdtaxr.common.dto.TaxDeclareSaveDataDto;

public interface DeclareReportSaveService {

    TaxDeclareSaveDataDto beforeSave(TaxDeclareSaveDataDto dto);
}
