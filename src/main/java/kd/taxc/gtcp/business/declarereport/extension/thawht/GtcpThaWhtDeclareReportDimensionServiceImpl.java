/*
 * Builds the query dimensions for a Thai withholding-tax declaration report. When the request
 * carries a declaration version type id, that id becomes a single version-type dimension;
 * otherwise the returned collection is empty.
 */
package kd.taxc.gtcp.business.declarereport.extension.thawht;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportdimension.service.DeclareReportDimensionService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.vo.DimensionCollectionVo;
import kd.taxc.bdtaxr.common.vo.DimensionVo;

/**
 * 泰国WHT查询维度扩展
 *
 */
public class GtcpThaWhtDeclareReportDimensionServiceImpl implements DeclareReportDimensionService {

    private static final String TYPE_VERSION = "declareversiontype";


    /**
     * @param requestModel 申报请求模型
     * @return 申报表查询维度
     */
    public DimensionCollectionVo getDeclareReportDimension(DeclareRequestModel requestModel) {
        List<DimensionVo> dimensionVoList = new ArrayList<>(16);
        if (requestModel.getBusinessMap().containsKey(TYPE_VERSION) || requestModel.getExtendParams().containsKey(TYPE_VERSION)) {
            // The business map is checked first. If it has no key, or its value is "0", the
            // extended parameters are tried next; for example, a business map without the key and
            // extended parameters holding "123" give 0 and then 123. A non-numeric value throws
            // NumberFormatException.
            long versionTypeId = Long.parseLong(requestModel.getBusinessMap().getOrDefault(TYPE_VERSION, "0"));
            if(versionTypeId == 0){
                versionTypeId = Long.parseLong(requestModel.getExtendParams().getOrDefault(TYPE_VERSION, "0").toString());
            }
            // A zero id on both paths adds no dimension, so the report is queried without a
            // version filter.
            if (versionTypeId != 0) {
                dimensionVoList.add(new DimensionVo("tpo_declare_versiontype", "", Stream.of(versionTypeId).collect(Collectors.toList())));
            }
        }
        return new DimensionCollectionVo(dimensionVoList);
    }
}
