/*
 * Maps each preset provision item number to the draft cells its amount is read from, and supplies
 * the values a provision bill built from a draft needs. getTotal reads those cells of one draft
 * and turns each non-blank one into an amount tagged with the draft's tax area group. getEntryDate
 * gives the period end. getAccountOrg finds the draft org's single enabled entrusted account org,
 * and getAccountOrgBasecurrrency looks up that org's base currency.
 */
package kd.taxc.gtcp.business.provision.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.gtcp.business.draft.GtcpDraftBussiness;

import org.apache.commons.lang3.StringUtils;

/**
 * Preset provision items (numbers of itp_proviston_item) and the draft report items (cell
 * numbers) their totals come from. The account org is the one the draft's org entrusts (bos_org_entrust: org, accountorg, enable);
 * its base currency is that of its enabled account book (bd_accountbook: org, basecurrency, enable).
 */
public enum ProvisionItemEnum {
    OVERSEAS_VAT("TPI-OVS-VAT", "vat_tax_payable#amount"),
    OVERSEAS_CIT("TPI-OVS-CIT", "cit_tax_payable#amount"),
    USA_CIT_FEDERAL("TPI-USA-CIT-FED", "usa_cit_federal_tax#amount"),
    /**
     * The state item is the only one fed by two report cells, so getTotal can return two entries
     * for it.
     */
    USA_CIT_STATE("TPI-USA-CIT-STATE", "usa_cit_state_income_tax#amount", "usa_cit_state_franchise_tax#amount");

    public static final String ORG_ENTRUST = "bos_org_entrust";
    public static final String ACCOUNT_BOOK = "bd_accountbook";
    public static final String TAX_AREA_GROUP_ID = "taxAreaGroupId";

    private final String number;
    private final String[] reportItemKeys;

    ProvisionItemEnum(String number, String... reportItemKeys) {
        this.number = number;
        this.reportItemKeys = reportItemKeys;
    }

    public String getNumber() {
        return number;
    }

    public static ProvisionItemEnum getEnumByProvisionItem(String number) {
        // Returns null when no constant has the number.
        return Arrays.stream(values()).filter(e -> e.number.equals(number)).findFirst().orElse(null);
    }

    /**
     * The entrusted account org; null when there is none or more than one.
     */
    public Long getAccountOrg(DynamicObject draft) {
        QFilter filter = new QFilter("org", "=", draft.getLong("org.id")).and("enable", "=", "1");
        // distinct makes several enabled rows naming the same account org count once; two
        // different account orgs give null, and so does none.
        List<Long> accountOrgs = QueryServiceHelper.query(ORG_ENTRUST, "accountorg", new QFilter[]{filter}).stream()
                .map(row -> row.getLong("accountorg")).distinct().collect(Collectors.toList());
        return accountOrgs.size() == 1 ? accountOrgs.get(0) : null;
    }

    /**
     * The account org's base currency; -1 when it has none.
     */
    public Long getAccountOrgBasecurrrency(Long accountOrg) {
        // Only enabled books that have a base currency are considered; queryOne returns one such
        // row, or null when there is none.
        QFilter filter = new QFilter("org", "=", accountOrg).and("enable", "=", "1")
                .and("basecurrency", "is not null", null);
        DynamicObject book = QueryServiceHelper.queryOne(ACCOUNT_BOOK, "basecurrency", new QFilter[]{filter});
        // The -1 sentinel lets callers tell a missing currency from a real id without a null
        // check.
        return book == null ? -1L : book.getLong("basecurrency");
    }

    /**
     * The report items (draft cell numbers) provided for.
     */
    public List<String> getReportItemKeys(DynamicObject draft) {
        // A fresh mutable list is built on each call, so a caller that edits it leaves the
        // constant's array unchanged.
        return new ArrayList<>(Arrays.asList(reportItemKeys));
    }

    /**
     * Report item to {report item: amount, taxAreaGroupId: the draft's tax area group}; report
     * items the draft leaves blank are absent.
     */
    public Map<String, Map<String, Object>> getTotal(DynamicObject draft) {
        // The cell values come back keyed by report item key, looked up by the draft's id.
        Map<String, String> cells = GtcpDraftBussiness.queryFixCellValue(draft.getLong("id"), getReportItemKeys(draft));
        Map<String, Map<String, Object>> totals = new HashMap<>(4);
        cells.forEach((reportItemKey, value) -> {
            if (StringUtils.isBlank(value)) {
                return;
            }
            Map<String, Object> total = new HashMap<>(4);
            // Surrounding whitespace is trimmed before parsing, so " 120.50 " becomes 120.50; a
            // value that is not a number makes BigDecimal throw NumberFormatException.
            total.put(reportItemKey, new BigDecimal(value.trim()));
            // The tax area group id is added only when the draft has a tax area group, so the
            // inner map may hold just the amount.
            if (draft.get("taxareagroup") != null) {
                total.put(TAX_AREA_GROUP_ID, draft.getLong("taxareagroup.id"));
            }
            totals.put(reportItemKey, total);
        });
        return totals;
    }

    /**
     * The entry date: the end of the draft's period.
     */
    public Object getEntryDate(DynamicObject draft) {
        return draft.getDate("skssqz");
    }
}
