/*
 * Mirrors Data as a thirteen-section tax return body for fastjson. It swaps in F7 variants for
 * filing info, supplies, taxes, IGD scheme and reasons, and adds an ErrorDescription section. The
 * other sections reuse Data's types, so a change to a shared type such as Declaration or Purchases
 * affects both layouts. Every section starts as null and is filled by a setter or by parsing.
 */
package kd.taxc.gtcp.common.dto.payload.data;

import com.alibaba.fastjson.annotation.JSONField;

import kd.taxc.gtcp.common.dto.payload.data.ElectronicMktplaceOprRedlvr.ElectronicMktplaceOprRedlvr;
import kd.taxc.gtcp.common.dto.payload.data.ErrorDescription.ErrorDescription;
import kd.taxc.gtcp.common.dto.payload.data.RevChargeLVG.RevChargeLVG;
import kd.taxc.gtcp.common.dto.payload.data.SupplierOfImpLVG.SupplierOfImpLVG;
import kd.taxc.gtcp.common.dto.payload.data.declaration.Declaration;
import kd.taxc.gtcp.common.dto.payload.data.filingInfo.F7FilingInfo;
import kd.taxc.gtcp.common.dto.payload.data.igdScheme.F7IgdScheme;
import kd.taxc.gtcp.common.dto.payload.data.purchases.Purchases;
import kd.taxc.gtcp.common.dto.payload.data.reasons.F7Reasons;
import kd.taxc.gtcp.common.dto.payload.data.revenue.Revenue;
import kd.taxc.gtcp.common.dto.payload.data.schemes.Schemes;
import kd.taxc.gtcp.common.dto.payload.data.supplies.F7Supplies;
import kd.taxc.gtcp.common.dto.payload.data.taxes.F7Taxes;

/**
 * data 纳税申报表单数据结构
 */
public class F7Data {
    /**
     * Declaration is shared with Data and F8Data, so this part of the JSON has the same shape in
     * all three.
     */
    @JSONField(ordinal = 1)
    private Declaration declaration; // 申报人基础信息

    /**
     * F7FilingInfo is also the filing info type that F8Data uses.
     */
    @JSONField(ordinal = 2)
    private F7FilingInfo filingInfo; // 申报基础信息

    /**
     * Supplies and taxes use F7Supplies and F7Taxes here, while Data and F8Data keep the plain
     * Supplies and Taxes.
     */
    @JSONField(ordinal = 3)
    private F7Supplies supplies; // 销项税额部分数据

    @JSONField(ordinal = 4)
    private Purchases purchases; // 进项税额部分数据

    @JSONField(ordinal = 5)
    private F7Taxes taxes; // 应纳税额计算部分数据

    @JSONField(ordinal = 6)
    private Schemes schemes; // 适用方案数据

    @JSONField(ordinal = 7)
    private Revenue revenue; // 收入数据

    /**
     * Field and type share the name RevChargeLVG. The explicit name fixes the JSON key with its
     * capital initial, and in the setter the bare name resolves to the field.
     */
    @JSONField(ordinal = 8, name = "RevChargeLVG")
    private RevChargeLVG RevChargeLVG; // 低价值货物反向征收数据

    /**
     * Like RevChargeLVG, the explicit name keeps this capitalised key as written.
     */
    @JSONField(ordinal = 9, name = "ElectronicMktplaceOprRedlvr")
    private ElectronicMktplaceOprRedlvr ElectronicMktplaceOprRedlvr; // 电子市场经营者及再交付者数据

    @JSONField(ordinal = 10, name = "SupplierOfImpLVG")
    private SupplierOfImpLVG SupplierOfImpLVG; // 进口低价值货物供应商数据

    @JSONField(ordinal = 11)
    private F7IgdScheme igdScheme; // IGD 方案数据

    /**
     * Of the three data layouts, only this class has ErrorDescription. It takes ordinal 12, which
     * pushes reasons to 13.
     */
    @JSONField(ordinal = 12, name = "ErrorDescription")
    private ErrorDescription ErrorDescription; // 错误描述

    /**
     * reasons uses F7Reasons, which differs from Data's Reasons and F8Data's F8Reasons.
     */
    @JSONField(ordinal = 13)
    private F7Reasons reasons; // 原因说明数据

    public Declaration getDeclaration() {
        return declaration;
    }

    public void setDeclaration(Declaration declaration) {
        this.declaration = declaration;
    }

    public F7FilingInfo getFilingInfo() {
        return filingInfo;
    }

    public void setFilingInfo(F7FilingInfo filingInfo) {
        this.filingInfo = filingInfo;
    }

    public F7Supplies getSupplies() {
        return supplies;
    }

    public void setSupplies(F7Supplies supplies) {
        this.supplies = supplies;
    }

    public Purchases getPurchases() {
        return purchases;
    }

    public void setPurchases(Purchases purchases) {
        this.purchases = purchases;
    }

    public F7Taxes getTaxes() {
        return taxes;
    }

    public void setTaxes(F7Taxes taxes) {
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

    public F7IgdScheme getIgdScheme() {
        return igdScheme;
    }

    public void setIgdScheme(F7IgdScheme igdScheme) {
        this.igdScheme = igdScheme;
    }

    public ErrorDescription getErrorDescription() {
        return ErrorDescription;
    }

    /**
     * The parameter's lowercase initial is all that separates it from the field ErrorDescription,
     * which the bare name on the left resolves to because Java prefers a variable over a type.
     */
    public void setErrorDescription(ErrorDescription errorDescription) {
        ErrorDescription = errorDescription;
    }

    public F7Reasons getReasons() {
        return reasons;
    }

    public void setReasons(F7Reasons reasons) {
        this.reasons = reasons;
    }
}
