/*
 * Lists which provision items each draft template can generate; a template missing from the list
 * generates no provision bills.
 */
package kd.taxc.gtcp.business.provision.impl;

import java.util.Arrays;

import kd.taxc.gtcp.common.constant.GtcpConstant;

/**
 * The provision items a draft template (by number) can generate.
 */
public enum TemplateProvisionItemEnum {
    OVERSEAS_VAT(GtcpConstant.VAT_TEMPLATE, ProvisionItemEnum.OVERSEAS_VAT),
    OVERSEAS_CIT(GtcpConstant.CIT_TEMPLATE, ProvisionItemEnum.OVERSEAS_CIT),
    /**
     * USA CIT offers both the federal and the state item, which UsaCitCreateProvisionServiceImpl
     * narrows to one per draft.
     */
    USA_CIT(GtcpConstant.USA_CIT_TEMPLATE, ProvisionItemEnum.USA_CIT_FEDERAL, ProvisionItemEnum.USA_CIT_STATE);

    private final String template;
    private final ProvisionItemEnum[] provisionItems;

    TemplateProvisionItemEnum(String template, ProvisionItemEnum... provisionItems) {
        this.template = template;
        this.provisionItems = provisionItems;
    }

    /** The provision item numbers. */
    public String[] getProvisionItems() {
        // Builds a new array on each call, in the order the items are declared.
        return Arrays.stream(provisionItems).map(ProvisionItemEnum::getNumber).toArray(String[]::new);
    }

    /** Null for a template that generates no provision bills. */
    public static TemplateProvisionItemEnum getEnumByTemplate(String templateNumber) {
        // Returns the first constant whose template equals the number, or null.
        return Arrays.stream(values()).filter(e -> e.template.equals(templateNumber)).findFirst().orElse(null);
    }
}
