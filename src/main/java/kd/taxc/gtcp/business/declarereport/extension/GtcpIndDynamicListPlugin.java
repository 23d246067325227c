/*
 * Dynamic row plugin marked with GlobalDynamicRowPluginFlag. Its list query yields null, and its
 * global dynamic row query is handled by AbstractDynamicListBasePlugin.
 */
package kd.taxc.gtcp.business.declarereport.extension;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.annotation.GlobalDynamicRowPluginFlag;
import kd.taxc.bdtaxr.common.refactor.template.plugin.AbstractDynamicListBasePlugin;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;

@GlobalDynamicRowPluginFlag
public class GtcpIndDynamicListPlugin extends AbstractDynamicListBasePlugin{
    @Override
    public List<Map<String, Object>> query(BussinessParamsVo bussinessParamsVo) {
        return null;
    }

    /**
     * Delegates entirely to the base class, so its behaviour stays that of
     * AbstractDynamicListBasePlugin.
     */
    @Override
    protected List<DynamicRowModel> globalDynrowQuery(BussinessParamsVo bussinessParamsVo) {
        return super.globalDynrowQuery(bussinessParamsVo);
    }
}
