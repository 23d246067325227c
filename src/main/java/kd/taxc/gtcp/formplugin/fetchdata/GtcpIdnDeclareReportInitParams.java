/*
 * Fills the report parameter map for an Indonesian declaration with taxpayer name, tax code,
 * address, phones, the KLU code and two period strings. The base class builds the map, then only
 * recalc, regetdata or add events go on to getIdnVatParam. That method reads the tax main info
 * record, then the tax org record for the same org and taxation system, and formats the period
 * from the request. Any value that cannot be found stays an empty string.
 */
package kd.taxc.gtcp.formplugin.fetchdata;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.util.CollectionUtils;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.gtcp.business.taxorg.GtcpTaxMainInfoCombineBusiness;
import kd.taxc.gtcp.business.taxorg.GtcpTaxOrgCommonBusiness;

public class GtcpIdnDeclareReportInitParams extends GtcpDeclareReportInitParams{

    private static final String NAMAPKP = "NAMA_PKP#1111_Text";
    private static final String NPWP = "NPWP#1111_Text";

    private static final String ALAMAT = "ALAMAT#1111_Text";

    private static final String TELEPON = "TELEPON#1111_Text";

    private static final String HP = "HP#1111_Text";




    private static final String MASA = "MASA#1111_Text";

    private static final String ThuBuku = "Thu_Buku#1111_Text";

    private static final String KLU = "KLU#1111_Text";
    @Override
    public Map<String, String> buildBizParam(DeclareRequestModel requestModel) {
        Map<String, String> paramMap  = super.buildBizParam(requestModel);
        // For any other event the map from the base class is returned unchanged.
        if ("recalc".equals(requestModel.getCustomEvent())||(REGETDATA_KEY.equals(requestModel.getCustomEvent()))
                ||("add".equals(requestModel.getCustomEvent()))) {
            paramMap = getIdnVatParam(requestModel,paramMap);
        }
        return paramMap;
    }

    /**
     * 获取申报数据
     */
    private  Map<String, String>  getIdnVatParam(DeclareRequestModel requestModel,Map<String, String> paramMap){
        // NAMA_PKP NPWP ALAMAT TELEPON HP
        String taxPayerName = "";
        String taxCode = "";
        String address = "";
        String telePhone = "";
        String mobilePhone = "";
        String codeAndName = "";
        String maSaDate = "";
        // If no main info record exists, the address, both phones and KLU stay empty strings.
        DynamicObject dynamicObject = GtcpTaxMainInfoCombineBusiness.queryTaxMainInfoByOrgIdAndTaxationSysId(requestModel.getOrgId(), requestModel.getTaxationsys());
        if (dynamicObject != null) {
            address = dynamicObject.getString("registeraddrdetail");
            DynamicObjectCollection collection = dynamicObject.getDynamicObjectCollection("personalinformation");
            if (CollectionUtils.isNotEmpty(collection)) {
                // Only the first personal information entry supplies the two phone numbers.
                telePhone = collection.get(0).getString("fixedtelephone");
                mobilePhone = collection.get(0).getString("mobilephone");
            }
            DynamicObject codeandname = dynamicObject.getDynamicObject("codeandname");
            if (codeandname != null) {
                // The KLU value is the text after the hyphen, and only when the number has exactly
                // one hyphen: "A-B" gives "B", while "AB" or "A-B-C" leaves it empty.
                String[] split = codeandname.getString("number").split("-");
                if (split.length == 2) {
                    codeAndName = split[1];
                }
            }
        }

        // 获取组织名称  以及 纳税人识别号
        DynamicObject taxOrgDy = GtcpTaxOrgCommonBusiness.queryTaxOrgByOrgIdAndTaxationSysId(requestModel.getOrgId(), requestModel.getTaxationsys());
        if(taxOrgDy != null){
            DynamicObjectCollection entryentity = taxOrgDy.getDynamicObjectCollection("entryentity");
            if (CollectionUtils.isNotEmpty(entryentity)) {
                // Only the first org entry is read, and it supplies both NPWP and NAMA_PKP.
                taxCode = entryentity.get(0).getString("entry_unifiedsocialcode");
                taxPayerName = entryentity.get(0).getString("entry_taxpayer");
            }

        }

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MM-yyyy");
        // Both period ends must be present. Each is parsed as yyyy-MM-dd, and any other format
        // throws DateTimeParseException.
        if(StringUtil.isNotEmpty(requestModel.getSkssqq()) && StringUtil.isNotEmpty(requestModel.getSkssqz())) {
            LocalDate skqq = LocalDate.parse(requestModel.getSkssqq(), DateTimeFormatter.ISO_LOCAL_DATE);
            LocalDate skqz = LocalDate.parse(requestModel.getSkssqz(), DateTimeFormatter.ISO_LOCAL_DATE);
            // The start month is written without padding, followed by the end date as MM-yyyy. For
            // example, a start in January and an end in March give "1 s.d 03-" followed by the end
            // year.
            maSaDate = skqq.getMonthValue() + " s.d " +skqz.format(formatter) ;
        }

        // This is built from today rather than the request: the current month number, " s.d ",
        // then the current year, so July gives "7 s.d " plus the year.
        String currentDate = LocalDate.now().getMonthValue() + " s.d " + LocalDate.now().getYear();

        // All eight keys are always written here, replacing any value the base class put under the
        // same key.
        paramMap.put(NAMAPKP, taxPayerName);
        paramMap.put(NPWP, taxCode);
        paramMap.put(ALAMAT, address);
        paramMap.put(TELEPON, telePhone);
        paramMap.put(HP, mobilePhone);

        paramMap.put(MASA, maSaDate);
        paramMap.put(ThuBuku, currentDate);
        paramMap.put(KLU, codeAndName);
        return paramMap;
    }

}
