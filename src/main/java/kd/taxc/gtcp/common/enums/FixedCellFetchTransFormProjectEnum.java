/*
 * Pairs each fixed accrued-amount cell with the number of its additional tax category, and turns
 * that number into a category id with a database query on every call.
 */
package kd.taxc.gtcp.common.enums;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Fixed "amount accrued" cells of the additional taxes whose fetch items are fetched with the main
 * tax category, by the number of the additional tax category.
 */
public enum FixedCellFetchTransFormProjectEnum {
    DEU_SS_amount_accrued("DEU-SS"),
    DEU_TT_amount_accrued("DEU-TT"),
    JAP_amount_accrued_ET("JAP-ET"),
    JAP_amount_accrued_IT1("JAP-IT-1"),
    JAP_amount_accrued_IT2("JAP-IT-2"),
    JAP_amount_accrued_LCIT("JAP-LCIT"),
    JAP_amount_accrued_SET("JAP-SET");

    private final String taxcategoryNumber;

    FixedCellFetchTransFormProjectEnum(String taxcategoryNumber) {
        this.taxcategoryNumber = taxcategoryNumber;
    }

    public String getTaxcategoryNumber() {
        return taxcategoryNumber;
    }

    /**
     * The id of the tax category (bd_taxcategory) with this number, 0 when there is none.
     */
    public Long getTaxcategory() {
        // The query matches the number exactly and is not cached, so each call costs one lookup.
        DynamicObject taxcategory = QueryServiceHelper.queryOne("bd_taxcategory", "id", new QFilter[]{new QFilter("number", "=", taxcategoryNumber)});
        // A missing category yields 0, never null, so callers must read 0 as "no such category";
        // for example, JAP_amount_accrued_ET gives 0 when no bd_taxcategory row has the number
        // JAP-ET.
        return taxcategory == null ? 0L : taxcategory.getLong("id");
    }
}
