package kd.taxc.gtcp.business.provision.handle;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Template-specific choice of the provision items a draft generates.
 */
public interface CreateProvisionService {

    /**
     * @param draft          the tax draft
     * @param provisionItems numbers of the items usable under the draft's taxation system
     * @return the item numbers to generate
     */
    List<String> handleProvisionItems(DynamicObject draft, List<String> provisionItems);
}
