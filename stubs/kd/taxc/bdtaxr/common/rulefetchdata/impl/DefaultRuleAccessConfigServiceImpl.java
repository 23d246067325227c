// Stand-in for the tax-base module's default access-config service: access configs of an org, own and shared by sharing plans, and their detail lines.
package kd.taxc.bdtaxr.common.rulefetchdata.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.business.rule.RuleAccessConfigService;
import kd.taxc.bdtaxr.common.dto.rulefetchdata.RuleAccessDetailDto;

/**
 * An access config belongs to its creating org ({@code org}, with {@code enable}); a sharing plan gives
 * the access configs of its rule rows ({@code ruleentity.rule}) to the orgs of its org rows
 * ({@code orgentity.org}).
 */
public class DefaultRuleAccessConfigServiceImpl implements RuleAccessConfigService {

    private final String accessConfigEntity;
    private final String shardingPlanEntity;

    public DefaultRuleAccessConfigServiceImpl(String accessConfigEntity, String shardingPlanEntity) {
        this.accessConfigEntity = accessConfigEntity;
        this.shardingPlanEntity = shardingPlanEntity;
    }

    public String getAccessConfigEntity() {
        return accessConfigEntity;
    }

    /** Whether the config entries carry a business name (bizname + suffix). */
    protected Boolean entryEntityIsContainBizName() {
        return Boolean.TRUE;
    }

    @Override
    public Map<Long, List<DynamicObject>> getOrgMatchAccessConfig(Long orgId, QFilter accessWhereFilter, QFilter sharingPlanWhereFilter) {
        Map<Long, DynamicObject> configs = new LinkedHashMap<>();
        QFilter own = new QFilter("org", "=", orgId).and("enable", "=", "1");
        for (DynamicObject config : BusinessDataServiceHelper.load(accessConfigEntity, null, new QFilter[]{own, accessWhereFilter})) {
            configs.put(config.getLong("id"), config);
        }
        List<Long> sharedIds = QueryServiceHelper.query(shardingPlanEntity, "ruleentity.rule",
                        new QFilter[]{new QFilter("orgentity.org", "=", orgId), sharingPlanWhereFilter}).stream()
                .filter(row -> row.get("ruleentity.rule") != null).map(row -> row.getLong("ruleentity.rule"))
                .filter(id -> !configs.containsKey(id)).distinct().collect(Collectors.toList());
        if (!sharedIds.isEmpty()) {
            for (DynamicObject config : BusinessDataServiceHelper.load(accessConfigEntity, null, new QFilter[]{new QFilter("id", "in", sharedIds)})) {
                configs.put(config.getLong("id"), config);
            }
        }
        Map<Long, List<DynamicObject>> result = new HashMap<>(1);
        result.put(orgId, new ArrayList<>(configs.values()));
        return result;
    }

    /** One detail line per row of each entry (entryentity + suffix) of the config. */
    public List<RuleAccessDetailDto> getAccessDetails(Long orgId, Date startDate, Date endDate, DynamicObject accessConfig) {
        List<RuleAccessDetailDto> details = new ArrayList<>();
        for (IDataEntityProperty property : accessConfig.getDataEntityType().getProperties()) {
            String name = property.getName();
            if (!(property instanceof EntryProp) || !name.startsWith("entryentity")) {
                continue;
            }
            String suffix = name.substring("entryentity".length());
            for (DynamicObject row : accessConfig.getDynamicObjectCollection(name)) {
                DynamicObject amountField = row.getDynamicObject("amountfield" + suffix);
                DynamicObject dataSource = row.getDynamicObject("ftable" + suffix);
                details.add(new RuleAccessDetailDto(accessConfig, name, orgId, startDate, endDate,
                        entryEntityIsContainBizName() ? row.getString("bizname" + suffix) : null,
                        dataSource == null ? null : dataSource.getLong("id"), amountField == null ? null : amountField.getLong("id"),
                        amountField == null ? null : amountField.getString("fieldsubname"),
                        amountField == null ? null : amountField.getString("fieldname"),
                        row.getString("datadirection" + suffix), row.getString("absolute" + suffix), row.getString("filtercondition" + suffix)));
            }
        }
        return details;
    }
}
