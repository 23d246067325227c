/*
 * Returns the first declaration version-type row for a tax category, or null when none match; the
 * DAO filters on status C, enabled and the category, and sorts by number ascending.
 */
package kd.taxc.gtcp.business.versiontype;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.util.CollectionUtils;

/**
 * 申报表版本类型 业务类
 */
public class DeclareVersionTypeBusiness {

    /**
     * 通过税种id,查询首条数据
     *
     * @param taxCategoryId 税种id
     * @param selectFields 查询字段
     * @return 申报表版本类型 数据
     */
    public static DynamicObject queryFirstDataByTaxCategory(Long taxCategoryId, String selectFields){
        DynamicObjectCollection dataCollection = DeclareVersionTypeDao.queryDataByTaxCategory(taxCategoryId, selectFields);
        if (CollectionUtils.isEmpty(dataCollection)) {
            return null;
        }
        // Because of the ascending sort, index 0 is the lowest-numbered match.
        return dataCollection.get(0);
    }
}
