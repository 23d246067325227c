/*
 * Creates tax provision bills from tax working papers (drafts) and reports, for each draft id,
 * whether it succeeded or failed with a message. All drafts are loaded together, and one query
 * collects the enabled provision items that their templates allow, grouped by tax system. Each
 * draft is then checked for template support, a delegated accounting org and a base currency. Each
 * draft that passes adds one parameter map per non-zero report item to a shared list, which goes
 * to a remote provision service in a single call whose reply decides success.
 */
package kd.taxc.gtcp.business.provision.impl;

import com.google.common.collect.ImmutableBiMap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.gtcp.business.provision.GenerateProvisionBillService;
import kd.taxc.gtcp.business.provision.handle.CreateProvisionFactory;
import kd.taxc.gtcp.business.provision.handle.CreateProvisionService;

import org.apache.commons.lang3.ObjectUtils;

public class GtcpGenerateProvisionBillServiceBusiness implements GenerateProvisionBillService {
    /**
     * 批量生成计提单
     *
     * @param draftIdList 税务底稿ID列表
     * @return Map<Boolean, Map < Long, String>> 生成结果，key：是否成功，value：详情，需要返回生成成功或失败的税务底稿
     */
    @Override
    public Map<Boolean, Map<Long, String>> generateProvisionBill(List<Long> draftIdList) {


        // Parameter maps from all drafts accumulate here so that the remote service is called only
        // once, after the loop.
        ArrayList<Object> requestParamList = new ArrayList<>(12);

        // Both the true and false entries exist from the start, so callers always receive both
        // maps, even for empty input.
        Map<Boolean, Map<Long, String>> responseMap = new HashMap<>();
        Map<Long, String> successMap = new HashMap<>();
        Map<Long, String> failMap = new HashMap<>();
        responseMap.put(Boolean.TRUE,successMap);
        responseMap.put(Boolean.FALSE,failMap);

        // A null or empty id list returns the two empty maps without loading anything.
        if (ObjectUtils.isEmpty(draftIdList)){
            return responseMap;
        }
        // 单据编号 -> 底稿ID
        Map<String, Long> draftMap = new HashMap<>(12);

        /**
         * 加载数据做下有效性的校验：
         * （1）找不到或存在多个委托的核算组织，请检查；
         * （2）仅设置了可用计提事项的底稿可生成计提单，当前数据“+编号+”不符合条件；
         * （3）委托的核算组织未维护本位币信息；
         * （4）底稿模板暂不支持生成计提单；
         * （5）税收制度不支持或找不到可用的系统预置的计提事项，请检查。
         */
        DynamicObject[] draftObjects = BusinessDataServiceHelper.load(draftIdList.toArray(), MetadataServiceHelper.getDataEntityType(MultiTableEnum.TSD001.getDeclareMainTable()));

        List<Long> taxSystemList = Arrays.stream(draftObjects).map(draftObject -> draftObject.getLong("taxsystem.id"))
                .distinct().collect(Collectors.toList());
        List<Long> taxTypeList = Arrays.stream(draftObjects).map(draftObject -> draftObject.getLong("taxtype.id"))
                .distinct().collect(Collectors.toList());

        // The union of item numbers over every draft's template lets a single query cover the
        // whole batch.
        Set<String> provisionItemSet = new HashSet<>();
        Arrays.stream(draftObjects).forEach(row->{
            TemplateProvisionItemEnum itemEnum = TemplateProvisionItemEnum.getEnumByTemplate(row.getString("templateid.number"));
            if (null != itemEnum) {
                Arrays.stream(itemEnum.getProvisionItems()).forEach(provisionItem -> {
                    provisionItemSet.add(provisionItem);
                });
            }
        });
        QFilter enableQ = new QFilter("enable", "=", Boolean.TRUE);
        QFilter taxSystemQ = new QFilter("taxsystem", "in", taxSystemList);
        QFilter numberQ = new QFilter("number", "in", provisionItemSet);
        DynamicObjectCollection provisionItemCol = QueryServiceHelper.query("itp_proviston_item",
                "id,number,taxtype,taxsystem",
                new QFilter[]{enableQ, numberQ, taxSystemQ});

        // 税收制度 -> (计提事项编号 -> [计提事项ID, 税种])
        Map<String, Map<String, Long[]>> waitGenerateProvisionMap = new HashMap<>();
        // The key is the tax system id as a string, which matches the per-draft lookup of
        // "taxsystem.id"; each Long[] holds the item id at index 0 and its tax type at index 1,
        // and a repeated number in the same tax system replaces the earlier pair.
        provisionItemCol.stream().forEach(row->{
            String taxSystemKey = row.getString("taxsystem");
            String number = row.getString("number");
            Long id = row.getLong("id");
            Long taxType = row.getLong("taxtype");
            if(waitGenerateProvisionMap.containsKey(taxSystemKey)){
                waitGenerateProvisionMap.get(taxSystemKey).put(number,new Long[]{id,taxType});
            }else{
                Map<String,Long[]> map = new HashMap<>();
                map.put(number,new Long[]{id,taxType});
                waitGenerateProvisionMap.put(taxSystemKey,map);
            }
        });

        provisionItemCol.stream().collect(Collectors.toMap(
                row -> row.getString("taxsystem"),
                row -> ImmutableBiMap.of(row.getString("number"), new Long[]{row.getLong("id"), row.getLong("taxtype")}),
                (oldValue, newValue) -> newValue
        ));


        for (DynamicObject draftRow : draftObjects) {
            Long draftId = draftRow.getLong("id");
            String draftBillNo = draftRow.getString("billno");
            // Bill numbers map back to draft ids so that the service reply, which is keyed by bill
            // number, can be turned into draft ids; a later draft with the same bill number
            // replaces the earlier id.
            draftMap.put(draftBillNo, draftId);

            String taxSystem = draftRow.getString("taxsystem.id");
            String templateNumber = draftRow.getString("templateid.number");
            // This check runs before the template check, so a draft whose tax system has no
            // enabled item gets this message even if its template is unsupported.
            if (!waitGenerateProvisionMap.containsKey(taxSystem)){
                failMap.put(draftId,String.format(ResManager.loadKDString("税收制度不支持或找不到可用的系统预置的计提事项，请检查。","GtcpGenerateProvisionBillServiceBusiness_4", "taxc-gtcp"), draftBillNo));
                continue;
            }
            Map<String, Long[]> waitProvisionItemMap = waitGenerateProvisionMap.get(taxSystem);
            TemplateProvisionItemEnum itemEnum = TemplateProvisionItemEnum.getEnumByTemplate(templateNumber);
            //模板不支持生成计提单
            if (null == itemEnum) {
                failMap.put(draftId, String.format(ResManager.loadKDString("“%1$s”底稿的模板（编号：%2$s）暂不支持生成计提单。", "GtcpGenerateProvisionBillServiceBusiness_3","taxc-gtcp"), draftBillNo, templateNumber));
                continue;
            }
            String[] tempProvisionItems = itemEnum.getProvisionItems();
            List<String> provisionItems = new ArrayList<>(2);
            // Template items not enabled in this draft's tax system are dropped, so an empty list
            // here later leads to the "no usable provision item" failure.
            for (String tempProvisionItem : tempProvisionItems) {
                //仅保留该税收制度下可用的计提事项
                if (waitGenerateProvisionMap.get(taxSystem).containsKey(tempProvisionItem)){
                    provisionItems.add(tempProvisionItem);
                }
            }

            //按模板对计提事项做个性化处理
            CreateProvisionService createProvisionService = CreateProvisionFactory.createHandler(templateNumber);
            // A handler registered for the template may rewrite the filtered item list from the
            // draft's data; templates without a handler keep the filtered list.
            if (ObjectUtils.isNotEmpty(createProvisionService)){
                //处理后的计提项目
                provisionItems = createProvisionService.handleProvisionItems(draftRow, provisionItems);
            }

            //1.核算组织相关校验
            //2.计提有效性校验
            boolean noAppear = true;
            // noAppear stays true until at least one item passes both checks. For example, if the
            // first item has no base currency, both noAppear and notBasecuurrency stay true, and
            // the base-currency message, written last, is the one kept.
            boolean notFindAccoutOrg = false;
            boolean notBasecuurrency = false;
            for (String provisionItem : provisionItems) {
                if (!waitProvisionItemMap.containsKey(provisionItem)){
                    continue;
                }
                ProvisionItemEnum provisionItemEnum = ProvisionItemEnum.getEnumByProvisionItem(provisionItem);
                //2.1核算组织校验，只要有错直接中断生成
                Long accountorg = provisionItemEnum.getAccountOrg(draftRow);
                // A missing account org stops checking the remaining items and fails the whole
                // draft.
                if (null == accountorg) {
                    notFindAccoutOrg = true;
                    noAppear = false;
                    break;
                }
                //2.2委托的核算组织应存在本位币信息
                Long basecuurrency = provisionItemEnum.getAccountOrgBasecurrrency(accountorg);
                // A value of -1 marks an account org with no base currency.
                if (basecuurrency == -1L){
                    notBasecuurrency = true;
                    break;
                }

                noAppear = false;
            }
            // 校验通过后按计提事项组装生成参数
            if(!notFindAccoutOrg && !noAppear && !notBasecuurrency){
                // The list size before this draft lets the code tell whether the draft added any
                // parameters.
                int sentBefore = requestParamList.size();
                for (String provisionItem : provisionItems) {
                    if (waitProvisionItemMap.containsKey(provisionItem)) {
                        ProvisionItemEnum provisionItemEnum = ProvisionItemEnum.getEnumByProvisionItem(provisionItem);
                        requestParamList.addAll(createParamsMap(waitProvisionItemMap.get(provisionItem), provisionItemEnum, draftRow));
                    }
                }
                //3.税金为0时无需生成计提单（所有计提事项的税金都为0）
                if (requestParamList.size() == sentBefore) {
                    failMap.put(draftId, String.format(ResManager.loadKDString("“%1$s”税金为0，无需生成税金计提单。","GtcpGenerateProvisionBillServiceBusiness_5", "taxc-gtcp"), draftBillNo));
                }
            }
            //（1）找不到或存在多个委托的核算组织；
            if (notFindAccoutOrg){
                failMap.put(draftId,String.format(ResManager.loadKDString("“%s”找不到或存在多个委托的核算组织，请检查。","GtcpGenerateProvisionBillServiceBusiness_0", "taxc-gtcp"), draftBillNo));
            }
            // (2)仅设置了可用计提项目的底稿可生成计提单，当前数据“+编号+”不符合条件；
            if (noAppear){
                failMap.put(draftId,String.format(ResManager.loadKDString("仅设置了可用计提事项的底稿可生成计提单，当前数据“%1$s”不符合条件。","GtcpGenerateProvisionBillServiceBusiness_1", "taxc-gtcp"), draftBillNo));
            }

            if (notBasecuurrency){
                failMap.put(draftId,String.format(ResManager.loadKDString("“%1$s”委托的核算组织未维护本位币信息。","GtcpGenerateProvisionBillServiceBusiness_2", "taxc-gtcp"), draftBillNo));
            }
        }

        // The service is called only when at least one draft produced parameters; otherwise only
        // failures are returned.
        if  (ObjectUtils.isNotEmpty(requestParamList)){
            String jsonString = SerializationUtils.toJsonString(requestParamList);
            // The whole list is sent as one JSON array to the tctb app's createTaxprovision
            // service, and the reply is parsed as a BaseResult.
            String responseJson = (String)DispatchServiceHelper.invokeBizService("taxc", "tctb",
                    "TaxprovisionService", "createTaxprovision", new Object[]{jsonString});
            BaseResult result = SerializationUtils.fromJsonString(responseJson, BaseResult.class);

            // Any other code leaves successMap empty.
            if (result.getCode().equals(BaseResult.OK)){
                // The data is a list of maps whose keys are bill numbers of drafts that got bills;
                // each key marks its draft successful.
                List<Map<String,String>> responses = (List<Map<String,String>>)result.getData();
                responses.stream().forEach(rowMap->{
                    //生成失败的会没有数据
                    for (Map.Entry<String,String> entry: rowMap.entrySet()){
                        String draftBillNo = entry.getKey();
                        successMap.put(draftMap.get(draftBillNo),"");
                    }
                });
            }
            // A sent draft that got no bill failed.
            for (Object param : requestParamList) {
                // Every sent parameter carries its draft's bill number under "entitynumber"; a
                // draft with several parameters is checked once per parameter with the same
                // outcome.
                String draftBillNo = (String) ((Map<String, Object>) param).get("entitynumber");
                if (!successMap.containsKey(draftMap.get(draftBillNo))) {
                    failMap.put(draftMap.get(draftBillNo), String.format(ResManager.loadKDString("“%1$s”生成税金计提单失败。","GtcpGenerateProvisionBillServiceBusiness_6", "taxc-gtcp"), draftBillNo));
                }
            }
        }
        return responseMap;
    }
    /**
     * Builds one service parameter map for each report item key of the draft that has a non-zero
     * total. The total and the tax area group id are read from the map stored under that key.
     */
    private List<Map<String,Object>> createParamsMap(Long[] provisionItemArray, ProvisionItemEnum provisionItemEnum, DynamicObject draftDynmicObject){
        //对海外数据做入参map
        List<Map<String,Object>> resultList = new ArrayList<Map<String,Object>>(2);
        // 允许多个符合条件的项生成，每项组装一个入参
        List<String> reportItemKeys = provisionItemEnum.getReportItemKeys(draftDynmicObject);

        Map<String, Map<String, Object>> totals = provisionItemEnum.getTotal(draftDynmicObject);
        // The currency id is the base currency of the same delegated account org that the caller
        // already validated.
        Long accountOrgBasecurrrency = provisionItemEnum.getAccountOrgBasecurrrency(provisionItemEnum.getAccountOrg(draftDynmicObject));
        for (String reportItemKey : reportItemKeys) {
            Map<String,Object> map = new HashMap<>(16);
            if (totals.containsKey(reportItemKey)){
                Map<String, Object> totalMap = totals.get(reportItemKey);
                //税金为0的不生成
                if (totalMap.get(reportItemKey) instanceof BigDecimal && BigDecimal.ZERO.compareTo((BigDecimal)totalMap.get(reportItemKey)) ==0){
                    continue;
                }
                map.put("coins",accountOrgBasecurrrency);
                map.put("provistonitem",provisionItemArray[0]);
                map.put("taxorg",draftDynmicObject.getLong("org.id"));
                map.put("taxsystem",draftDynmicObject.getLong("taxsystem.id"));
                map.put("taxtype",provisionItemArray[1]);
                // The tax area falls back to 0 when the totals map has no area group id.
                map.put("taxarea",ObjectUtils.isNotEmpty(totalMap.get("taxAreaGroupId"))? Long.parseLong(totalMap.get("taxAreaGroupId").toString()) : 0L );
                map.put("startdate",draftDynmicObject.get("skssqq"));
                map.put("enddate",draftDynmicObject.get("skssqz"));
                map.put("entitynumber",draftDynmicObject.getString("billno"));
                map.put("sourcedrafttype",draftDynmicObject.getString("templatetype.name"));
                map.put("entitytype", MultiTableEnum.TSD001.getDeclareMainTable());
                //核算组织-委托的核算组织
                map.put("accountorg",provisionItemEnum.getAccountOrg(draftDynmicObject));
                //入账日期
                map.put("entrydate", provisionItemEnum.getEntryDate(draftDynmicObject));
                //计提金额
                map.put("total",totalMap.get(reportItemKey));
                // Creator and modifier are both set to the user of the current request context.
                map.put("creator", RequestContext.get().getCurrUserId());
                map.put("modifier", RequestContext.get().getCurrUserId());
                resultList.add(map);
            }
        }
        return resultList;
    }

}
