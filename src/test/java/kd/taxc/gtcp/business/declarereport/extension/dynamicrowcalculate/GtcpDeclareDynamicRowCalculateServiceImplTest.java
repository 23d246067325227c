/*
 * Checks that the general dynamic-row calculation answers any changed cell with a result whose
 * change cells are empty.
 */
package kd.taxc.gtcp.business.declarereport.extension.dynamicrowcalculate;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;

class GtcpDeclareDynamicRowCalculateServiceImplTest {

    @Test
    void answersWithNoChangedCells() {
        // getChangeCells is read without a null check, so this service must return a result object
        // even when nothing changes.
        assertTrue(new GtcpDeclareDynamicRowCalculateServiceImpl().dynamicRowCalculate(Collections.singletonMap("a#b", "1"),
                new DeclareRequestModel(), new DeclareResponseModel(), new HashMap<>(), new HashMap<>()).getChangeCells().isEmpty());
    }
}
