/*
 * Answers questions about an org's tax setup from the tax main entity and the tax org data. The
 * taxation system, tax category and tax area group lookups all read enabled tax mains. The
 * category and area lookups share one query that also requires the category entry to be enabled
 * and can narrow to one category. Valid tax orgs and an org's tax org for a taxation system come
 * from helper services.
 */
package kd.taxc.gtcp.business.taxorg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.helper.bastax.taxcorg.TaxcOrgDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.gtcp.GtcpDeclareReportEditServiceHelper;

/**
 * 税务组织 / 纳税主体 公共业务类
 * <p>
 * Tax orgs (bastax_taxorg, id = org id) hold one entry row per taxation system with the taxpayer
 * data. Tax mains (tctb_tax_main: org, taxationsys, enable) hold the tax categories of an org under
 * a taxation system in categoryentryentity (taxtype, taxareagroup, enable).
 */
public class GtcpTaxOrgCommonBusiness {

    public static final String TAX_MAIN = "tctb_tax_main";

    /**
     * 有效的海外税务组织 id
     */
    public static List<Long> queryValidTaxOrg() {
        return GtcpDeclareReportEditServiceHelper.queryValidTaxOrg();
    }

    /**
     * 组织启用的纳税主体的税收制度 id：include 为 true 时只取该税收制度，为 false 时排除该税收制度
     */
    public static List<Long> queryTaxcMainByOrgIds(long orgId, Long taxationsysId, boolean include) {
        // With include true the result holds at most the given system; with false it holds every
        // other system the org has enabled, e.g. an org with systems 1, 2 and 3 that excludes 2
        // gets 1 and 3.
        QFilter filter = new QFilter("org", "=", orgId).and("enable", "=", "1")
                .and("taxationsys", include ? "=" : "!=", taxationsysId);
        // An org can have several rows per system, so distinct keeps each id once.
        return QueryServiceHelper.query(TAX_MAIN, "taxationsys", new QFilter[]{filter}).stream()
                .map(row -> row.getLong("taxationsys")).distinct().collect(Collectors.toList());
    }

    /**
     * 组织在税收制度下启用的税种 id
     */
    public static List<Long> queryHwsCategoryByOrgId(long orgId, long taxationSysId) {
        return queryCategoryRows(orgId, taxationSysId, null).stream()
                .map(row -> row.getLong("categoryentryentity.taxtype")).distinct().collect(Collectors.toList());
    }

    /**
     * 组织在税收制度、税种下启用的税收辖区组 id（可变列表）
     */
    public static List<Long> queryHwsTaxAreaByOrgId(long orgId, long taxationSysId, long taxCategoryId) {
        // The ids are collected into an ArrayList so callers may add to or remove from the result.
        return queryCategoryRows(orgId, taxationSysId, taxCategoryId).stream()
                .map(row -> row.getLong("categoryentryentity.taxareagroup")).distinct()
                .collect(Collectors.toCollection(ArrayList::new));
    }

    private static List<DynamicObject> queryCategoryRows(long orgId, long taxationSysId, Long taxCategoryId) {
        // Both the tax main and the category entry must be enabled, so a disabled category row of
        // an enabled main is ignored.
        QFilter filter = new QFilter("org", "=", orgId).and("taxationsys", "=", taxationSysId).and("enable", "=", "1")
                .and("categoryentryentity.enable", "=", "1");
        // A null category id searches all categories, as queryHwsCategoryByOrgId does.
        if (taxCategoryId != null) {
            filter.and("categoryentryentity.taxtype", "=", taxCategoryId);
        }
        return QueryServiceHelper.query(TAX_MAIN, "categoryentryentity.taxtype,categoryentryentity.taxareagroup", new QFilter[]{filter});
    }

    /**
     * 税务组织及其该税收制度的分录行；组织不存在或未维护该税收制度时为 null
     */
    public static DynamicObject queryTaxOrgByOrgIdAndTaxationSysId(Long orgId, Long taxationSysId) {
        List<DynamicObject> taxOrgs = TaxcOrgDataServiceHelper.queryTaxcOrgByOrgIdsAndTaxationsysId(Collections.singletonList(orgId), taxationSysId).getData();
        // Only the first row is returned, and an empty result gives null.
        return taxOrgs.isEmpty() ? null : taxOrgs.get(0);
    }
}
