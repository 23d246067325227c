/*
 * Gathers field keys, tax-type code lists, tax ids and template identifiers in one class. The
 * lists are built once when the class initializes, and ZZS_HIDE_BIZTYPE reads the GtcpBizTypeEnum
 * numbers at that moment. A code may sit in more than one list, as USA-GRT does in both ZZS and
 * USA_OTHER, so membership checks against these lists do not exclude each other.
 */
package kd.taxc.gtcp.common.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.taxc.gtcp.common.enums.GtcpBizTypeEnum;

/**
 * 常量类
 */
public class GtcpConstant {


    public static final String ID = "id";


    public static final String TAXATION_SYS = "taxationsys";
    public static final String TAX_CATEGORY = "taxcategory";
    public static final String TAX_AREA_GROUP = "taxareagroup";
    public static final String TAX_AREA_GROUPS = "taxareagroups";
    public static final String TAX_RATE = "taxrate";
    public static final String bizType = "biztype";
    public static final String PARENT = "parent";

    public static final String GTCP_SHARDINGPLAN = "gtcp_shardingplan";
    public static final String BASEDATA_ID = "fbasedataid";


    /**
     * 增值税国家
     */
    public static final List<String> ZZS = Arrays.asList("USA-SUT", "USA-GRT", "GBR-VAT", "DEU-VAT", "JAP-CT", "SGP-GST", "AUS-GST", "VNM-VAT", "THA-VAT", "IDN-VAT");
    /**
     * Lists built with Arrays.asList are fixed-size: add or remove throws
     * UnsupportedOperationException, but set writes through and changes the shared list for every
     * caller. WHT, built with Collections.singletonList, rejects any change.
     */
    public static final List<Long> ZZS_ID = Arrays.asList(1641489096238994432L, 1641488069766976512L, 1641486219810477056L, 1641485172652150784L, 1641484214312408064L, 1641493399963997184L, 1682649459684814848L, 2283680261067603968L);
    /**
     * 所得税国家
     */
    public static final List<String> SDS = Arrays.asList("GBR-CIT", "DEU-CIT", "JAP-CIT", "SGP-CIT", "AUS-CIT", "HKG-CIT", "USA-CIT", "VNM-CIT");

    /**
     * 除所得税以外的其他税种
     */

    public static final List<String> USA_OTHER = Arrays.asList("USA-FT", "USA-GRT", "DEU-SS", "DEU-TT", "JAP-ET", "JAP-IT-1", "JAP-IT-2", "JAP-LCIT", "JAP-SET");
    /**
     * 增值税不需要展示的业务类型代码
     */
    public static final List<String> ZZS_HIDE_BIZTYPE = Arrays.asList(GtcpBizTypeEnum.WP_00008.getNumber(), GtcpBizTypeEnum.WP_00011.getNumber(), GtcpBizTypeEnum.WP_00013.getNumber());
    /**
     * 预提税
     */
    public static final List<String> WHT = Collections.singletonList("THA-WHT");


    /**
     * Each template is given as a type key, a template number and an id held as a String.
     */
    public static final String USA_CIT_TEMPLATE_TYPE = "USA_CIT";
    public static final String USA_CIT_TEMPLATE = "USA-CIT-01";
    public static final String USA_CIT_TEMPLATE_ID = "1686895520800370688";
    public static final String CIT_TEMPLATE_TEMPLATE_TYPE = "Overseas_CIT";
    public static final String CIT_TEMPLATE = "OVERSEAS-CIT-01";
    public static final String CIT_TEMPLATE_ID = "1657982743440669696";
    public static final String VAT_TEMPLATE_TEMPLATE_TYPE = "Overseas_VAT";
    public static final String VAT_TEMPLATE = "OVERSEAS-VAT-01";
    public static final String VAT_TEMPLATE_ID = "1657311429247904768";
    /**
     * Same digits as DraftConstant.USA_CIT_TAX_ID, kept here as a String rather than a long.
     */
    public static final String USA_CIT_SDS = "1641488655174373376";

    /**
     * 美国
     */
    public static final String USA_CIT_TAXAREAGROUP_USA = "1616686278185582592";

    /**
     * 美国SUT
     */
    public static final String USA_SUT_ID = "1641489096238994432";
}
