/*
 * Reads US share factors and the US tax area groups of the orgs a user may work with.
 * queryUsaShareFactorBySole takes one org's rows whose period overlaps a given one and turns them
 * into formula parameters keyed by area group. getOrgTaxAreaGroupUSA walks the valid tax orgs,
 * skips those the user lacks permission for, and collects the area group numbers of each org's
 * enabled US tax categories. Both read straight from storage and keep no state.
 */
package kd.taxc.gtcp.business.sharefactor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.gtcp.business.taxorg.GtcpTaxOrgCommonBusiness;

/**
 * US share factors (gtcp_usasharefactor): per org and tax area group, a share factor over a period
 * (startdate, enddate).
 */
public class UsaShareFactorBusiness {

    public static final String ENTITY = "gtcp_usasharefactor";
    /** The formula parameter of an area's share factor is this prefix and the area group id. */
    public static final String SHARE_FACTOR_PREFIX = "sharefactor_";

    /**
     * The org's share factors of the tax area groups whose period overlaps the given one, as formula
     * parameters; of several rows of one area the latest-starting one counts.
     */
    public static Map<String, String> queryUsaShareFactorBySole(Long orgId, String startDate, String endDate, String draftpurpose, List<Long> areaIds) {
        Map<String, String> result = new HashMap<>(8);
        // A null or empty area list returns an empty map without querying.
        if (areaIds == null || areaIds.isEmpty()) {
            return result;
        }
        QFilter filter = new QFilter("org", "=", orgId).and("taxareagroup", "in", areaIds);
        // A row overlaps when it ends on or after the given start and starts on or before the
        // given end; a null bound leaves that side open, so a row from February to June overlaps a
        // first-quarter period.
        if (startDate != null) {
            filter.and(new QFilter("enddate", ">=", DateUtils.stringToDate(startDate)));
        }
        if (endDate != null) {
            filter.and(new QFilter("startdate", "<=", DateUtils.stringToDate(endDate)));
        }
        // Rows come sorted by startdate ascending, so a later put for the same area overwrites an
        // earlier one and the latest-starting row wins; toPlainString keeps the factor out of
        // exponent notation.
        QueryServiceHelper.query(ENTITY, "taxareagroup,sharefactor", new QFilter[]{filter}, "startdate")
                .forEach(row -> result.put(SHARE_FACTOR_PREFIX + row.getString("taxareagroup"), row.getBigDecimal("sharefactor").toPlainString()));
        return result;
    }

    /**
     * For the valid tax orgs the current user may use in the app and entity that have a US tax main:
     * org number to the numbers of the tax area groups of its enabled US tax categories.
     */
    public static Map<String, List<String>> getOrgTaxAreaGroupUSA(String appId, String entityNumber, String permItemId) {
        // The org permissions are fetched once and reused for every org in the loop.
        HasPermOrgResult permOrgs = PermissionUtils.getAllPermOrgs(appId, entityNumber, permItemId);
        // LinkedHashMap keeps the orgs in the order queryValidTaxOrg returned them.
        Map<String, List<String>> result = new LinkedHashMap<>(8);
        for (Long orgId : GtcpTaxOrgCommonBusiness.queryValidTaxOrg()) {
            // An org is skipped unless the user has all-org permission or the org is among the
            // permitted ones.
            if (!permOrgs.hasAllOrgPerm() && !permOrgs.getHasPermOrgs().contains(orgId)) {
                continue;
            }
            QFilter filter = new QFilter("org", "=", orgId).and("taxationsys", "=", TaxationsysMappingEnum.USA.getId())
                    .and("enable", "=", "1").and("categoryentryentity.enable", "=", "1");
            // Null area numbers are dropped, and duplicates from several category rows collapse to
            // one.
            List<String> areaNumbers = QueryServiceHelper.query(GtcpTaxOrgCommonBusiness.TAX_MAIN,
                            "categoryentryentity.taxareagroup.number", new QFilter[]{filter}).stream()
                    .map(row -> row.getString("categoryentryentity.taxareagroup.number")).filter(number -> number != null)
                    .distinct().collect(Collectors.toCollection(ArrayList::new));
            DynamicObject org = QueryServiceHelper.queryOne("bos_org", "number", new QFilter[]{new QFilter("id", "=", orgId)});
            // An org with no US area groups, or with no bos_org row, is left out of the result.
            if (!areaNumbers.isEmpty() && org != null) {
                result.put(org.getString("number"), areaNumbers);
            }
        }
        return result;
    }
}
