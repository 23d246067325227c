// Stand-in for the tax-base module's dynamic-row list plug-in base: the template framework asks it for the rows of one dynamic row (query) or of all a template's dynamic rows (globalDynrowQuery).
package kd.taxc.bdtaxr.common.refactor.template.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.tctb.common.util.ObjectUtils;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;

/**
 * A template (tctb_template) names its dynamic rows in the entry {@code dynrowentity}
 * ({@code dynrowno}, e.g. "income_fetch_item#1"). A row is a map of cell key (row prefix#column) to
 * value.
 */
public abstract class AbstractDynamicListBasePlugin {

    public static final String TEMPLATE_ENTITY = "tctb_template";
    public static final String DYN_ROW_ENTRY = "dynrowentity";

    /** The rows of the dynamic row extendParams["dynRowNo"]. */
    public abstract List<Map<String, Object>> query(BussinessParamsVo bussinessParamsVo);

    /**
     * One model per dynamic row of the template (extendParams "templateId", in a declaration
     * "templateid"), in the template's order, holding as text the rows {@link #query} gives for it;
     * none when the template is not given.
     */
    protected List<DynamicRowModel> globalDynrowQuery(BussinessParamsVo bussinessParamsVo) {
        List<DynamicRowModel> result = new ArrayList<>();
        Map<String, Object> extendParams = bussinessParamsVo.getExtendParams();
        Object templateId = extendParams.get("templateId") != null ? extendParams.get("templateId") : extendParams.get("templateid");
        if (templateId == null) {
            return result;
        }
        Long id = Long.valueOf(templateId.toString());
        QFilter filter = new QFilter("id", "=", id);
        for (DynamicObject entry : QueryServiceHelper.query(TEMPLATE_ENTITY, DYN_ROW_ENTRY + ".dynrowno", new QFilter[]{filter})) {
            String dynRowNo = entry.getString(DYN_ROW_ENTRY + ".dynrowno");
            if (dynRowNo == null) {
                continue;
            }
            BussinessParamsVo rowParams = new BussinessParamsVo();
            rowParams.setOrgId(bussinessParamsVo.getOrgId());
            rowParams.setStartDate(bussinessParamsVo.getStartDate());
            rowParams.setEndDate(bussinessParamsVo.getEndDate());
            rowParams.setExtendParams(new HashMap<>(extendParams));
            rowParams.getExtendParams().put("dynRowNo", dynRowNo);
            List<Map<String, Object>> rows = query(rowParams);
            List<Map<String, String>> rowList = new ArrayList<>();
            if (rows != null) {
                for (Map<String, Object> row : rows) {
                    Map<String, String> textRow = new LinkedHashMap<>();
                    row.forEach((key, value) -> textRow.put(key, ObjectUtils.getStringByType(value)));
                    rowList.add(textRow);
                }
            }
            DynamicRowModel model = new DynamicRowModel();
            model.setTemplateId(id);
            model.setDynRowNo(dynRowNo);
            model.setRowList(rowList);
            result.add(model);
        }
        return result;
    }
}
