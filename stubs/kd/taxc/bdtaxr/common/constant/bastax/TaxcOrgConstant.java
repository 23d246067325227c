// Stand-in for the tax-base module's tax-org entity name.
package kd.taxc.bdtaxr.common.constant.bastax;

public class TaxcOrgConstant {

    /** Tax orgs: id is the org's id; entry rows per taxation system, tax category and area group. */
    public static final String ENTITYNAME = "bastax_taxorg";
}
