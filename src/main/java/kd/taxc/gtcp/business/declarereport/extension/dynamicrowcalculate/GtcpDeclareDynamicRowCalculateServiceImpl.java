/*
 * Implements the dynamic-row calculation extension point without adding methods of its own, so it
 * relies on what the interface defines; it holds only a logger.
 */
package kd.taxc.gtcp.business.declarereport.extension.dynamicrowcalculate;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declaredynamicrowcalculate.service.DeclareDynamicRowCalculateService;

public class GtcpDeclareDynamicRowCalculateServiceImpl implements DeclareDynamicRowCalculateService {
    private static final Log log = LogFactory.getLog(GtcpDeclareDynamicRowCalculateServiceImpl.class);

}
