/*
 * Narrows the USA CIT provision items to the one that fits the draft's level, federal or state.
 */
package kd.taxc.gtcp.business.provision.handle;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.gtcp.business.provision.impl.ProvisionItemEnum;
import kd.taxc.gtcp.common.constant.GtcpConstant;

/**
 * USA CIT drafts: a federal draft (tax area group USA) provides for federal tax only, a state
 * draft for state tax only.
 */
public class UsaCitCreateProvisionServiceImpl implements CreateProvisionService {

    @Override
    public List<String> handleProvisionItems(DynamicObject draft, List<String> provisionItems) {
        boolean federal = GtcpConstant.USA_CIT_TAXAREAGROUP_USA.equals(draft.getString("taxareagroup.id"));
        // A federal draft drops the state item and any other draft drops the federal item, e.g.
        // items [federal, state] on a federal draft become [federal].
        String other = (federal ? ProvisionItemEnum.USA_CIT_STATE : ProvisionItemEnum.USA_CIT_FEDERAL).getNumber();
        // Items other than the dropped one pass through in their original order.
        return provisionItems.stream().filter(item -> !other.equals(item)).collect(Collectors.toList());
    }
}
