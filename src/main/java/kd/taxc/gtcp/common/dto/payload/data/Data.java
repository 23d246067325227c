/*
 * Lays out a tax return body as twelve sections, one field each, which fastjson writes in ordinal
 * order from declaration through reasons. The class fills in nothing itself: every section starts
 * as null and stays so until a setter or the JSON parser assigns it. With fastjson defaults, a
 * null section is left out of the output. F7Data and F8Data repeat this shape with some section
 * types swapped.
 */
package kd.taxc.gtcp.common.dto.payload.data;

import com.alibaba.fastjson.annotation.JSONField;

import kd.taxc.gtcp.common.dto.payload.data.ElectronicMktplaceOprRedlvr.ElectronicMktplaceOprRedlvr;
import kd.taxc.gtcp.common.dto.payload.data.RevChargeLVG.RevChargeLVG;
import kd.taxc.gtcp.common.dto.payload.data.SupplierOfImpLVG.SupplierOfImpLVG;
import kd.taxc.gtcp.common.dto.payload.data.declaration.Declaration;
import kd.taxc.gtcp.common.dto.payload.data.filingInfo.FilingInfo;
import kd.taxc.gtcp.common.dto.payload.data.igdScheme.IgdScheme;
import kd.taxc.gtcp.common.dto.payload.data.purchases.Purchases;
import kd.taxc.gtcp.common.dto.payload.data.reasons.Reasons;
import kd.taxc.gtcp.common.dto.payload.data.revenue.Revenue;
import kd.taxc.gtcp.common.dto.payload.data.schemes.Schemes;
import kd.taxc.gtcp.common.dto.payload.data.supplies.Supplies;
import kd.taxc.gtcp.common.dto.payload.data.taxes.Taxes;

/**
 * data 纳税申报表单数据结构
 */
public class Data {
    /**
     * Ordinals only set the output order. When parsing, keys are matched by name, so input with
     * the keys in another order still binds.
     */
    @JSONField(ordinal = 1)
    private Declaration declaration; // 申报人基础信息

    @JSONField(ordinal = 2)
    private FilingInfo filingInfo; // 申报基础信息

    @JSONField(ordinal = 3)
    private Supplies supplies; // 销项税额部分数据

    @JSONField(ordinal = 4)
    private Purchases purchases; // 进项税额部分数据

    @JSONField(ordinal = 5)
    private Taxes taxes; // 应纳税额计算部分数据

    @JSONField(ordinal = 6)
    private Schemes schemes; // 适用方案数据

    @JSONField(ordinal = 7)
    private Revenue revenue; // 收入数据

    /**
     * The field shares its type's simple name. The name attribute fixes the JSON key as
     * RevChargeLVG, capital R included, instead of leaving it to be derived from the accessor
     * names.
     */
    @JSONField(ordinal = 8, name = "RevChargeLVG")
    private RevChargeLVG RevChargeLVG; // 低价值货物反向征收数据

    /**
     * As with RevChargeLVG, the explicit name keeps this key capitalised exactly as written.
     */
    @JSONField(ordinal = 9, name = "ElectronicMktplaceOprRedlvr")
    private ElectronicMktplaceOprRedlvr ElectronicMktplaceOprRedlvr; // 电子市场经营者及再交付者数据

    @JSONField(ordinal = 10, name = "SupplierOfImpLVG")
    private SupplierOfImpLVG SupplierOfImpLVG; // 进口低价值货物供应商数据

    /**
     * This slot uses the plain IgdScheme type, while F7Data uses F7IgdScheme here.
     */
    @JSONField(ordinal = 11)
    private IgdScheme igdScheme; // IGD 方案数据

    /**
     * reasons is the last section, at ordinal 12. F7Data moves its reasons to 13 so that
     * ErrorDescription can come before it.
     */
    @JSONField(ordinal = 12)
    private Reasons reasons; // 原因说明数据

    public Declaration getDeclaration() {
        return declaration;
    }

    public void setDeclaration(Declaration declaration) {
        this.declaration = declaration;
    }

    public FilingInfo getFilingInfo() {
        return filingInfo;
    }

    public void setFilingInfo(FilingInfo filingInfo) {
        this.filingInfo = filingInfo;
    }

    public Supplies getSupplies() {
        return supplies;
    }

    public void setSupplies(Supplies supplies) {
        this.supplies = supplies;
    }

    public Purchases getPurchases() {
        return purchases;
    }

    public void setPurchases(Purchases purchases) {
        this.purchases = purchases;
    }

    public Taxes getTaxes() {
        return taxes;
    }

    public void setTaxes(Taxes taxes) {
        this.taxes = taxes;
    }

    public Schemes getSchemes() {
        return schemes;
    }

    public void setSchemes(Schemes schemes) {
        this.schemes = schemes;
    }

    public Revenue getRevenue() {
        return revenue;
    }

    public void setRevenue(Revenue revenue) {
        this.revenue = revenue;
    }

    public RevChargeLVG getRevChargeLVG() {
        return RevChargeLVG;
    }

    /**
     * Here RevChargeLVG means the field, because Java picks a variable over a type when a simple
     * name could be either. The parameter differs from it only by its lowercase initial.
     */
    public void setRevChargeLVG(RevChargeLVG revChargeLVG) {
        RevChargeLVG = revChargeLVG;
    }

    public ElectronicMktplaceOprRedlvr getElectronicMktplaceOprRedlvr() {
        return ElectronicMktplaceOprRedlvr;
    }

    public void setElectronicMktplaceOprRedlvr(ElectronicMktplaceOprRedlvr electronicMktplaceOprRedlvr) {
        ElectronicMktplaceOprRedlvr = electronicMktplaceOprRedlvr;
    }

    public SupplierOfImpLVG getSupplierOfImpLVG() {
        return SupplierOfImpLVG;
    }

    public void setSupplierOfImpLVG(SupplierOfImpLVG supplierOfImpLVG) {
        SupplierOfImpLVG = supplierOfImpLVG;
    }

    public IgdScheme getIgdScheme() {
        return igdScheme;
    }

    public void setIgdScheme(IgdScheme igdScheme) {
        this.igdScheme = igdScheme;
    }

    public Reasons getReasons() {
        return reasons;
    }

    public void setReasons(Reasons reasons) {
        this.reasons = reasons;
    }
}
