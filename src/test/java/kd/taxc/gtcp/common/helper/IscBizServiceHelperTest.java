/*
 * Tests the helper that starts integration-platform services. A start call finds an enabled
 * isc_data_copy record by number, records an execution row holding the given parameters and
 * returns a map with success and id; an unknown number gives success false. A flow call returns
 * the id of an isc_flow_execution row that carries the flow number.
 */
package kd.taxc.gtcp.common.helper;

import static kd.taxc.gtcp.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.gtcp.TestData;

class IscBizServiceHelperTest {

    @BeforeEach
    void setUp() {
        // All three entities are cleared, so the execution rows loaded by id can only come from
        // this test.
        TestData.clear("isc_data_copy", "isc_data_copy_execution", "isc_flow_execution");
    }

    @Test
    void startsDataCopyAndFlowOfTheIntegrationPlatform() {
        save("isc_data_copy", "number", "SYNC", "enable", true);
        Map<String, Object> params = Collections.singletonMap("org", 7L);
        Map<String, Object> started = IscBizServiceHelper.invokeStartIscService("execute", "SYNC", params);
        assertEquals(true, started.get("success"));
        assertEquals(params, BusinessDataServiceHelper.loadSingle(started.get("id"), "isc_data_copy_execution").get("params"));
        assertEquals(false, IscBizServiceHelper.invokeStartIscService("execute", "NONE", params).get("success"));
        Object flow = IscBizServiceHelper.invokeIscService("execute", "FLOW", Arrays.asList("a"));
        assertEquals("FLOW", BusinessDataServiceHelper.loadSingle(flow, "isc_flow_execution").getString("number"));
    }
}
