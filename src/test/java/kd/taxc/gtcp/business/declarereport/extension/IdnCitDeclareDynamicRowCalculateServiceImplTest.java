/*
 * Checks the Indonesian CIT 1771 tick rules. An amount of 50000000000 ticks box 4a and clears 4b
 * and 4c, while 49999999999.99 ticks 4c. Ticking one box sets to "0" only those other boxes that
 * are not already "0".
 */
package kd.taxc.gtcp.business.declarereport.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;

class IdnCitDeclareDynamicRowCalculateServiceImplTest {

    private static final String AMOUNT = "IDN_CIT_1771I_1a#IDN_CIT_1771_amount";
    private static final String A = "IDN_CIT_1771_4a#IDN_CIT_Click";
    private static final String B = "IDN_CIT_1771_4b#IDN_CIT_Click";
    private static final String C = "IDN_CIT_1771_4c#IDN_CIT_Click";

    /**
     * LinkedHashMap keeps the argument order, so in the first case the unrelated cell is met
     * before the amount.
     */
    private static Map<String, String> cells(String... keyValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static Map<String, String> calculate(Map<String, String> changed, Map<String, String> oldData) {
        return new IdnCitDeclareDynamicRowCalculateServiceImpl().dynamicRowCalculate(changed, new DeclareRequestModel(),
                new DeclareResponseModel(), oldData, new HashMap<>()).getChangeCells();
    }

    @Test
    void amountThresholdTicks4aOr4c() {
        // an unrelated cell met first does not stop the amount rule
        assertEquals(cells(A, "1", B, "0", C, "0"), calculate(cells("other#cell", "1", AMOUNT, "50000000000"), new HashMap<>()));
        assertEquals(cells(A, "0", B, "0", C, "1"), calculate(cells(AMOUNT, "49999999999.99"), new HashMap<>()));
    }

    @Test
    void tickedBoxClearsTheOthersNotYetClear() {
        // B is ticked while A is "1" and C is "0", so only A changes; C is already clear and B's
        // own tick is not echoed back.
        assertEquals(cells(A, "0"), calculate(cells(B, "1"), cells(A, "1", B, "0", C, "0")));
    }
}
