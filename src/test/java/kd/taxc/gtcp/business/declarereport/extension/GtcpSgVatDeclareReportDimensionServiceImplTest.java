/*
 * Checks which dimensions the Singapore VAT dimension service builds: version type, tax area group
 * and return-data category. Each value is read from the business map first and from the extend
 * params when the business map holds "0". A value of 0 in both places adds no dimension, and the
 * dimensions come out in a fixed order.
 */
package kd.taxc.gtcp.business.declarereport.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.vo.DimensionVo;

class GtcpSgVatDeclareReportDimensionServiceImplTest {

    private static final String VERSION = "declareversiontype";
    private static final String CATEGORY = "SGN_Return_data_Category";

    /**
     * Renders each dimension as entity=ids, so a whole list can be compared in one assertEquals.
     */
    private static List<String> dimensions(DeclareRequestModel request) {
        List<DimensionVo> list = new GtcpSgVatDeclareReportDimensionServiceImpl().getDeclareReportDimension(request).getDimensions();
        return list.stream().map(d -> d.getEntity() + "=" + d.getIds()).collect(Collectors.toList());
    }

    @Test
    void versionAndCategoryFromBusinessMapOrExtendParams() {
        DeclareRequestModel request = new DeclareRequestModel();
        request.getBusinessMap().put(VERSION, "11");
        request.getBusinessMap().put(CATEGORY, "0");
        request.getExtendParams().put(CATEGORY, 22L);
        request.getBusinessMap().put("taxareagroup", "0");
        request.getExtendParams().put("taxareagroup", 33L);
        // The version comes from the business map. Area group and category fall back to the extend
        // params because the business map holds "0" for them.
        assertEquals(Arrays.asList("tpo_declare_versiontype=[11]", "bastax_taxareagroup=[33]",
                "tpo_co_dimension_member:SGN_Return_data_Category=[22]"), dimensions(request));

        // 0 in both places adds no dimension
        request = new DeclareRequestModel();
        request.getBusinessMap().put(VERSION, "0");
        request.getExtendParams().put(CATEGORY, "0");
        // Version "0" and category "0" add nothing, and area group is absent from both maps, so
        // the list is empty.
        assertEquals(Collections.emptyList(), dimensions(request));
    }
}
