/*
 * Picks the provision item handler for a draft template number; only the USA CIT template has one.
 */
package kd.taxc.gtcp.business.provision.handle;

import kd.taxc.gtcp.common.constant.GtcpConstant;

/**
 * The provision item handler of a draft template number; null for templates without one.
 */
public class CreateProvisionFactory {

    public static CreateProvisionService createHandler(String templateNumber) {
        if (GtcpConstant.USA_CIT_TEMPLATE.equals(templateNumber)) {
            return new UsaCitCreateProvisionServiceImpl();
        }
        // Every other template gets null, so callers must check before using the handler.
        return null;
    }
}
