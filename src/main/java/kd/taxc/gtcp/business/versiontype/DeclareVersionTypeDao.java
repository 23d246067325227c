package kd.taxc.gtcp.business.versiontype;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 申报表版本类型 Dao类
 */
public class DeclareVersionTypeDao {

    /**
     * 具体查询的实体
     */
    public static final String DECLARE_VERSION_TYPE_ENTITY_NAME = "tpo_declare_versiontype";

    /**
     * 通过税种id，查询数据集合
     *
     * @param taxCategoryId 税种id
     * @param selectFields 查询字段
     * @return 申报表版本类型 数据集合
     */
    public static DynamicObjectCollection queryDataByTaxCategory(Long taxCategoryId, String selectFields){
        // Restricts to rows with status C and enable 1 for the given tax category.
        QFilter filter = new QFilter("status", "=", "C")
                .and("enable", "=", "1")
                .and("taxcategory", "=", taxCategoryId);
        return queryData(selectFields, new QFilter[]{filter});
    }

    /**
     * 通用的查询申报表版本类型
     *
     * @param selectFields 查询字段
     * @param filters 查询条件
     * @return 申报表版本类型 数据集合
     */
    public static DynamicObjectCollection queryData(String selectFields, QFilter[] filters){
        // Sorts by number ascending, so callers taking the first row get the lowest number.
        return QueryServiceHelper.query(DECLARE_VERSION_TYPE_ENTITY_NAME, selectFields, filters, "number asc");
    }

    /**
     * 通用的查询单条申报表版本类型
     *
     * @param selectFields 查询字段
     * @param filters 查询条件
     * @return 申报表版本类型 数据
     */
    public static DynamicObject queryOneData(String selectFields, QFilter[] filters){
        // No sort order is passed, so when several rows match, this code does not fix which one is
        // returned.
        return QueryServiceHelper.queryOne(DECLARE_VERSION_TYPE_ENTITY_NAME, selectFields, filters);
    }
    
}
