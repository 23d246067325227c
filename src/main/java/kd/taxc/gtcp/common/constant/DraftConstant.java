/*
 * Collects string keys and two long ids as shared constants. Being compile-time constants, their
 * values are copied into each class that uses them, so a change here reaches callers only after
 * they are recompiled. ID, TAXATION_SYS, TAX_CATEGORY and TAX_AREA_GROUP hold the same values as
 * the same-named keys in GtcpConstant.
 */
package kd.taxc.gtcp.common.constant;

/**
 * 纳税申报草稿配置常量类
 */
public class DraftConstant {

    public static final String BILLNO = "billno";
    public static final String ORG_ID = "orgid";
    public static final String PERIOD = "period";

    public static final String TAX_LIMIT_YEAR = "year";
    public static final String TAX_LIMIT_HALF_YEAR = "halfyear";
    public static final String TAX_LIMIT_SEASON = "season";
    public static final String TAX_LIMIT_MONTH = "month";
    public static final String BD_TAXATION_SYS = "bd_taxationsys";
    public static final String ID = "id";
    public static final String ENABLE = "enable";
    public static final String BILLS_STATUS = "billstatus";
    public static final String PARAM_CATEGORY = "category";
    public static final String PARAM_SHEETNAME = "sheetname";
    public static final String NUMBER = "number";
    public static final String TAXATION_SYS = "taxationsys";
    /**
     * Unlike most keys, this one is mixed case, and string keys compare case-sensitively.
     */
    public static final String TAXATION_SYS_ID = "taxationsysId";
    public static final String TAX_CATEGORY = "taxcategory";
    public static final String TAX_AREA_GROUP = "taxareagroup";

    public static final String GTCP_NORMAL_DRAFT_LIST = "gtcp_normal_draft_list";

    //美国联邦税常量
    public static final String USA_CIT_TAX_AREA_LIST = "USA_CIT_TAX_AREA_LIST";
    public static final String TAXSYSTEM = "taxsystem";
    public static final String ORG = "org";
    public static final String READ_ONLY = "readonly";
    public static final String PAPERS_STATUS = "papers_status";
    public static final String DRAFT_STATUS = "draftstatus";
    public static final String COMMENT = "comment";
    public static final String REMARKS = "remarks";
    public static final String CREATE_TIME = "createtime";
    public static final String REQUEST_MODEL_ID = "requestModelId";
    public static final String REFRESH = "refresh";
    /**
     * These two ids hold the same digits as GtcpConstant.USA_CIT_SDS and
     * GtcpConstant.USA_CIT_TAXAREAGROUP_USA, which store them as Strings, so each pair stays equal
     * only if both sides change together.
     */
    public static final long USA_CIT_TAX_ID = 1641488655174373376L;
    public static final long USA_CIT_DEFAULT_TAX_AREA_ID = 1616686278185582592L;

    //是否启用美国联邦申报
    public static final String USACITSOLVE_KEY = "usacitsolve";

    public static final String DECLARE_REPORT_ID = "declareReportId";
}
