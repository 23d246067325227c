/*
 * Checks that the Thai WHT dimension service adds a version-type dimension only when it finds a
 * non-zero id. It takes the id from the business map unless that holds "0", and then from the
 * extend params.
 */
package kd.taxc.gtcp.business.declarereport.extension.thawht;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.vo.DimensionVo;

class GtcpThaWhtDeclareReportDimensionServiceImplTest {

    @Test
    void versionTypeDimensionFromBusinessMapThenExtendParams() {
        DeclareRequestModel request = new DeclareRequestModel();
        request.getBusinessMap().put("declareversiontype", "0");
        request.getExtendParams().put("declareversiontype", 33L);
        List<DimensionVo> list = new GtcpThaWhtDeclareReportDimensionServiceImpl().getDeclareReportDimension(request).getDimensions();
        assertEquals(1, list.size());
        assertEquals("tpo_declare_versiontype", list.get(0).getEntity());
        // The id comes back as the Long 33 put into the extend params.
        assertEquals(Collections.singletonList(33L), list.get(0).getIds());

        // The business map still holds "0", so once the extend params are cleared no dimension
        // remains.
        request.getExtendParams().clear();
        assertTrue(new GtcpThaWhtDeclareReportDimensionServiceImpl().getDeclareReportDimension(request).getDimensions().isEmpty());
    }
}
