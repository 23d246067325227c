/*
 * Checks that the Vietnam CIT dynamic-row calculation clamps the ratio cell to the range 0 to 1. A
 * changed value above 1 comes back as "1" and one below 0 as "0". A value already in range, or a
 * change to any other cell, gives a null result rather than an empty one.
 */
package kd.taxc.gtcp.business.declarereport.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.model.result.DeclareDynamicRowCalculateServiceResult;

class GtcpVnmCitDeclareDynamicRowCalculateServiceImplTest {

    private static final String RATIO = "vnm_cit_ratio#vnm_cit_percent_value";

    /**
     * Only the changed map varies between calls; the request, the response and both maps are
     * empty.
     */
    private static DeclareDynamicRowCalculateServiceResult calculate(Map<String, String> changed) {
        return new GtcpVnmCitDeclareDynamicRowCalculateServiceImpl().dynamicRowCalculate(changed, new DeclareRequestModel(),
                new DeclareResponseModel(), new HashMap<>(), new HashMap<>());
    }

    @Test
    void ratioIsClampedToZeroToOne() {
        assertEquals(Collections.singletonMap(RATIO, "1"), calculate(Collections.singletonMap(RATIO, "1.2")).getChangeCells());
        assertEquals(Collections.singletonMap(RATIO, "0"), calculate(Collections.singletonMap(RATIO, "-0.1")).getChangeCells());
        // in range or absent: no result
        assertNull(calculate(Collections.singletonMap(RATIO, "1")));
        assertNull(calculate(Collections.singletonMap("other#cell", "5")));
    }
}
