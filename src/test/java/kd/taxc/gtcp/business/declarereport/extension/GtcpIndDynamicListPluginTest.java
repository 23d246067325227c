/*
 * Checks that the plug-in's global dynamic-row query returns one model for each dynamic row of the
 * template named by the "templateid" extend parameter. The models keep stored order and carry the
 * template id, and the query returns an empty list once that parameter is gone. setUp stores a
 * fresh template 400 with two rows before each test.
 */
package kd.taxc.gtcp.business.declarereport.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;
import kd.taxc.gtcp.TestData;

class GtcpIndDynamicListPluginTest {

    @BeforeEach
    void setUp() {
        // Clearing first keeps templates saved by other tests out of the query, so the count of
        // two holds.
        TestData.clear("tctb_template");
        DynamicObject template = new DynamicObject("tctb_template");
        template.set("id", 400L);
        template.getDynamicObjectCollection("dynrowentity").addNew().set("dynrowno", "ind_gst_b2b#1");
        template.getDynamicObjectCollection("dynrowentity").addNew().set("dynrowno", "ind_gst_b2c#1");
        SaveServiceHelper.save(new DynamicObject[]{template});
    }

    @Test
    void answersEveryDynamicRowOfTheTemplateThroughTheGlobalPath() {
        BussinessParamsVo vo = new BussinessParamsVo();
        vo.setOrgId("61");
        vo.getExtendParams().put("templateid", "400");
        // "templateid" is passed as the string "400" and the model reports 400L, so the plug-in
        // turns the parameter into a long id.
        List<DynamicRowModel> models = new GtcpIndDynamicListPlugin().globalDynrowQuery(vo);

        assertEquals(2, models.size());
        assertEquals("ind_gst_b2b#1", models.get(0).getDynRowNo());
        assertEquals("ind_gst_b2c#1", models.get(1).getDynRowNo());
        assertEquals(400L, models.get(1).getTemplateId());
        // the plug-in lists no rows of its own
        assertTrue(models.get(0).getRowList().isEmpty());

        // With no templateid the query has no template to read, and it must return an empty list
        // rather than fail.
        vo.getExtendParams().clear();
        assertTrue(new GtcpIndDynamicListPlugin().globalDynrowQuery(vo).isEmpty());
    }
}
