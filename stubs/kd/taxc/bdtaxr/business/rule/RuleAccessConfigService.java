// Stand-in for the tax-base module's access-config service: finds the access configs that apply to an org.
package kd.taxc.bdtaxr.business.rule;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface RuleAccessConfigService {

    /**
     * The access configs that apply to the org, keyed by the org: its own enabled configs passing the
     * access filter and the configs shared to it by sharing plans passing the sharing-plan filter.
     */
    Map<Long, List<DynamicObject>> getOrgMatchAccessConfig(Long orgId, QFilter accessWhereFilter, QFilter sharingPlanWhereFilter);
}
