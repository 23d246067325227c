// Stand-in for the tax-base module's declaration data service: declaration main records by id, across the models' main tables.
package kd.taxc.bdtaxr.common.helper.tpo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;

public class MultiDeclareDataServiceHelper {

    /** The main records with the ids, from whichever model's main table holds them. */
    public static TaxResult<List<DynamicObject>> queryDeclareMainByIds(List<Long> ids) {
        List<DynamicObject> mains = new ArrayList<>();
        for (MultiTableEnum table : MultiTableEnum.values()) {
            mains.addAll(Arrays.asList(BusinessDataServiceHelper.load(table.getDeclareMainTable(), null,
                    new QFilter[]{new QFilter("id", "in", ids)})));
        }
        return new TaxResult<>(mains);
    }
}
