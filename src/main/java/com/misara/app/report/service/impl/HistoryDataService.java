package com.misara.app.report.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralledor.framework.report.dto.HistoryExportDto;
import com.misara.app.report.handler.autoexportsendreport.UnifyExportReport;
import com.misara.app.report.model.historydata.PTNServiceTrafficData;
import com.misara.app.report.service.inf.IHistoryDataExportService;
import com.misara.app.report.service.inf.IHistoryDataService;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.SysEnvironment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 历史数据报表查询与导出服务
 */
public class HistoryDataService implements IHistoryDataService {

    public static final String REQUEST = "request";

    private static final int RECORD_NUM = 20000;

    /**
     * 2 * 60 * 1000 = 120,000 ms, which is two minutes.
     */
    private static final int TIMEOUT = 2 * 60 * 1000;

    private static final int ADDRSPNUM = 2;

    public static final String TYPE = "type";

    public static final String SHOW_NAME = "1002";

    private static final String SLASH = "/";

    private static final String UNDERLINE = "_";

    public static final String OP_LIKE = "like";

    public static final String CITY_ID = "1101";

    public static final String QUERY_RING_FILTER_PROPERTY = "1014";

    public static final String PROPID_1215 = "1215";

    public static final String PROPID_1213 = "1213";

    public static final String PROPID_1015 = "1015";

    public static final String PROPID_1016 = "1016";

    public static final String PROPID_10024 = "10024";

    public static final String PROPID_10025 = "10025";

    private static final String DOMDOM = "-";

    /** 时间格式 */
    public static final String DATE_FORMAT = "yyyyMMdd";

    /** 数值精度格式化 */
    public static final String PRECISION_FORMAT = "%.2f";

    /** 单引号 */
    public static final String SINGLE_QUOTE = "'";

    /** and */
    public static final String OP_AND = " and ";

    /** 逗号 */
    public static final String COMMA = ",";

    /** 空字符串 */
    public static final String EMPTY_STR = "";

    /** 总数总量 */
    public static final String TOTAL_COUNT = "totalCount";

    /** CIR总和 */
    public static final String TOTAL_1015 = "1015total";

    /** PIR总和 */
    public static final String TOTAL_1016 = "1016total";

    /** busy */
    public static final String IF_BUSY_AVERAGE_OVER_ZERO_COUNT = "ifBusyAverageOverZeroCount";

    public static final String TOTAL_10008 = "10008total";

    public static final String TOTAL_10009 = "10009total";

    public static final String TOTAL_10010 = "10010total";

    /** operator */
    public static final String OPERATOR_KEY = "operator";

    /** = */
    public static final String OP_EQUAL = "=";

    /** region_num */
    public static final String REGION_NUM_KEY = "regionNum";

    /** region */
    public static final String REGION_KEY = "region";

    /** rsp */
    public static final String RSP_KEY = "rsp";

    /** > */
    public static final String OP_LARGE_THAN = ">";

    /** >= */
    public static final String OP_LARGE_AND_EQUAL = ">=";

    /** != */
    public static final String OP_NOT_EQUAL = "!=";

    public static final String OP_LESS_THAN = "<";

    public static final String OP_LESS_AND_EQUAL = "<=";

    public static final String PROPID_1006 = "1006";

    private static final String EXCEL = ".xls";

    public static final String RESULT_DATA_KEY = "resultData";

    /** 字符 */
    public static final String PROVINCE_KEY_ZH = "省";

    public static final String CITY_KEY_ZH = "地市";

    public static final String PROVINCE_KEY_EN = "Province";

    public static final String CITY_KEY_EN = "City";

    public static final String PROPID_1100 = "1100";

    /** 两分钟的毫秒数 */
    private static final int TWELVE_MINUTES = 2 * 60 * 1000;

    public static final String PROPID_1018 = "1018";

    public static final String CONDITION_1005 = "condition_1005";

    /** 总容量 */
    public static final String TOTAL_CAPACITY = "TotalCapacity";

    /** 平均容量 */
    public static final String AVERAGE_CAPACITY = "AverageCapacity";

    public static final String PROPID_1023 = "1023";

    /** LOG */
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(HistoryDataService.class);

    /** File Type CSV */
    private static final String CSV = "csv";

    /** **xlsx */
    private static final String XLSX_SUFFIX = ".xlsx";

    /** **xls */
    private static final String XLS_SUFFIX = ".xls";

    /** 导出工具类 */
    private static final ExportFileOper EXPORT_OPER = new ExportFileOper();

    /** 精度 */
    private static final Integer PRECISION = 2;

    /** 最大日志长度 */
    private static final Integer MAX_LOG_LENGTH = 10000;

    /** byte转TB的倍数值 */
    private static final long BYTE_TO_TB_RATIO = 1099511627776l;

    /** 参数校验类 */
    private static final ParamSecurityCheckOper PARAMCHECKOPER = new ParamSecurityCheckOper();

    private static final Map<String, String> SECOND_PERIOD = new HashMap<>(3);

    /**
     * The optional minus applies only to the first alternative. A '.' here matches any single
     * character. The third alternative also accepts digits mixed with underscores, such as "20_1".
     */
    private static final String REGEX_ANY_NUM = "-{0,1}(\\d+.{0,1}\\d*)|(\\d*.{0,1}\\d+)|([0-9_]*)";

    /**
     * The prefix ends with an underscore so a suffix can be appended directly to form the table
     * name.
     */
    private static final String TABLE_NAME_PREFIX = "TINYF_OLAP_MOBILECARRIER_";

    /**
     * The language is read once, when the class loads. A later change to the system language is
     * not seen by this field.
     */
    private static String language = SysEnvironment.getLanguage();

    private static final String HISTORY_DATAS_URL = "/rest/misara/svc-history/v1/datas/report";

    private static final String REPORTN1 = "PTN网络流量日报表";

    private static final String REPORTN1_EN = "Daily PTN Network Traffic Report";

    private static final String REPORTN2 = "TOP利用率接入环分析";

    private static final String REPORTN2_EN = "Top Usage Access Ring Analysis";

    private static final String REPORTN10 = "TOP利用率汇聚环分析";

    private static final String REPORTN10_EN = "Top Usage Aggregation Ring Analysis";

    private static final String REPORTN3 = "TOP流速LTE基站分析";

    private static final String REPORTN3_EN = "Top Rate eNodeB Analysis";

    private static final String REPORTN4 = "核心层流量";

    private static final String REPORTN4_EN = "Core-Layer Traffic";

    private static final String REPORTN5 = "汇聚层流量";

    private static final String REPORTN5_EN = "Aggregation-Layer Traffic";

    private static final String REPORTN6 = "接入层流量";

    private static final String REPORTN6_EN = "Access-Layer Traffic";

    private static final String REPORTN7 = "已开通LTE基站流量报表";

    private static final String REPORTN9 = "与核心网对接端口流量（全部）";

    private static final String REPORTN9_EN = "Core Network Interconnection Port Traffic (All)";

    private static final String REPORTN11 = "分时业务流量汇总";

    private static final String REPORTN11_EN = "Time Service Traffic Summary";

    private static final String REPORTN12 = "LTE基站业务流量";

    private static final String REPORTN12_EN = "LTE service Bandwidth";

    private static final String REPORTN13 = "PTN网络业务流量日报表";

    private static final String REPORTN13_EN = "PTN Network Service Traffic Daily Report";

    private static final String REPORTN14 = "家客回传业务流量";

    private static final String REPORTN14_EN = "Home Customer Service";

    private static final String REPORTN15 = "TOP利用率集客业务分析";

    private static final String REPORTN15_EN = "TOP Utilization Group Business";

    private static final String REPORTN16 = "集客业务流量";

    private static final String REPORTN16_EN = "Group Customer Service";

    private static final String DEFAULT_VALUE = "--";

    /**
     * This is the text that results from joining two null values with COMMA, as in null + "," +
     * null.
     */
    private static final String EMPTY_PROVINCE_CITY = "null,null";

    private static final int TOP_MAX_VALUE = 20;

    /**
     * Names appear in both languages so a lookup succeeds whichever language the report title
     * uses. "PTN网络业务流量日报表" and its English form are also in AREA1_IS_1100_PORT_LIST, so that
     * report matches both lists.
     */
    private static final List<String> AREA1_IS_1213_PORT_LIST = Arrays.asList("集客业务流量", "家客回传业务流量", "LTE基站业务流量", "TOP利用率集客业务分析",
            "TOP流速LTE基站分析", "PTN网络业务流量日报表", "Group Customer Service", "Home Customer Service", "LTE service Bandwidth",
            "TOP Utilization Group Business", "Top Rate eNodeB Analysis", "PTN Network Service Traffic Daily Report");

    /**
     * Arrays.asList gives a fixed-size list. Adding or removing entries at run time throws
     * UnsupportedOperationException.
     */
    private static final List<String> AREA1_IS_1100_PORT_LIST = Arrays.asList("PTN网络流量日报表", "TOP利用率接入环分析", "核心层流量", "汇聚层流量", "接入层流量",
            "已开通LTE基站流量报表", "与核心网对接端口流量（全部）", "分时业务流量汇总", "PTN网络业务流量日报表", "Daily PTN Network Traffic Report",
            "Top Usage Access Ring Analysis", "Core-Layer Traffic", "Aggregation-Layer Traffic", "Access-Layer Traffic",
            "Core Network Interconnection Port Traffic (All)", "Time Service Traffic Summary", "PTN Network Service Traffic Daily Report");

    private static final int HTTP_STATUS_OK = 200;

    private static final String PEAK_BANDWIDTH_UTILIZATION = "10026";

    private static final int ZIP_BUFFER_SIZE = 1_024;

    /**
     * The placeholders {0} to {3} are filled by position. The literal text around them is kept as
     * written.
     */
    private static final String GROUPREPORT_BATCH_EXPORT_FILE_NAME_FORMAT = "GROUPOPERCHECK{0}{1}-{2}-HW-{3}.xls";

    /**
     * The placeholders {0} to {4} are filled by position. The underscores and the "_P01_END.csv"
     * tail are fixed.
     */
    private static final String GROUPREPORT_EXPORT_FILE_NAME_FORMAT = "PTN_NRTM_{0}_{1}_{2}_HW_{3}_D_{4}_P01_END.csv";

    /**
     * The L suffix makes the arithmetic long: 24 * 60 * 60 * 1000 = 86,400,000 ms.
     */
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;

    private static final Map<String, String> REPORT_NAME = new HashMap<>(8);

    private static final Map<String, Class<PTNServiceTrafficData>> CLASS_NAME = new HashMap<>(8);

    /**
     * With a load factor of 1.0 the map holds 8 entries before resizing. The default 0.75 would
     * resize after 6.
     */
    private static final Map<String, String> COLUMN_NAME = new HashMap<>(8, 1.0F);

    private static final Map<String, String> TOP_SPEED_COLUMN_NAME = new HashMap<>(32);

    private static final Map<String, String> TOP_UTIL_COLUMN_NAME = new HashMap<>(32);

    private static final Map<String, String> LTE_BASE_COLUMN_NAME = new HashMap<>(32);

    /** 导出查询字段 */
    private static final List<String> EXPORT_FIELDS = new ArrayList<String>() {
        // The double-brace initialiser makes an anonymous ArrayList subclass. ArrayList is
        // serialisable, so the subclass declares its own id.
        private static final long serialVersionUID = -7288667617481153860L;

        {
            // Each entry is a select expression with its alias. The list order is the order the
            // columns are selected in.
            add("r2030_p1213 as provincial");
            add("r2030_p1101 as city");
            add("r2030_p1002 as showName");
            // Values above zero are divided by 1000 and rounded to two places, so 1500 becomes
            // 1.5. Null, zero and negative values pass through unchanged, which keeps any sentinel
            // value visible in the export.
            add("(case when r2030_p1015 > 0 and r2030_p1015 is not null then round(r2030_p1015 / 1000, 2) else r2030_p1015 end) as cir");
            add("(case when r2030_p1016 > 0 and r2030_p1016 is not null then round(r2030_p1016 / 1000, 2) else r2030_p1016 end) as pir");
            // Rates are divided by 1000 twice before rounding, so 2500000 becomes 2.5. Values at
            // or below zero are left as stored.
            add("(case when r2030_i10024 > 0 and r2030_i10024 is not null then round(r2030_i10024 / 1000 / 1000, 2) else r2030_i10024 end) as rateBusyAverage");
            add("(case when r2030_i10025 > 0 and r2030_i10025 is not null then round(r2030_i10025 / 1000 / 1000, 2) else r2030_i10025 end) as peakRate");
            // Utilisation columns are only rounded, never scaled, so 87.456 becomes 87.46.
            add("(case when r2030_i10028 > 0 and r2030_i10028 is not null then round(r2030_i10028, 2) else r2030_i10028 end) as busyAverageBroadbandUtilization");
            add("(case when r2030_i10026 > 0 and r2030_i10026 is not null then round(r2030_i10026, 2) else r2030_i10026 end) as peakBroadbandUtilization");
            // This column and the next read the r1050 columns rather than r2030, so the query must
            // supply both sets of columns.
            add("(case when r1050_i10033 > 0 and r1050_i10033 is not null then round(r1050_i10033 / 1000 / 1000, 2) else r1050_i10033 end) as ringPeakRate");
            add("(case when r1050_i10038 > 0 and r1050_i10038 is not null then round(r1050_i10038, 2) else r1050_i10038 end) as ringPeakUtilization");
        }
    };

    private static final String USER_DEFINE_HISTORYDATAS_URL = "/rest/misara/svc-history/v1/datas/userDefineReport";

    private static final String QUERY_ANALYZE_DATAS_URL = "/rest/misara/svc-history/v1/datas/analyze/report";

    private static final int DEFUALT_TOP_VALUE = 10;

    private static final String RING_RESTYPEID = "1050";

    private static final int INVALID_VALUE = -1879048187;

    private static final String ZH_CN = "zh_CN";

    private static final String EN_US = "en_US";

    private static final String STR10021 = "10021";

    /**
     * A single mapper is created per service instance and reused for every call rather than built
     * per request.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    private final UnifyExportReport unifyExportReport = new UnifyExportReport();

    private Map<String, HistoryExportDto> historyExportInfo = new HashMap<String, HistoryExportDto>();

    @Autowired
    private HistoryDataCommonExportService commonExportService;

    @Autowired
    private IHistoryDataExportService historyDataExportService;

    @Autowired
    private com.huawei.nce.reportservice.service.GroupReportService groupReportService;

    private String historySrvUrl;

    private String historySrvUrlCSV;

    /**
     * 120 * 1000 = 120,000 ms, the same two minutes as TIMEOUT.
     */
    private static final int REST_TIME_OUT = 120 * 1000;

}
