// Stand-in for the tax-base module's tax detail of one report row (one band of a rate): the values of a bdtaxr_tax_details record.
package kd.taxc.bdtaxr.common.dto.taxCodeCaculate;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.util.number.BigDecimalUtil;

public class TaxcodeTaxDetailsOldDto {

    // public fields, so that the JSON kept in the formula context round-trips
    public long orgid;
    public BigDecimal intervalamount;
    public long draftid;
    public BigDecimal intervalrateamount;
    public String extent;
    public String reportkey;
    public Date skssqq;
    public Date skssqz;
    public long taxareagroup;
    public long taxationsys;
    public long taxcodetype;
    public String taxrate;
    public long taxtype;
    public long templateid;
    public Long taxratetype;
    public String draftpurpose;
    public String datastatus;

    public TaxcodeTaxDetailsOldDto() {
    }

    public TaxcodeTaxDetailsOldDto(long orgid, BigDecimal intervalamount, long draftid, BigDecimal intervalrateamount, String extent,
            String reportkey, Date skssqq, Date skssqz, long taxareagroup, long taxationsys, long taxcodetype, String taxrate,
            long taxtype, long templateid, Long taxratetype, String draftpurpose, String datastatus) {
        this(orgid, draftid, extent, reportkey, skssqq, skssqz, taxareagroup, taxationsys, taxcodetype, taxrate, taxtype,
                templateid, taxratetype, draftpurpose, datastatus);
        this.intervalamount = intervalamount;
        this.intervalrateamount = intervalrateamount;
    }

    /** A band without amounts. */
    public TaxcodeTaxDetailsOldDto(long orgid, long draftid, String extent, String reportkey, Date skssqq, Date skssqz,
            long taxareagroup, long taxationsys, long taxcodetype, String taxrate, long taxtype, long templateid,
            Long taxratetype, String draftpurpose, String datastatus) {
        this.orgid = orgid;
        this.draftid = draftid;
        this.extent = extent;
        this.reportkey = reportkey;
        this.skssqq = skssqq;
        this.skssqz = skssqz;
        this.taxareagroup = taxareagroup;
        this.taxationsys = taxationsys;
        this.taxcodetype = taxcodetype;
        this.taxrate = taxrate;
        this.taxtype = taxtype;
        this.templateid = templateid;
        this.taxratetype = taxratetype;
        this.draftpurpose = draftpurpose;
        this.datastatus = datastatus;
    }

    /** A new bdtaxr_tax_details record with these values; the rate as a decimal. */
    public DynamicObject bulidDynamicObject() {
        DynamicObject detail = BusinessDataServiceHelper.newDynamicObject("bdtaxr_tax_details");
        detail.set("orgid", orgid);
        detail.set("intervalamount", intervalamount);
        detail.set("draftid", draftid);
        detail.set("intervalrateamount", intervalrateamount);
        detail.set("extent", extent);
        detail.set("reportkey", reportkey);
        detail.set("skssqq", skssqq);
        detail.set("skssqz", skssqz);
        detail.set("taxareagroup", taxareagroup);
        detail.set("taxationsys", taxationsys);
        detail.set("taxcodetype", taxcodetype);
        detail.set("taxrate", BigDecimalUtil.toBigDecimal(taxrate));
        detail.set("taxtype", taxtype);
        detail.set("templateid", templateid);
        detail.set("taxratetype", taxratetype);
        detail.set("draftpurpose", draftpurpose);
        detail.set("datastatus", datastatus);
        return detail;
    }
}
