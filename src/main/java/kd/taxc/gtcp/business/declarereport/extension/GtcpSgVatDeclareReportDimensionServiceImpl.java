/*
 * Builds the report dimension list for an SGVAT declaration from three request keys: declaration
 * version type, tax-area group and the SGN_Return_data_Category member. Each key is read from the
 * business map first and from the extend params only when the business value is zero or absent. A
 * dimension is added only when the resolved id is non-zero. The single `dimension` variable is
 * reassigned for each key, so no value carries over between sections.
 */
package kd.taxc.gtcp.business.declarereport.extension;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportdimension.service.DeclareReportDimensionService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.utils.ObjectUtils;
import kd.taxc.bdtaxr.common.vo.DimensionCollectionVo;
import kd.taxc.bdtaxr.common.vo.DimensionVo;

/**
 * SGVAT申报维度信息
 *
 */
public class GtcpSgVatDeclareReportDimensionServiceImpl implements DeclareReportDimensionService {

    private static final String TYPE_VERSION = "declareversiontype";

    private static final String TAX_AREA_GROUP = "taxareagroup";

    private  static  final  String SGN_RETURN_DATA_CATEGORY= "SGN_Return_data_Category";

    public DimensionCollectionVo getDeclareReportDimension(DeclareRequestModel requestModel) {
        List<DimensionVo> dimensionVoList = new ArrayList<>(16);
        long dimension = 0L;

        // 获取版本类型维度
        if (requestModel.getBusinessMap().containsKey(TYPE_VERSION) || requestModel.getExtendParams().containsKey(TYPE_VERSION)) {
            // Only the version type checks for empty values before parsing, so an empty string
            // resolves to 0 instead of throwing. The other two keys parse directly.
            dimension = ObjectUtils.isNotEmpty(requestModel.getBusinessMap().get(TYPE_VERSION)) ?
                    Long.parseLong(requestModel.getBusinessMap().getOrDefault(TYPE_VERSION, "0")) : 0;
            if (dimension == 0) {
                dimension = ObjectUtils.isNotEmpty(requestModel.getExtendParams().get(TYPE_VERSION)) ?
                        Long.parseLong(requestModel.getExtendParams().getOrDefault(TYPE_VERSION, "0").toString()) : 0;
            }
            if (dimension != 0) {
                // Each dimension carries a single-element id list.
                dimensionVoList.add(new DimensionVo("tpo_declare_versiontype", "",
                        Stream.of(dimension).collect(Collectors.toList())));
            }
        }

        // 获取口径组织维度
        if (requestModel.getBusinessMap().containsKey(TAX_AREA_GROUP) || requestModel.getExtendParams().containsKey(TAX_AREA_GROUP)) {
            // A key present only in the extend params leaves the business lookup at its "0"
            // default, which triggers the fallback below.
            dimension = Long.parseLong(requestModel.getBusinessMap().getOrDefault(TAX_AREA_GROUP, "0"));
            if (dimension == 0) {
                dimension = Long.parseLong(requestModel.getExtendParams().getOrDefault(TAX_AREA_GROUP, "0").toString());
            }
            if (dimension != 0) {
                dimensionVoList.add(new DimensionVo("bastax_taxareagroup", "",
                        Stream.of(dimension).collect(Collectors.toList())));
            }
        }

        // SGN_Return_data_Category维度
        if (requestModel.getBusinessMap().containsKey(SGN_RETURN_DATA_CATEGORY) || requestModel.getExtendParams().containsKey(SGN_RETURN_DATA_CATEGORY)) {
            dimension = Long.parseLong(requestModel.getBusinessMap().getOrDefault(SGN_RETURN_DATA_CATEGORY, "0"));
            if (dimension == 0) {
                dimension = Long.parseLong(requestModel.getExtendParams().getOrDefault(SGN_RETURN_DATA_CATEGORY, "0").toString());
            }
            if (dimension != 0) {
                // The member dimension names its category after the colon.
                dimensionVoList.add(new DimensionVo("tpo_co_dimension_member:SGN_Return_data_Category", "",
                        Stream.of(dimension).collect(Collectors.toList())));
            }
        }

        // With none of the three keys present the collection is empty.
        return new DimensionCollectionVo(dimensionVoList);
    }
}
