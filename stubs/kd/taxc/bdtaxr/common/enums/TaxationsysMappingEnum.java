// Stand-in for the tax-base module's well-known taxation systems (bd_taxationsys ids).
package kd.taxc.bdtaxr.common.enums;

public enum TaxationsysMappingEnum {
    CHN(1L),
    USA(1636078644810086400L),
    DEU(2L),
    JAP(3L);

    private final Long id;

    TaxationsysMappingEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
