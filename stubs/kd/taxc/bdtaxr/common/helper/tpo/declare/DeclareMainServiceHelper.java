// Stand-in for the tax-base module's declaration main-record service: reads a model's main table in the store.
package kd.taxc.bdtaxr.common.helper.tpo.declare;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;

public class DeclareMainServiceHelper {

    /** The main records with the ids in the main table of the model with that id. */
    public static TaxResult<List<DynamicObject>> queryDeclareMainByIds(Long modelId, List<Long> ids) {
        MultiTableEnum table = MultiTableEnum.getMultiTableByModelNumber(MultiTableEnum.getModelNumberById(String.valueOf(modelId)));
        if (table == null) {
            return TaxResult.fail("No declaration model " + modelId);
        }
        DynamicObject[] rows = BusinessDataServiceHelper.load(table.getDeclareMainTable(), "id",
                new QFilter[]{new QFilter("id", "in", ids)});
        return new TaxResult<>(Arrays.asList(rows));
    }
}
