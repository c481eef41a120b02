package com.misara.app.report.service.impl;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.huawei.cloudsop.sys.util.i18n.I18nUtil;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.nce.reportservice.model.ExportBO;
import com.huawei.nce.reportservice.model.QueryBO;
import com.huawei.nce.reportservice.model.ResultBO;
import com.huawei.nce.reportservice.plugins.util.EnhanceConfigUtil;
import com.huawei.nce.reportservice.plugins.util.TQLUtil;
import com.huawei.nce.reportservice.proxy.QueryEngineerProxy;
import com.misara.app.report.datasource.HistoryDataDataSource;
import com.misara.app.report.datasource.NewModelPeriod;
import com.misara.app.report.datasource.Period;
import com.misara.app.report.datasource.TimeDataSource;
import com.misara.app.report.handler.CustomerServiceTypeHandler;
import com.misara.app.report.handler.autoexportsendreport.UnifyExportReport;
import com.misara.app.report.model.common.ListUtilSplit;
import com.misara.app.report.model.historydata.CityPwDatas;
import com.misara.app.report.model.historydata.DataTimePoint;
import com.misara.app.report.model.historydata.ExportBusyIdleDataReq;
import com.misara.app.report.model.historydata.ExportGroupHeaderStruct;
import com.misara.app.report.model.historydata.ExportGroupReportReq;
import com.misara.app.report.model.historydata.ExportGroupReportsReq;
import com.misara.app.report.model.historydata.ExportHisDataReq;
import com.misara.app.report.model.historydata.ExportReportTopNDataReq;
import com.misara.app.report.model.historydata.GroupTrafficData;
import com.misara.app.report.model.historydata.HistoryDataExportTaskReq;
import com.misara.app.report.model.historydata.LTEBaseStationTrafficData;
import com.misara.app.report.model.historydata.LTEBaseStationTrafficReq;
import com.misara.app.report.model.historydata.LTEBaseStationTrafficResult;
import com.misara.app.report.model.historydata.LTEBaseStationTrafficRsp;
import com.misara.app.report.model.historydata.MicrowavelinkInfoReq;
import com.misara.app.report.model.historydata.MicrowavelinkInfoRsp;
import com.misara.app.report.model.historydata.PTNServiceTrafficData;
import com.misara.app.report.model.historydata.PWTrailOfTopSpeedData;
import com.misara.app.report.model.historydata.PWTrailOfTopSpeedReq;
import com.misara.app.report.model.historydata.PWTrailOfTopSpeedResult;
import com.misara.app.report.model.historydata.PWTrailOfTopSpeedRsp;
import com.misara.app.report.model.historydata.PdfData;
import com.misara.app.report.model.historydata.PeakPortRsp;
import com.misara.app.report.model.historydata.RTNSummaryPropertyRsp;
import com.misara.app.report.model.historydata.ReportsOfPhysicalPresenceRsp;
import com.misara.app.report.model.historydata.RingOfTopSpeedRsp;
import com.misara.app.report.model.historydata.TopUtilizationGroupCustomerData;
import com.misara.app.report.model.historydata.TopUtilizationGroupCustomerReq;
import com.misara.app.report.model.historydata.TopUtilizationGroupCustomerResult;
import com.misara.app.report.model.historydata.TopUtilizationGroupCustomerRsp;
import com.misara.app.report.model.historydata.TopnRsp;
import com.misara.app.report.model.historydata.common.MapComparator;
import com.misara.app.report.model.historydata.common.OlapTableComReq;
import com.misara.app.report.model.historydata.common.OlapTableComRsp;
import com.misara.app.report.model.historydata.ringdata.CityDatas;
import com.misara.app.report.model.historydata.ringdata.PeakUtilizationOfASGReq;
import com.misara.app.report.model.historydata.ringdata.PeakUtilizationOfASGRsp;
import com.misara.app.report.model.historydata.ringdata.ProvinceCity;
import com.misara.app.report.model.summary.SummaryTableDataRsp;
import com.misara.app.report.model.summary.SummaryTableIndisDataInfo;
import com.misara.app.report.resource.pojo.HistoryDataCSVRsp;
import com.misara.app.report.service.ProvinceCityNodeMgr;
import com.misara.app.report.service.inf.IHistoryDataExportService;
import com.misara.app.report.service.inf.IHistoryDataService;
import com.misara.app.report.service.util.ReflectUtil;
import com.misara.app.report.util.AreaUtil;
import com.misara.app.report.util.CSVUtils;
import com.misara.app.report.util.DTOToDTOUtil;
import com.misara.app.report.util.DecodeCharUtil;
import com.misara.app.report.util.ExportGroupReprotUtil;
import com.misara.app.report.util.GroupReportCsvHeader;
import com.misara.app.report.util.PropertyMgr;
import com.misara.app.report.util.ReadFileMgr;
import com.misara.app.report.util.RestTransferUtil;
import com.misara.app.report.util.SecurityCheck;
import com.misara.app.report.util.UserDefineReportNameUtil;
import com.misara.app.report.util.Util;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.resthelper.RestfulProxy;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.util.SysEnvironment;
import com.misara.cbb.data.history.BusyIdleDataRsp;
import com.misara.cbb.data.history.HistoryBusyIdleReq;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryDataRsp;
import com.misara.cbb.data.history.HistoryTopDataReq;
import com.misara.cbb.data.history.HistoryUserDefineDataReq;
import com.misara.cbb.data.history.RecordRange;
import com.misara.cbb.data.history.Result;
import com.misara.cbb.data.history.Row;
import com.misara.cbb.dataquery.history.req.AnalyzeRequest;
import com.misara.cbb.dataquery.history.req.Column;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.dataquery.history.req.Filter;
import com.misara.cbb.dataquery.history.req.HistoryDQRequest;
import com.misara.cbb.dataquery.history.req.Order;
import com.misara.cbb.dataquery.history.resp.HistoryDQResponse;
import com.misara.cbb.dataquery.history.resp.ResultExt;
import com.misara.cbb.dataquery.history.resp.RowExt;
import com.misara.cbb.sdk.json.JSONParser;
import com.misara.cbb.sdk.number.NumberUtils;
import com.ralledor.app.sbf.report.bean.CityCode;
import com.ralledor.app.sbf.report.bean.ProvinceCode;
import com.ralledor.app.sbf.report.bean.ProvincesCitiesCode;
import com.ralledor.framework.report.dto.HistoryExportDto;
import com.ralledor.framework.report.service.HistoryDQService;
import com.ralledor.framework.report.util.ExportReportFileUtils;
import com.ralledor.framework.report.util.HistoryDQConvertUtil;
import com.ralledor.framework.report.util.ModelConvertUtil;
import com.ralledor.framework.report.util.TimeUtil;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.util.HtmlUtils;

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
    private static final int TWO_MINUTES = 2 * 60 * 1000;

    public static final String PROPID_1018 = "1018";

    public static final String CONDITION_1005 = "condition_1005";

    /** 总容量 */
    public static final String TOTAL_CAPACITY = "TotalCapacity";

    /** 平均容量 */
    public static final String AVERAGE_CAPACITY = "AverageCapacity";

    public static final String PROPID_1023 = "1023";

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory
                                                             .getLogger(HistoryDataService.class);

    /** File Type CSV */
    private static final String CSV = "csv";

    /** **xlsx */
    private static final String XLSX_SUFFIX = ".xlsx";

    /** **xls */
    private static final String XLS_SUFFIX = ".xls";

    /**
     * Shared by all instances for the file name, privilege check, header conversion and file
     * writing.
     */
    private static final ExportFileOper EXPORT_OPER = new ExportFileOper();

    /** 精度 */
    private static final Integer PRECISION = 2;

    /** 最大日志长度 */
    private static final Integer MAX_LOG_LENGTH = 10000;

    /** byte转TB的倍数值 */
    private static final long BYTE_TO_TB_RATIO = 1099511627776l;

    /** 参数校验类 */
    private static final ParamSecurityCheckOper PARAMCHECKOPER = new ParamSecurityCheckOper();

    private static final Map<String, String> SECOND_PERIOD = new HashMap<String, String>(3);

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

    private static final Map<String, String> REPORT_NAME = new HashMap<String, String>(8);

    private static final Map<String, Class<PTNServiceTrafficData>> CLASS_NAME =
            new HashMap<String, Class<PTNServiceTrafficData>>(8);

    /**
     * With a load factor of 1.0 the map holds 8 entries before resizing. The default 0.75 would
     * resize after 6.
     */
    private static final Map<String, String> COLUMN_NAME = new HashMap<>(8, 1.0F);

    /**
     * Maps header text to a column key for the TOP rate report in getResult. A header with no
     * entry ends up as "--".
     */
    private static final Map<String, String> TOP_SPEED_COLUMN_NAME = new HashMap<>(32);

    private static final Map<String, String> TOP_UTIL_COLUMN_NAME =
            new HashMap<String, String>(32);

    private static final Map<String, String> LTE_BASE_COLUMN_NAME =
            new HashMap<String, String>(32);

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
     * A shared ObjectMapper is used only for readValue, which Jackson allows across threads once
     * the mapper is configured.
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

    static
    {

        // The Chinese and English titles map to the same key, so either language resolves to one
        // report.
        REPORT_NAME.put("PTN网络业务流量日报表", "NetworkServiceTraffic");
        REPORT_NAME.put("TOP流速LTE基站分析", "topspeedltesite");
        REPORT_NAME.put("TOP利用率集客业务分析", "TopUtilizationGroupCustomer");
        REPORT_NAME.put("LTE基站业务流量", "LTEBaseStationTraffic");

        REPORT_NAME.put("PTN Network Service Traffic Daily Report", "NetworkServiceTraffic");
        REPORT_NAME.put("Top Rate eNodeB Analysis", "topspeedltesite");
        REPORT_NAME.put("TOP Utilization Group Business", "TopUtilizationGroupCustomer");
        REPORT_NAME.put("LTE service Bandwidth", "LTEBaseStationTraffic");

        // Only the PTN daily report has a row class, and other titles have no entry.
        CLASS_NAME.put("PTN网络业务流量日报表", PTNServiceTrafficData.class);

        CLASS_NAME.put("PTN Network Service Traffic Daily Report", PTNServiceTrafficData.class);

        COLUMN_NAME.put("Province", "provinceName");
        COLUMN_NAME.put("City", "cityName");
        COLUMN_NAME.put("LteBusyTraffic", "LteBusyAverage");
        COLUMN_NAME.put("LtePeakTraffic", "LtePeakSpeed");
        COLUMN_NAME.put("LtesumOfBW", "LteSumOfBW");

        //TOP流速LTE基站分析

        TOP_SPEED_COLUMN_NAME.put("省", "r2030_p1213");
        TOP_SPEED_COLUMN_NAME.put("地市", "r2030_p1101");
        TOP_SPEED_COLUMN_NAME.put("峰值流速TOP10LTE基站", "r2030_p1002");
        TOP_SPEED_COLUMN_NAME.put("CIR配置(Mb)", "r2030_p1015");
        TOP_SPEED_COLUMN_NAME.put("PIR配置(Mb)", "r2030_p1016");
        // This key has an ASCII comma, while the same column in TOP_UTIL_COLUMN_NAME and
        // LTE_BASE_COLUMN_NAME has a full-width comma. Lookups match exactly, so each key must
        // keep its own character.
        TOP_SPEED_COLUMN_NAME.put("日忙时均值流速(15分钟粒度,Mb/s)", "r2030_i10024");
        TOP_SPEED_COLUMN_NAME.put("日峰值流速(15分钟粒度,Mb/s)", "r2030_i10025");
        TOP_SPEED_COLUMN_NAME.put("所在PTN接入环日峰值流速(Mb/s)", "r1050_i10033");
        TOP_SPEED_COLUMN_NAME.put("所在PTN接入环日峰值利用率(填百分数)", "r1050_i10038");

        TOP_SPEED_COLUMN_NAME.put("Province", "r2030_p1213");
        TOP_SPEED_COLUMN_NAME.put("City", "r2030_p1101");
        TOP_SPEED_COLUMN_NAME.put("Peak Rate Top 10 eNodeB", "r2030_p1002");
        TOP_SPEED_COLUMN_NAME.put("CIR Configuration (Mb)", "r2030_p1015");
        TOP_SPEED_COLUMN_NAME.put("PIR Configuration (Mb)", "r2030_p1016");
        TOP_SPEED_COLUMN_NAME.put("Daily Busy Average Rate (Mbit/s)", "r2030_i10024");
        TOP_SPEED_COLUMN_NAME.put("Daily Peak Rate (Mbit/s)", "r2030_i10025");
        TOP_SPEED_COLUMN_NAME.put("PTN Access Ring Daily Peak Rate(Mb/s)", "r1050_i10033");
        TOP_SPEED_COLUMN_NAME.put("PTN Access Ring Peak Utilization (%)", "r1050_i10038");

        //TOP利用率集客业务分析

        TOP_UTIL_COLUMN_NAME.put("省", "r2030_p1213");
        TOP_UTIL_COLUMN_NAME.put("地市", "r2030_p1101");
        TOP_UTIL_COLUMN_NAME.put("峰值利用率TOP10集客业务", "r2030_p1002");
        TOP_UTIL_COLUMN_NAME.put("CIR配置(Mb)", "r2030_p1015");
        TOP_UTIL_COLUMN_NAME.put("PIR配置(Mb)", "r2030_p1016");
        TOP_UTIL_COLUMN_NAME.put("日忙时均值流速(15分钟粒度，Mb/s)", "r2030_i10024");
        TOP_UTIL_COLUMN_NAME.put("日峰值流速(15分钟粒度，Mb/s)", "r2030_i10025");
        TOP_UTIL_COLUMN_NAME.put("日忙时均值带宽利用率(填百分数)", "r2030_i10028");
        TOP_UTIL_COLUMN_NAME.put("日峰值带宽利用率(填百分数)", "r2030_i10026");

        TOP_UTIL_COLUMN_NAME.put("Province", "r2030_p1213");
        TOP_UTIL_COLUMN_NAME.put("City", "r2030_p1101");
        TOP_UTIL_COLUMN_NAME.put("Peak Utilization Rate TOP10 Business", "r2030_p1002");
        TOP_UTIL_COLUMN_NAME.put("CIR Configuration (Mb)", "r2030_p1015");
        TOP_UTIL_COLUMN_NAME.put("PIR Configuration (Mb)", "r2030_p1016");
        TOP_UTIL_COLUMN_NAME.put("Daily Busy Average Rate (Mbit/s)", "r2030_i10024");
        TOP_UTIL_COLUMN_NAME.put("Daily Peak Rate (Mbit/s)", "r2030_i10025");
        TOP_UTIL_COLUMN_NAME.put("busyAverageBandwidthUtilization(%)", "r2030_i10028");
        TOP_UTIL_COLUMN_NAME.put("peakBandwidthUtilization(%)", "r2030_i10026");

        //LTE基站业务流量

        LTE_BASE_COLUMN_NAME.put("省", "provincial");
        LTE_BASE_COLUMN_NAME.put("地市", "city");
        LTE_BASE_COLUMN_NAME.put("LTE基站业务名称", "showName");
        LTE_BASE_COLUMN_NAME.put("CIR配置(Mb)", "cir");
        LTE_BASE_COLUMN_NAME.put("PIR配置(Mb)", "pir");
        LTE_BASE_COLUMN_NAME.put("日忙时均值流速(15分钟粒度，Mb/s)", "rateBusyAverage");
        LTE_BASE_COLUMN_NAME.put("日峰值流速(15分钟粒度，Mb/s)", "peakRate");
        LTE_BASE_COLUMN_NAME.put("日忙时均值带宽利用率(填百分数)", "busyAverageBroadbandUtilization");
        LTE_BASE_COLUMN_NAME.put("日峰值带宽利用率(填百分数)", "peakBroadbandUtilization");
        LTE_BASE_COLUMN_NAME.put("所在PTN接入环日峰值流速(Mb/s)", "ringPeakRate");
        LTE_BASE_COLUMN_NAME.put("所在PTN接入环日峰值利用率(填百分数)", "ringPeakUtilization");

        LTE_BASE_COLUMN_NAME.put("Province", "provincial");
        // The English header here is CityName, not City as in the other tables.
        LTE_BASE_COLUMN_NAME.put("CityName", "city");
        LTE_BASE_COLUMN_NAME.put("lteServiceName", "showName");
        LTE_BASE_COLUMN_NAME.put("CIR Configuration (Mb)", "cir");
        LTE_BASE_COLUMN_NAME.put("PIR Configuration (Mb)", "pir");
        LTE_BASE_COLUMN_NAME.put("Daily Busy Average Rate (Mbit/s)", "rateBusyAverage");
        LTE_BASE_COLUMN_NAME.put("Daily Peak Rate (Mbit/s)", "peakRate");
        LTE_BASE_COLUMN_NAME.put("busyAverageBroadbandUtilization(%)", "busyAverageBroadbandUtilization");
        LTE_BASE_COLUMN_NAME.put("peakBroadbandUtilization(%)", "peakBroadbandUtilization");
        LTE_BASE_COLUMN_NAME.put("PTN Access Ring Daily Peak Rate(Mb/s)", "ringPeakRate");
        LTE_BASE_COLUMN_NAME.put("PTN Access Ring Peak Utilization (%)", "ringPeakUtilization");

        // Period in seconds to label: 86400 = 24 * 3600 (one day), 604800 = 7 days, 2592000 = 30
        // days.
        SECOND_PERIOD.put("86400", "DAY");
        SECOND_PERIOD.put("604800", "WEEK");
        SECOND_PERIOD.put("2592000", "MONTH");

    }

    /**
     * The response from this endpoint is taken as the CSV file path.
     */
    public void setHistorySrvUrlCSV(String historySrvUrlCSV) {
        this.historySrvUrlCSV = historySrvUrlCSV;
    }

    /**
     * Maps hour 0..23 to headers 3..26, so hour 0 gets the fourth header. The list needs at least
     * 27 entries, or get throws IndexOutOfBoundsException.
     */
    private Map<Integer, String> initHourHeaderMap(List<String> headers)
    {
        Map<Integer, String> map = new HashMap<>();
        for (int i = 0; i < 24; i++)
        {
            int index = i + 3;
            map.put(i, headers.get(index));
        }
        return map;
    }

    /**
     * Used only for all-digit request types.
     */
    public void setHistorySrvUrl(String historySrvUrl)
    {
        this.historySrvUrl = historySrvUrl;
    }

    @Override
    public HistoryDataRsp getHistoryData(HistoryDataReq req) throws ServiceException
    {
        // Must run before the type test below, since it rewrites the type, quotes filter values
        // and replaces the range. A null type throws here.
        processReq(req);
        LOGGER.warn("before req:{}", JsonUtil.toJson(req));
        HistoryDataRsp rsp = new HistoryDataRsp();
        try
        {
            String reqJSON = RestTransferUtil.tansferRequest(req);
            long num = 1L;
            long batchsize = 2000L;
            long total = 0L;

            RecordRange range = new RecordRange();
            // The body runs once: num starts at 1 and is 2001 after the first pass, so the exit
            // test num <= 0 is false straight away.
            do
            {
                // This replaces the range processReq capped. reqJSON was built before the loop, so
                // the GET branch sends the capped range, while the POST branch serializes req
                // after this line and sends 1..2000.
                range.setStart(num);
                range.setEnd(num + batchsize - 1);
                req.setRange(range);
                num += batchsize;

                RestfulParametes restfulParametes = new RestfulParametes();

                restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
                RestfulOptions restfulOptions = new RestfulOptions();
                // Milliseconds: 2 * 1000 * 60 = 120000, two minutes.
                restfulOptions.setRestTimeout(REST_TIME_OUT);
                RestfulResponse response;
                // processReq has already turned a non-numeric type into
                // TINYF_OLAP_MOBILECARRIER_..., which still holds letters, so such requests keep
                // going to the fixed POST endpoint. Only all-digit types use historySrvUrl.
                if (!req.getType().matches("\\d+")) {
                    restfulParametes.setRawData(JsonUtil.toJson(req));
                    LOGGER.warn("[Commoninfo]:get history data, request url: {}", "/rest/misara/svc-history/v2/datas/olap");
                    response = new RestAdapter(RestfulBackendProxy.getRestful())
                            .post("/rest/misara/svc-history/v2/datas/olap", restfulParametes, restfulOptions);
                } else {
                    LOGGER.warn("[Commoninfo]:get history data, request url: {}", historySrvUrl);
                    restfulParametes.put("request", reqJSON);
                    response = new RestAdapter(RestfulBackendProxy.getRestful()).get(historySrvUrl, restfulParametes, restfulOptions);
                }
                // On a null response rsp stays the empty object created above.
                if (response != null)
                {
                    LOGGER.warn("[Commoninfo]: get history data from service, response content: {}",
                            response.getResponseContent());
                    rsp = mapper.readValue(response.getResponseContent(), HistoryDataRsp.class);
                }
            } while (num <= 0);

        }
        catch (ServiceException e1)
        {
            // Failures are only logged. The caller gets the empty HistoryDataRsp built above, not
            // a ServiceException from this block.
            LOGGER.error("[ServiceException]: get historydata from srv failed, exp is {}", e1.getMessage());
        }
        catch (IOException e)
        {
            LOGGER.error("[ServiceException]: transfter string to historyrsp json failed, exp is {}", e.getMessage());
        }
        LOGGER.warn("[Commoninfo]: get history data from service, rsp: {}", JsonUtil.toJson(rsp));

        return rsp;

    }

    /**
     * 规范请求的类型和查询范围
     *
     */
    private void processReq(HistoryDataReq req) {
        if (!req.getType().matches("\\d+")) {
            processInvFilterValue(req);
            req.setType("TINYF_OLAP_MOBILECARRIER_" + req.getType().toUpperCase(Locale.ENGLISH) + "_" + NewModelPeriod.getNewModelPeriodByInterval(req.getPeriod()).getLabel());
        }

        // Start is always reset to 1. End is capped at 3000 rows without an order and at 1000 with
        // one. A sorted request for 1..5000 becomes 1..1000, and an unsorted one for 1..200 stays
        // 1..200.
        RecordRange limitedRange = new RecordRange();
        limitedRange.setStart(1);
        int endRow;
        if (req.getOrder() == null) {
            endRow = 3000;
            LOGGER.warn("[Commoninfo]:get history data, set end range as 3000");
        } else {
            endRow = 1000;
            LOGGER.warn("[Commoninfo]:get history data, set end range as 1000");
        }
        if (req.getRange() != null) {
            limitedRange.setEnd(Math.min(endRow, req.getRange().getEnd()));
        } else {
            limitedRange.setEnd(endRow);
        }
        req.setRange(limitedRange);
    }

    /**
     * 处理查询条件中INV过滤条件的值
     *
     */
    private void processInvFilterValue(HistoryDataReq req) {
        if (req.getFilter() == null ||
                req.getFilter().getInvFilter() == null) {
            return;
        }
        // 处理表达式的value：
        // 如果其值是数值型，则不需要添加单引号；
        // 其他情况（如包含中文、字母、单纯的字母和数字组合），则需要添加单引号;
        for (Expression expression : req.getFilter().getInvFilter().getCondList()) {
            // The string "null" is left as it is, and so are values the pattern takes as numbers,
            // such as "-1.5", "3.", ".5" and digit and underscore runs like "12_3". A minus is
            // accepted only with a digit before any dot, so "-.5" gets quoted.
            String value = expression.getValue();
            if (value != null) {
                // 值为字符串null时不处理
                if (!"null".equals(value)) {
                    // 非数值型的才添加单引号
                    if (!value.matches("-{0,1}(\\d+\\.{0,1}\\d*)|(\\d*\\.{0,1}\\d+)|([0-9_]*)")) {
                        // Embedded quotes are doubled, so it's becomes 'it''s'.
                        value = "'" + value.replace("'", "''") + "'";
                    }
                    expression.setValue(value);
                }
            }
        }
    }

    /**
     * 查询4K TopN数据
     */
    @Override
    public HistoryDataRsp query4KTopNData(HistoryDataReq req, String type, String reportID) throws ServiceException
    {
        // No processReq runs here, so type and range go out as given. Any failure returns null
        // rather than an empty response, and a null adapter response throws at getResponseContent.
        HistoryDataRsp rsp = null;
        RestfulParametes restfulParametes = new RestfulParametes();
        try
        {
            String reqJSON = RestTransferUtil.tansferRequest(req);
            String url = "/rest/misara/svc-history/v1/datas/4KTopn";

            restfulParametes.put("request", reqJSON);
            restfulParametes.put("type", type);
            restfulParametes.put("reportID", reportID);
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(url, restfulParametes);
            rsp = mapper.readValue(response.getResponseContent(), HistoryDataRsp.class);
        }
        catch (ServiceException e1)
        {
            LOGGER.error("get historydata from srv failed");
        }
        catch (IOException e)
        {
            LOGGER.error("transfter string to historyrsp json failed");
        }

        return rsp;
    }

    @Override
    public String getHistoryDataCSV(HistoryDataReq req,String path) throws ServiceException
    {
        HistoryDataRsp rsp = null;
        String filePath=  "";
        RestfulParametes restfulParametes = new RestfulParametes(); // NOSONAR
        try
        {
            replaceUserdefineServiceType(req);
            String reqJSON = RestTransferUtil.tansferRequest(req);
            long num = 1L;
            long batchsize = 2000L;
            long total = 0L;

            RecordRange range = new RecordRange();
            // Runs once, as in getHistoryData. The range set here is not in reqJSON, which was
            // built before the loop.
            do
            {
                range.setStart(num);
                range.setEnd(num + batchsize - 1);
                req.setRange(range);
                num += batchsize;

                // 响应内容即csv文件路径
                restfulParametes.put("request", reqJSON);
                restfulParametes.put("path", path);
                RestfulOptions restfulOptions = new RestfulOptions();
                restfulOptions.setRestTimeout(REST_TIME_OUT); // Set the time to 2 minutes

                LOGGER.info("[Commoninfo]:  get history data  historySrvUrlCSV parameter is {}",
                    JSON.toJSONString(restfulOptions)); // NOSONAR

                RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
                    .get(historySrvUrlCSV, restfulParametes, restfulOptions);

                LOGGER.info("[Commoninfo]: get history data  historySrvUrlCSV result is {}",
                    JSON.toJSONString(response)); // NOSONAR

                // Taken before parsing because the body is the CSV path. If it is not valid
                // HistoryDataRsp JSON, the IOException is logged and this path is still returned.
                // After a service failure the result is the empty string.
                filePath = response.getResponseContent();

                rsp = mapper.readValue(response.getResponseContent(), HistoryDataRsp.class);
            } while (num <= 0);
            LOGGER.warn("[Commoninfo]: get history data by req, total records: {}",
                    rsp.getResultSet() != null ? rsp.getResultSet().size() : "-1");


        }
        catch (ServiceException e1)
        {
            LOGGER.error("[ServiceException]: get historydata from srv failed {}",
                e1.getMessage());
        }
        catch (IOException e)
        {
            LOGGER.error("[ServiceException]: transfter string to historyrsp json failed {}",
                e.getMessage());
        }
        return filePath;
    }

    @Override
    public String exportHistoryData(ExportHisDataReq req) throws ServiceException
    {
        LOGGER.warn("export history start");
        SecurityCheck.getInstance().isValidHistoryReq(req.getQueryReq());

        String fileName = req.getFileName();
        LOGGER.warn("the fileName of export task is {}",fileName);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        // Local time as 14 digits (yyyyMMddHHmmss), so each export name differs per second.
        String newFileNameTime = sdf.format(new Date());
        String newFileName = fileName + "_" + newFileNameTime;
        newFileName = EXPORT_OPER.getFileName(newFileName);
        // Unescaping comes before the replacements, so an escaped slash such as &#47; becomes "/"
        // and is then replaced. For example "a/../b" becomes "a_.._b" and then "a_-_b".
        newFileName = HtmlUtils.htmlUnescape(newFileName);
        newFileName = newFileName.replace("/", "_");
        newFileName = newFileName.replace("..", "-");
        newFileName = newFileName.replace("+", "-");
        LOGGER.warn("new fileName is {}", newFileName);
        boolean flag = EXPORT_OPER.checkPrivilege(EXPORT_OPER.getFilePath(), newFileName);
        if (!flag){
            LOGGER.error("[Commonerror]: file Name is invalid! ");
            // A rejected name ends the export with code 1000006 and status 400 before any query
            // runs.
            throw new ServiceException("1000006", 400);
        }

        // Both maps start empty, and the same instances are later passed to switchDataMap, so they
        // must not be replaced in between.
        Map<String, BigDecimal> convertedTimes = new HashMap<>();
        Map<String, String> convertedHeader = new HashMap<String, String>();
        List<String> headers = req.getHeaders();
        EXPORT_OPER.convertHeader(headers, convertedHeader, convertedTimes);
        List<String> newHeaders = EXPORT_OPER.switchHeaderMap(headers, convertedHeader);

        LOGGER.warn("[Commoninfo]: historydataservice.convertedTimes = {}",
                JsonUtil.toJson(convertedTimes));
        LOGGER.warn("[Commoninfo]: historydataservice.convertedHeader = {}",
                JsonUtil.toJson(convertedHeader));
        // 查询；
        HistoryDataRsp rsp = this.getHistoryData(req.getQueryReq());
        // An empty result still writes a file with the converted headers and no rows, and skips
        // setHistoryExportInfo.
        if (null == rsp || rsp.getTotal() < 1)
        {
            LOGGER.warn("[NULL],export failed the query result is null!");
            List<Map<String,Object>> hisDataMap = new ArrayList<>();
            generteFile(req, hisDataMap, newHeaders, newFileName);
            LOGGER.warn("[NULL],export end !");
            return newFileName;
        }
        // 设置导出信息
        setHistoryExportInfo(req);
        // 导出表格
        LOGGER.warn("[Commoninfo]: exporthistorydata headers = {}",
                JsonUtil.toJson(newHeaders));
        // Rows are built from the original headers. newHeaders go only to generteFile.
        List<Map<String, Object>> hisDataMap = convertExpHisData(headers, req, rsp);
        List<Map<String, Object>> temphisdatamap = EXPORT_OPER.switchDataMap(hisDataMap, convertedHeader, convertedTimes);
        LOGGER.warn("[Commoninfo]: exporthistorydata temphisdatamap = {}",
                JsonUtil.toJson(temphisdatamap));
        generteFile(req, temphisdatamap, newHeaders, newFileName);
        LOGGER.warn("[Commoninfo]: export history end success, file is: {} ", newFileName);
        return newFileName;
    }

    private void generteFile(ExportHisDataReq req, List<Map<String, Object>> hisDataMap, List<String> headers,
        String newFileName) {
        Map<String, String> title = req.getTitle();
        String columnKey = "";
        String columnValue = "";
        // Only the last title entry survives this loop. Its decoded value is the column label used
        // by both the pdf title and the spreadsheet title.
        for (Map.Entry<String, String> entry : title.entrySet()) {
            columnKey = entry.getKey();
            columnValue = DecodeCharUtil.decodeChar(entry.getValue());
        }
        Map<String, String> tempTitle = new HashMap<String, String>();
        // Spreadsheets get a title only when the query type is all digits. Otherwise an empty map
        // is passed.
        if (req.getQueryReq().getType().matches("\\d+")) {
            tempTitle.put(columnKey, columnValue);
            LOGGER.warn("title is {} tempTitle is {}", JsonUtil.toJson(title), JsonUtil.toJson(tempTitle));
        }
        String type = req.getFileType();
        switch (type) {
            case "pdf":
                dealPdf(req, hisDataMap, headers, newFileName, columnValue);
                break;
            case "xls":
                PoiWriter poiWriter =
                    EXPORT_OPER.getXlsWriter(headers, newFileName, req.getMetadata(), tempTitle);
                if (poiWriter == null) {
                    LOGGER.warn("poiWriter is not exist");
                    return;
                }
                LOGGER.warn("begain to export by xls");
                EXPORT_OPER.exportXls(poiWriter, hisDataMap, headers, null);
                LOGGER.warn("end to export by xls");
                break;
            case "xlsx":
                PoiWriter poiWriterForXLSX =
                    EXPORT_OPER.getXlsxWriter(headers, newFileName, req.getMetadata(), tempTitle);
                LOGGER.warn("begain to export by xlsx");
                EXPORT_OPER.exportXlsx(poiWriterForXLSX, hisDataMap, headers, null);
                LOGGER.warn("end to export by xlsx");
                break;
            default:
                LOGGER.error("the type of {} is not supported", req.getFileType());
                break;
        }
    }

    /**
     * newFileName must contain '_' because the column label and period text are inserted before
     * the last underscore. Example: "report_123.pdf" with column "Link1" and period "Day" gives
     * "report_Link1_Day_123.pdf".
     */
    private void dealPdf(ExportHisDataReq req, List<Map<String, Object>> hisDataMap, List<String> headers,
        String newFileName, String columnValue) {
        String periodLable = req.getPeriodText();
        int postion = newFileName.lastIndexOf('_');
        String pdftitle = newFileName.substring(0, postion).concat("_").concat(columnValue).concat("_")
            .concat(periodLable).concat(newFileName.substring(postion, newFileName.length()));

        LOGGER.warn("the title of pdf is {}", pdftitle);
        LOGGER.warn("begain to export by pdf");
        PdfData pdfDdata = new PdfData();
        pdfDdata.setDataList(hisDataMap);
        pdfDdata.setHeaders(headers);
        pdfDdata.setImageStrList(req.getCharts());
        pdfDdata.setPdftitle(pdftitle);
        pdfDdata.setMetadata(req.getMetadata());

        HistoryPdfExport exP = new HistoryPdfExport();
        exP.genHistoryDataPdf(newFileName, pdfDdata);
        LOGGER.warn("end to export by pdf");
    }

    /**
     * Returns the file name on every path, even when no writer could be opened. An empty data list
     * still writes the header row.
     */
    private String writeData2CSVFile(ExportBusyIdleDataReq req, String fileName, List<Result> lstData2Expt) {

        // 1.校验权限
        if (!EXPORT_OPER.checkPrivilege(EXPORT_OPER.getFilePath(), fileName)) {
            LOGGER.warn("[Commoninfo]: file Name is invalid!");
        }

        // 2.编写头部内容和数据内容
        String ret = fileName;

        List<String> headers = req.getHeaders();

        PoiWriter poiWriter = EXPORT_OPER.getPoiWriter(headers, fileName);

        if (poiWriter == null) {
            LOGGER.warn("[NULL],  file path is not exist");
            return ret;
        }

        if (CollectionUtils.isEmpty(lstData2Expt)) {
            LOGGER.warn("[NULL], export failed the query result is null");

            List<Map<String, Object>> hisDataMap = new ArrayList<Map<String, Object>>();

            // 只导出头部
            EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);
            return ret;
        }

        // 转换数据将其写到POIwriter里
        List<Map<String, Object>> hisDataMap = convertExptBusyIdleData(headers, lstData2Expt);

        EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);

        LOGGER.warn("[Commoninfo]:export history success, file is: {}", ret);
        return ret;
    }

    // 安全检查
    private boolean securityCheckForExportBusyIdleData(ExportBusyIdleDataReq req) {

        return new ParamSecurityCheckOper().securityCheckForExportBusyIdleData(req);
    }

    /**
     * Returns "" for a null request, a failed parameter check or no data. An invalid file name
     * throws ServiceException with code 1000006 and status 400 instead.
     */
    @Override
    public String exportBusyIdleData(ExportBusyIdleDataReq req) throws ServiceException {

        // 检查参数是否为空
        if (req == null) {
            return "";
        }

        // 1.检查参数
        if (!securityCheckForExportBusyIdleData(req)) {
            LOGGER.error("[Commonerror]:  false == securityCheckForExportBusyIdleData(req) ");
            return "";
        }

        // 2.获取数据
        BusyIdleDataRsp rsp = getDayBusyIdleData(req.getQueryReq());
        if (rsp == null) {
            return "";
        }

        // 3.获得文件名称
        String fileName = EXPORT_OPER.getFileName(req.getFileName());

        // 4.校验文件名称，如果路径非法，抛出异常
        if (!EXPORT_OPER.checkPrivilege(EXPORT_OPER.getFilePath(), fileName)) {
            LOGGER.info("file Name is invalid! ");
            throw new ServiceException("1000006", 400);
        }

        // 5.self-define 因为系统的rsp里面把占百分比和闲百分比分别传出来了，合并为一条记录
        List<Result> data2ExptBusy = rsp.getBusydata();

        List<Result> data2ExptFree = rsp.getIdledata();

        // Busy and idle values arrive as separate lists whose times may differ, so they are merged
        // into one record per time before writing.
        List<Result> exportDataList = concatBusyAndFree(data2ExptBusy, data2ExptFree);

        // 5.1按照时间进行排序
        sortBytime(exportDataList);

        // 6.向文件写数据
        return writeData2CSVFile(req, fileName, exportDataList);
    }

    // 按照时间进行排序
    private void sortBytime(List<Result> exportDataList) {
        // Exchange sort, ascending by time, in place. Position i is re-read on every inner step,
        // so after a swap it holds the smallest time seen so far.
        if (CollectionUtils.isNotEmpty(exportDataList)) {
            for (int i = 0; i < exportDataList.size(); i++) {
                for (int j = i; j < exportDataList.size(); j++) {
                    // 循环的每条记录
                    Result result = exportDataList.get(i);

                    long time = result.getTime();

                    // 剩下的记录
                    Result innerResult = exportDataList.get(j);

                    long innerTime = innerResult.getTime();

                    if (innerTime < time) {
                        Result temp = exportDataList.get(i);
                        exportDataList.set(i, innerResult);
                        exportDataList.set(j, temp);
                    }
                }
            }
        }
    }

    /*
     * concatBusyAndFree : busy and free的时间可能都不一样
     */
    private List<Result> concatBusyAndFree(List<Result> data2ExptBusy, List<Result> data2ExptFree) {
        // Only the first row of each result is read, and only indicator "10021". Busy results with
        // no rows are dropped. An idle value is added to every merged record with the same time.
        // An idle time with no busy match adds a record with busy "", which later prints as "-". A
        // busy time with no idle match has no "free" key, which also prints as "-". Unmatched idle
        // records are appended after the busy ones, hence the sort that follows.
        List<Result> list = new ArrayList<Result>();

        if (CollectionUtils.isNotEmpty(data2ExptBusy)) {
            // 循环data2ExptBusy
            for (Result busyResult : data2ExptBusy) {
                long busyTime = busyResult.getTime(); // 获得busy的时间
                List<Row> busyRows = busyResult.getRows();

                if (CollectionUtils.isNotEmpty(busyRows)) {
                    Result result = new Result();
                    Row row = new Row();
                    Map<String, String> map = new HashMap<String, String>();

                    result.setTime(busyTime);

                    Row busyRow = busyRows.get(0);

                    map.put("busy", Double.toString(busyRow.getData().get("10021")));
                    row.setInventory(map);
                    result.addRow(row);

                    list.add(result);
                }

            }
        }

        // 遍历data2ExptFree中的数据
        if (CollectionUtils.isNotEmpty(data2ExptFree)) {
            for (Result freeResult : data2ExptFree) {
                boolean isExist = false;
                // free数据
                long freeTime = freeResult.getTime();
                List<Row> freeRows = freeResult.getRows();
                Row freeRow = freeRows.get(0);

                // 遍历list中的数据
                for (Result result : list) {
                    long time = result.getTime();

                    List<Row> rows = result.getRows();

                    Row row = rows.get(0);
                    Map<String, String> invMap = row.getInventory();

                    if (time == freeTime) {
                        isExist = true;
                        invMap.put("free", Double.toString(freeRow.getData().get("10021")));
                    }

                }

                if (!isExist) {
                    Result result = new Result();
                    Row row = new Row();
                    Map<String, String> map = new HashMap<String, String>();

                    map.put("busy", "");
                    map.put("free", Double.toString(freeRow.getData().get("10021")));

                    row.setInventory(map);

                    result.addRow(row);
                    result.setTime(freeTime);

                    list.add(result);
                }
            }

        }

        return list;
    }

    @Override
    public String getUserId() {
        return null;
    }

    /**
     * Returns null on a failed parameter check but the file name whenever a writer exists, even if
     * only headers were written.
     */
    @Override
    public String exportTopNData(ExportReportTopNDataReq req) throws ServiceException {
        // check query topndata param
        HistoryTopDataReq topData = req.getQueryReq();

        if (!PARAMCHECKOPER.securityCheckTopDataParam(topData)) {
            LOGGER.error("[Commonerror]: ExportReportTopNDataReq req invalid");
            return null;
        }

        String fileName = EXPORT_OPER.getFileName(req.getFileName());

        if (!EXPORT_OPER.checkPrivilege(EXPORT_OPER.getFilePath(), fileName)) {
            LOGGER.error("[Commonerror]: file Name is invalid!");
            throw new ServiceException("1000006", 400);
        }

        List<String> headers = req.getHeaders();

        PoiWriter poiWriter = EXPORT_OPER.getPoiWriter(headers, fileName);

        if (poiWriter == null) {
            LOGGER.warn("[NULL], file path  is not exist");
            return fileName;
        }

        // 重新转换rsp型数据，使其能够write to poi writer

        TopnRsp rsp = getDayTopData(req.getQueryReq());

        if (rsp == null || MapUtils.isEmpty(rsp.getData())) {
            LOGGER.warn("[NULL], export failed the query result is null...");

            List<Map<String, Object>> hisDataMap = new ArrayList<Map<String, Object>>();

            // 只导出头部
            EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);
            return fileName;
        }

        List<Map<String, Object>> hisDataMap = convertExptTopNData(headers, rsp);

        // 导出到文件
        sortByTime(hisDataMap);

        EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);

        LOGGER.warn("[Commoninfo]: export history success, file is:{}", fileName);
        return fileName;
    }

    /**
     * Bubble sort by the collect-time column, ascending. Rows whose time does not parse are pushed
     * behind rows that do, so they end up last. An empty list gives index -1 and the loops do
     * nothing.
     */
    private void sortByTime(List<Map<String, Object>> hisDataMap) {
        int index = hisDataMap.size() - 1;
        for (int i = 0; i < index; i++) {
            for (int j = 0; j < index; j++) {
                Map<String, Object> rowDataMap = hisDataMap.get(j);
                Date date = getDate(rowDataMap);

                Map<String, Object> nextRowDataMap = hisDataMap.get(j + 1);
                Date nextDate = getDate(nextRowDataMap);

                if ((nextDate != null && date != null && nextDate.before(date))
                    || (nextDate != null && date == null)) { //下一个时间小于上一个时间
                    Map<String, Object> tempMap = rowDataMap;
                    rowDataMap = nextRowDataMap;
                    nextRowDataMap = tempMap;
                    hisDataMap.set(j, rowDataMap);
                    hisDataMap.set(j + 1, nextRowDataMap);
                }
            }
        }

    }

    /**
     * The column key is the localized "collectTime" message, so it must equal headers.get(0) as
     * written by convertExptTopNData. This pattern matches the "yyyy-MM-dd HH:mm" text written
     * there. Text that does not parse yields null.
     */
    private Date getDate(Map<String, Object> rowDataMap) {
        Date date = null;
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        String collectTime = ResourceUtil.getMessage("collectTime");
        String time = (String) rowDataMap.get(collectTime);
        try {
            date = formatDate.parse(time);
        }
        catch (ParseException e) {
            date = null;
        }
        return date;
    }

    /**
     * Fills one slot of the four-slot row. If the indicator has no series at all, the slot stays
     * null and is printed as "-". If the series exists but has no point at this exact time, the
     * slot becomes 0.0, so a missing indicator and a missing point look different in the export.
     */
    private void setIndicatorValByTypeAndTime(String strIndictorType, Long time, int arrayIndex,
        Map<String, List<DataTimePoint>> topNdata, Double[] indicatorValArray) {
        List<DataTimePoint> lstData = topNdata.get(strIndictorType);

        boolean isFind = false;

        if (lstData != null) {
            for (DataTimePoint tmpData : lstData) {
                if (tmpData.getTime() == time.longValue()) {
                    isFind = true;
                    indicatorValArray[arrayIndex] = tmpData.getVal();
                    break;
                }
            }

            if (!isFind) {
                indicatorValArray[arrayIndex] = 0.0;
            }
        }
    }

    private List<Map<String, Object>> convertExptTopNData(List<String> headers, TopnRsp rsp) {

        if (null == rsp) {
            return new ArrayList<Map<String, Object>>();
        }

        // 1.解析数据中重点包括的几个重点的时间
        Map<String, List<DataTimePoint>> topNdata = rsp.getData();

        if (topNdata == null) {
            return new ArrayList<Map<String, Object>>();
        }

        // The set drops times repeated across indicators but keeps no order. Rows come out in hash
        // order, and the later reversal gives no time order either; exportTopNData sorts them
        // afterwards.
        Set<Long> timeSet = new HashSet<Long>();

        for (Map.Entry<String, List<DataTimePoint>> entry : topNdata.entrySet()) { // 遍历topNdata
            List<DataTimePoint> tmpLst = entry.getValue();// 获得对应indicatorvalue的data
            for (DataTimePoint tmpData : tmpLst) {
                timeSet.add(tmpData.getTime()); // 添加time
            }
        }

        // 1.2 把这个时间对应的几个数据重新进行组织 indicator type 10021, 10020, 10018, 10019
        // 对应每个时间的数据放到一个数组里面去
        Map<Long, Double[]> mapTime2IdictorVal = new HashMap<Long, Double[]>();

        Iterator<Long> itTimeSet = timeSet.iterator();

        String str10020 = "10020";
        String str10018 = "10018";
        String str10019 = "10019";

        // Slot order is fixed as 10021, 10020, 10018, 10019, written under headers 1 to 4. headers
        // therefore needs at least five entries, with the time column first.
        while (itTimeSet.hasNext()) {
            Long tmpTime = itTimeSet.next();

            // 对应四个元素的数组
            Double[] indicatorValArray = new Double[4];

            // 把对应时间的几个数据放到对应的位置
            setIndicatorValByTypeAndTime("10021", tmpTime, 0, topNdata, indicatorValArray);
            setIndicatorValByTypeAndTime(str10020, tmpTime, 1, topNdata, indicatorValArray);
            setIndicatorValByTypeAndTime(str10018, tmpTime, 2, topNdata, indicatorValArray);
            setIndicatorValByTypeAndTime(str10019, tmpTime, 3, topNdata, indicatorValArray);

            mapTime2IdictorVal.put(tmpTime, indicatorValArray);
        }

        // 2. 生成Map<String, Object>类型的单行数据

        List<Map<String, Object>> rowsMap = new ArrayList<Map<String, Object>>(mapTime2IdictorVal.size());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm", Locale.US);

        for (Map.Entry<Long, Double[]> entryTime2Indctor : mapTime2IdictorVal.entrySet()) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();

            long tmpTime = entryTime2Indctor.getKey();

            Date date = new Date(tmpTime);

            row.put(headers.get(0), sdf.format(date));

            Double[] indctorVal = entryTime2Indctor.getValue();

            for (int i = 0; i < indctorVal.length; i++) {
                if (indctorVal[i] == null) {
                    row.put(headers.get(i + 1), "-");
                }
                else {
                    row.put(headers.get(i + 1), indctorVal[i]);
                }
            }

            rowsMap.add(row); // 放到list中
        }

        // 3. 反序list

        List<Map<String, Object>> reverseRowsMap = new ArrayList<Map<String, Object>>(rowsMap.size());
        for (int i = rowsMap.size(); i > 0; i--) {
            reverseRowsMap.add(rowsMap.get(i - 1));
        }

        // 对topn data 进行逆序
        return reverseRowsMap;
    }

    /**
     * Needs at least three headers: time, busy, idle. A null busy or idle header becomes the ""
     * key. A null or empty value is shown as "-".
     */
    private List<Map<String, Object>> convertExptBusyIdleData(List<String> headers, List<Result> data2Expt) {

        if (data2Expt == null || data2Expt.isEmpty()) {
            return new ArrayList<Map<String, Object>>();
        }

        List<Result> resultTotal = new ArrayList<Result>();

        resultTotal.addAll(data2Expt);

        int rowSize = resultTotal.size();

        // 2. 生成Map<String, Object>类型的单行数据
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm", Locale.US);

        List<Map<String, Object>> rowsMap = new ArrayList<Map<String, Object>>(rowSize);

        for (int i = 0; i < rowSize; i++) {

            Map<String, Object> row = new LinkedHashMap<String, Object>();

            long tmpTime = resultTotal.get(i).getTime();
            Date date = new Date(tmpTime);

            row.put(headers.get(0), sdf.format(date));
            String busyValue = resultTotal.get(i).getRows().get(0).getInventory().get("busy");
            String freeValue = resultTotal.get(i).getRows().get(0).getInventory().get("free");
            row.put(headers.get(1) == null ? "" : headers.get(1), busyValue == null || "".equals(busyValue) ? "-"
                : busyValue);

            row.put(headers.get(2) == null ? "" : headers.get(2), freeValue == null || "".equals(freeValue) ? "-"
                : freeValue);

            rowsMap.add(row); // 放到list中
        }

        return rowsMap;
    }

    /*
     * convertExpHisData : req 是为了拿数据的，header是请求的参数，&rsp返回的数据
     */

    private List<Map<String, Object>> convertExpHisData(List<String> headers, ExportHisDataReq req, HistoryDataRsp rsp) {

        // 1.对数据进行格式化
        // 遍历resultSet里面的每个result里面的每个row

        List<Result> resultSet = rsp.getResultSet();

        // The results are sorted ascending here and the rows reversed at the end, so the export
        // lists the newest time first, matching the top-N export.
        List<Map<String, Object>> rowsMap = new ArrayList<Map<String, Object>>();

        // 2.日期在前面
        Collections.sort(resultSet, new ReusltComparator<Result>());

        if (CollectionUtils.isNotEmpty(resultSet)) {

            // 取得第一个时间，然后根据setp定位一个时间，定位一个时间点
            long endTime = resultSet.get(0).getTime();

            // 获得具体的间隔时长
            int timeGap = 1000 * req.getQueryReq().getPeriod();

            // 当前需要补充成的时间
            long tmpTime = endTime;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss ZZZ", Locale.US);

            int actualIndex = 0;

            for (Result result : resultSet) {

                Map<String, Object> row = new LinkedHashMap<String, Object>();

                Date date = new Date(result.getTime());
                // Falls back to a local pattern with time zone when TimeUtil reports a
                // ServiceException.
                try {
                    row.put(headers.get(0), TimeUtil.getFormatTime(date.getTime()));
                }
                catch (ServiceException e) {
                    row.put(headers.get(0), sdf.format(date));
                }

                if (actualIndex < resultSet.size()) {
                    List<String> indicators = req.getQueryReq().getIndicators();
                    for (int j = 1; j < headers.size(); j++) {
                        List<Row> rows = result.getRows();
                        Object value = null;
                        Double beforeFormat = null;
                        // Header j reads indicator j-1, so the indicator list must line up with
                        // the headers after the time column.
                        if (CollectionUtils.isNotEmpty(rows)) {
                            beforeFormat = rows.get(0).getData().get(indicators.get(j - 1));
                            value = formatData(beforeFormat, headers.get(j), indicators.get(j - 1));
                        }
                        // A missing row, a null value, or a raw value at or below -1879048187 is
                        // shown as "-".
                        if (null == value || beforeFormat <= INVALID_VALUE) {
                            row.put(headers.get(j), "-");
                        }
                        else {
                            row.put(headers.get(j), value);
                        }

                    }

                    ++actualIndex;
                }
                else {
                    for (int j = 1; j < headers.size(); j++) {
                        row.put(headers.get(j), "-");
                    }
                }

                tmpTime -= timeGap;
                rowsMap.add(row);
            }
        }

        List<Map<String, Object>> reverseRowsMap = new ArrayList<Map<String, Object>>(rowsMap.size());

        for (int i = rowsMap.size(); i > 0; i--) {
            reverseRowsMap.add(rowsMap.get(i - 1));
        }

        // 对history data 进行重新排序，此处逆序，和topn保持一致
        return reverseRowsMap;

    }

    /**
     * Orders results by ascending time. The cast means it only works on lists of Result. Comparing
     * instead of subtracting keeps large times from overflowing.
     */
    protected static class ReusltComparator<T> implements Comparator<T>, Serializable {

        private static final long serialVersionUID = -5204107703066721077L;

        @Override
        public int compare(T o1, T o2) {

            Result r1 = (Result)o1;
            Result r2 = (Result)o2;
            return r1.getTime() < r2.getTime() ? -1 : (r1.getTime() == r2.getTime() ? 0 : 1);
        }

    }

    private Object formatData(Double value, String header, String indicator) {
        if (null == value) {
            return null;
        }
        // Headers marked "(date)" carry epoch milliseconds in the value. A value with a fraction
        // fails the long parse and becomes "--", as does any date before the year 2000.
        if (header.contains("(date)")) {
            try {
                NumberFormat numfmt = NumberFormat.getInstance();
                // Grouping is off so that the formatted text has no separators and can be parsed
                // as a number.
                numfmt.setGroupingUsed(false);
                String douValue_str = numfmt.format(value).toString();
                BigDecimal bd = new BigDecimal(douValue_str);
                Long tmpTime = Long.valueOf(bd.toString());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                Date date = new Date(tmpTime);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int year = calendar.get(Calendar.YEAR);
                if (year < 2000) {
                    return "--";
                }
                return sdf.format(date);
            }
            catch (NumberFormatException e) {
                return "--";
            }
        }
        // Two decimals by default, overridden per indicator by the entry keyed "I" plus the
        // indicator id.
        Integer precision = PRECISION;
        if (null != this.historyExportInfo && this.historyExportInfo.size() != 0
            && null != this.historyExportInfo.get("I" + indicator)) {
            precision = this.historyExportInfo.get("I" + indicator).getPrecision();
        }
        return formatDoubleData(value, precision);
    }

    /**
     * Rounds through text and back, half-up. Example: 1234.5678 with precision 2 gives "1234.57"
     * and then 1234.57.
     */
    private Double formatDoubleData(Double value, Integer precision) {
        String strValue = getDataFromScienceNotation(getPrecision(value, precision));
        return Double.valueOf(strValue);
    }

    private Double getPrecision(Double value, Integer precision) {
        String sValue = String.format("%." + precision + "f", value);
        return Double.valueOf(sValue);
    }

    private String getDataFromScienceNotation(Double value) {
        BigDecimal bdValue = new BigDecimal(String.valueOf(value));
        return bdValue.toPlainString();
    }

	/**
	 * For the ranking of comparator, values equal then increasing by time value
	 * from high to low value to sort
	 */
	static class PointValComparator implements Comparator<DataTimePoint>, Serializable {
		private static final long serialVersionUID = 1010572583707408842L;

		@Override
		public int compare(DataTimePoint p1, DataTimePoint p2) {
			// Sorts by value ascending; for equal values the later time comes first. getVal must
			// be non-null.
			int ret = p1.getVal().compareTo(p2.getVal());
			if (0 == ret) {
				ret = Long.compare(p2.getTime(), p1.getTime());
			}
			return ret;
		}
	}

	/**
	 * Sort by time increment
	 */
	static class PointTimeComparator implements Comparator<DataTimePoint>, Serializable {
		private static final long serialVersionUID = 4398368605281603929L;

		@Override
		public int compare(DataTimePoint p1, DataTimePoint p2) {
			// Long.compare avoids the overflow that subtracting times could cause.
			return Long.compare(p1.getTime(), p2.getTime());
		}
	}

	/* (non-Javadoc)
	 * @see com.misara.app.report.service.inf.IHistoryDataService#getDayTopData(com.misara.cbb.data.history.HistoryTopDataReq)
	 */
	@Override
	public TopnRsp getDayTopData(HistoryTopDataReq req) throws ServiceException
	{
		if (!PARAMCHECKOPER.securityCheckTopDataParam(req))
		{
			LOGGER.error("[Commonerror]: HistoryTopDataReq req invalid");
			throw new ServiceException("1000006", 400);
		}
		
		TopnRsp rsp = null;
		
		String showType = req.getShowtype();
		
		long dayStart = req.getStartTime() - 6;
		long dayEnd = dayStart + ONE_DAY_MILLIS;
		
		try
		{					
			LOGGER.warn("[Commoninfo]:getDayTopData req: {}", RestTransferUtil.tansferRequest(req));
			
			TopnRsp rsp2 = new TopnRsp();
			do // 按天为单位进行查询
			{
				// 打包请求参数
				HistoryDataReq oneDayReq = createOneDayDataReq(req, dayStart, dayEnd);	
				
				HistoryDQRequest hdqRequest = HistoryDQConvertUtil.convertRequest(oneDayReq);
				LOGGER.info("[Commoninfo]: req {}", JsonUtil.toJson(hdqRequest));
				RestfulParametes restfulParametes = HistoryDQService.buildHisdataDQParams(hdqRequest);
				RestfulOptions restfulOptions = new RestfulOptions();
				// Each per-day query may take up to two minutes, so a long span costs one call per
				// day.
				restfulOptions.setRestTimeout(REST_TIME_OUT);
		        
				HistoryDQResponse hdqResponse = HistoryDQService.qryHistoryData(restfulParametes, restfulOptions);
				LOGGER.info("[Commoninfo]: rsp {}", JsonUtil.toJson(hdqResponse));
				
				// 按天计算topn值
				if ("TOPN".equalsIgnoreCase(showType))
				{
					setTopN(rsp2, hdqResponse.getResultSet(), req.getShowtypevalue());
				}
				else // percent
				{
					setPercentN(rsp2, hdqResponse.getResultSet(), req.getShowtypevalue());
				}
			
				dayStart += ONE_DAY_MILLIS;
				dayEnd += ONE_DAY_MILLIS;
			} while (dayEnd < req.getEndTime() + 60 * 1000);
			
			rsp = rsp2;
			LOGGER.warn("[Commoninfo]: rsp2 is {}", JSONParser.log(rsp2));
		} catch (ServiceException e)
		{
			// A failed day query ends the loop, and null is returned instead of the partial
			// result.
			LOGGER.error("[ServiceException]:  failed, exp is {}",
					e.getMessage());
		}
		return rsp;
	}

	private HistoryDataReq createOneDayDataReq(HistoryTopDataReq req,
			long dayStart, long dayEnd)
	{
		HistoryDataReq newReq = new HistoryDataReq();
		newReq.setStartTime(dayStart);
		newReq.setEndTime(dayEnd);
		newReq.setType(req.getType());
		// The outgoing request carries 60 times the caller's period.
		newReq.setPeriod(req.getPeriod() * 60);
		newReq.setProperties(req.getProperties());
		newReq.setIndicators(req.getIndicators());
		newReq.setFilter(req.getFilter());
		newReq.setOrder(req.getOrder());

		newReq.setRange(req.getRange());

		return newReq;
	}

	/** setTopN - 设置TOPN
	 * @param rsp  目标数据结果集
	 * @param lstData  输入数据结果集
	 * @param n  TOPN中的N
	 */
	private void setTopN(TopnRsp rsp, List<ResultExt> lstData, int n)
	{
		if (CollectionUtils.isEmpty(lstData)) return;
		
		String resId = rsp.getResId();
		
		/* 变换数据结构
		 * 
		 */
		Map<String, List<DataTimePoint>> perfData = new HashMap<String, List<DataTimePoint>>();					
		for (ResultExt resultObj : lstData)  
		{  
			long t = resultObj.getTime();
			List<RowExt> rows = resultObj.getRows();
			if (null == rows || rows.isEmpty())
			{
				continue;
			}
			
			for (RowExt aRow : rows)
			{
				// resId comes from the first row seen on any day and is kept once set, because rsp
				// is shared across the day loop.
				if (null == resId || resId.isEmpty())
				{
					resId = aRow.getResId();
					rsp.setResId(resId);
				}
				
				Map<String, Double> indicatorsData = aRow.getData();
				if (null == indicatorsData)
				{
					continue;
				}
				
				for (Map.Entry<String, Double> entry : indicatorsData.entrySet())
				{
					String key = entry.getKey();
					Double value = entry.getValue();
					List<DataTimePoint> lstDbl = perfData.get(key);
					if (null == lstDbl)
					{
						lstDbl = new ArrayList<DataTimePoint>(100);
						// The indicator's list is created before the null check, so a key whose
						// values are all null still appears in the response, with an empty list.
						perfData.put(key, lstDbl);
					}
					if (null != value)
					{
						lstDbl.add(new DataTimePoint(value, t));
					}
				} 
			}
		}
		
		PointValComparator comparatorV = new PointValComparator();
		PointTimeComparator comparatorT = new PointTimeComparator();
		
		// 给每个指标的List排序(值大的在前面)，并取TOPN值
		for (Map.Entry<String, List<DataTimePoint>> entry : perfData.entrySet())
		{
			String indicator = entry.getKey();
			List<DataTimePoint> lstValue = entry.getValue();
			Collections.sort(lstValue, comparatorV);
			// The ascending sort puts equal values with the later time first, so after the reverse
			// the list runs from the highest value down, and equal values keep the earlier time
			// first.
			Collections.reverse(lstValue);
			
			// 取TOPN 点
			List<DataTimePoint> topList = null;
			if (lstValue.size() > n)
			{
				// The kept list can be a subList view of this day's list, so sorting it by time
				// and appending later days to it both write through to the day's backing list.
				topList = lstValue.subList(0, n);
			}
			else
			{
				topList = lstValue;
			}
			
			Collections.sort(topList, comparatorT);
			Map<String, List<DataTimePoint>> rspDatas = rsp.getData();
			if (null == rspDatas)
			{
				rspDatas = new HashMap<String, List<DataTimePoint>>();
				rsp.setData(rspDatas);
			}
			List<DataTimePoint> points = rspDatas.get(indicator);
			if (null == points)
			{
				rspDatas.put(indicator, topList);
			}
			else
			{
				// Each day's points are appended after the earlier days' points. The days are
				// processed in increasing time order, so the list stays in time order overall.
				points.addAll(topList);
			}
		}
	}

	/** setPercentN  - 设置百分比N
	 * @param rsp  目标数据结果集
	 * @param lstData  输入数据结果集
	 * @param n   百分比中的N
	 */
	private void setPercentN(TopnRsp rsp, List<ResultExt> lstData, int n)
	{
		if (CollectionUtils.isEmpty(lstData)) return;
		
		String resId = rsp.getResId();
		
		/* 找到每个指标的最大值
		 * 
		 */
		Map<String, Double> maxVal = new HashMap<String, Double>();
		for (ResultExt resultObj : lstData)  
		{  
			List<RowExt> rows = resultObj.getRows();
			if (null == rows)
			{
				continue;
			}

			for (RowExt aRow : rows)
			{
				Map<String, Double> indicatorsData = aRow.getData();
				if (null == indicatorsData)
				{
					continue;
				}

				for (Map.Entry<String, Double> entry : indicatorsData.entrySet())
				{
					String key = entry.getKey();
					Double value = entry.getValue();
					if (null != value)
					{
						Double max = maxVal.get(key);
						if (null == max)
						{
							maxVal.put(key, value);
						}
						else if (0 < value.compareTo(max))
						{
							maxVal.put(key, value);
						}
					}
				}
			}
		}
		LOGGER.warn("[Commoninfo]: max: {}", JSONParser.log(maxVal));
		
		// 算出有效阀值界限
		Map<String, Double> limitVal = new HashMap<String, Double>();
		for (Map.Entry<String, Double> entry : maxVal.entrySet())
		{
			String key = entry.getKey();
			Double value = entry.getValue();
			// The threshold is a percentage of this day's maximum. For example, max 200 and n 80
			// give 160, and only values strictly above 160 are kept, so a point equal to the
			// threshold is dropped.
			double x = (value * n)/100.0;
			limitVal.put(key, x);
		}
		
		/* 将满足要求的值存储到Map中
		 * 
		 */
		Map<String, List<DataTimePoint>> perfData = new HashMap<String, List<DataTimePoint>>();					
		for (ResultExt resultObj : lstData)  
		{  
			long t = resultObj.getTime();
			List<RowExt> rows = resultObj.getRows();
			if (null == rows || rows.isEmpty())
			{
				continue;
			}
			
			for (RowExt aRow : rows)
			{
				if (null == resId || resId.isEmpty())
				{
					resId = aRow.getResId();
					rsp.setResId(resId);
				}
				
				Map<String, Double> indicatorsData = aRow.getData();
				if (null == indicatorsData)
				{
					continue;
				}
				
				for (Map.Entry<String, Double> entry : indicatorsData.entrySet())
				{
					String key = entry.getKey();
					Double value = entry.getValue();
					List<DataTimePoint> lstDbl = perfData.get(key);
					if (null == lstDbl)
					{
						lstDbl = new ArrayList<DataTimePoint>(100);
						perfData.put(key, lstDbl);
					}
					if (null != value)
					{
						if (0 < value.compareTo(limitVal.get(key)))
						{
							lstDbl.add(new DataTimePoint(value, t));
						}
					}
				}
			}
		}
		
		PointTimeComparator comparatorT = new PointTimeComparator();
		
		// 给每个指标的List按时间排序
		for (Map.Entry<String, List<DataTimePoint>> entry : perfData.entrySet())
		{
			List<DataTimePoint> lstValue = entry.getValue();
			Collections.sort(lstValue, comparatorT);
		}
		LOGGER.warn("[Commoninfo]: PercentN: {}", JSONParser.log(perfData));
		
		for (Map.Entry<String, List<DataTimePoint>> entry : perfData.entrySet())
		{
			String key = entry.getKey();
			List<DataTimePoint> lstValue = entry.getValue();
			
			// 每天数据按指标累加
			Map<String, List<DataTimePoint>> rspDatas = rsp.getData();
			if (null == rspDatas)
			{
				rspDatas = new HashMap<String, List<DataTimePoint>>();
				rsp.setData(rspDatas);
			}
			List<DataTimePoint> points = rspDatas.get(key);
			if (null == points)
			{
				rspDatas.put(key, lstValue);
			}
			else
			{
				points.addAll(lstValue);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.misara.app.report.service.inf.IHistoryDataService#getDayBusyIdleData(com.misara.cbb.data.history.HistoryBusyIdleReq)
	 */
	@Override
	public BusyIdleDataRsp getDayBusyIdleData(HistoryBusyIdleReq req) throws ServiceException
	{
		LOGGER.warn("[Commoninfo]: BusyIdle req: {}", JSONParser.log(req));
		
		if (!securityCheckBusyIdleParam(req))
		{
			LOGGER.error("[Commonerror]: !securityCheckBusyIdleParam(req)");
			throw new ServiceException("1000006", 400);
		}
		
		if (!checkBusyIdleParam(req))
		{
			LOGGER.error("[Commonerror]: !checkBusyIdleParam(req)");
			throw new ServiceException("1000006", 400);
		}
		
		BusyIdleDataRsp rsp = null;	
		long dayStart = req.getStartTime() - 6;
		long dayEnd = dayStart + ONE_DAY_MILLIS;
		try
		{
			BusyIdleDataRsp busyidleData = new BusyIdleDataRsp();
			do // 按天为单位进行查询
			{
				// 按工作日/非工作日筛选，时间跨度不足25小时时不筛选
				boolean bJump = beJumpThisDay(req, dayStart, dayEnd);
				if (!bJump)
				{
					// 打包请求参数
					HistoryDataReq oneDayReq = createOneDayDataReq(req, dayStart, dayEnd);
					
					HistoryDQRequest hdqRequest = HistoryDQConvertUtil.convertRequest(oneDayReq);
					LOGGER.info("[Commoninfo]: req: {}", JsonUtil.toJson(hdqRequest));
					RestfulParametes restfulParametes = HistoryDQService.buildHisdataDQParams(hdqRequest);
					RestfulOptions restfulOptions = new RestfulOptions();
					restfulOptions.setRestTimeout(REST_TIME_OUT);
			        
					HistoryDQResponse hdqResponse = HistoryDQService.qryHistoryData(restfulParametes, restfulOptions);
					LOGGER.info("[Commoninfo]: rsp: {}", JsonUtil.toJson(hdqResponse));
					
					// 按天筛选忙闲数据
					extractBusyIdleData(busyidleData, hdqResponse, req.getBusyparam(), req.getIdleparam());
				}
				else
				{
					LOGGER.warn("[Commoninfo]: jump: {}", dayEnd);
				}
			
				dayStart += ONE_DAY_MILLIS;
				dayEnd += ONE_DAY_MILLIS;
			} while (dayEnd < req.getEndTime() + 60 * 1000);
			
			rsp = busyidleData;
		} catch (ServiceException e)
		{
			LOGGER.error("[ServiceException]: failed to getDayBusyIdleData because of ServiceException, exp is {}",
					e.getMessage());
		}
		return rsp;
	}

	/** securityCheckBusyIdleParam  安全检查
	 * @param req  查询条件
	 * @return boolean  true --安全
	 */
	private boolean securityCheckBusyIdleParam(HistoryBusyIdleReq req)
	{
		// 安全性检查
		return new ParamSecurityCheckOper().securityCheckBusyIdleParam(req);
	}

	/** checkBusyIdleParam  //区间值检查
	 * @param req
	 * @return  boolean   true--合适
	 */
	private boolean checkBusyIdleParam(HistoryBusyIdleReq req)
	{
		//区间值检查
		float busyparam = req.getBusyparam();
		float idleparam = req.getIdleparam();
		// busyparam must lie in [1, 2] and idleparam in [0.1, 1]. Values on the edges are
		// accepted.
		if (busyparam < 1
				|| busyparam > 2
				|| idleparam < 0.1
				|| idleparam > 1)
		{
			LOGGER.error("[Commonerror]: invalid value: {},{}", busyparam, idleparam);
			return false;
		}
		// 是否工作日检查
		int workDayVal = req.getWorkingday();
		// Only 0 and 1 are accepted, and beJumpThisDay relies on this.
		if (workDayVal != 0 && workDayVal != 1)
		{
			LOGGER.error("[Commonerror]: invalid value workDayVal: {}", workDayVal);
			return false;
		}
		return true;
	}

	/** extractBusyIdleData - 选出忙闲数据    
	 * @param outputData  目标数据结果集
	 * @param inputData  输入数据结果集
	 * @param busyparam  忙的参数
	 * @param idleparam  闲的参数
	 */
	private void extractBusyIdleData(BusyIdleDataRsp outputData, HistoryDQResponse inputData, float busyparam, float idleparam)
	{
		if (null == outputData) return;
		
		// 初始化
		if (null == outputData.getBusydata())
		{
			// The lists are created even when the day has no results, so the response always
			// carries both lists.
			outputData.setBusydata(new ArrayList<>(100));
		}
		if (null == outputData.getIdledata())
		{
			outputData.setIdledata(new ArrayList<>(100));
		}
		
		List<ResultExt> rets = inputData.getResultSet();
		if (null == rets || rets.isEmpty())
		{
			return;
		}
		
		List<Double> values = new ArrayList<Double>(100);		
		for (ResultExt rs : rets)
		{
			for (RowExt oneRow : rs.getRows())
			{
				Map<String, Double> perfDatas = oneRow.getData();
				if (!perfDatas.isEmpty())
				{
					Iterator<Map.Entry<String, Double>> it = perfDatas.entrySet().iterator();
					// Only the first entry of each row's data map counts, so which indicator is
					// used follows that map's iteration order.
					Map.Entry<String, Double> entry1 = it.next(); 
					Double d = entry1.getValue();
					if (null != d)
					{
						values.add(d);
					}
				}
			}
		}
		
		double averageValue = 0.0;
		for (Double d : values)
		{
			averageValue += d;
		}
		averageValue /= values.size();
		LOGGER.warn("[Commoninfo]: {} size, all:{}, average:{}", values.size(), values, averageValue);
		
		// For example, an average of 50 with busyparam 1.5 and idleparam 0.5 gives an upper bound
		// of 75 and a lower bound of 25. Values from 25 to 75 inclusive go into neither list.
		Double upperlimit = averageValue * busyparam;// 上界限
		Double lowerlimit = averageValue * idleparam;// 下界限

		for (ResultExt rs : rets)
		{
			for (RowExt oneRow : rs.getRows())
			{
				Map<String, Double> perfDatas = oneRow.getData();
				Double vl = null;
				if (!perfDatas.isEmpty())
				{
					Iterator<Map.Entry<String, Double>> it = perfDatas.entrySet().iterator();
					Map.Entry<String, Double> entry1 = it.next();
					vl = entry1.getValue();
				}
				if (null != vl)
				{
					// A Result is classed by its first row that falls outside the bounds. The busy
					// test wins, and the break stops the remaining rows from adding the same
					// Result twice.
					if (vl.compareTo(upperlimit) > 0)
					{
						outputData.getBusydata().add(ModelConvertUtil.resultConvert(rs));
						break;
					}
					else if (vl.compareTo(lowerlimit) < 0)
					{
						outputData.getIdledata().add(ModelConvertUtil.resultConvert(rs));
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns true when this day window should not be queried.
	 */
	private boolean beJumpThisDay(HistoryBusyIdleReq req, long dayStart,
			long dayEnd)
	{
		long timerange = req.getEndTime()- req.getStartTime();
		// Spans shorter than 25 hours are never filtered, so a single day is always queried
		// whatever its weekday.
		if (timerange < 25 * 3600 * 1000)
		{
			return false;
		}
		
		// 是否为需要跳过
		int workingday = req.getWorkingday();
		// The weekend test uses the window's midpoint, half a day after dayStart, in the JVM
		// default time zone.
		boolean weekend = isWeekend((dayStart + dayEnd) / 2);
		// With workingday 1 weekend days are skipped, and with 0 weekdays are skipped.
		if (1 == workingday)
		{
			return weekend;
		}
		
		if (0 == workingday)
		{
			return !weekend;
		}
		
		LOGGER.warn("[Commoninfo]: wrong param. workingday= {}", workingday);
		return true; // 跳到， 错误参数
	}

	private HistoryDataReq createOneDayDataReq(HistoryBusyIdleReq req,
			long dayStart, long dayEnd)
	{
		HistoryDataReq newReq = new HistoryDataReq();
		newReq.setStartTime(dayStart);
		newReq.setEndTime(dayEnd);
		newReq.setType(req.getType());
		newReq.setPeriod(req.getPeriod() * 60);
		newReq.setProperties(req.getProperties());
		newReq.setIndicators(req.getIndicators());
		newReq.setFilter(req.getFilter());
		newReq.setOrder(req.getOrder());

		newReq.setRange(req.getRange());

		return newReq;
	}

	/**是否周末
	 * @param time
	 * @return    true --是周末
	 */
	private  boolean isWeekend(long time)
	{
		Calendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(time);
		int d = calendar.get(Calendar.DAY_OF_WEEK);
        return ((Calendar.SUNDAY == d) || (Calendar.SATURDAY == d));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.misara.app.report.service.inf.IHistoryDataService#
	 * getRingPortData(com.misara.cbb.data.history.HistoryDataReq)
	 */
	@Override
	public HistoryDataRsp getRingPortData(HistoryDataReq req)
			throws ServiceException
	{
		if (!PARAMCHECKOPER.securityCheckHistoryDataParam(req))
		{
			LOGGER.error("[Commonerror]: getRingPortData req invalid");
			throw new ServiceException("1000006", 400);
		}
		
		HistoryDataRsp tmpRsp = null;
		HistoryDataRsp rsp = new HistoryDataRsp();
		RestfulParametes restfulParametes = new RestfulParametes();
		
		try
		{
			// The request JSON is built before the period is multiplied by 60. The in-place change
			// affects only the caller's req object.
			String reqJSON = RestTransferUtil.tansferRequest(req);
			req.setPeriod(60 * req.getPeriod());
			restfulParametes.put("request", reqJSON);

			RestfulOptions restfulOptions = new RestfulOptions();
			restfulOptions.setRestTimeout(REST_TIME_OUT);
			LOGGER.info("[Commoninfo]: get history data by req: {}",
					JSON.toJSONString(restfulOptions));

			RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(
					historySrvUrl,
					restfulParametes,
					restfulOptions);
			LOGGER.info("[Commoninfo]: get history data from service: {}",
					JSON.toJSONString(response.getResponseContent()));

			tmpRsp = mapper.readValue(response.getResponseContent(), HistoryDataRsp.class);
			List<Result> tmpResult = tmpRsp.getResultSet();
			List<Result> resultData = new ArrayList<Result>();
			for (Result tmpData : tmpResult)
			{
				Result dataRows = new Result();
				List<Row> tmpRows = tmpData.getRows();
				for (Row row : tmpRows)
				{
					Map<String, String> inventory = row.getInventory();
					String accessRingID = inventory.get("1034");
					String ringID = inventory.get("1032");
					String crossNewPort = inventory.get("1035");
					// A nonzero value under "1034" marks the row UNI. Otherwise nonzero values
					// under both "1032" and "1035" mark it NNI, and every other row is dropped.
					if (accessRingID != null && !"0".equals(accessRingID))
					{				
						inventory.put("1007", "UNI");						
					}
					else if(ringID != null && !"0".equals(ringID) && crossNewPort != null && !"0".equals(crossNewPort))
					{
						inventory.put("1007", "NNI");
					}
					else
					{
						continue;
					}
					row.setInventory(inventory);
					dataRows.addRow(row);
					dataRows.setTime(tmpData.getTime());
				}
				// A Result whose rows were all dropped is left out when getRows() is still null.
				if (null == dataRows.getRows())
				{
					continue;
				}
				resultData.add(dataRows);
			}
			rsp.setEndItr(tmpRsp.getEndItr());
			// The total counts the Result entries kept, not the rows.
			rsp.setTotal(resultData.size());
			rsp.setResultSet(resultData);

		} catch (ServiceException e)
		{
			LOGGER.error("[ServiceException]: get historydata from srv failed, exp is {}",
					e.getMessage());
		} catch (IOException e)
		{
			LOGGER.error("[ServiceException]: transfter string to historyrsp json failed, exp is {}",
					e.getMessage());
		}
		// After a failure the result set stays unset and "-1" is logged.
		LOGGER.warn("[Commoninfo]: get history data by req, total records: {}",
				(null != rsp.getResultSet() ? (Object) rsp.getResultSet().size() : "-1"));

		return rsp;
	}

	/* (non-Javadoc)
	 * @see com.misara.app.report.service.inf.IHistoryDataService#exportRingPortData(com.misara.app.report.model.historydata.ExportHisDataReq)
	 */
	@Override
	public String exportRingPortData(ExportHisDataReq req)
			throws ServiceException
	{
		// 安全性检查
		HistoryDataReq hisReq = req.getQueryReq();
		// The query is checked before the file name, so a bad query fails without touching the
		// export path.
		if (!PARAMCHECKOPER.securityCheckHistoryDataParam(hisReq))
		{
			LOGGER.error("[Commonerror]: getRingPortData req invalid");
			throw new ServiceException("1000006", 400);
		}
		String fileName = EXPORT_OPER.getFileName(req.getFileName());
		// 文件名合法性检查
		if (!EXPORT_OPER.checkPrivilege(EXPORT_OPER.getFilePath(), fileName))
		{
			LOGGER.error("[Commonerror]: file Name is invalid!");
			throw new ServiceException("1000006", 400);
		}
		List<String> headers = req.getHeaders();
		PoiWriter poiWriter = EXPORT_OPER.getPoiWriter(headers, fileName);
		// Without a writer the file name is returned and nothing is queried or written.
		if(poiWriter==null){
			LOGGER.warn("[NULL], file path is not exist");
			return fileName;
		}
		HistoryDataRsp rsp = getRingPortData(req.getQueryReq());
		// An empty result still produces a file containing only the headers.
		if(rsp.getTotal()<1){
			LOGGER.warn("[Commoninfo]: export failed the query result is null!");
			List<Map<String, Object>> hisDataMap=new ArrayList<>();
			EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);
			return fileName;
		}
		List<Map<String, Object>> hisDataMap = convertRingPortHisData(headers,
				rsp);
		EXPORT_OPER.exportExcel(poiWriter, hisDataMap,headers);
		LOGGER.warn("[Commoninfo]: export history success, file is: {}",fileName);
		return fileName;
	}

    /**
     * Builds one ordered map per row for ring-port export. headers needs at least five entries:
     * time, three inventory columns and one indicator column. Rows inside each Result are added
     * last to first, so their order is reversed.
     */
    private List<Map<String, Object>> convertRingPortHisData(List<String> headers, HistoryDataRsp rsp) {

        // A new SimpleDateFormat per call keeps the instance unshared, since the class is not
        // thread-safe. The pattern gives e.g. "2024-03-05 14:07" in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm", Locale.US);

        List<Map<String, Object>> rowsMap = new ArrayList<>((int) rsp.getTotal());
        List<Result> resultSet = rsp.getResultSet();
        for (Result hisData : resultSet) {
            List<Row> rowList = hisData.getRows();
            for (int i = rowList.size() - 1; i >= 0; i--) {
                Map<String, Object> row = new LinkedHashMap<>();
                // Every row of one Result gets that Result's timestamp.
                Date date = new Date(hisData.getTime());
                row.put(headers.get(0), sdf.format(date));
                Map<String, String> inventoryMap = rowList.get(i).getInventory();

                // An inventory column is only set when its key is present, so a missing key leaves
                // that header out of the row map.
                for (Map.Entry<String, String> invEntrySet : inventoryMap.entrySet()) {
                    if (invEntrySet.getKey().equals("1002")) {
                        row.put(headers.get(1), invEntrySet.getValue());
                        continue;
                    }

                    if ("1007".equals(invEntrySet.getKey())) {
                        row.put(headers.get(2), invEntrySet.getValue());
                        continue;
                    }

                    if ("1022".equals(invEntrySet.getKey())) {
                        row.put(headers.get(3), invEntrySet.getValue());
                    }
                }

                Map<String, Double> indicatorMap = rowList.get(i).getData();
                // A null data map yields a null cell instead of a NullPointerException.
                Double val = Optional.ofNullable(indicatorMap).orElse(new HashMap<>(1)).get("10018");
                row.put(String.valueOf(headers.get(4)), val);
                rowsMap.add(row);
            }
        }
        return rowsMap;
    }

    /**
     * Returns null for invalid parameters and for ServiceException or IOException from the
     * backend. Returns an empty response when the backend reports zero rows.
     */
    @Override
    public PWTrailOfTopSpeedRsp getPWTrailTopSpeed(PWTrailOfTopSpeedReq req) {
        int topValue = req.getTopValue();
        // A top value of 0 means the default of 10; after that it must be 1..20.
        if (topValue == 0) {
            topValue = DEFUALT_TOP_VALUE;
        }
        if (topValue < 0 || topValue > TOP_MAX_VALUE) {
            LOGGER.warn("[Commoninfo]: peakUtilizationOfASG topnValue out of range");
            return null;
        }
        int pageNumber = req.getPageNumber();

        // Page numbers start at 1; a display length of 0 means all results.
        if (pageNumber <= 0) {
            LOGGER.warn("[Commoninfo]: peakUtilizationOfASG pageNumber out of range");
            return null;
        }
        int displayLength = req.getDisplayLength();
        if (displayLength < 0) {
            LOGGER.warn("[Commoninfo]: peakUtilizationOfASG displayLength out of range");
            return null;
        }


        if (!PARAMCHECKOPER.securityCheckHistoryDataParam(req)) {
            LOGGER.warn("[Commoninfo]: peakUtilizationOfASG param invalid ");
            return null;
        }
        PWTrailOfTopSpeedRsp rsp = null;
        try {
            HistoryDataReq hisDataReq = req.getFather();
            List<Expression> invCondListofReq = req.getFilter().getInvFilter().getCondList();
            // Every condition whose operator contains "like" (trimmed, any case) gets its value
            // wrapped in single quotes with inner quotes doubled. This edits req's filter in
            // place.
            for (int i = 0; i < invCondListofReq.size(); i++) {
                Expression tempCondition = invCondListofReq.get(i);
                if (tempCondition.getOperator().trim().toLowerCase(Locale.ENGLISH).contains("like")) {
                    String tempValue = tempCondition.getValue();
                    req.getFilter().getInvFilter().getCondList().get(i).setValue(quoteLiteral(tempValue));
                }
            }

            String reqStr = RestTransferUtil.tansferRequest(hisDataReq);
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.put("request", reqStr);
            RestfulOptions restfulOptions = new RestfulOptions();
            // The timeout is in milliseconds: 120000 is two minutes.
            restfulOptions.setRestTimeout(REST_TIME_OUT);

            LOGGER.info("peakUtilizationOfASG req:{}", RestTransferUtil.tansferRequest(restfulParametes));

            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).
                    get("/rest/misara/svc-history/v1/datas/report", restfulParametes, restfulOptions);

            LOGGER.info("[Commoninfo]: data from srv: {}", response.getResponseContent());

            HistoryDataRsp hisDataRsp = mapper.readValue(response.getResponseContent(), HistoryDataRsp.class);
            LOGGER.warn("[Commoninfo]: data from srv: {}", hisDataRsp.getTotal());

            // The zero-total check runs before grouping, so an empty backend answer never reaches
            // pagination.
            if (hisDataRsp.getTotal() == 0) {
                return new PWTrailOfTopSpeedRsp();
            }
            rsp = this.getPWTrailTopSpeedTopNData(hisDataRsp);

            LOGGER.warn("[Commoninfo]: getPWTrailTopSpeedTopNData: {}", rsp.getResultList().size());
            // Paging runs before ring enrichment, so only rows on the requested page trigger ring
            // lookups.
            List<PWTrailOfTopSpeedResult> list = pagination(rsp, pageNumber, displayLength);
            // Chunks of at most 60 rows keep each ring lookup's "in" list to 60 names.
            List<List<PWTrailOfTopSpeedResult>> pageList = ListUtilSplit.getInstance().splitList(list, 60);
            List<PWTrailOfTopSpeedResult> listResult = new ArrayList<>();
            for (List<PWTrailOfTopSpeedResult> tempList : pageList) {
                if (null == tempList) {
                    continue;
                }
                // The chunk comes back with ring figures filled where a ring matched. If no lookup
                // could be made or it returned nothing, it comes back unchanged.
                tempList = getRingDataList(tempList, req);
                listResult.addAll(tempList);
            }

            LOGGER.warn("[Commoninfo]: getPWTrailTopSpeedTopNData: {}", listResult.size());
            rsp.setResultList(listResult);

        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]:  failed", e.getMessage());
        } catch (IOException e) {
            LOGGER.error("[ServiceException]: failed to parse response content to HistoryDataRsp. exp is {}", e.getMessage());
        }
        return rsp;

    }

    /**
     * Returns null when accessRingNames is "()", i.e. no ring name was collected. The caller then
     * keeps its rows without ring data.
     */
    private HistoryDataReq buildHistoryDataReq(StringBuilder accessRingNames, long startTime, long endtime, int iPeriod) {
        if ("()".equals(accessRingNames.toString())) {
            LOGGER.warn("access Ring Names is null");
            return null;
        }
        HistoryDataReq historyDataReq = new HistoryDataReq();
        List<String> indiList = new ArrayList<>();
        indiList.add("10033");
        indiList.add("10038");
        List<String> propertyList = new ArrayList<>();
        propertyList.add("1002");
        propertyList.add("1101");
        propertyList.add("1013");

        Filter filter = new Filter();
        Condition invFilter = new Condition();
        List<Expression> condList = new ArrayList<>();
        Expression expression1 = new Expression();
        Expression expression2 = new Expression();
        Expression expression3 = new Expression();
        Expression expression4 = new Expression();
        expression1.setId("condition1");
        expression1.setName("1014");
        expression1.setOperator("like");
        // Values for "like" here are already quoted literals, matching what quoteLiteral produces.
        expression1.setValue("'CSG'");
        condList.add(expression1);
        expression2.setId("condition2");
        expression2.setName("1002");
        expression2.setOperator("in");
        expression2.setValue(accessRingNames.toString());
        condList.add(expression2);
        expression3.setId("condition3");
        expression3.setName("1014");
        expression3.setOperator("like");
        expression3.setValue("'ACC_CHAIN'");
        condList.add(expression3);
        expression4.setId("condition4");
        expression4.setName("1005");
        expression4.setOperator("=");
        expression4.setValue("1");
        condList.add(expression4);
        // Condition ids in this expression must match the ids set above.
        invFilter.setCriteria("(condition1 or condition3) and condition2 and condition4");

        invFilter.addCondition(condList);
        filter.setInvFilter(invFilter);
        historyDataReq.setEndTime(endtime);
        historyDataReq.setFilter(filter);
        historyDataReq.setIndicators(indiList);
        historyDataReq.setOrder(null);
        historyDataReq.setType("1050");
        historyDataReq.setPeriod(iPeriod);
        historyDataReq.setProperties(propertyList);
        historyDataReq.setRange(null);
        historyDataReq.setStartTime(startTime);

        return historyDataReq;

    }

    /**
     * Fills ring peak rate and utilization into each result's first data entry, matching on the
     * access ring name. Only names containing "ACCESS" are looked up.
     */
    private List<PWTrailOfTopSpeedResult> getRingDataList(List<PWTrailOfTopSpeedResult> list, PWTrailOfTopSpeedReq req) {
        if (list == null) {
            return null;
        }
        StringBuilder accessRingNames = new StringBuilder("(");

        for (PWTrailOfTopSpeedResult result : list) {

            if (result.getAccessRingName() != null && !"".equals(result.getAccessRingName().trim()) && result.getAccessRingName().trim().contains("ACCESS")) {
                // The untrimmed name is quoted. For example "X-ACCESS-1" and "O'ACCESS" give
                // ('X-ACCESS-1','O''ACCESS').
                accessRingNames.append(quoteLiteral(result.getAccessRingName())).append(',');
            }
        }
        // The trailing comma is dropped. With no names the builder stays "()", which
        // buildHistoryDataReq rejects.
        if (accessRingNames.toString().endsWith(",")) {
            accessRingNames.deleteCharAt(accessRingNames.length() - 1);
        }
        accessRingNames.append(')');
        HistoryDataReq historyDataReq = buildHistoryDataReq(accessRingNames, req.getStartTime(), req.getEndTime(), req.getPeriod());
        if (historyDataReq == null) {
            LOGGER.warn("TOPLTE: get ringData req is null.");
            return list;
        }
        LOGGER.info("TOPLTE: get ringData req: {}", JsonUtil.toJson(historyDataReq));
        HistoryDataRsp historyDataRsp = getHisRingDataRsp(historyDataReq);
        LOGGER.info("TOPLTE: get ringData from srv:{} ", JsonUtil.toJson(historyDataRsp));
        List<Row> ringDataRows;
        if (historyDataRsp == null || historyDataRsp.getTotal() == 0) {
            return list;
        }
        // Only the first Result's rows are matched.
        ringDataRows = historyDataRsp.getResultSet().get(0).getRows();

        for (PWTrailOfTopSpeedResult pwTrailOfTopSpeedResult : list) {
            String accessRingName = pwTrailOfTopSpeedResult.getAccessRingName();
            Double ringPeakRate = null;
            Double ringPeakUtilization = null;
            for (Row row : ringDataRows) {
                String ringName = row.getInventory().get("1002");
                // Matching is exact against the untrimmed result name. If several rows match, the
                // last one wins.
                if (ringName.equals(accessRingName)) {
                    ringPeakRate = row.getData().get("10033");
                    if (ringPeakRate != null) {
                        // Divides by 1,000,000 and rounds half-up (mode 4) to two places:
                        // 123456789.0 becomes 123.46. Dividing by a power of ten always
                        // terminates, so divide needs no MathContext. String.valueOf keeps the
                        // double's short decimal form instead of its exact binary value.
                        ringPeakRate = new BigDecimal(String.valueOf(ringPeakRate)).divide(new BigDecimal(1000000)).
                                setScale(2, 4).doubleValue();
                    }

                    ringPeakUtilization = row.getData().get("10038");
                    if (ringPeakUtilization != null) {
                        // Rounds half-up to four places: 0.123456 becomes 0.1235.
                        ringPeakUtilization = new BigDecimal(String.valueOf(ringPeakUtilization)).setScale(4, 4).doubleValue();
                    }

                    pwTrailOfTopSpeedResult.getDataSet().get(0).setRingPeakRate(ringPeakRate);
                    pwTrailOfTopSpeedResult.getDataSet().get(0).setRingPeakUtilization(ringPeakUtilization);
                }

            }
        }
        LOGGER.error("TOPLTE: return resultList : {}", JsonUtil.toJson(list));
        return list;
    }

    private static String quoteLiteral(String value)
    {
        // Wraps the value in single quotes and doubles any embedded quote, e.g. a'b becomes
        // 'a''b'. A null value is quoted as the text 'null' by String.valueOf.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Returns the page's slice of results. With total 25 and length 10, page 3 is indexes 20..24,
     * and page 4 is empty because start 30 exceeds end 24. Relies on total not exceeding the
     * result list size.
     */
    private List<PWTrailOfTopSpeedResult> pagination(PWTrailOfTopSpeedRsp rsp, int pageNumber, int displayLength) {
        List<PWTrailOfTopSpeedResult> list = new ArrayList<>();
        List<PWTrailOfTopSpeedResult> resultList = rsp.getResultList();

        int start = (pageNumber - 1) * displayLength;
        int end = pageNumber * displayLength - 1 < rsp.getTotal() - 1 ? pageNumber * displayLength - 1
                : rsp.getTotal() - 1;

        // a display length of 0 returns every result
        if (displayLength == 0) {
            start = 0;
            end = rsp.getTotal() - 1;
        }
        if (rsp.getTotal() > 0) {
            for (int i = start; i <= end; i++) {
                list.add(resultList.get(i));
            }
        }

        return list;
    }

    private PWTrailOfTopSpeedRsp getPWTrailTopSpeedTopNData(HistoryDataRsp hisDataRsp) {
        PWTrailOfTopSpeedRsp rsp = new PWTrailOfTopSpeedRsp();
        // The list's initial capacity comes from the backend total and does not limit the result.
        List<PWTrailOfTopSpeedResult> resultList = new ArrayList<>((int) hisDataRsp.getTotal());
        // Rows are grouped by city and each group is given 10 with key "10025" via setTopnData.
        // The request's top value is not passed here.
        Map<String, CityPwDatas> pwCitysMap = this.getPwCitysMap(hisDataRsp, DEFUALT_TOP_VALUE);
        this.fillResultDatas(hisDataRsp, resultList, pwCitysMap);

        rsp.setResultList(resultList);
        if (rsp.getResultList() != null) {
            // Total is set from the list size, which pagination relies on.
            rsp.setTotal(rsp.getResultList().size());
        } else {
            rsp.setTotal(0);
        }

        return rsp;
    }

    /**
     * Adds one result per grouped row, in city first-seen order.
     */
    private void fillResultDatas(HistoryDataRsp hisDataRsp, List<PWTrailOfTopSpeedResult> resultList,
                                 Map<String, CityPwDatas> pwCitysMap) {

        for (Map.Entry<String, CityPwDatas> entry : pwCitysMap.entrySet()) {
            CityPwDatas cityPwDatas = entry.getValue();
            List<Row> rowList = cityPwDatas.getPwDatas();
            for (Row row : rowList) {
                List<PWTrailOfTopSpeedData> dataList = new ArrayList<>();
                PWTrailOfTopSpeedResult result = new PWTrailOfTopSpeedResult();
                PWTrailOfTopSpeedData data = new PWTrailOfTopSpeedData();
                result.setResId(row.getResId());
                result.setShowName(row.getInventory().get("1002"));
                result.setUuid(row.getInventory().get("1004"));
                result.setPwType(row.getInventory().get("1014"));
                result.setProvincial(row.getInventory().get("1213"));
                result.setCity(row.getInventory().get("1101"));
                result.setSiteName(row.getInventory().get("1214"));
                result.setAccessRingName(row.getInventory().get("1215"));
                String pwCir = row.getInventory().get("1015");
                // CIR and PIR are divided by 1000 and rounded half-up to two places: "1234567"
                // becomes 1234.57. A missing value throws NullPointerException and a non-numeric
                // one NumberFormatException. getPWTrailTopSpeed does not catch either.
                BigDecimal bPwCir = new BigDecimal(pwCir);
                bPwCir = bPwCir.divide(new BigDecimal(1000));
                bPwCir = bPwCir.setScale(2, 4);
                Double cir = bPwCir.doubleValue();
                result.setCir(cir);
                String pwPir = row.getInventory().get("1016");
                BigDecimal bPwPir = new BigDecimal(pwPir);
                bPwPir = bPwPir.divide(new BigDecimal(1000));
                bPwPir = bPwPir.setScale(2, 4);
                Double pir = bPwPir.doubleValue();
                result.setPir(pir);

                // These rates are divided by 1,000,000 in double arithmetic with no rounding,
                // unlike the ring rates.
                Double rateBusyAverage = row.getData().get("10024") == null ? null : row.getData().get("10024") / 1000 / 1000;
                if (rateBusyAverage != null) {
                    data.setRateBusyAverage(rateBusyAverage);
                }
                Double peakRate = row.getData().get("10025") == null ? null : row.getData().get("10025") / 1000 / 1000;
                if (peakRate != null) {
                    data.setPeakRate(peakRate);
                }
                // All rows take the first Result's time.
                long time = hisDataRsp.getResultSet().get(0).getTime();
                data.setTime(time);

                dataList.add(data);

                result.setDataSet(dataList);
                resultList.add(result);
            }
        }

    }

    /**
     * Groups rows by inventory "1101" in first-seen order. Rows without that key share the null
     * key. A topNum of 0 or less skips the per-city setTopnData call.
     */
    private Map<String, CityPwDatas> getPwCitysMap(HistoryDataRsp hisDataRsp, int topNum) {
        Map<String, CityPwDatas> pwCitysMap = new LinkedHashMap<>();
        List<Result> resultSet = hisDataRsp.getResultSet();
        for (Result hisData : resultSet) {
            List<Row> rowData = hisData.getRows();
            for (Row tmpRow : rowData) {
                Map<String, String> inventory = tmpRow.getInventory();
                String city = inventory.get("1101");
                CityPwDatas cityPwDatas = new CityPwDatas();
                if (pwCitysMap.get(city) != null) {
                    cityPwDatas = pwCitysMap.get(city);
                    cityPwDatas.getPwDatas().add(tmpRow);
                    continue;
                }
                List<Row> list = new ArrayList<>();
                list.add(tmpRow);
                cityPwDatas.setCity(city);
                cityPwDatas.setPwDatas(list);
                pwCitysMap.put(city, cityPwDatas);
            }
        }

        if (topNum > 0) {
            for (Map.Entry<String, CityPwDatas> entry : pwCitysMap.entrySet()) {
                pwCitysMap.get(entry.getKey()).setTopnData("10025", topNum);
            }
        }

        return pwCitysMap;
    }

    /**
     * Throws ServiceException("1000006", 400) when the query fails the parameter check or the file
     * name fails the privilege check.
     */
    @Override
    public String exportPWTrailTopSpeed(ExportHisDataReq req, String exportType) throws ServiceException {
        LOGGER.warn("[Commoninfo]: export exportPWTrailTopSpeed success, file is:");
        if (!PARAMCHECKOPER.securityCheckHistoryDataParam(req.getQueryReq())) {
            LOGGER.error("[Commonerror]: exportHistoryData req invalid");
            throw new ServiceException("1000006", 400);
        }
        String fileName = EXPORT_OPER.getFileName(req.getFileName());
        if (!EXPORT_OPER.checkPrivilege(EXPORT_OPER.getFilePath(), fileName)) {
            LOGGER.error("[Commonerror]: file Name is invalid!");
            throw new ServiceException("1000006", 400);
        }
        HistoryDataReq historyDataReq = req.getQueryReq();
        PWTrailOfTopSpeedReq ofTopSpeedReq = this.getfPwTrailHistoryReq(historyDataReq);
        PWTrailOfTopSpeedRsp rsp = this.getPWTrailTopSpeed(ofTopSpeedReq);
        List<String> headers = req.getHeaders();

        String xlsFileName = this.exportTrailWithouCsv(req, exportType, headers, rsp);
        // A non-null name from exportTrailWithouCsv is returned as is, and the per-city CSV zip is
        // skipped.
        if (xlsFileName != null) return xlsFileName;

        String zipDirName = unifyExportReport.createZipDir("V9KdhMAZTQiA-MT68J6Q8g", historyDataReq.getStartTime(), historyDataReq.getEndTime(), "d");
        // A null rsp (invalid parameters or a backend failure) or an empty one still produces a
        // zip, with no CSV files in it.
        if (rsp == null || rsp.getTotal() < 1) {
            LOGGER.error("[NULL], export failed :the query result is null!");
            return unifyExportReport.packageCsvFiles(zipDirName);
        } else {
            List<String> headerOfReport = this.addProperties(headers);
            List<Map<String, Object>> hisDataMap = this.convertPWTrailOfTopSpeedExpHisData(headerOfReport, req, rsp);
            String reportCode = "TOPLTE";
            Date date = new Date(historyDataReq.getStartTime());
            // The file date is the query start time as yyyyMMdd in the default time zone.
            DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            String time = format.format(date);
            String tempFileName;
            ProvincesCitiesCode provincesCitiesCode = NodePropertiesService.getNodeCode();
            Set<String> cityAndProvinceInfoSets = new HashSet<>();
            if (rsp.getTotal() > 0) {
                for (int i = 0; i < rsp.getResultList().size(); i++) {
                    // The key is "city,province"; a null part appears as "null".
                    cityAndProvinceInfoSets.add(rsp.getResultList().get(i).getCity() + "," + rsp.getResultList().get(i).getProvincial());
                }
            }
            LOGGER.warn("TOPLTE get city and province info is {}", JsonUtil.toJson(cityAndProvinceInfoSets));
            tempFileName = null;
            // One CSV is written per distinct city/province pair. Each call gets the full row list
            // plus the pair.
            for (String cityAndProvinceInfoSet : cityAndProvinceInfoSets) {
                tempFileName = this.getTempFileName(cityAndProvinceInfoSet, provincesCitiesCode, time, reportCode);
                if (tempFileName == null) {
                    continue;
                }
                tempFileName = zipDirName + File.separator + tempFileName;
                CSVUtils.exportCsv(cityAndProvinceInfoSet, tempFileName,
                        hisDataMap, headerOfReport);
                LOGGER.info("tempFileName is {}", tempFileName);
            }

            return unifyExportReport.packageCsvFiles(zipDirName);
        }
    }

    /**
     * Copies only the query fields, so paging and top-value fields stay as a new
     * PWTrailOfTopSpeedReq has them.
     */
    private PWTrailOfTopSpeedReq getfPwTrailHistoryReq(HistoryDataReq historyDataReq) {
        PWTrailOfTopSpeedReq ofTopSpeedReq = new PWTrailOfTopSpeedReq();
        ofTopSpeedReq.setEndTime(historyDataReq.getEndTime());
        ofTopSpeedReq.setFilter(historyDataReq.getFilter());
        ofTopSpeedReq.setIndicators(historyDataReq.getIndicators());
        ofTopSpeedReq.setOrder(historyDataReq.getOrder());
        ofTopSpeedReq.setPeriod(historyDataReq.getPeriod());
        ofTopSpeedReq.setProperties(historyDataReq.getProperties());
        ofTopSpeedReq.setRange(historyDataReq.getRange());
        ofTopSpeedReq.setStartTime(historyDataReq.getStartTime());
        ofTopSpeedReq.setType(historyDataReq.getType());

        return ofTopSpeedReq;
    }

    /**
     * 导出非csv文件内容
     * 
     * @param req
     *            导出文件参数
     * @param exportType
     *            导出类型
     * @param headers
     *            表头
     * @param rsp
     *            查询结果
     * @return 文件名
     * @throws ServiceException
     *             poiWriter is null
     */
    private String exportTrailWithouCsv(ExportHisDataReq req, String exportType, List<String> headers,
            PWTrailOfTopSpeedRsp rsp) throws ServiceException
    {
        // Only non-csv types are written here, always as an xls workbook. Csv returns null.
        if (!"csv".equals(exportType))
        {
            String xlsFileName = UserDefineReportNameUtil.getUserDefineReportName(req.getFileName(),
                    req.getQueryReq().getPeriod(), req.getQueryReq().getStartTime());
            // The name passed to the writer has no extension; ".xls" is added only to the returned
            // name.
            PoiWriter poiWriter = EXPORT_OPER.getPoiWriter(headers, xlsFileName);

            if (poiWriter == null)
            {
                LOGGER.error("poiWriter is null!");
                // Aborts with code "1000006" and status 400 when no writer could be created.
                throw new ServiceException("1000006", 400);
            }
            if (rsp != null && rsp.getTotal() >= 1)
            {
                LOGGER.warn("get PWTrail Of Top Speed Rsp size is {}", rsp.getTotal());
                List<Map<String, Object>> hisDataMap = convertPWTrailOfTopSpeedExpHisData(headers, req, rsp);
                LOGGER.warn("convert PWTrail Of Top Speed ExpHisData size is {}", hisDataMap.size());
                EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);

                LOGGER.warn("[Commoninfo]: export history success, file is: {}", xlsFileName);
                xlsFileName = xlsFileName + ".xls";
                return xlsFileName;
            }
            // A null or empty result still writes a workbook with headers only, and its name is
            // returned.
            LOGGER.warn("[NULL], export failed : the query result is null!");

            List<Map<String, Object>> hisDataMap = new ArrayList<Map<String, Object>>();
            EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);
            xlsFileName = xlsFileName + ".xls";
            return xlsFileName;
        }
        return null;
    }

    /**
     * 获取文件文件名
     * 
     * @param cityAndProvinceInfoSet
     *            输入城市和省份字符串
     * @param provincesCitiesCode
     *            获取城市和省份code
     * @param time
     *            时间
     * @param reportCode
     *            报表code
     * @return 文件名
     */
    private String getTempFileName(String cityAndProvinceInfoSet, ProvincesCitiesCode provincesCitiesCode, String time,
            String reportCode)
    {

        // Input must be exactly "city,province". Any other number of parts returns null.
        String[] lists = cityAndProvinceInfoSet.split(",");
        if (lists.length != 2)
        {
            LOGGER.error("input city and province is error.");
            return null;
        }
        String xFlat;
        // A city part like "CityA_2" yields xFlat "2". Without an underscore xFlat defaults to
        // "1". The full city part, suffix included, is used for the code lookup.
        if (lists[0].contains("_"))
        {
            xFlat = lists[0].split("_")[1];
        }
        else
        {
            xFlat = "1";
        }
        CityCode cityCode = ProvinceCityNodeMgr.getCityCode(lists[1], lists[0], provincesCitiesCode);
        ProvinceCode provinceCode = ProvinceCityNodeMgr.getProvinceCode(lists[1], provincesCitiesCode);
        String csvFileName = null;
        if (cityCode != null && provinceCode != null)
        {
            String cCode = cityCode.getCityCode();
            String pCode = provinceCode.getProvinceCode();
            LOGGER.info("provinceName:{}, provinceCode:{}, cityName:{},cityCode:{}",
                    new Object[]{lists[1], pCode, lists[0], cCode});
            // E.g. report R, province code P, city code C, xFlat 1 and time T give
            // "PTN_NRTM_R_P_C_HW_1_D_T_P01_END.csv".
            csvFileName = MessageFormat.format("PTN_NRTM_{0}_{1}_{2}_HW_{3}_D_{4}_P01_END.csv", reportCode, pCode,
                    cCode, xFlat, time);
        }
        else
        {
            LOGGER.error("current city is {}, no code found for it", lists[0]);
        }

        // Null when either the city or the province code is not found.
        return csvFileName;
    }

    /**
     * 转换PWTrailOfTopSpeedExpHisData
     * @param headers head
     * @param req req
     * @param rsp rsp
     * @return List
     */
    private List<Map<String, Object>> convertPWTrailOfTopSpeedExpHisData(List<String> headers, ExportHisDataReq req, PWTrailOfTopSpeedRsp rsp)
    {
        List<Map<String, Object>> rstRowsMap = new ArrayList<Map<String, Object>>(rsp.getResultList().size());

        // Twelve headers select the layout with a date column plus province and city codes. Any
        // other count falls through to the nine-column layout, which reads headers 0 to 8 and
        // writes rates unscaled.
        if (headers.size() == 12)
        {
            // get nodeinfo
            ProvincesCitiesCode provincesCitiesCode = NodePropertiesService.getNodeCode();
            // query date util
            Date date = new Date(req.getQueryReq().getStartTime());
            // Every row gets the same date, taken from the query start time as yyyyMMdd.
            DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            String time = format.format(date);
            for (PWTrailOfTopSpeedResult result : rsp.getResultList())
            {
                Map<String, Object> rowData = new HashMap<String, Object>();
                rowData.put(headers.get(0), time);
                rowData.put(headers.get(1), result.getProvincial());
                // "--" stays in the code column when no province or city code matches.
                String cCode = "--";
                String pCode = "--";
                ProvinceCode provinceCode = ProvinceCityNodeMgr.getProvinceCode(result.getProvincial(), provincesCitiesCode);
                if (provinceCode != null)
                {
                    pCode = provinceCode.getProvinceCode();
                }
                rowData.put(headers.get(2), pCode);
                rowData.put(headers.get(3), result.getCity());
                CityCode cityCode = ProvinceCityNodeMgr.getCityCode(result.getProvincial(), result.getCity(), provincesCitiesCode);
                if (cityCode != null)
                {
                    cCode = cityCode.getCityCode();
                }
                rowData.put(headers.get(4), cCode);
                rowData.put(headers.get(5), result.getShowName());
                rowData.put(headers.get(6), result.getCir());
                rowData.put(headers.get(7), result.getPir());
                // Only the first data set entry is used. Rows without one omit the rate columns
                // from the map.
                if (result.getDataSet() != null && result.getDataSet().size() > 0)
                {
                    // 速率换算为G
                    rowData.put(headers.get(8), null != (result.getDataSet().get(0).getRateBusyAverage()) ? String.format("%.2f",
                            result.getDataSet().get(0).getRateBusyAverage().doubleValue() / 1.073741824E09) : "");
                    rowData.put(headers.get(9), null != (result.getDataSet().get(0).getPeakRate()) ? String.format("%.2f",
                            result.getDataSet().get(0).getPeakRate().doubleValue() / 1.073741824E09) : "");
                    rowData.put(headers.get(10), null != (result.getDataSet().get(0).getRingPeakRate()) ? String.format("%.2f",
                            result.getDataSet().get(0).getRingPeakRate().doubleValue() / 1.073741824E09) : "");
                    rowData.put(headers.get(11), result.getDataSet().get(0).getRingPeakUtilization());
                }

                rstRowsMap.add(rowData);
            }
            return rstRowsMap;
        }

        for (PWTrailOfTopSpeedResult result : rsp.getResultList())
        {
            Map<String, Object> rowData = new HashMap<String, Object>();
            rowData.put(headers.get(0), result.getProvincial());
            rowData.put(headers.get(1), result.getCity());
            rowData.put(headers.get(2), result.getShowName());
            rowData.put(headers.get(3), result.getCir());
            rowData.put(headers.get(4), result.getPir());
            if (result.getDataSet() != null && result.getDataSet().size() > 0)
            {
                rowData.put(headers.get(5), String.format("%.2f", result.getDataSet().get(0).getRateBusyAverage()));
                rowData.put(headers.get(6), String.format("%.2f", result.getDataSet().get(0).getPeakRate()));
                rowData.put(headers.get(7), result.getDataSet().get(0).getRingPeakRate());
                rowData.put(headers.get(8), result.getDataSet().get(0).getRingPeakUtilization());
            }

            rstRowsMap.add(rowData);
        }
        return rstRowsMap;
    }

    /*
     * 查询LTE表格数据
     * 
     */
    @Override
    public OlapTableComRsp getAcessedLTE(OlapTableComReq reqOrigin) throws ServiceException
    {
        // Created before the try block so the catch block always has a response to carry the
        // error. A ServiceException is returned as error info, not rethrown.
        OlapTableComRsp tableDataRsp = new OlapTableComRsp();
        try
        {
            OlapTableComReq req = dispachReq(reqOrigin);
            LOGGER.warn("[Begin], serivce getHisRingDataRsp Started");
            HistoryDataRsp hisDataRspTotal = getHisRingDataRsp(req);
            
            tableDataRsp = getOlapRspLTE(hisDataRspTotal, req);
            if (null == tableDataRsp)
            {
                LOGGER.warn("[NULL], tableDataRsp is null");
                return null;
            }
            // 设置有效查询间隔
            tableDataRsp.setEffectiveQueryTime(req.getEndTime());
            return tableDataRsp;
        }
        catch (ServiceException e)
        {
            com.misara.app.report.model.common.Error errorRsp = new com.misara.app.report.model.common.Error();
            // The id and message are concatenated with no separator.
            errorRsp.setErrMsg(e.getId() + e.getMessage());
            LOGGER.error("[ServiceException]:exp id is {}, exp mesg is {}", e.getId(), e.getMessage());
            tableDataRsp.setErrorInfo(errorRsp);
            return tableDataRsp;
        }

    }

    public OlapTableComReq dispachReq(OlapTableComReq req) throws ServiceException
    {
        if (null == req)
        {
            // A null request yields null, not an exception.
            LOGGER.error("[ParamCheck]:dispachReq param req is null");
            return null;
        }
        
        Filter reqFilter = req.getFilter();
        
        ServiceException exception = new ServiceException();
        Condition reqInvFilter = null;
        
        if(null != req.getFilter())
        {
            reqInvFilter = req.getFilter().getInvFilter();
        }
        
        List<Expression> storageInvCondList = req.getStorageInvCondList();
        String condListName;
        String dataCriteria;
        if(null != reqInvFilter)
        {
            List<Expression> invCondListofReq = req.getFilter().getInvFilter().getCondList();
            List<Expression> invCondListTemp = new ArrayList<Expression>();
            //dispatch invfilter
            
            for(Expression expression : invCondListofReq)
            {
                condListName = expression.getName();
                if("1018".equals(condListName))
                {
                    expression.setValue(quoteLiteral(expression.getValue()));
                }
                dataCriteria = expression.getName();
                
                Expression tempCondition = expression;
                if(tempCondition.getOperator().trim().toLowerCase(Locale.ENGLISH).contains("like"))
                {
                    String tempValue = tempCondition.getValue();
                    tempCondition.setValue(quoteLiteral(tempValue));
                }
                if(tempCondition.getOperator().trim().toLowerCase(Locale.ENGLISH).contains("in"))
                {
                    String  tempValue = tempCondition.getValue();
                    // Opening parentheses are stripped, then each comma-separated piece is quoted
                    // on its own.
                    String[] tempvalueList = tempValue.replaceAll("\\(", "").split(",");
                    StringBuffer setValue = new StringBuffer();
                    setValue.append('(');
                    
                    for(String v:tempvalueList)
                    {
                        String single = quoteLiteral(v);
                        setValue.append(single);
                    }
                    setValue.append(')');
                    tempCondition.setValue(setValue.toString());
                }
                
                // Conditions named in getCaculateFilters are taken out of the inv filter and kept
                // in storageInvCondList. Only the rest stay in the filter.
                if(req.getCaculateFilters().indexOf(dataCriteria) > -1)
                {
                    // 需计算的条件暂存到 storageInvCondList
                    storageInvCondList.add(tempCondition);
                }
                else
                {
                    invCondListTemp.add(tempCondition);
                }
            }
            req.setStorageInvCondList(storageInvCondList);
            // Likewise, an inv filter with no remaining conditions is replaced by null.
            if(CollectionUtils.isNotEmpty(invCondListTemp))
            {
                reqInvFilter.setCondList(invCondListTemp);
            }
            else
            {
                reqInvFilter = null;
            }
            reqFilter.setInvFilter(reqInvFilter);
            
            //dispatch datafilter
            Condition reqDataFilter = req.getFilter().getDataFilter();
            List<Expression> storageDataCondList = req.getStorageDataCondList();
            if(null != reqDataFilter)
            {
                List<Expression> dataCondListofReq = req.getFilter().getDataFilter().getCondList();
                List<Expression> dataCondListTemp = new ArrayList<Expression>();
                StringBuffer dataCriteriaTemp = new StringBuffer();
                for (Expression  tempCondition : dataCondListofReq)
                {
                    dataCriteria =  tempCondition.getName();
                    if(tempCondition.getOperator().trim().toLowerCase(Locale.ENGLISH).contains("like"))
                    {
                        String tempValue = tempCondition.getValue();
                        tempCondition.setValue(quoteLiteral(tempValue));
                    }
                    if(req.getCaculateFilters().indexOf(dataCriteria) > -1)
                    {
                        // 需计算的条件暂存到 storageDataCondList
                        storageDataCondList.add(tempCondition);
                    }
                    else
                    {
                        
                        dataCondListTemp.add(tempCondition);
                        // Ids are joined with " and " only from the second kept condition on. Ids
                        // 3 and 5 give the criteria "3 and 5".
                        if(dataCondListTemp.size() > 1)
                        {
                            dataCriteriaTemp.append(" and ");
                        }
                        dataCriteriaTemp.append(tempCondition.getId());
                    }
                }
                req.setStorageDataCondList(storageDataCondList);
                // When every data condition was moved to storage, the data filter becomes null
                // instead of holding an empty list and empty criteria.
                if(CollectionUtils.isNotEmpty(dataCondListTemp))
                {
                    reqDataFilter.setCriteria(dataCriteriaTemp.toString());
                    reqDataFilter.setCondList(dataCondListTemp);
                }
                else
                {
                    reqDataFilter = null;
                }
                reqFilter.setDataFilter(reqDataFilter);
            }
            req.setFilter(reqFilter);
            // apply province and city filter
            req.setFilter(ProvinceCity.getInstance().getProvinceCityFilter(reqFilter));
    
            // dispatch order by
            Order order = req.getOrder();
            // A sort on a computed column is taken out of the query order and kept as
            // dispatchOrder.
            if (null != order && req.getCaculateFilters().indexOf(order.getColumn().getName()) > -1)
            {
                // 需计算列的排序暂存为 dispatchOrder
                req.setOrder(null);
                req.setDispatchOrder(order);
            }
            
            return req;
        }
        // Reached only when the request has no inv filter. The message is stored as the exception
        // id.
        String errorMsg = "[ServiceException]: Error happend in :dispachReq_reqInvFilter.At least one invFilter needed.";
        exception.setId(errorMsg);
        LOGGER.error(errorMsg);
        throw exception;
    }

    /**
     * 获取OLAP的返回数据
     * 
     * @param hisDataRsp
     *            历史性能数据查询[小区级] 结果
     * @param req
     *            OLAP查询[通用] 参数
     * @return OLAP查询[通用] 返回
     */
    private OlapTableComRsp getOlapRsp(HistoryDataRsp hisDataRsp, OlapTableComReq req) throws ServiceException
    {
        LOGGER.warn("[Commoninfo]: HistoryDataService getOlapRsp hisDataRsp = {}", RestTransferUtil.tansferRequest(hisDataRsp));
        LOGGER.warn("[Commoninfo]: HistoryDataService getOlapRsp req = {}", RestTransferUtil.tansferRequest(req));
        List<Map<String, Object>> combinedData = getCombinedData(hisDataRsp, req);

        LOGGER.warn("[Commoninfo]: HistoryDataService getOlapRsp combinedData = {}", RestTransferUtil.tansferRequest(combinedData));
        
        List<Map<String, Object>> reslutListFilted = getConditionFiltedData(combinedData, req);
        // A null from filtering or sorting makes the whole response null.
        if (null == reslutListFilted)
        {
            return null;
        }
        LOGGER.warn("[Commoninfo]: HistoryDataService getOlapRsp reslutListFilted = {}", RestTransferUtil.tansferRequest(reslutListFilted));
        
        List<Map<String, Object>> reslutListsorted = getOLAPsortedData(reslutListFilted, req);
        if (null == reslutListsorted)
        {
            return null;
        }
        LOGGER.warn("HistoryDataService getOlapRsp reslutListsorted = {}", RestTransferUtil.tansferRequest(reslutListsorted));
        
        List<Map<String, Object>> reslutListOut = getSelectedPageData(req, reslutListsorted);
        LOGGER.warn("[Commoninfo]: HistoryDataService getOlapRsp reslutListOut = {}", RestTransferUtil.tansferRequest(reslutListOut));
        
        OlapTableComRsp tableDataRsp = new OlapTableComRsp();
        // Total is the count after filtering and before paging, so it can exceed the size of the
        // result list.
        tableDataRsp.setTotal(reslutListFilted.size());
        LOGGER.warn("[Commoninfo]:HistoryDataService getOlapRsp tableDataRsp = {}", RestTransferUtil.tansferRequest(tableDataRsp));

        tableDataRsp.setResultList(reslutListOut);
        LOGGER.warn("[Commoninfo]: HistoryDataService getOlapRsp tableDataRsp = {}", RestTransferUtil.tansferRequest(tableDataRsp));

        return tableDataRsp;
    }

    /**
     * 获取OLAP的返回数据
     * 
     * @param hisDataRsp
     *            历史性能数据查询[小区级] 结果
     * @param req
     *            OLAP查询[通用] 参数
     * @return OLAP查询[通用] 返回
     */
    private OlapTableComRsp getOlapRspLTE(HistoryDataRsp hisDataRsp, OlapTableComReq req) throws ServiceException
    {
        LOGGER.warn("[Commoninfo]: HistoryDataService getOlapRsp hisDataRsp = {}", RestTransferUtil.tansferRequest(hisDataRsp));
        LOGGER.warn("[Commoninfo]: HistoryDataService getOlapRsp req = {}", RestTransferUtil.tansferRequest(req));
        List<Map<String, Object>> combinedData = getCombinedDataLTE(hisDataRsp);

        LOGGER.warn("[Commoninfo]: HistoryDataService getOlapRsp combinedData = {}", RestTransferUtil.tansferRequest(combinedData));
        
        List<Map<String, Object>> reslutListFilted = getConditionFiltedData(combinedData, req);
        if (null == reslutListFilted)
        {
            return null;
        }
        LOGGER.warn("[Commoninfo]: HistoryDataService getOlapRsp reslutListFilted = {}", RestTransferUtil.tansferRequest(reslutListFilted));
        
        List<Map<String, Object>> reslutListsorted = getOLAPsortedData(reslutListFilted, req);
        if (null == reslutListsorted)
        {
            return null;
        }
        LOGGER.warn("HistoryDataService getOlapRsp reslutListsorted = {}", RestTransferUtil.tansferRequest(reslutListsorted));
        
        List<Map<String, Object>> reslutListOut = getSelectedPageData(req, reslutListsorted);
        LOGGER.warn("[Commoninfo]: HistoryDataService getOlapRsp reslutListOut = {}", RestTransferUtil.tansferRequest(reslutListOut));
        
        OlapTableComRsp tableDataRsp = new OlapTableComRsp();
        // Total counts every filtered row, while the result list holds only the selected page.
        tableDataRsp.setTotal(reslutListFilted.size());
        LOGGER.warn("[Commoninfo]: HistoryDataService getOlapRsp tableDataRsp = {}", RestTransferUtil.tansferRequest(tableDataRsp));

        tableDataRsp.setResultList(reslutListOut);
        LOGGER.warn("[Commoninfo]: HistoryDataService getOlapRsp tableDataRsp = {}", RestTransferUtil.tansferRequest(tableDataRsp));

        return tableDataRsp;
    }

    /**
     * Aggregates LTE rows per city: averages CIR and PIR, sums busy-average traffic and keeps the
     * largest peak, with Grand and Room sub-totals. Throws ServiceException 400 when the response
     * is null; an empty result set gives an empty list.
     */
    private List<Map<String, Object>> getCombinedDataLTE(HistoryDataRsp hisDataRsp) throws
            ServiceException {
        List<Map<String, Object>> combinedData;
        List<Result> resultSet = null;
        if (hisDataRsp == null) {
            LOGGER.error(" getHisRingDataRsp results null. Please Check req.");
            throw new ServiceException("1000006", 400);
        }
        resultSet = hisDataRsp.getResultSet();
        combinedData = new ArrayList<Map<String, Object>>();
        NumberFormat nFormat = NumberFormat.getNumberInstance();
        nFormat.setMaximumFractionDigits(2);

        // total列表
        List<String> tempList = new ArrayList<String>();
        String filtervalue1 = I18nUtil.getMessage("R2030.P1216GRAND");
        String filtervalue2 = I18nUtil.getMessage("R2030.P1216ROOM");
        if (CollectionUtils.isNotEmpty(resultSet)) {
            for (Result hisData : resultSet) {
                List<Row> rowData = hisData.getRows();
                for (Row tmpRow : rowData) {
                    Map<String, String> inventory = tmpRow.getInventory();
                    Map<String, Double> data = tmpRow.getData();
                    String province = inventory.get("1213");
                    String city = inventory.get("1101");
                    String nodeType = inventory.get("1216");
                    // A missing node type becomes empty so the equals calls below cannot throw.
                    if (nodeType == null) {
                        nodeType = "";
                    }
                    String cirTemp = inventory.get("1015");
                    String pirTemp = inventory.get("1016");

                    // 每个节点上行CIR(Mbps)单位
                    Object cir;
                    if (null != cirTemp) {
                        // CIR and PIR are divided by 1000 and rounded to two decimals; grouping
                        // separators are removed because parseDouble does not accept them, e.g.
                        // 1234567 gives "1,234.57" and then 1234.57.
                        cir = Double.parseDouble(cirTemp) / 1000.0;
                        cir = Double.parseDouble(nFormat.format(cir).replaceAll(",", ""));
                    } else {
                        cir = null;
                    }
                    // 每个节点下行PIR(Mbps)单位
                    Object pir;
                    if (null != pirTemp) {
                        pir = Double.parseDouble(pirTemp) / 1000.0;
                        pir = Double.parseDouble(nFormat.format(pir).replaceAll(",", ""));
                    } else {
                        pir = null;
                    }
                    // 忙时平均流量(Mbps)
                    Double busyAverage = data.get("10024");
                    // 峰值流量(Mbps)
                    Double peakSpeed = data.get("10025");
                    // 用来判断是否计入管理员关注数
                    int ifBusyAverageOverZero = 0;
                    int toIFCount = 0;
                    if (null != busyAverage) {
                        // Only rows with a positive busy average are counted, so the later
                        // division averages over those rows and zero or missing values do not
                        // lower the mean.
                        if (busyAverage > 0) {
                            ifBusyAverageOverZero = 1;
                        }
                        // Busy-average traffic is divided by 1,000,000 and, unlike peak traffic,
                        // is not rounded.
                        busyAverage = busyAverage / 1000000;
                        // 计算是否忙时平均流量超过CIR
                        if (null != cir && ((Double) cir).doubleValue() != 0.0) {
                            if (busyAverage > (Double) cir) {
                                toIFCount = 1;
                            }
                        } else {
                            toIFCount = 0;
                        }
                    } else {
                        busyAverage = 0.0;
                    }
                    if (null != peakSpeed) {
                        peakSpeed = peakSpeed / 1000000;
                        peakSpeed = Double.parseDouble(nFormat.format(peakSpeed).replaceAll(",", ""));
                    } else {
                        peakSpeed = 0.0;
                    }
                    // Rows are grouped by city; tempList holds the cities in the same order as
                    // combinedData, so a city's position in tempList is its index in combinedData.
                    // A null city forms a group of its own.
                    if (!tempList.contains(city)) {
                        tempList.add(city);
                        Map<String, Object> tempMap = new HashMap<String, Object>();
                        tempMap.put("1101", city);
                        tempMap.put("1213", province);
                        tempMap.put("totalCount", 1);
                        tempMap.put("1015total", cir);
                        tempMap.put("1016total", pir);
                        tempMap.put("10024", busyAverage);
                        tempMap.put("10025", peakSpeed);
                        tempMap.put("IFCount", toIFCount);
                        tempMap.put("ifBusyAverageOverZeroCount", ifBusyAverageOverZero);
                        // Grand and Room sub-totals are filled only when the node type equals the
                        // localized label; other node types add to the city totals only.
                        tempMap.put("totalCountGrand", nodeType.equals(filtervalue1) ? 1 : 0);
                        tempMap.put("1015Grand", nodeType.equals(filtervalue1) ? cir : null);
                        tempMap.put("1016Grand", nodeType.equals(filtervalue1) ? pir : null);
                        tempMap.put("10024Grand", nodeType.equals(filtervalue1) ? busyAverage : null);
                        tempMap.put("10025Grand", nodeType.equals(filtervalue1) ? peakSpeed : null);
                        tempMap.put("totalCountRoom", nodeType.equals(filtervalue2) ? 1 : 0);
                        tempMap.put("1015Room", nodeType.equals(filtervalue2) ? cir : null);
                        tempMap.put("1016Room", nodeType.equals(filtervalue2) ? pir : null);
                        tempMap.put("10024Room", nodeType.equals(filtervalue2) ? busyAverage : null);
                        tempMap.put("10025Room", nodeType.equals(filtervalue2) ? peakSpeed : null);
                        int index = combinedData.size();
                        combinedData.add(index, tempMap);
                    } else {
                        int index = tempList.indexOf(city);
                        // singleMap is a copy taken before this row is applied, so every running
                        // average, sum and count below starts from the city's values as they stood
                        // before this row.
                        Map<String, Object> singleMap = new HashMap<String, Object>(combinedData.get(index));
                        // totalCount counts every row of the city, including rows whose CIR or PIR
                        // is null, and it is the divisor of the running averages.
                        int totalCount = (int) singleMap.get("totalCount") + 1;
                        combinedData.get(index).put("totalCount", totalCount);
                        Object indexCIR = singleMap.get("1015total");
                        Object indexPIR = singleMap.get("1016total");
                        if (null != indexCIR && null != cir) {
                            // Running mean over totalCount rows, e.g. a previous mean of 10 over 2
                            // rows plus a new CIR of 4 gives (10*2+4)/3 = 8.
                            combinedData.get(index).put("1015total", ((Double) indexCIR * (totalCount - 1) + (Double) cir) / totalCount);
                        } else if (null == indexCIR && null != cir) {
                            combinedData.get(index).put("1015total", (Double) cir);
                        }
                        if (null != indexPIR && null != pir) {
                            combinedData.get(index).put("1016total", ((Double) indexPIR * (totalCount - 1) + (Double) pir) / totalCount);
                        } else if (null == indexPIR && null != pir) {
                            combinedData.get(index).put("1016total", pir);
                        }
                        combinedData.get(index).put("10024", (Double) singleMap.get("10024") + busyAverage);
                        // 10025 keeps the largest peak of the city, not a sum.
                        if (null != singleMap.get("10025")) {
                            Double compare = (Double) singleMap.get("10025");
                            if (peakSpeed < compare) {
                                peakSpeed = compare;
                            }
                        }
                        combinedData.get(index).put("10025", peakSpeed);
                        combinedData.get(index).put("IFCount", (int) singleMap.get("IFCount") + toIFCount);
                        combinedData.get(index).put("ifBusyAverageOverZeroCount", (int) singleMap.get("ifBusyAverageOverZeroCount") + ifBusyAverageOverZero);
                        if (nodeType.equals(filtervalue1) || nodeType.equals(filtervalue2)) {
                            String unit = nodeType.equals(filtervalue1) ? "Grand" : "Room";
                            int unitCount = (int) singleMap.get("totalCount" + unit) + 1;
                            combinedData.get(index).put("totalCount" + unit, unitCount);
                            Object indexCIRUnit = singleMap.get("1015" + unit);
                            Object indexPIRUnit = singleMap.get("1016" + unit);
                            if (null != indexCIRUnit && null != cir) {
                                combinedData.get(index).put("1015" + unit, ((Double) indexCIRUnit * (unitCount - 1) + (Double) cir) / unitCount);
                            } else if (null == indexCIRUnit && null != cir) {
                                combinedData.get(index).put("1015" + unit, (Double) cir);
                            }
                            if (null != indexPIRUnit && null != pir) {
                                combinedData.get(index).put("1016" + unit, ((Double) indexPIRUnit * (unitCount - 1) + (Double) pir) / unitCount);
                            } else if (null == indexPIRUnit && null != pir) {
                                combinedData.get(index).put("1016" + unit, (Double) pir);
                            }
                            // The first matching row of a sub-total starts its sum or peak; later
                            // rows add to the sum or keep the larger peak.
                            if (singleMap.get("10024" + unit) == null) {
                                combinedData.get(index).put("10024" + unit, busyAverage);
                            } else {
                                combinedData.get(index).put("10024" + unit, (Double) singleMap.get("10024" + unit) + busyAverage);
                            }
                            if (singleMap.get("10025" + unit) == null) {
                                combinedData.get(index).put("10025" + unit, peakSpeed);
                            } else {
                                combinedData.get(index).put("10025" + unit,
                                        ((Double) singleMap.get("10025" + unit)).doubleValue() >
                                                peakSpeed.doubleValue() ? singleMap.get("10025" + unit) : peakSpeed);
                            }
                        }
                    }
                }
                // Turns each city's summed busy average into a mean over rows with a positive
                // value, e.g. a sum of 30 over 3 such rows gives 10; with a count of 0 the sum is
                // left as it is.
                for (Map<String, Object> cityData : combinedData) {
                    if (null != cityData && (null != cityData.get("10024") && null != cityData
                            .get("ifBusyAverageOverZeroCount"))) {
                        Double sumOfBusyAve = (Double) cityData.get("10024");
                        int ifBusyAverageOverZeroCount = (int) cityData.get("ifBusyAverageOverZeroCount");
                        if (0 == ifBusyAverageOverZeroCount) {
                            continue;
                        }
                        double busyAverage = sumOfBusyAve / ifBusyAverageOverZeroCount;
                        cityData.put("10024", busyAverage);
                    }
                }
            }
        }
        LOGGER.info("DB value combined successfully.");
        return combinedData;
    }

    /**
     * Groups rows by region and counts, per region, the rows whose 10008, 10009 or 10010 value is
     * at least 1, with the share of such rows in percent.
     */
    private List<Map<String, Object>> getCombinedData(HistoryDataRsp hisDataRsp, OlapTableComReq req) throws
            ServiceException {
        LOGGER.warn("[Commoninfo]: HistoryDataService getCombinedData hisDataRsp = {}",
                RestTransferUtil.tansferRequest(hisDataRsp));
        LOGGER.warn("[Commoninfo]: HistoryDataService getCombinedData req = {}",
                RestTransferUtil.tansferRequest(req));
        List<Map<String, Object>> combinedData;
        List<Result> resultSet = null;
        if (hisDataRsp == null) {
            LOGGER.warn("[NULL], getHisRingDataRsp results null. Please Check req.");
            throw new ServiceException("1000006", 400);
        }
        resultSet = hisDataRsp.getResultSet();
        Map<String, Object> tempMap = null;
        // total列表
        List<String> tempList = new ArrayList<>();
        combinedData = new ArrayList<>();
        String regionName = "";
        // 累计超出CPU使用率阈值告警节点数（10008),区域累计超出内存使用率阈值告警节点数（10009)
        Double exceededCPUAverage = 0.0;
        Double exceededMemoryAverage = 0.0;
        Double exceededTemperatureAverage = 0.0;// 超出温度阈值告警节点数（10010）
        // 用于格式化输出值
        NumberFormat nFormat = NumberFormat.getNumberInstance();
        nFormat.setMaximumFractionDigits(2);
        for (Result hisData : resultSet) {
            List<Row> rowData = hisData.getRows();
            for (Row tmpRow : rowData) {
                tempMap = new HashMap<>();
                Map<String, String> inventory = tmpRow.getInventory();
                Map<String, Double> data = tmpRow.getData();
                regionName = inventory.get("1102");
                exceededCPUAverage = data.get("10008");
                exceededMemoryAverage = data.get("10009");
                exceededTemperatureAverage = data.get("10010");
                double exceededCPUNum = 0;// 超过CPU阈值告警节点数
                double exceededMemoryNum = 0;// 超过内存阈值告警节点数
                double exceededTemperatureNum = 0;// 超过温度阈值告警节点数
                double totalCount = 1.0;
                // Each row adds 0 or 1 per metric; a null value or one below 1 counts as 0.
                if (null != exceededTemperatureAverage && exceededTemperatureAverage >= 1) {
                    exceededTemperatureNum = 1;
                }
                if (null != exceededCPUAverage && exceededCPUAverage >= 1) {
                    exceededCPUNum = 1;
                }

                if (null != exceededMemoryAverage && exceededMemoryAverage >= 1) {
                    exceededMemoryNum = 1;
                }
                if (!tempList.contains(regionName)) {
                    tempList.add(regionName);
                    tempMap.put("1102Area", regionName);
                    // totalCount is stored as a Double here, and the (double) cast in the update
                    // branch relies on that.
                    tempMap.put("totalCount", totalCount);
                    tempMap.put("10008total", exceededCPUNum);
                    tempMap.put("10009total", exceededMemoryNum);
                    tempMap.put("10010total", exceededTemperatureNum);
                    // The proportion is a percentage of rows, e.g. 3 flagged rows out of 8 give
                    // 37.5.
                    tempMap.put("10008proportion", 100 * (exceededCPUNum / totalCount));
                    tempMap.put("10009proportion", 100 * (exceededMemoryNum / totalCount));
                    tempMap.put("10010proportion", 100 * (exceededTemperatureNum / totalCount));
                    Map<String, Object> rowObjext = new HashMap<>();
                    rowObjext.put("1102", regionName);
                    rowObjext.put("resTypeID", "8002");
                    rowObjext.put("filterConditionID", "1102");
                    tempMap.put("rowObjext", rowObjext);
                    if (!tempMap.isEmpty()) {
                        int index = combinedData.size();
                        combinedData.add(index, tempMap);
                    }
                } else {
// 已经存在
                    int index = tempList.indexOf(regionName);
                    Map<String, Object> singleMap = new HashMap<>(combinedData.get(index));
                    totalCount = (double) singleMap.get("totalCount") + 1;
                    combinedData.get(index).put("totalCount", totalCount);
                    Object indexCPUNum;
                    Object indexMemoryNum;
                    Object indexTemperatureNum;
                    indexCPUNum = singleMap.get("10008total");
                    indexMemoryNum = singleMap.get("10009total");
                    indexTemperatureNum = singleMap.get("10010total");
                    if (null != indexCPUNum) {
                        double exceededCPUNumNew = (double) indexCPUNum + exceededCPUNum;
                        combinedData.get(index).put("10008total", exceededCPUNumNew);
                        combinedData.get(index).put("10008proportion", 100 * (exceededCPUNumNew / totalCount));
                    } else {
                        combinedData.get(index).put("10008total", exceededCPUNum);
                        combinedData.get(index).put("10008proportion", 100 * (exceededCPUNum / totalCount));
                    }
                    if (null != indexMemoryNum) {
                        double exceededMemoryNumNew = (double) indexMemoryNum +
                                exceededMemoryNum;
                        combinedData.get(index).put("10009total", exceededMemoryNumNew);
                        combinedData.get(index).put("10009proportion", 100 * (exceededMemoryNumNew / totalCount));
                    } else {
                        combinedData.get(index).put("10009total", exceededMemoryNum);
                        combinedData.get(index).put("10009proportion", 100 * (exceededMemoryNum / totalCount));
                    }
                    if (null != indexTemperatureNum) {
                        double exceededTemperatureNumNew = (double) indexTemperatureNum + exceededTemperatureNum;
                        combinedData.get(index).put("10010total", exceededTemperatureNumNew);
                        combinedData.get(index).put("10010proportion", 100 * (exceededTemperatureNumNew / totalCount));
                    } else {
                        combinedData.get(index).put("10010total", exceededTemperatureNum);
                        combinedData.get(index).put("10010proportion", 100 * (exceededTemperatureNum / totalCount));
                    }
                }
            }
        }
        LOGGER.warn("[Commoninfo]: HistoryDataService getCombinedData DB value combined successfully = {}",
                RestTransferUtil.tansferRequest(combinedData));
        return combinedData;
    }

    /**
     * Applies inventory conditions first and data conditions second; each pass builds a new list,
     * so combinedData itself is not changed, and a pass stops as soon as no row is left.
     */
    private List<Map<String, Object>> getConditionFiltedData(List<Map<String, Object>> combinedData,
                                                             OlapTableComReq req) throws ServiceException {
        List<Map<String, Object>> reslutListTemp = combinedData;
        // 先按资源条件过滤
        List<Expression> storageInvCondList = req.getStorageInvCondList();
        for (Expression expression : storageInvCondList) {
            String name = expression.getName();
            String operate = expression.getOperator();
            String value = expression.getValue();
            if (CollectionUtils.isEmpty(reslutListTemp)) {
                break;
            }
            reslutListTemp = operationFilter(reslutListTemp, name, operate, value);
        }
        // A null here means no JavaScript engine was found, and it is returned to the caller.
        if (null == reslutListTemp) {
            return null;
        }

        // 再按数据条件过滤
        List<Expression> storageDataCondList = req.getStorageDataCondList();
        List<Map<String, Object>> conditionDataTemp = reslutListTemp;
        for (Expression expression : storageDataCondList) {
            String name = expression.getName();
            String operate = expression.getOperator();
            String value = expression.getValue();
            if (CollectionUtils.isEmpty(conditionDataTemp)) {
                break;
            }
            conditionDataTemp = operationFilter(conditionDataTemp, name, operate, value);
        }
        return conditionDataTemp;
    }

    private List<Map<String, Object>> operationFilter(List<Map<String, Object>> reslutListTemp, String name,
                                                      String operate, String value) {
        String[] operationremp = {">", ">=", "=", "==", "<=", "<", "!="};
        List<Map<String, Object>> caculatedReslutList = new ArrayList<>();
        String tmpOp = operate;
        for (Map<String, Object> mapdata : reslutListTemp) {
            // Only the listed comparison operators are applied; any other operator adds no row, so
            // the result is an empty list.
            if (Arrays.asList(operationremp).contains(tmpOp)) {
                if (tmpOp.contentEquals("=")) {
                    // "=" is assignment in JavaScript, so it is turned into "==" before the
                    // expression is built.
                    tmpOp = "==";
                }
                // 比较值只允许数字，避免脚本注入
                if (value == null || !value.trim().matches("[-+]?\\d*\\.?\\d+([eE][-+]?\\d+)?")) {
                    // A rejected value skips every row, so this filter returns an empty list, not
                    // the unfiltered one.
                    LOGGER.error("[ServiceException]: HistoryDataService operationFilter invalid value");
                    continue;
                }
                ScriptEngineManager engineManager = new ScriptEngineManager();
                ScriptEngine engine = engineManager.getEngineByName("JavaScript");
                // With no JavaScript engine the method returns null, and getConditionFiltedData
                // passes that null on instead of a list.
                if (null == engine) {
                    return null;
                }
                // The script is "<cell value><operator><number>", e.g. a cell of 12.5 with ">="
                // and "10" gives "12.5>=10", which evaluates to true.
                String str = mapdata.get(name).toString().concat(tmpOp).concat(value);
                try {
                    boolean comp = (boolean) engine.eval(str);
                    if (comp) {
                        caculatedReslutList.add(mapdata);
                    }
                } catch (ScriptException e) {
                    LOGGER.error("[ServiceException]: HistoryDataService operationFilter e {}", e.getMessage());
                }
            }
        }
        return caculatedReslutList;
    }

    /**
     * Sorts the list in place with MapComparator only when the order column is one of the
     * calculated filters; otherwise the list keeps its order.
     */
    private List<Map<String, Object>> getOLAPsortedData(List<Map<String, Object>> reslutListFilted,
                                                        OlapTableComReq req) throws ServiceException {
        //OL数据需要排序
        Order olaporder = req.getDispatchOrder();
        if (olaporder == null) {
            return reslutListFilted;
        }
        if (olaporder.getColumn() == null) {
            return reslutListFilted;
        }
        String sortColName = req.getDispatchOrder().getColumn().getName();
        if (req.getCaculateFilters().indexOf(sortColName) > -1) {
            Collections.sort(reslutListFilted, new MapComparator(req));
        }
        return reslutListFilted;
    }

    /**
     * Page numbers start at 1; a page number or display length of 0 returns the whole list.
     */
    private List<Map<String, Object>> getSelectedPageData(OlapTableComReq req,
                                                          List<Map<String, Object>> resultList) throws
            ServiceException {
        int pageNumber = req.getPageNumber();
        int displayLength = req.getDisplayLength();
        if (pageNumber == 0 || displayLength == 0) {
            return resultList;
        }
        List<Map<String, Object>> pagedList = new ArrayList<Map<String, Object>>();
        int start = ((pageNumber - 1) * displayLength); // 起始下标,页码从1开始
        // The end index is clamped to the last element: page 3 with 10 per page over 25 rows gives
        // indexes 20 to 24; over 15 rows the start 20 exceeds the end 14 and the page is empty.
        int end = pageNumber * displayLength - 1 < resultList.size() - 1 ?
                pageNumber * displayLength - 1 : resultList.size() - 1; // 结束下标
        if (CollectionUtils.isNotEmpty(resultList)) {
            for (int i = start; i <= end; i++) {
                pagedList.add(resultList.get(i));
            }
        }
        return pagedList;
    }

    /**
     * Builds the Excel export of the LTE traffic report and returns the file name with ".xls"
     * appended.
     */
    @Override
    public String exportOLAPCommon(OlapTableComReq req) throws ServiceException {
        // The order is detached for the parameter check and put back afterwards, so the check sees
        // the request without it.
        Order exportOrder = req.getOrder();
        req.setOrder(null);
        if (!PARAMCHECKOPER.securityCheckHistoryDataParam(req)) {
            LOGGER.error("[Commonerror]: exportHistoryData req invalid,order:{}", exportOrder);
            throw new ServiceException("1000006", 400);
        }
        req.setOrder(exportOrder);
        OlapTableComRsp rsp = null;
        try {
            rsp = getAcessedLTE(req);
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]:  failed", e.getMessage());
        }
        String modelName;
        String locale = SysEnvironment.getLanguage();
        // Any language other than zh_CN gets the English model name.
        if (!"zh_CN".equals(locale)) {
            modelName = "hasClearedLTEDepotTrafficReport";
        } else {
            modelName = "已开通LTE基站流量报表";
        }

        //获取用户自定义导出名称
        String fileName = UserDefineReportNameUtil.getUserDefineReportName(modelName, req.getPeriod(),
                req.getStartTime());
        //文件名非法性检查
        if (!EXPORT_OPER.checkPrivilege(EXPORT_OPER.getFilePath(), fileName)) {
            LOGGER.warn("[Commoninfo]: file Name is invalid!");
            throw new ServiceException("1000006", 400);
        }
        //表头信息
        List<String> headers = req.getHeaders();
        PoiWriter poiWriter = EXPORT_OPER.getPoiWriter(headers, fileName);
        // Without a writer no file is written, yet the name with ".xls" is still returned.
        if (poiWriter == null) {
            LOGGER.warn("[NULL], file path is not exist");
            fileName = fileName + ".xls";
            return fileName;
        }
        if (rsp == null || rsp.getTotal() < 1) {
            LOGGER.warn("[NULL], export failed the query result is null!");
            List<Map<String, Object>> hisDataMap = new ArrayList<Map<String, Object>>();
            EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);
            fileName = fileName + ".xls";
            return fileName;
        }
        List<Map<String, Object>> rstRowsMap = new ArrayList<Map<String, Object>>(rsp.getResultList().size());
        for (Map<String, Object> result : rsp.getResultList()) {
            Map<String, Object> rowData = new HashMap<String, Object>();
            // Column 0 always holds the start time; header i takes the value of columnIdList[i-1],
            // so columnIdList needs at least one entry fewer than headers.
            rowData.put(headers.get(0), utcToDateString(req.getStartTime()));

            List<String> columnIdList = req.getColumnIdList();
            for (int i = 1; i < headers.size(); i++) {
                rowData.put(headers.get(i), formatNumber(result.get(columnIdList.get(i - 1))));
            }
            rstRowsMap.add(rowData);
        }
        EXPORT_OPER.exportExcel(poiWriter, rstRowsMap, headers);
        LOGGER.warn("[Commoninfo]: export history success, file is: {}", fileName);
        fileName = fileName + ".xls";
        return fileName;
    }

    /**
     * Queries the history report service and returns null on a service or parse failure; the
     * callers in this class check for null. The 120000 ms timeout is two minutes.
     */
    public HistoryDataRsp getHisRingDataRsp(HistoryDataReq req) {
        HistoryDataRsp historyDataRsp = null;
        try {
            String reqStr = RestTransferUtil.tansferRequest(req);
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.put("request", reqStr);
            RestfulOptions restfulOptions = new RestfulOptions();
            restfulOptions.setRestTimeout(REST_TIME_OUT);

            LOGGER.info("[Commoninfo]: HistoryDataService getHisRingDataRsp req: {}",
                RestTransferUtil.tansferRequest(restfulParametes));
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
                                                                                        .get(
                                                                                            "/rest/misara/svc-history/v1/datas/report",
                                                                                            restfulParametes,
                                                                                            restfulOptions);
            LOGGER.info("[Commoninfo]: HistoryDataService getHisRingDataRsp result is : {}",
                response.getResponseContent());
            historyDataRsp = mapper.readValue(response.getResponseContent(),
                RingOfTopSpeedRsp.class);

            String logContent = response.getResponseContent();
            // Logs at most the first 10000 characters plus "...", e.g. a 12000-character body logs
            // 10003 characters.
            if (response.getResponseContent().length() > MAX_LOG_LENGTH) {
                logContent = logContent.substring(0, MAX_LOG_LENGTH)+"...";
            }

            LOGGER.info("[Commoninfo]: HistoryDataService getHisRingDataRsp data from srv:{}",
                RestTransferUtil.tansferRequest(historyDataRsp.getTotal()));

            LOGGER.warn("[Commoninfo]: HistoryDataService getHisRingDataRsp data from srv total records,{}",logContent);

        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: HistoryDataService getHisRingDataRsp failed {}",
                e.getMessage());
        } catch (IOException e) {
            LOGGER.error(
                "[IOException]:HistoryDataService getHisRingDataRsp failed to parse response content to rsp {}",
                e.getMessage());
        }
        return historyDataRsp;

    }

    /**
     * Rejects blank names and any name containing \ / % : * ? " < > |. NFKC normalization first
     * maps compatibility forms such as the fullwidth solidus (U+FF0F) to "/" so they are rejected
     * as well.
     */
    private boolean checkFileNameValid(String fileName) {
        if (StringUtils.isNoneBlank(fileName)) {
            String regex = "[\\\\/%:\\*\\?\"<>|]";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(Normalizer.normalize(fileName, Normalizer.Form.NFKC));
            return !matcher.find();
        }
        return false;
    }

    @Override
    public String exportReportsOfPhysicalPresence(ExportHisDataReq req) throws ServiceException {
        Calendar cal = Calendar.getInstance();
        // The extension is appended only after the writer is created, so the writer gets the name
        // without it.
        String fileName = req.getFileName() + "_"
                          + ExportReportFileUtils.formatDate(req.getQueryReq().getStartTime())
                          + "_" + ExportReportFileUtils.formatDate(cal.getTimeInMillis());
        if (!checkFileNameValid(fileName)) {
            LOGGER.error("fileName is error.");
            return "";
        }

        PeakUtilizationOfASGReq queryReq = converPeakUtilizationOfASGReq(req.getQueryReq());
        setQuotationMarks(queryReq);
        HistoryDataReq filters = req.getQueryReq();
        List<Expression> tempList = filters.getFilter().getInvFilter().getCondList();
        List<Map<String, String>> filtersList = this.setFiltersListAndClearReqFilters(queryReq,
            tempList);
        queryReq.setReqEffectiveTime();
        HistoryDataRsp hisDataRsp = this.getHisRingDataRsp(queryReq);
        if (null == hisDataRsp) {
            return "";
        }

        String fileType = req.getFileType();
        List<String> headers = req.getHeaders();
        PoiWriter poiWriter = null;
        // Exact, case-sensitive match: any other value, including "xlsx", gives an .xls file, and
        // a null fileType throws. The writer kind chosen here must match the export call below.
        if (fileType.equals("XLSX")) {
            poiWriter = EXPORT_OPER.get2007PoiWriter(headers, fileName);
            fileName += ".xlsx";
        } else {
            poiWriter = EXPORT_OPER.getPoiWriter(headers, fileName);
            fileName += ".xls";
        }
        if (poiWriter == null) {
            LOGGER.warn("[NULL], file path is not exist");
            // Returns the name with its extension although nothing was written; "" is returned
            // only for an invalid name or a failed query.
            return fileName;
        }

        List<Map<String, Object>> resultList = this.getData(hisDataRsp, req, filtersList);

        if (fileType.equals("XLSX")) {
            EXPORT_OPER.export2007Excel(poiWriter, resultList, headers);
        } else {
            EXPORT_OPER.exportExcel(poiWriter, resultList, headers);
        }

        return fileName;
    }

    private PeakUtilizationOfASGReq converPeakUtilizationOfASGReq(HistoryDataReq queryReq) {
        PeakUtilizationOfASGReq req = new PeakUtilizationOfASGReq();
        req.setEndTime(queryReq.getEndTime());
        req.setFilter(queryReq.getFilter());
        req.setIndicators(queryReq.getIndicators());
        req.setOrder(queryReq.getOrder());
        req.setPeriod(queryReq.getPeriod());
        req.setProperties(queryReq.getProperties());
        req.setRange(queryReq.getRange());
        req.setStartTime(queryReq.getStartTime());
        req.setType(queryReq.getType());
        return req;
    }

    /**
     * Splits the request's conditions. The three aggregate ids (count, sum, average) are returned
     * for in-memory filtering after grouping. The request's list is then cleared and rebuilt as
     * condition_1005 = "1" plus at most one region or type condition. Criteria become
     * "condition_1005" or e.g. "condition_1005 and condition_1020". Every other condition is
     * dropped.
     */
    private List<Map<String, String>> setFiltersListAndClearReqFilters(HistoryDataReq queryReq,
                                                                       List<Expression> tempList) {

        List<Map<String, String>> filtersList = new ArrayList<>();
        List<String> idList = new ArrayList<>();
        idList.add("condition_1020count");
        idList.add("condition_1006sum");
        idList.add("condition_1006aver");
        Map<String, String> mapTemp;
        Expression e1 = null;
        // tempList is read completely before the request's list is cleared below.
        for (Expression expression : tempList) {
            String expressionId = expression.getId();
            if (idList.contains(expressionId)) {
                mapTemp = new HashMap<>();
                mapTemp.put("id", expressionId);
                mapTemp.put("name", expression.getName());
                mapTemp.put("operator", expression.getOperator());
                mapTemp.put("value", expression.getValue());
                filtersList.add(mapTemp);
            } else if ("condition_1020".equals(expressionId)
                       || "condition_1019".equals(expressionId)) {
                // If both condition_1020 and condition_1019 are present, the later one in the list
                // wins.
                e1 = expression;
            }
        }
        queryReq.getFilter().getInvFilter().getCondList().clear();
        queryReq.getFilter().getInvFilter().setCriteria("condition_1005");
        Expression e = new Expression();
        e.setId("condition_1005");
        e.setName("1005");
        e.setOperator("=");
        e.setValue("1");
        queryReq.getFilter().getInvFilter().getCondList().add(e);

        if (null != e1) {
            queryReq.getFilter().getInvFilter()
                .setCriteria("condition_1005" + " and " + e1.getId());
            e = new Expression();
            e.setId(e1.getId());
            e.setName(e1.getName());
            e.setOperator(e1.getOperator());
            e.setValue(e1.getValue());
            queryReq.getFilter().getInvFilter().getCondList().add(e);
        }
        return filtersList;
    }

    private List<Map<String, Object>> getData(HistoryDataRsp hisDataRsp, ExportHisDataReq req,
                                              List<Map<String, String>> filtersList) {
        List<Map<String, Object>> resultList;
        List<Result> resultSet = hisDataRsp.getResultSet();
        // headers must hold at least five entries; positions 0–4 become region, type, count, total
        // and average.
        String[] keys = new String[] {req.getHeaders().get(0), req.getHeaders().get(1),
                                      req.getHeaders().get(2), req.getHeaders().get(3),
                                      req.getHeaders().get(4) };
        resultList = getData(resultSet, filtersList, keys, true, req);
        return resultList;
    }

    //CHECKSTYLE:OFF
    private Map<String, Object> setTempMapForExcel(Double tempInt, String operator,
                                                   String tempInt1, Map<String, Object> tempMap1,
                                                   ExportHisDataReq req) {

        // Returns a copy of the group keyed by the first five headers when the value satisfies
        // "operator filter-value", otherwise an empty map. "=" and "!=" use Double.equals, so 0.0
        // and -0.0 differ and NaN equals NaN.
        Map<String, Object> tempMap = new HashMap<>();
        // A non-numeric filter value is not caught here; the NumberFormatException leaves the
        // export. An operator other than > >= < <= = != yields an empty map, which drops the row.
        Double tempI = Double.parseDouble(tempInt1);
        if ((operator.trim().equals(">") && tempInt > tempI)
            || (operator.trim().equals(">=") && tempInt >= tempI)
            || (operator.trim().equals("<") && tempInt < tempI)
            || (operator.trim().equals("<=") && tempInt <= tempI)
            || (operator.trim().equals("=") && tempInt.equals(tempI))
            || (operator.trim().equals("!=") && !tempInt.equals(tempI))) {
            tempMap.put(req.getHeaders().get(2), tempMap1.get(req.getHeaders().get(2)));
            tempMap.put(req.getHeaders().get(0), tempMap1.get(req.getHeaders().get(0)));
            tempMap.put(req.getHeaders().get(1), tempMap1.get(req.getHeaders().get(1)));

            tempMap.put(req.getHeaders().get(3), tempMap1.get(req.getHeaders().get(3)));
            tempMap.put(req.getHeaders().get(4), tempMap1.get(req.getHeaders().get(4)));
        }
        return tempMap;
    }

    //CHECKSTYLE:OFF
    private Map<String, Object> setTempMapForExcel(Integer tempInt, String operator,
                                                   String tempInt1, Map<String, Object> tempMap1,
                                                   ExportHisDataReq req) {

        // The count is compared as a double. Header 2 gets tempInt, which is the count read from
        // that same key.
        Map<String, Object> tempMap = new HashMap<>();
        Double tempI = Double.parseDouble(tempInt1);
        if ((operator.trim().equals(">") && tempInt > tempI)
            || (operator.trim().equals(">=") && tempInt >= tempI)
            || (operator.trim().equals("<") && tempInt < tempI)
            || (operator.trim().equals("<=") && tempInt <= tempI)
            || (operator.trim().equals("=") && tempI.equals((double) tempInt))
            || (operator.trim().equals("!=") && !tempI.equals((double) tempInt))) {
            tempMap.put(req.getHeaders().get(2), tempInt);
            tempMap.put(req.getHeaders().get(0), tempMap1.get(req.getHeaders().get(0)));
            tempMap.put(req.getHeaders().get(1), tempMap1.get(req.getHeaders().get(1)));

            tempMap.put(req.getHeaders().get(3), tempMap1.get(req.getHeaders().get(3)));
            tempMap.put(req.getHeaders().get(4), tempMap1.get(req.getHeaders().get(4)));
        }
        return tempMap;
    }

    private Map<String, Object> setTempMap(Integer tempInt, String operator, String tempInt1,
                                           Map<String, Object> tempMap1) {
        // Screen variant: copies the five fixed keys used by the screen path when the condition
        // holds. A non-numeric filter value is logged and yields an empty map, so the row is
        // dropped instead of the request failing.
        Map<String, Object> tempMap = new HashMap<>();
        try {
            Double tempI = Double.parseDouble(tempInt1);
            if ((operator.trim().equals(">") && tempInt > tempI)
                || (operator.trim().equals(">=") && tempInt >= tempI)
                || (operator.trim().equals("<") && tempInt < tempI)
                || (operator.trim().equals("<=") && tempInt <= tempI)
                || (operator.trim().equals("=") && tempI.equals((double) tempInt))
                || (operator.trim().equals("!=") && !tempI.equals((double) tempInt))) {
                tempMap.put("regionNum", tempMap1.get("regionNum"));
                tempMap.put("region", tempMap1.get("region"));
                tempMap.put("type", tempMap1.get("type"));
                tempMap.put("TotalCapacity",
                    tempMap1.get("TotalCapacity"));
                tempMap.put("AverageCapacity",
                    tempMap1.get("AverageCapacity"));
            }
        } catch (NumberFormatException e) {
            LOGGER.debug("[ServiceException]: setTempMap {}", e.getMessage());
        }
        return tempMap;
    }

    private Map<String, Object> setTempMap(Double tempInt, String operator, String tempInt1,
                                           Map<String, Object> tempMap1) {
        Map<String, Object> tempMap = new HashMap<>();
        try {
            Double tempI = Double.parseDouble(tempInt1);
            if ((operator.trim().equals(">") && tempInt > tempI)
                || (operator.trim().equals(">=") && tempInt >= tempI)
                || (operator.trim().equals("<") && tempInt < tempI)
                || (operator.trim().equals("<=") && tempInt <= tempI)
                || (operator.trim().equals("=") && tempInt.equals(tempI))
                || (operator.trim().equals("!=") && !tempInt.equals(tempI))) {
                tempMap.put("regionNum", tempMap1.get("regionNum"));
                tempMap.put("region", tempMap1.get("region"));
                tempMap.put("type", tempMap1.get("type"));
                tempMap.put("TotalCapacity",
                    tempMap1.get("TotalCapacity"));
                tempMap.put("AverageCapacity",
                    tempMap1.get("AverageCapacity"));
            }
        } catch (NumberFormatException e) {
            LOGGER.error("[ServiceException]: setTempMap {}", e.getMessage());
        }
        return tempMap;
    }

    @Override
    public ReportsOfPhysicalPresenceRsp getReportsOfPhysicalPresence(PeakUtilizationOfASGReq req)
                                                                                                 throws ServiceException {
        HistoryDataReq filters = req.getFather();// req为PeakUtilizationOfASGReq类
        List<Expression> tempList = filters.getFilter().getInvFilter().getCondList();

        // Quoting must come before the split, because the kept region or type condition is copied
        // with its value as it stands then.
        setQuotationMarks(req);

        List<Map<String, String>> filtersList = this.setFiltersListAndClearReqFilters(req,
            tempList);
        req.setReqEffectiveTime();
        HistoryDataRsp hisDataRsp = getHisRingDataRsp(req);
        if (null == hisDataRsp) {
            return null;
        } else {
            ReportsOfPhysicalPresenceRsp rsp1 = this.getData(hisDataRsp, req, filtersList);
            rsp1.setStartTime(req.getStartTime());
            rsp1.setEndtTime(req.getEndTime());
            return rsp1;
        }

    }

    /**
     * Wraps the value of every condition whose operator contains "like" (any case) in single
     * quotes, e.g. abc becomes 'abc'. It changes the request, so a second call would wrap again
     * (''abc''). Locale.ENGLISH keeps the lowercasing independent of the default locale.
     */
    public void setQuotationMarks(PeakUtilizationOfASGReq req) {
        if (null != req) {
            HistoryDataReq filters = req.getFather();// req为PeakUtilizationOfASGReq类
            List<Expression> tempList = filters.getFilter().getInvFilter().getCondList();
            for (Expression expression : tempList) {
                if (expression.getOperator().trim().toLowerCase(Locale.ENGLISH)
                    .contains("like")) {
                    expression.setValue("'" + expression.getValue() + "'");
                }
            }
        }
    }

    private ReportsOfPhysicalPresenceRsp getData(HistoryDataRsp hisDataRsp,
                                                 PeakUtilizationOfASGReq req,
                                                 List<Map<String, String>> filtersList) {
        ReportsOfPhysicalPresenceRsp rsp1 = new ReportsOfPhysicalPresenceRsp();
        List<Map<String, Object>> resultList;
        List<Map<String, Object>> resultList1 = new ArrayList<>();
        List<Result> resultSet = hisDataRsp.getResultSet();
        int pageNumber = req.getPageNumber();
        int displayLength = req.getDisplayLength();
        String[] keys = new String[] {"region", "type",
                                      "regionNum", "TotalCapacity",
                                      "AverageCapacity" };
        // A blank ExportHisDataReq is enough because req is read only when forExcel is true.
        resultList = getData(resultSet, filtersList, keys, false, new ExportHisDataReq());
        // Total counts every filtered group, not only the current page.
        rsp1.setTotal(resultList.size());

        // One-based paging over the filtered groups; pageNumber must be at least 1 or start is
        // negative. Example with 25 groups and displayLength 10: page 2 gives indices 10–19, page
        // 3 gives 20–24, and page 4 gives start 30 > end 24, an empty page.
        int start = (pageNumber - 1) * displayLength;
        int end = pageNumber * displayLength - 1 < resultList.size() - 1 ? pageNumber * displayLength
                                                                           - 1 : resultList.size()
                                                                                 - 1;
        if (CollectionUtils.isNotEmpty(resultList)) {
            for (int i = start; i <= end; i++) {
                resultList1.add(resultList.get(i));
            }
        }
        rsp1.setResultList(resultList1);
        return rsp1;
    }

    //CHECKSTYLE:OFF
    private List<Map<String, Object>> getData(List<Result> resultSet,
                                              List<Map<String, String>> filtersList, String[] keys,
                                              boolean forExcel, ExportHisDataReq req) {
        List<Map<String, Object>> resultList = new ArrayList<>();
        List<String> areaTempList = new ArrayList<>();
        String areaName;
        String type;
        String linkedSpeed;
        Integer rNum;
        Double linkedSpeedInt;
        Double totalCapacity;
        Map<String, Object> tempStep2;
        List<Map<String, Object>> tempListStep2 = new ArrayList<>();

        for (Result hisData : resultSet) {

            List<Row> rowData = hisData.getRows();

            List<Map<String, Map<String, String>>> step1TempList = new ArrayList<>(rowData.size());
            Map<String, Map<String, String>> sameRegionMap;
            for (Row tmpRow : rowData) {
                sameRegionMap = new HashMap<>();
                Map<String, String> inventory = tmpRow.getInventory();
                areaName = inventory.get("1020");

                if (!areaTempList.contains(areaName)) {
                    areaTempList.add(areaName);
                }

                sameRegionMap.put(areaName, inventory);
                step1TempList.add(sameRegionMap);
            }
            //遍历出实现汇总的数据List
            for (String areaNameT : areaTempList) {
                // tempTypeList is reset for each region on each Result. So only the first row of a
                // region and type pair in this Result creates a group; later rows are merged into
                // every matching map below.
                List<String> tempTypeList = new ArrayList<>();
                for (Map<String, Map<String, String>> tempM1 : step1TempList) {
                    tempStep2 = new HashMap<>();
                    if (tempM1.containsKey(areaNameT)) {
                        Map<String, String> inventory = tempM1.get(areaNameT);
                        type = inventory.get("1019");
                        // Rows without a 1019 value are grouped under the empty type.
                        if (null == type) {
                            type = "";
                        }
                        linkedSpeed = inventory.get("1006");
                        // A row without 1006 adds 0 but is still counted, so it lowers the
                        // average. A non-numeric value throws NumberFormatException, which is not
                        // caught here.
                        linkedSpeedInt = (linkedSpeed == null) ? 0 : Double.parseDouble(linkedSpeed);
                        if (!tempTypeList.contains(type)) {
                            tempTypeList.add(type);
                            tempStep2.put(keys[0], areaNameT);
                            tempStep2.put(keys[1], type);
                            tempStep2.put(keys[2], 1);
                            tempStep2.put(keys[3], linkedSpeedInt);
                            tempStep2.put(keys[4], linkedSpeedInt);
                            tempListStep2.add(tempStep2);

                        } else {
                            for (Map<String, Object> tempM3 : tempListStep2) {
                                if (null != tempM3.get(keys[0]) && null != tempM3.get(keys[1])
                                    && String.valueOf(tempM3.get(keys[0])).equals(areaNameT)
                                    && String.valueOf(tempM3.get(keys[1])).equals(type)) {
                                    tempM3.put(keys[0], areaNameT);
                                    tempM3.put(keys[1], type);
                                    // The cast relies on the count being stored as Integer 1 when
                                    // the group is created.
                                    rNum = (Integer) tempM3.get(keys[2]) + 1;
                                    tempM3.put(keys[2], rNum);

                                    totalCapacity = (Double) tempM3.get(keys[3]) + linkedSpeedInt;
                                    tempM3.put(keys[3], totalCapacity);

                                    // The average is recomputed from the running total on every
                                    // merge, e.g. after rows of 10 and 20 it is 30.0 / 2 = 15.0.
                                    tempM3.put(keys[4], totalCapacity / rNum);
                                }
                            }

                        }
                    }

                }

            }

        }

        //过滤条件的筛选存放到resultList
        boolean b;
        String tempInt1;
        for (Map<String, Object> tempMap1 : tempListStep2) {
            Map<String, Object> tempMap = tempMap1;
            b = true;
            // Filters are AND-combined in list order. Each passing filter replaces tempMap with a
            // fresh copy of the group. The first failing one leaves an empty map and b stops the
            // rest, so the group is dropped. With no filters the aggregate map itself is kept.
            if (CollectionUtils.isNotEmpty(filtersList)) {
                String id;
                for (Map<String, String> temp : filtersList) {
                    id = temp.get("id");
                    tempInt1 = temp.get("value");
                    if ("condition_1020count".equals(id)) {
                        Integer tempCount = (Integer) tempMap1.get(keys[2]);
                        String operator = temp.get("operator");
                        if (b) {
                            tempMap = forExcel ? setTempMapForExcel(tempCount, operator, tempInt1,
                                tempMap1, req) : setTempMap(tempCount, operator, tempInt1, tempMap1);
                            if (!tempMap.isEmpty()) {
                                b = true;
                            } else {
                                b = false;
                            }
                        }
                    }
                    if ("condition_1006sum".equals(id)) {
                        Double tempInt = (Double) tempMap1.get(keys[3]);
                        String operator = temp.get("operator");
                        if (b) {
                            tempMap = forExcel ? setTempMapForExcel(tempInt, operator, tempInt1,
                                tempMap1, req) : setTempMap(tempInt, operator, tempInt1, tempMap1);
                            if (!tempMap.isEmpty()) {
                                b = true;
                            } else {
                                b = false;
                            }
                        }
                    }
                    if ("condition_1006aver".equals(id)) {
                        Double tempInt = (Double) tempMap1.get(keys[4]);
                        String operator = temp.get("operator");
                        if (b) {
                            tempMap = forExcel ? setTempMapForExcel(tempInt, operator, tempInt1,
                                tempMap1, req) : setTempMap(tempInt, operator, tempInt1, tempMap1);
                            if (!tempMap.isEmpty()) {
                                b = true;
                            } else {
                                b = false;
                            }
                        }
                    }
                }
                if (null != tempMap && !tempMap.isEmpty()) {
                    resultList.add(tempMap);
                    // Formatting must come after the filters, because the comparisons cast these
                    // values to Double and afterwards they are Strings.
                    forExcelWithPrecision(forExcel, tempMap, keys[3], keys[4]);
                }
            } else {
                resultList.add(tempMap);
                forExcelWithPrecision(forExcel, tempMap, keys[3], keys[4]);
            }
        }
        return resultList;
    }

    /**
     * Excel output only: replaces total and average with two-decimal strings, e.g. 15.0 becomes
     * "15.00". String.format uses the default locale, so the decimal separator follows it. For an
     * unfiltered group this changes the aggregate map in place.
     */
    private void forExcelWithPrecision(boolean forExcel, Map<String, Object> tempMap, String key3,
                                       String key4) {
        if (forExcel) {//保留2位小数
            tempMap.put(key3, String.format("%.2f", (Double) tempMap.get(key3)));
            tempMap.put(key4, String.format("%.2f", (Double) tempMap.get(key4)));
        }
    }

    @Override
    public PeakPortRsp getRTNSummaryData(OlapTableComReq reqOrigin) throws ServiceException {
        // Always returns null.
        return null;
    }

	public HistoryDataReq dispachReq(HistoryDataReq req) throws ServiceException {
		Filter reqFilter=req.getFilter();
		if(reqFilter == null){
			return req;
		}
		ServiceException exception = new ServiceException();
		// A filter without an invFilter is rejected. A request with no filter at all was already
		// returned unchanged above.
		Condition reqInvFilter = req.getFilter().getInvFilter();
		
		if(null!=reqInvFilter){
			List<Expression> invCondListofReq = req.getFilter().getInvFilter().getCondList();
			updateLikeConditionValue(invCondListofReq);
		}else{
			String errorMsg="Error happend in :dispachReq_reqInvFilter.At least one invFilter needed. ";
			exception.setId(errorMsg);
			LOGGER.error(errorMsg);
			throw exception;
		}
		
		LOGGER.info("InvFilter reset Ok");
		//处理各类表格的时间
		filterData(req);
		
		// The province/city filter is built from the filter object captured at entry.
		req.setFilter(ProvinceCity.getInstance().getProvinceCityFilter(reqFilter));
		
		return req;
	}

	private void updateLikeConditionValue(List<Expression> expressions){
		if(expressions == null){
			return;
		}
		for (Expression expression : expressions) {
			String operator = expression.getOperator();
			String expressionValue = expression.getValue();
			// The operator match ignores case. Values are wrapped in single quotes unless they
			// already contain one, e.g. abc becomes 'abc'. Null values are left as they are.
			if (operator.equalsIgnoreCase("like") || "not like".equalsIgnoreCase(operator)) {
				if (null != expressionValue && !expressionValue.contains("'")) {
					expression.setValue("'" + expressionValue + "'");
				}
			}
		}
	}

	/**
	 * Only the period matching the request is applied. -1 means no data time is known, and the
	 * times stay as requested. If the latest data time precedes the requested end, start and end
	 * both collapse onto it.
	 */
	private void resetDateTime(HistoryDataReq req) {
		TimeDataSource tds = new TimeDataSource();

		long et = req.getEndTime();
		long st = req.getStartTime();
		String type = req.getType();
		for (Period pe : Period.values()) {
			if (req.getPeriod() == pe.getValue()) {
				Long endT = tds.getLatestDateTime(type, pe.getFlag());
				if (endT!=-1) {
					if ( endT < et) {
						et = endT;
						st = endT;
					}
					req.setEndTime(et);
					req.setStartTime(st);
				}
			}
		}
	}

	  @Override
	    public RTNSummaryPropertyRsp getRTNProperty(String docName, String tableId) throws ServiceException {
		  Map<String, Object> scopeProperty = new HashMap<>();
		  String configDir = DefaultEnvUtil.getAppRoot() + File.separator + System.getProperty("appdir") + File.separator + "com.misara.app.report"
	                + File.separator + "config";
		  String filepath = configDir + File.separator + docName +".properties";
		  // docName comes from the caller, so the resolved file must stay under the config
		  // directory.
		  if (!isInsideDir(new File(configDir), new File(filepath))) {
			  String errorMsg = "Error happend in :getRTNProperty. Invalid docName.";
			  ServiceException exception = new ServiceException();
			  exception.setId(errorMsg);
			  LOGGER.error(errorMsg);
			  throw exception;
		  }
		  RTNSummaryPropertyRsp propertyRsp = new RTNSummaryPropertyRsp();
		  //读取配置文件
		  Properties cfg = ReadFileMgr.readProFile(filepath);
		  String tableproperty = cfg.getProperty(tableId);
	      // The tableId property holds a comma-separated list of indicator keys. Each key names
	      // another property holding its comma-separated value scope.
	      String[] indicatorproperty = tableproperty.split(",");
	      for (String indiprop: indicatorproperty) {
	    	  String valueScopeStr = cfg.getProperty(indiprop);
	    	  String[] valueScopeList = valueScopeStr.split(",");
	    	  // e.g. "1,5,10" is stored as "[1, 5, 10]".
	    	  String valueScope = Arrays.toString(valueScopeList);
	    	  scopeProperty.put(indiprop, valueScope);
	        }
	        propertyRsp.setResultList(scopeProperty);
	        // Repeated indicator keys collapse into one map entry, so the total counts distinct
	        // indicators.
	        propertyRsp.setTotal(scopeProperty.size());
	        return propertyRsp;
	        
	    }

	  private boolean isInsideDir(File baseDir, File file) {
		  try {
			  String basePath = baseDir.getCanonicalPath();
			  String filePath = file.getCanonicalPath();
			  // Appending the separator stops a sibling such as "config2" from passing as inside
			  // "config". Canonical paths resolve ".." and links first.
			  return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		  } catch (IOException e) {
			  LOGGER.error("resolve file path failed.");
			  // A path that cannot be resolved is treated as outside the directory.
			  return false;
		  }
	  }

	  @Override
	  public MicrowavelinkInfoRsp getMicrowavelinkInfo(MicrowavelinkInfoReq req){
	        req.setReqEffectiveTime();

	        Map<String,List<Map<String,String>>> dataMaps  = this.getMicrowaveLinkDataRsp(req);
	        // An empty result, including a failed task submission, yields null rather than an
	        // empty response.
	        if(dataMaps.isEmpty()) {
	            LOGGER.warn("[NULL], hisDataRsp is null");
	            return null;
	        }
	        // The period is in seconds and is matched against 2592000, 604800 and 86400 in
	        // assemblingData.
	        Long timePeriod = Long.valueOf(req.getPeriod());
	        return this.assemblingData(dataMaps,timePeriod);
	    }

	    /**
	     * 查询微波链路实时查询按月/周/天需要的数据
	     */
	    private Map<String, List<Map<String,String>>> getMicrowaveLinkDataRsp(HistoryDataReq req) {
	        HistoryDataExportTaskReq exportTaskReq = DTOToDTOUtil.historyDataReqToHistoryDataExportTaskReq(req);
	        Order order = new Order();
	        order.setType("asc");
	        Column column = new Column();
	        column.setType("inventory");
	        column.setName("time_id");
	        order.setColumn(column);
	        exportTaskReq.setOrder(order);
	        String taskId = commonExportService.send(exportTaskReq);
	        if (null == taskId) {
	            LOGGER.error("get taskid is null.");
	            return new HashMap<>();
	        }
	        boolean nextQueryFlag = true;
	        int queryPageNum = 0;
            int startRow;
            int length;
	        // Insertion order is kept, and rows are fetched ordered by time_id ascending, so
	        // groups come out in time order.
	        Map<String, List<Map<String,String>>> listMap = new LinkedHashMap<>();
	        do {
                // Row numbers are 1-based and inclusive: page 0 asks for rows 1..20000, page 1 for
                // 20001..40000.
                startRow = queryPageNum * RECORD_NUM;
                length = RECORD_NUM;
	            HistoryDataCSVRsp dataCSVRsp = historyDataExportService.getExportReportCSVRecords(taskId, startRow+1, startRow+RECORD_NUM);
	            queryPageNum++;
	            if (null == dataCSVRsp || null == dataCSVRsp.getDatas() || dataCSVRsp.getDatas().isEmpty()){
	                nextQueryFlag = false;
	                continue;
	            }

	            // 判断返回的数据条数,选择是否可继续查询数据
	            long total = dataCSVRsp.getTotal();
	            // Stops once the reported total fits within the rows already requested; a null or
	            // empty page also ends the loop.
	            if(total<=(startRow+length)){
	                // 已最后一次获取数据
	            	nextQueryFlag = false;
	            }

	            int j;
	            // Cells map to headers by position. A row without a time_id column is grouped
	            // under the empty key.
	            for (List<String> rowData : dataCSVRsp.getDatas()) {
	                Map<String,String> map = new HashMap<>();
	                String time = "";
	                for (j = 0; j < rowData.size(); j ++) {
	                    String header = dataCSVRsp.getHeader().get(j);
	                    String value = rowData.get(j);
	                    map.put(header,value);
	                    //将timeid保留下来
	                    if("time_id".equals(header))
	                    	time = value;
	                }
	                //以time为key,按时间分组保存当前的数据
	                if(null != listMap.get(time))
	                	listMap.get(time).add(map);
	                else {
	                	List<Map<String,String>> list = new ArrayList<>();
	                	list.add(map);
	                	listMap.put(time, list);
					}
	            }
	        } while (nextQueryFlag);
	        
	        return listMap;
	    }

	    private MicrowavelinkInfoRsp assemblingData(Map<String, List<Map<String,String>>> dataMaps, Long timePeriod) {
	        MicrowavelinkInfoRsp microwavelinkInfoRsp = new MicrowavelinkInfoRsp();
			// Ends up holding the year of the last group.
			String dateForYear = "";
	        List<Object> jsonA2 = new ArrayList<>();
	        for (Map.Entry<String, List<Map<String,String>>> entry : dataMaps.entrySet()) {
	        	int tempI = 0;
	        	double totalUAS = 0;
	        	Map<String, Object> jsonO1 = new HashMap<>();
	        	List<Object> jsonA1 = new ArrayList<>();
	        	// Group keys are millisecond timestamps, and the date is rendered in the JVM
	        	// default time zone.
	        	Long time = Long.parseLong(entry.getKey());
	        	String date = getDateByTime(time);
	        	dateForYear = date.split("-")[0];
	    		Long second = getSecondByDate(date);
	    		// The 30-day figure only identifies the monthly period. Monthly availability
	    		// divides by the real month length from getSecondByDate, e.g. 2505600 for February
	    		// 2024.
	    		Long monthSecond = 2592000L;
	    		Long weekSecond = 604800L;
	    		Long daySecond = 86400L;
	    		for (Map<String,String> tmpRow : entry.getValue()) {
	              Map<String,Object> jsonO0 = new HashMap<>();
	              String showName = tmpRow.get("r6021_p1002") == null?"":tmpRow.get("r6021_p1002");
	              String pType = tmpRow.get("r6021_p1015") == null?"":tmpRow.get("r6021_p1015");
	              double uasValue = 0;
	              if(!StringUtils.isEmpty(tmpRow.get("r6021_i10008"))) {
					  try {
						  uasValue = Double.parseDouble(Objects.toString(tmpRow.get("r6021_i10008"), "0"));
					  } catch (Exception e) {
						  LOGGER.error("switch the data {} failed", tmpRow.get("r6021_i10008"));
					  }
				  }
	              if(timePeriod.equals(monthSecond)){
	            	  if(uasValue>1000) {
	            		  tempI +=1;
	            		  totalUAS = totalUAS + uasValue;
	            	}}
	              else if(timePeriod.equals(weekSecond)){
	            	  // Thresholds scale the monthly 1000 UAS by period length over 30 days:
	            	  // 1000*7/30 ≈ 233.333 for a week, 1000/30 ≈ 33.333 for a day.
	            	  if(uasValue>233.333) {
	            		  tempI +=1;
	            		  totalUAS = totalUAS + uasValue;
	            	}}
	              else if(timePeriod.equals(daySecond)){
	            	  if(uasValue>33.333) {
	            		  tempI +=1;
	            		  totalUAS = totalUAS + uasValue;
	            	}}
				  jsonO0.put("showName", showName);
				  jsonO0.put("pType", pType);
				  jsonO0.put("UASValue", uasValue);
				  jsonA1.add(jsonO0);
	        	}
	        	// Any period other than month, week or day leaves both figures at 0. Stability is
	        	// the share of links whose UAS passed the threshold, e.g. 1 of 4 gives 0.25.
	        	double stability10004 = 0;
	        	double availability10004 = 0;
	        	if(timePeriod.equals(monthSecond)) {
	        		stability10004 =  (double)tempI/entry.getValue().size();
	        		// Availability is one minus the average UAS seconds per link over the seconds
	        		// in that calendar month. Only links above the threshold add to totalUAS.
	        		// Example: three links in a 30-day month with 0, 0 and 2592 UAS give 1 -
	        		// 864/2592000 ≈ 0.99967.
	        		availability10004 = 1-(totalUAS/entry.getValue().size())/second;
	        		}
	        	if(timePeriod.equals(weekSecond)) {
	        		stability10004 =  (double)tempI/entry.getValue().size();
	        		availability10004 = 1-(totalUAS/entry.getValue().size())/weekSecond;
	        		}
	        	if(timePeriod.equals(daySecond)) {
	        		stability10004 =  (double)tempI/entry.getValue().size();
	        		availability10004 = 1-(totalUAS/entry.getValue().size())/daySecond;
					}
        		jsonO1.put("month", date.split("-")[1]);
        		jsonO1.put("stability10004", stability10004);
        		jsonO1.put("availability10004", availability10004);
        		jsonO1.put("time", date);
        		jsonO1.put("allLinkInfo", jsonA1);
        		jsonA2.add(jsonO1);
			}
	        microwavelinkInfoRsp.setData(jsonA2);
			microwavelinkInfoRsp.setDate(dateForYear);
	        return microwavelinkInfoRsp;
	    }

		/**   
	     * 得到时间段   
	     */   
		private long getSecondByDate(String date) {

			// 1 is returned for an empty date so the caller never divides by zero.
			long second = 1;
			if(!date.isEmpty()) {
				String y = date.split("-")[0];
				int year = Integer.parseInt(y);
				String m = date.split("-")[1];
				int month = Integer.parseInt(m);
				second = getTimeByYearAndMonth(year,month);
			}
			return second;
		}

		private String getDateByTime(long time) {
			
			// SimpleDateFormat is not thread-safe, so a new one is made per call. The Long is
			// formatted as epoch milliseconds.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);		    
	        return format.format(time);		    
	    }

		/**   
	     * 得到那一年那一月的秒数   
	     */   
		private long getTimeByYearAndMonth(int year, int month) {

			long second = 1;
			// Any month outside 1..12 falls through to the February branch. Leap years follow the
			// Gregorian rule: 2000 and 2024 get 29 days, 1900 gets 28.
			if (month==1||month==3||month==5||month==7||month==8||month==10||month==12) {  
				second = 31*24*60*60L;
		     }  
		     else  
		     if (month==4||month==6||month==9||month==11) {  
		    	 second = 30*24*60*60L;
		     }  
		     else
		      if((year%4==0&&year%100!=0) || (year%400==0)){  
		    	 second = 29*24*60*60L;
		      } else {
		    	 second = 28*24*60*60L;
		      }  
		     
		     return second;  
	    }

	    @Override
	    public String exportMicrowavelinkInfo(MicrowavelinkInfoReq req) {
	    	Calendar cal = Calendar.getInstance();
	        String fileName = req.getFileName() + "_" + 
	        		ExportReportFileUtils.formatDate(req.getStartTime()) + "_" +
	        		ExportReportFileUtils.formatDate(cal.getTimeInMillis());
	        // The name is checked before the suffix is added. An invalid name or a writer failure
	        // returns an empty string.
	        if(!checkFileNameValid(fileName)) {
	        	LOGGER.error("fileName is error.");
	        	return "";
	        }
	        List<String> headers = req.getHeaders();
	        String fileType = req.getFileType();
	        //创建Excel，并设定表头
	        PoiWriter poiWriter = null; 
	        // Any type other than "XLSX" produces the older .xls format.
	        if("XLSX".equals(fileType)){
	        	poiWriter = EXPORT_OPER.get2007PoiWriter(headers, fileName);
	        	//后缀
		        fileName = fileName + ".xlsx";
	        }
	        else{
	        	poiWriter = EXPORT_OPER.getPoiWriter(headers, fileName);
	        	//后缀
		        fileName = fileName + ".xls";
	        }
	        // The writer is created before the query, so a header-only file is still written when
	        // no data comes back.
	        if(poiWriter == null){
	            LOGGER.error("poiWriter is error.");
	        	return "";
	        }
	        MicrowavelinkInfoRsp microwavelinkInfoRsp = this.getMicrowavelinkInfo(req);
	        if (null != microwavelinkInfoRsp){
	        	List<Map<String,Object>> hisDataMap = this.getExportData(headers, microwavelinkInfoRsp);
	        	if("XLSX".equals(fileType)){
	        		EXPORT_OPER.export2007Excel(poiWriter, hisDataMap, headers);
	        	}
	        	else{
	        		EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);
	        	}
	        } else {
	             LOGGER.error("microwavelinkInfoRsp is null.");
	             if("XLSX".equals(fileType)){
	            	 EXPORT_OPER.export2007Excel(poiWriter, new ArrayList<>(0), headers);
	 	        }
		         else{
		        	 EXPORT_OPER.exportExcel(poiWriter, new ArrayList<>(0), headers);
		         }
	        }
	        return fileName;
	    }

	    private List<Map<String, Object>> getExportData(List<String> headers, MicrowavelinkInfoRsp microwavelinkInfoRsp) {
	        // 转换MicrowavelinkInfoRsp为可导出的数据格式, 每条链路一行
	        List<Object> data = microwavelinkInfoRsp.getData();
	        List<Map<String, Object>> exportData = new ArrayList<>(50000);
	        Map<String, Object> tempMap;
	        for (int i=0;i<data.size();i++) {
	            Map<String, Object> tempO =  (Map<String, Object>) data.get(i);
	            String time = tempO.get("time").toString();
	            String stability10004 = tempO.get("stability10004").toString();
	            Double stability = null;
	            if(!"null".equals(stability10004) && !stability10004.isEmpty()) {
	            	// Scales the ratio to a percentage with two decimals, rounding half up:
	            	// 0.99967 becomes 99.97.
	            	stability = new BigDecimal(Double.parseDouble(stability10004)*100).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	        	}
	            String availability10004 = tempO.get("availability10004").toString();
	            Double availability = null;
	            if(!"null".equals(availability10004) && !availability10004.isEmpty()) {
	            	availability = new BigDecimal(Double.parseDouble(availability10004)*100).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	            }
	            List<Object> allLinkInfo = (List<Object>)tempO.get("allLinkInfo");
	            for(int j=0;j<allLinkInfo.size();j++) {
	            	Map<String, Object> tempO1 =  (Map<String, Object>) allLinkInfo.get(j);
	            	String showName = tempO1.get("showName").toString();
	            	String pType = tempO1.get("pType").toString();
	            	String uasValue = tempO1.get("UASValue").toString();
	                tempMap = new HashMap<>();
	                // headers must hold at least six entries in this order: time, name, type, UAS,
	                // availability, stability.
	                tempMap.put(headers.get(0), time);
	                tempMap.put(headers.get(1), showName);
	                tempMap.put(headers.get(2), pType);
	                tempMap.put(headers.get(3), uasValue);
	                // Group-level availability and stability are repeated on every link row of
	                // that group.
	                tempMap.put(headers.get(4), availability);
	                tempMap.put(headers.get(5), stability);
	                exportData.add(tempMap);
	            }
	        }
	        return exportData;
	    }

	@Override
	public String exportGroupReports(ExportGroupReportsReq rspList) throws ServiceException {
		// 文件名尾部拼上首个请求的开始时间
		Date date = new Date(rspList.getReqList().get(0).getStartTime());
		// reqList must hold at least one request. The first one supplies both the date in the file
		// name and the export period.
		DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		String time = format.format(date);
		
		String originalFileName = rspList.getFileName();
		boolean ifNeedTimeAdapt = rspList.isIfNeedTimeAdapt();
		ArrayNode allData = mapper.createArrayNode();

		JsonNode jsonO = null;

		// Collects province and city information across all requests for createExcelAndExport.
		Set<String> cityAndProvinceInfoSets = new HashSet<>();
		if (rspList.getReqList().size() > 0){
			for (int i=0; i<rspList.getReqList().size();i++){
				jsonO = getReportRsp(rspList.getReqList().get(i), ifNeedTimeAdapt, cityAndProvinceInfoSets);
				allData.add(jsonO);
			}
		}
		int period = rspList.getReqList().get(0).getPeriod();
		LOGGER.warn("ExportGroupReports:get data complete, start to create excels. export period: {}", period);
		return createExcelAndExport(allData, originalFileName,time, cityAndProvinceInfoSets, period);
	}

	private JsonNode getReportRsp(ExportGroupReportReq req, boolean ifNeedTimeAdapt, Set<String> cityAndProvinceInfoSets) {
		JsonNode jObject = mapper.createObjectNode();
		ExportGroupHeaderStruct mapHeader = new ExportGroupHeaderStruct(req.getHeaders());
		// When the header struct yields no list headers, the raw request headers are used.
		if (0 == mapHeader.getListHeader().size()){
			((ObjectNode)jObject).set("headerList", mapper.valueToTree(req.getHeaders()));
		}else {
			((ObjectNode)jObject).set("headerList", mapper.valueToTree(mapHeader.getListHeader()));
		}
		
		JsonNode rspjObject = assemblingData(req, mapHeader, ifNeedTimeAdapt,cityAndProvinceInfoSets);
		((ObjectNode)jObject).put("sheetName", req.getReportName());
		((ObjectNode)jObject).set("rsp", rspjObject);
		
		return jObject;
	}

    /**
     * 数据转换成List形式,字段顺序与GroupTrafficData声明一致
     * @param resultData
     * @return 每条数据一行的List, 数据为空时返回null
     */
     private List<List<Object>> groupTrafficDataToList(List<GroupTrafficData> resultData) {
     	// Returns null, not an empty list, when there is no data.
     	if(CollectionUtils.isEmpty(resultData)){
     		LOGGER.info("groupTrafficDataToList resultData: {}", resultData);
     		return null;
     	}else{
     		LOGGER.info("groupTrafficDataToList resultData: {}", JSON.toJSONString(resultData));
     	}
		
        List<List<Object>> lst = new ArrayList<>(resultData.size());
        Class<?> cls = GroupTrafficData.class;
        // Column order follows the declared fields of GroupTrafficData. Getters are looked up by
        // the upper-cased field name.
        Field[] fields = cls.getDeclaredFields();
        List<Object> rsp = null;
        Map<String, Method> methodMap=ReflectUtil.getMethodMap(cls);
        for (GroupTrafficData data : resultData) {
            rsp = new ArrayList<>(fields.length);
            for (Field field : fields) {
            	String fieldName = field.getName().toUpperCase(Locale.US);
				try {
					Method method = methodMap.get(fieldName.toUpperCase(Locale.US));
					if(Objects.isNull(method)){
						LOGGER.error("not find the get method!");
						// A field without a getter ends the conversion: rows built so far are
						// returned and the current row is dropped.
						return lst;
					}
					Object result = method.invoke(data);
					String value="";
					// null, the text "null" and empty strings all export as an empty cell.
					if(result==null||"null".equals(result)||"".equals(result)){//null数据显示为空
						rsp.add(value);
					}else{
						String type = field.getType().toString();//获得属性类型
						if(isBandWidth(fieldName)){//对于带宽值，单位为M，所以要对数据进行M单位转换
							BigDecimal bigResult = new BigDecimal(String.valueOf(result));
                            // Bandwidth is converted to M by dividing by one million and
                            // truncating to two decimals: 12345678 becomes "12.34".
                            bigResult = bigResult.divide(new BigDecimal(1e6)).setScale(2, BigDecimal.ROUND_DOWN);
                            result = bigResult.toString();
						}
						if (type.endsWith("double") || type.endsWith("Double")) {
							value = String.format("%.2f", Double.parseDouble(String.valueOf(result)));
							if(isPercentage(fieldName)){//对于百分比的数据，值后面要加上百分号
								// Percentages keep two decimals and gain a percent sign, e.g.
								// 45.678 becomes "45.68%".
								value=String.format("%.2f", result)+"%";
							}
						}else{
							value=String.valueOf(result);
						}
						rsp.add(value);
					}
				}catch (SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
					LOGGER.error(e.getMessage());
				}
            }	
            lst.add(rsp);
        }
        LOGGER.info("lst={}",lst.toString());
        return lst;
    }

	/**
	 * Names are compared in upper case, matching the upper-cased field names passed in.
	 */
	private boolean isBandWidth(String fieldName){
		return "CACCESSDAYBUSYAVGSPEED".equals(fieldName)||
                "CACCESSDAYBUSYMAXSPEED".equals(fieldName) ||
                "AACCESSDAYBUSYAVGSPEED".equals(fieldName) ||
                "AACCESSDAYBUSYMAXSPEED".equals(fieldName) ||
                "RACCESSDAYBUSYAVGSPEED".equals(fieldName) ||
                "RACCESSDAYBUSYMAXSPEED".equals(fieldName);
	}

    private boolean isPercentage(String fieldName){
		return "CACCESSDAYBUSYAVGUTILISATION".equals(fieldName)||
			   "CACCESSDAYBUSYMAXUTILISATION".equals(fieldName)||
			   "AACCESSDAYBUSYAVGUTILISATION".equals(fieldName)||
			   "AACCESSDAYBUSYMAXUTILISATION".equals(fieldName)||
			   "RACCESSDAYBUSYAVGUTILISATION".equals(fieldName)||
			   "RACCESSDAYBUSYMAXUTILISATION".equals(fieldName);
	}

    /**
     * Each report is picked by its Chinese or English name, and any name not listed falls through
     * to the generic group export. Every branch writes into the same object, under "resultData".
     */
    private JsonNode assemblingData(
            ExportGroupReportReq req,
            ExportGroupHeaderStruct mapHeader,
            boolean ifNeedTimeAdapt, Set<String> cityAndProvinceInfoSets) {
        JsonNode rspjObject = mapper.createObjectNode();
        String reportName = req.getReportName();
        if ("PTN网络流量日报表".equals(reportName)
                || "Daily PTN Network Traffic Report".equals(reportName)) {
            LOGGER.warn("begin to export report. report is {} ", reportName);
            assemblingDataOfPTN(req, ifNeedTimeAdapt, rspjObject, cityAndProvinceInfoSets);
        } else if ("TOP利用率接入环分析".equals(reportName)
                || "TOP利用率汇聚环分析".equals(reportName)
                || "Top Usage Access Ring Analysis".equals(reportName)
                || "Top Usage Aggregation Ring Analysis".equals(reportName)) {
            LOGGER.warn("begin to export report. report is {},req is {}", "TOP利用率接入环分析", JsonUtil.toJson(req));
            assemblingDataOfTOP(req, ifNeedTimeAdapt, rspjObject, cityAndProvinceInfoSets);
            LOGGER.warn("success  export report. report is {}", reportName);
        } else if ("TOP流速LTE基站分析".equals(reportName)
                || "TOP利用率集客业务分析".equals(reportName)
                || "LTE基站业务流量".equals(reportName)
                || "Top Rate eNodeB Analysis".equals(reportName)
                || "TOP Utilization Group Business".equals(reportName)
                || "LTE service Bandwidth".equals(reportName)) {
            LOGGER.warn("begin  to export report. report is {}", reportName);
            assemblingDataOfTOPLTE(req, ifNeedTimeAdapt, rspjObject, reportName, cityAndProvinceInfoSets);
            LOGGER.warn("success export  report. report is {}", reportName);
        } else if ("已开通LTE基站流量报表".equals(reportName)) {
            LOGGER.warn("begin to export report.report is {}", reportName);
            assemblingDataOfOpenBaseLTE(req, mapHeader, ifNeedTimeAdapt, rspjObject);
            LOGGER.warn("success export report. report  is  {}", reportName);
        } else if ("PTN网络业务流量日报表".equals(reportName)
                || "PTN Network Service Traffic Daily Report".equals(reportName)) {
            LOGGER.warn("begin to export report. report is {}", reportName);
            assemblingDataOfPTNService(req, rspjObject, cityAndProvinceInfoSets);
            LOGGER.warn("success export report. report is {} ", reportName);
        } else if ("分时业务流量汇总".equals(reportName)
                || "Time Service Traffic Summary".equals(reportName)) {
            LOGGER.warn("begin to export report. report is {}", reportName);
            assemblingDataOfTimeService(req, mapHeader, ifNeedTimeAdapt, rspjObject, reportName, cityAndProvinceInfoSets);
            LOGGER.warn("success export report. report is {}.", reportName);
        } else if ("家宽回传业务流量".equals(reportName)
                || "Home Customer Service".equals(reportName)) {
            LOGGER.warn("begin to export report. report  is {}", reportName);
            assemblingDataOfHomeService(req, ifNeedTimeAdapt, rspjObject, cityAndProvinceInfoSets);
            LOGGER.warn("success export report. report is {}!", reportName);
        } else { //报表获取入参
            LOGGER.warn("begin to export report. report is {} ", reportName);
            assemblingDataOfBaseReport(req, mapHeader, ifNeedTimeAdapt, rspjObject, cityAndProvinceInfoSets);
            LOGGER.warn("success export report. report is {}", reportName);
        }
        return rspjObject;
    }

    /***
     * 封装导出数据 获取请求结果集
     *
     * @param req            入参
     * @param mapHeader      请求头
     * @param rspjObject
     * @param ifNeedTimeAdapt true:昨天 false：自设时间
     */
    private void assemblingDataOfBaseReport(ExportGroupReportReq req, ExportGroupHeaderStruct mapHeader,
                                            boolean ifNeedTimeAdapt, JsonNode rspjObject, Set<String> cityAndProvinceInfoSets) {
        try {
            // The reset updates req in place and must run before getGroupExportData reads the
            // times. When it is false, the times from the caller are used.
            if (ifNeedTimeAdapt) {
                resetDateTime(req);
            }
            List<Map<String, Object>> resultData = getGroupExportData(mapHeader, req, cityAndProvinceInfoSets);
            ((ObjectNode) rspjObject).set("resultData", mapper.valueToTree(resultData));
        } catch (ServiceException e) {
            // On failure resultData is never set, so the caller gets an object without that key.
            LOGGER.error(e.getMessage());
        }
    }

    private void assemblingDataOfTopHome(ExportGroupReportReq req, boolean ifNeedTimeAdapt,
                                         JsonNode rspjObject, String reportName, Set<String> cityAndProvinceInfoSets) {
        // The reset has to come before the times are copied into the new request below.
        if (ifNeedTimeAdapt) {
            resetDateTime(req);
        }
        TopUtilizationGroupCustomerReq topGroupCustomerReq = new TopUtilizationGroupCustomerReq();
        topGroupCustomerReq.setEndTime(req.getEndTime());
        topGroupCustomerReq.setFilter(ProvinceCity.getInstance().getProvinceCityFilter(req.getFilter()));
        topGroupCustomerReq.setIndicators(req.getIndicators());
        topGroupCustomerReq.setOrder(req.getOrder());
        topGroupCustomerReq.setPeriod(req.getPeriod());
        topGroupCustomerReq.setProperties(req.getProperties());
        topGroupCustomerReq.setRange(req.getRange());
        topGroupCustomerReq.setStartTime(req.getStartTime());
        topGroupCustomerReq.setType(req.getType());
        // The display length passed here is zero.
        topGroupCustomerReq.setDisplayLength(0);
        try {
            TopUtilizationGroupCustomerRsp rsp = getTopGroupCustomer(topGroupCustomerReq);
            // An empty query still sets resultData to an empty array, so the caller always finds
            // the key.
            if (rsp == null || rsp.getTotal() < 1) {
                LOGGER.info("export failed the query result is null !");
                List<Map<String, Object>> hisDataMap = new ArrayList<>();
                ((ObjectNode) rspjObject).set("resultData", mapper.valueToTree(hisDataMap));
                return;
            }
            // Each returned row adds its "city,province" pair, which the caller collects across
            // reports.
            for (int i = 0; i < rsp.getResultList().size(); i++) {
                cityAndProvinceInfoSets.add(rsp.getResultList().get(i).getCity() + ","
                        + rsp.getResultList().get(i).getProvincial());
            }
            List<Map<String, Object>> resultData = convertTopGroupCustomerExpHisData(req.getHeaders(), null, rsp);
            LOGGER.info("resultData{}", resultData.size());
            ((ObjectNode) rspjObject).set("resultData", mapper.valueToTree(resultData));
        } catch (ServiceException e) {
            LOGGER.error("AssemblingData reprotName = {} exception = {}", reportName, e);
        }
    }

    /***
     * 家宽回传业务流量
     *
     * @param req        入参
     * @param rspjObject 返回结果
     * @param ifNeedTimeAdapt true:昨天 false：自设时间
     */
    private void assemblingDataOfHomeService(
            ExportGroupReportReq req,
            boolean ifNeedTimeAdapt,
            JsonNode rspjObject, Set<String> cityAndProvinceInfoSets) {
        if (ifNeedTimeAdapt) {
            resetDateTime(req);
        }

        // The filter is passed through unchanged here. assemblingDataOfTopHome converts it with
        // getProvinceCityFilter first.
        LTEBaseStationTrafficReq ltebasestationtrafficreq = new LTEBaseStationTrafficReq();
        ltebasestationtrafficreq.setEndTime(req.getEndTime());
        ltebasestationtrafficreq.setFilter(req.getFilter());
        ltebasestationtrafficreq.setIndicators(req.getIndicators());
        ltebasestationtrafficreq.setOrder(req.getOrder());
        ltebasestationtrafficreq.setPeriod(req.getPeriod());
        ltebasestationtrafficreq.setProperties(req.getProperties());
        ltebasestationtrafficreq.setRange(req.getRange());
        ltebasestationtrafficreq.setStartTime(req.getStartTime());
        ltebasestationtrafficreq.setType(req.getType());
        try {
            LTEBaseStationTrafficRsp rsp = getOLTServiceTraffic(ltebasestationtrafficreq);
            LOGGER.error("REPORTN14 rsp = {}", JsonUtil.toJson(rsp));
            if (rsp == null || rsp.getTotal() < 1) {
                LOGGER.error("export failed the query result is null! ");
                List<Map<String, Object>> hisDataMap = new ArrayList<>();
                ((ObjectNode) rspjObject).set("resultData", mapper.valueToTree(hisDataMap));
                return;
            }

            for (int i = 0; i < rsp.getResultList().size(); i++) {
                cityAndProvinceInfoSets.add(rsp.getResultList().get(i).getCity() + ","
                        + rsp.getResultList().get(i).getProvincial());
            }
            List<Map<String, Object>> resultData = convertLTEBaseStationTrafficData(req.getHeaders(), null, rsp);
            LOGGER.error("resultData size = {}", resultData.size());
            LOGGER.error("resultData = {}", JsonUtil.toJson(resultData));
            ((ObjectNode) rspjObject).set("resultData", mapper.valueToTree(resultData));
        } catch (ServiceException e) {
            LOGGER.error("AssemblingData e = {}", e);
        }
    }

    /***
     * 分时业务流量汇总
     *
     * @param req            入参
     * @param mapHeader      请求头
     * @param rspjObject
     * @param ifNeedTimeAdapt true:昨天 false：自设时间
     */
    private void assemblingDataOfTimeService(
            ExportGroupReportReq req,
            ExportGroupHeaderStruct mapHeader,
            boolean ifNeedTimeAdapt,
            JsonNode rspjObject,
            String reportName,
            Set<String> cityAndProvinceInfoSets) {
        // The result holds one row per region and service type. Each row's keys are header names,
        // and each hour's key comes from initHourHeaderMap.
        List<Map<String, Object>> rstRowsMap = new ArrayList<>();
        String[] serviceTypes = {"LTE", "3G", "2G", "集客", "家宽", "网管", "其他", "总计"};

        OlapTableComReq reqOrigin = new OlapTableComReq();
        reqOrigin.setColumnIdList(mapHeader.getListId());
        reqOrigin.setEndTime(req.getEndTime());
        reqOrigin.setStartTime(req.getStartTime());
        reqOrigin.setFileName(reportName);
        reqOrigin.setFilter(req.getFilter());
        reqOrigin.setHeaders(req.getHeaders());
        reqOrigin.setIndicators(req.getIndicators());
        reqOrigin.setPeriod(req.getPeriod());
        reqOrigin.setProperties(req.getProperties());
        reqOrigin.setType(req.getType());
        reqOrigin.setRange(req.getRange());
        SummaryDataService summaryDataService = new SummaryDataService();
        if (ifNeedTimeAdapt) {
            // 60 * 60 * 24 = 86400, the span of one day. The reset applies to the copy, so req
            // keeps its own times.
            summaryDataService.resetDateTime(reqOrigin, 60 * 60 * 24);
        }
        List<SummaryTableDataRsp> summaryDataRspList = summaryDataService.getFormatDataListRsp(reqOrigin);
        LOGGER.info("summaryDataRspList = {}", summaryDataRspList.size());

        // Rows arrive in blocks of eight, one entry per service type in the order of serviceTypes,
        // so entry n + m * 8 is type n of block m. Integer division drops a trailing partial
        // block: 17 entries give two blocks and the 17th entry is never read.
        for (int m = 0; m < (summaryDataRspList.size() / serviceTypes.length); m++) {
            for (int n = 0; n < serviceTypes.length; n++) {
                SummaryTableDataRsp summaryTableDataRsp = summaryDataRspList.get(n + m * serviceTypes.length);
                int nullNum = 0; //空的列数
                Map<String, Object> summaryTableDataRspMap = new HashMap<>();
                if (null != summaryTableDataRsp.getData() && 0 != summaryTableDataRsp.getData().size()) {
                    // The values under 1100 and 1006 fill the province and city columns. The row
                    // is still built without them, only with no region columns.
                    if (null != summaryTableDataRsp.getData().get(0).getValue().get("1100")
                            && null != summaryTableDataRsp.getData().get(0).getValue().get("1006")) {
                        // The column names follow the language read once at class load, and they
                        // must match the request headers for sortSummaryTableDataRspMap to find
                        // them.
                        if ("zh_CN".equals(language)) {
                            summaryTableDataRspMap.put("省", summaryTableDataRsp.getData().get(0).getValue().get("1100"));
                            summaryTableDataRspMap.put("地市", summaryTableDataRsp.getData().get(0).getValue().get("1006"));
                        } else {
                            summaryTableDataRspMap.put("Province", summaryTableDataRsp.getData().get(0).getValue().get("1100"));
                            summaryTableDataRspMap.put("City", summaryTableDataRsp.getData().get(0).getValue().get("1006"));
                        }
                        cityAndProvinceInfoSets.add(summaryTableDataRsp.getData().get(0).getValue().get("1006") + ","
                                + summaryTableDataRsp.getData().get(0).getValue().get("1100"));
                    } else {
                        LOGGER.error("getformatdatalistrsp cityAndProvinceInfo is null");
                    }

                    // Header index 2 holds the service-type column, so headers must have at least
                    // three entries.
                    summaryTableDataRspMap.put(req.getHeaders().get(2), serviceTypes[n]);
                    Map<Integer, String> hourHeaderMap = initHourHeaderMap(req.getHeaders());
                    boolean isEmpty = true;
                    // 时间区间为1天 按小时分为24个区间
                    for (SummaryTableIndisDataInfo summaryTableData : summaryTableDataRsp.getData()) {
                        long time = summaryTableData.getTime();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(time);


                        //获取小时
                        String header = hourHeaderMap.get(calendar.get(Calendar.HOUR_OF_DAY));
                        Object summaryTableDataValue = summaryTableData.getValue().get("10006");
                        // The value must be a Double, or the cast throws. A null or zero value
                        // becomes a blank cell, which sortSummaryTableDataRspMap later shows as
                        // "--".
                        if (null == summaryTableDataValue || 0 == ((Double) summaryTableDataValue)) {
                            summaryTableDataRspMap.put(header, "");
                            nullNum++;
                        } else {
                            isEmpty = false;
                            // Divides by 1024^4 and floors to four decimals, so 2199023255552
                            // gives 2.0 and 1500000000 gives 0.0013. Values below about 1.1e8
                            // floor to 0.0. They still count as empty but are kept in the row.
                            double sumData = (Math.floor((Double) summaryTableDataValue / BYTE_TO_TB_RATIO * 10000d)) / 10000d;
                            if (0.0 == sumData) {
                                nullNum++;
                            }
                            summaryTableDataRspMap.put(header, sumData);
                        }
                    }
                    LOGGER.info("nullNum = {}", nullNum);
                    // The limit of 24 assumes one point per hour of a one-day range. A row is
                    // dropped when every hour is empty or no hour had a nonzero value.
                    if ((nullNum < 24) && (false == isEmpty)) {
                        rstRowsMap.add(sortSummaryTableDataRspMap(summaryTableDataRspMap, req.getHeaders()));
                    }
                }
            }
        }
        ((ObjectNode) rspjObject).set("resultData", mapper.valueToTree(rstRowsMap));
    }

    /**
     * 按表头顺序排列数据，空值以"--"填充
     */
    private Map<String, Object> sortSummaryTableDataRspMap(Map<String, Object> summaryTableDataRspMap,
                                                           List<String> headers) {
        // LinkedHashMap keeps the header order for the export columns. Null or empty headers give
        // an empty row.
        Map<String, Object> map = new LinkedHashMap<>();
        if (!CollectionUtils.isEmpty(headers)) {
            for (String header : headers) {
                Object headData = summaryTableDataRspMap.get(header);
                // Both missing keys and the blank strings put in for empty hours come out as "--".
                map.put(header, headData != null && !headData.equals("") ? summaryTableDataRspMap.get(header) : "--");
            }
        }
        return map;
    }

    /***
     * 封装导出数据 获取请求结果集
     *
     * @param rspjObject
     * @param req PTN服务流量入参
     */
    private void assemblingDataOfPTNService(ExportGroupReportReq req, JsonNode rspjObject, Set<String> cityAndProvinceInfoSets) {
        QueryBO queryParam = getQueryBO(req);
        ResultBO<List<Map<String, Object>>> resultBO = groupReportService.queryDatas(queryParam);
        LOGGER.error("resultBO is {}", JsonUtil.toJson(resultBO));
        List<List<Object>> lst = null;
        if (null != resultBO) {
            lst = dataToList(resultBO.getT(), req.getReportName(), cityAndProvinceInfoSets);
        }
        ((ObjectNode) rspjObject).set("resultData", mapper.valueToTree(lst));
    }

    /**
     * dataToList
     *
     * @param resultData,reportName
     */
    private <T> List<List<Object>> dataToList(List<T> resultData, String reportName, Set<String> cityAndProvinceInfoSets) {
        // An empty result returns null, not an empty list, so resultData is written as JSON null.
        if (resultData.isEmpty()) {
            return null;
        }
        List<List<Object>> lst = new ArrayList<>(resultData.size());
        List<Object> rsp;
        Class<PTNServiceTrafficData> cls = CLASS_NAME.get(reportName);
        // The columns come in the order getDeclaredFields returns, with one value per declared
        // field of the class mapped to this report name.
        Field[] fields = cls.getDeclaredFields();
        String fieldName;
        String value;
        for (int i = 0; i < resultData.size(); i++) {
            rsp = new ArrayList<>(fields.length);
            for (Field field : fields) {
                fieldName = field.getName();
                // Locale.US keeps the upper-casing of the first letter independent of the server
                // locale.
                fieldName = String.valueOf(fieldName.charAt(0)).toUpperCase(Locale.US) + fieldName.substring(1);
                LOGGER.error("fieldName is {}", fieldName);
                // If the capitalised field name is not a key of the row, the alias from
                // COLUMN_NAME is used instead.
                if (!(((HashMap) resultData.get(i)).containsKey(fieldName))) {
                    fieldName = COLUMN_NAME.get(fieldName);
                }
                // A key that is still absent gives the text "null" rather than an empty cell.
                value = String.valueOf(((HashMap) resultData.get(i)).get(fieldName));
                // These two columns are divided by 1024 and shown with two decimals, so 2048
                // becomes "2.00". The value must parse as a double.
                if ("LteSumOfBW".equals(fieldName) || "GroupsumOfBW".equals(fieldName)) {
                    double lteSumOfBWValue = Double.parseDouble(value);
                    lteSumOfBWValue /= 1024d;
                    value = String.format("%.2f", lteSumOfBWValue);
                }
                rsp.add(value);
            }
            // Entries have the form "city,province", the same as in the other report builders.
            cityAndProvinceInfoSets.add(((HashMap) resultData.get(i)).get("cityName")
                    + "," + ((HashMap) resultData.get(i)).get("provinceName"));
            lst.add(rsp);
        }
        return lst;
    }

    private QueryBO getQueryBO(ExportGroupReportReq req) {
        ExportBO queryParam = new ExportBO();
        // The export name is looked up by the report name from the request. A name with no entry
        // leaves it null.
        queryParam.setReportName(REPORT_NAME.get(req.getReportName()));
        queryParam.setPeriod(req.getPeriod());
        queryParam.setStartTime(req.getStartTime());
        queryParam.setEndTime(req.getEndTime());
        queryParam.setExportType("CSV");
        if (req.getExportReportInfo() != null) {
            queryParam.setExportReportInfo(req.getExportReportInfo());
        }
        // 从请求中取出区域属性id
        String areaProperty = ExportGroupReprotUtil.getAreaProperty(req);
        // 地市信息
        String cityName;
        List<Expression> condList = req.getFilter().getInvFilter().getCondList();
        // Only the first condition whose id contains the area property and whose value is not
        // empty sets the city. Later matches are ignored.
        for (Expression expression : condList) {
            if (!expression.getId().contains(areaProperty)) {
                continue;
            }
            cityName = expression.getValue();
            if (StringUtils.isEmpty(cityName)) {
                continue;
            }

            // Wildcard percent signs around the value are stripped, so "%abc%" becomes "abc". Only
            // one leading sign is removed, and everything from the last "%" on is cut.
            if (StringUtils.startsWith(cityName, "%")) {
                cityName = StringUtils.substring(cityName, 1);
            }
            if (StringUtils.endsWith(cityName, "%")) {
                cityName = StringUtils.substring(cityName, 0, StringUtils.lastIndexOf(cityName, "%"));
            }
            queryParam.setCityName(cityName);
            break;
        }
        return queryParam;
    }

    /**
     * Builds the open LTE export table. rspjObject must be an ObjectNode, because the result is
     * written into it with a cast.
     */
    private void assemblingDataOfOpenBaseLTE(ExportGroupReportReq req,
            ExportGroupHeaderStruct mapHeader, boolean ifNeedTimeAdapt,
            final JsonNode rspjObject) {
        OlapTableComRsp rsp = null;

        if (ifNeedTimeAdapt) {
            resetDateTime(req);
        }
        OlapTableComReq reqOrigin = new OlapTableComReq();
        try {
            reqOrigin.setColumnIdList(mapHeader.getListId());
            reqOrigin.setEndTime(req.getEndTime());
            reqOrigin.setStartTime(req.getStartTime());
            reqOrigin.setFileName(req.getReportName());
            reqOrigin.setFilter(ProvinceCity.getInstance().getProvinceCityFilter(req.getFilter()));
            reqOrigin.setHeaders(req.getHeaders());
            reqOrigin.setIndicators(req.getIndicators());
            reqOrigin.setPeriod(req.getPeriod());
            reqOrigin.setProperties(req.getProperties());
            reqOrigin.setType(req.getType());
            reqOrigin.setRange(req.getRange());
            reqOrigin.setOrder(req.getOrder());

            rsp = getAcessedLTE(reqOrigin);

        }
        catch (ServiceException e) {
            LOGGER.error(" failed", e);
        }

        List<String> headers = mapHeader.getListHeader();
        List<Map<String, Object>> rstRowsMap = new ArrayList<Map<String, Object>>();
        // A ServiceException leaves rsp null, and resultData is then an empty list.
        if (rsp != null && null != rsp.getResultList()) {
            for (Map<String, Object> result : rsp.getResultList()) {
                Map<String, Object> rowData = new HashMap<String, Object>();
                List<String> columnIdList = reqOrigin.getColumnIdList();
                // The first header always holds the request start time, not a value from the
                // result. Columns from index 1 on map header i to column id i, so headers must be
                // at least as long as the column id list.
                rowData.put(headers.get(0), utcToDateString(req.getStartTime()));
                for (int i = 1; i < columnIdList.size(); i++) {
                    rowData.put(headers.get(i), formatNumber(result.get(columnIdList.get(i))));
                }
                rstRowsMap.add(rowData);
            }
        }

        ((ObjectNode) rspjObject).put("resultData", JsonUtil.toJson(rstRowsMap));

    }

    private void assemblingDataOfBaseLTE(ExportGroupReportReq req, boolean ifNeedTimeAdapt,
            final JsonNode rspjObject, Set<String> cityAndProvinceInfoSets) {
        if (ifNeedTimeAdapt) {

            resetDateTime(req);
        }

        LTEBaseStationTrafficReq trafficReq = new LTEBaseStationTrafficReq();

        trafficReq.setEndTime(req.getEndTime());
        trafficReq.setFilter(req.getFilter());
        trafficReq.setIndicators(req.getIndicators());
        trafficReq.setOrder(req.getOrder());
        trafficReq.setPeriod(req.getPeriod());
        trafficReq.setProperties(req.getProperties());
        trafficReq.setRange(req.getRange());
        trafficReq.setStartTime(req.getStartTime());
        trafficReq.setType(req.getType());
        // The raw response is stored under its own key as well as the converted rows. Here the
        // filter is passed unchanged, while the other paths convert it with ProvinceCity.
        LTEBaseStationTrafficRsp rsp = getLTEBaseStationTraffic(trafficReq);
        ((ObjectNode) rspjObject).put("getLTEBaseStationTraffic", JsonUtil.toJson(rsp));
        // A total below 1 is treated as no data, and resultData is written as an empty list.
        if (rsp != null && rsp.getTotal() >= 1) {
            List<Map<String, Object>> resultData =
                    convertLTEBaseStationTrafficData(req.getHeaders(), null, rsp);

            for (int i = 0; i < rsp.getResultList().size(); i++) {
                cityAndProvinceInfoSets.add(rsp.getResultList()
                        .get(i).getCity() + "," + rsp.getResultList()
                        .get(i).getProvincial());
            }
            LOGGER.info("resultData:{}", resultData.size());

            ((ObjectNode) rspjObject).put("resultData", JsonUtil.toJson(resultData));
        }
        else {
            LOGGER.info("export failed the query  result is null!");
            List<Map<String, Object>> hisDataMap = new ArrayList<Map<String, Object>>();
            ((ObjectNode) rspjObject).put("resultData", JsonUtil.toJson(hisDataMap));
        }
    }

    private void assemblingDataOfTOPLTE(ExportGroupReportReq req, boolean ifNeedTimeAdapt,
            final JsonNode rspjObject, String reportName, Set<String> cityAndProvinceInfoSets) {
        if (ifNeedTimeAdapt) {

            resetDateTime(req);
        }
        QueryBO queryParam = getQueryBO(req);
        ResultBO<List<Map<String, Object>>> resultBO;

        // Only the LTEBaseStationTraffic report goes through the paged query. Every other report
        // is one call to the group report service.
        if (queryParam.getReportName().equals("LTEBaseStationTraffic")) {
            resultBO = queryAllData(queryParam);
        }
        else {
            resultBO = groupReportService.queryDatas(queryParam);
        }

        // Header keys must be filled before serializing, because resultData is written from these
        // same row maps.
        getResult(resultBO.getT(), req.getHeaders(), reportName);

        ((ObjectNode) rspjObject).put("resultData", JsonUtil.toJson(resultBO.getT()));

        // The two LTE traffic report names return rows keyed "city"/"provincial". Other reports
        // use the raw column keys. A missing key turns into "null" through String.valueOf.
        if ("LTE基站业务流量".equals(reportName) || "LTE service Bandwidth".equals(reportName)) {
			for (int i = 0; i < resultBO.getT().size(); i++) {
				String city = String.valueOf(resultBO.getT().get(i).get("city"));
				String province = String.valueOf(resultBO.getT().get(i).get("provincial"));
				cityAndProvinceInfoSets.add(city + "," + province);
			}
		} else {
			for (int i = 0; i < resultBO.getT().size(); i++) {
				String city = String.valueOf(resultBO.getT().get(i).get("r2030_p1101"));
				String province = String.valueOf(resultBO.getT().get(i).get("r2030_p1213"));
				cityAndProvinceInfoSets.add(city + "," + province);
			}
		}
    }

    /**
     * 遍历全部分批数据
     */
    private ResultBO<List<Map<String, Object>>> queryAllData(QueryBO queryParam) {
        List<String> fields = new ArrayList<String>(EXPORT_FIELDS);
        fields.add("a.resInsId  as r2030_resInsId");
        fields.add("a.__time as __time");

        // The inner query uses the same filters as getCount, so the count and the paged rows cover
        // the same records.
        String exportTQL = TQLUtil.generateExportTQL("select {fields} from ( select r2030_p1015,r2030_p1016,r2030_p1215,r2030_p1101,r2030_p1213,r2030_p1002,r2030_p1004,r2030_i10024,r2030_i10025,r2030_i10026,r2030_i10028, res_ins_id as resInsId,__time from tbl_data_res_2030_{period} where (r2030_p1037 != 1) and ((r2030_p1023 contains 'LTE')  or (R2030_P1023 contains 'LTE业务')) and ((r2030_p1018 contains 'work')  or (r2030_p1018 contains '%工作%'))  and (r2030_p1104 contains '%ptn%') and (r2030_p1023 not contains '%管理%') and (r2030_p1005 = 1) and (res_ins_id > {res_ins_id} or (res_ins_id = {res_ins_id} and __time > {res_time})) and __time >= {startTime} and __time <= {endTime} {condition} {city} group by r2030_p1015,r2030_p1016,r2030_p1215,r2030_p1101,r2030_p1213,r2030_p1002,r2030_p1004,r2030_i10024,r2030_i10025,r2030_i10026,r2030_i10028,res_ins_id,__time order by res_ins_id,__time limit 15000) a left join tbl_data_res_1050_{period} b on a.r2030_p1215 = b.r1050_p1002 and b.r1050_p1014 = 'CSG' and b.r1050_p1005=1 and b.__time >= {startTime} and b.__time <= {endTime} {enhanceCondition}",
                queryParam, fields).toString();
        // This fills {city} with a city filter, or removes the placeholder when no city name is
        // set.
        exportTQL = appendCity(exportTQL, queryParam);

        String enhanceCondition = "";

        if (queryParam instanceof ExportBO) {
            enhanceCondition = EnhanceConfigUtil.enhanceCondition((ExportBO) queryParam);
            if (!StringUtils.isEmpty(enhanceCondition)) {
                enhanceCondition = " where " + enhanceCondition;
            }
        }
        // A non-empty enhance condition becomes a where clause on the joined result. When it is
        // empty, the placeholder is simply removed.
        exportTQL = exportTQL.replaceAll("\\{enhanceCondition}", enhanceCondition);

        int count = getCount(queryParam);
        // Pages are fetched in slices of 15000 rows, matching the limit in the inner query. One
        // extra page is always added, so a count of 30000 gives 3 pages, and the last may come
        // back empty.
        int pages = count / 15000 + 1;

        long resInsId = 0L;
        long resTime = 0L;

        List<Map<String, Object>> resultList = new ArrayList<>();
        for (int i = 1; i <= pages; i++) {

            // Only the {res_ins_id} and {res_time} placeholders change between pages. Every other
            // placeholder was filled once before the loop.
            String tql = exportTQL.replace("{res_ins_id}", String.valueOf(resInsId))
                    .replace("{res_time}", String.valueOf(resTime));
            // The outer sort by the numeric id makes the last row of each page carry the largest
            // id, which the paging step depends on.
            tql = tql + " order by cast(r2030_resInsId as double)";

            List<Map<String, Object>> list =
                    com.huawei.nce.reportservice.proxy.QueryEngineerProxy.query(tql);

            if (CollectionUtils.isNotEmpty(list)) {
                resultList.addAll(list);
                // This is keyset paging: the next page asks for the rows after the last id and the
                // last time of that id seen, as a page may end inside one id's time rows. An empty
                // page leaves both unchanged, so any remaining iterations send the same query again.
                resInsId = Long.parseLong(list.get(list.size() - 1).get("r2030_resInsId").toString());
                resTime = 0L;
                for (Map<String, Object> row : list) {
                    if (resInsId == Long.parseLong(row.get("r2030_resInsId").toString())) {
                        resTime = Math.max(resTime,
                                ZonedDateTime.parse(row.get("__time").toString()).toInstant().toEpochMilli());
                    }
                }
            }
        }

        ResultBO<List<Map<String, Object>>> resultBO = new ResultBO<>();
        resultBO.setT(resultList);
        resultBO.setTotal(count);
        resultBO.setQueryDataTime(queryParam.getStartTime());

        return resultBO;
    }

    public int getCount(QueryBO queryParam) {
        String countTQL =
                TQLUtil.generateCountTQL("select count(*) count from tbl_data_res_2030_{period} where (r2030_p1037 != 1) and ((r2030_p1023 contains 'LTE')  or (R2030_P1023 contains 'LTE业务')) and ((r2030_p1018 contains 'work')  or (r2030_p1018 contains '%工作%'))  and (r2030_p1104 contains '%ptn%') and (r2030_p1023 not contains '%管理%') and (r2030_p1005 = 1) and res_ins_id != ''   and __time >= {startTime} and __time <= {endTime} {condition} {city}",
                        queryParam);
        countTQL = appendCity(countTQL, queryParam);

        List<Map<String, Object>> dataList =
                com.huawei.nce.reportservice.proxy.QueryEngineerProxy.query(countTQL);
        if (CollectionUtils.isEmpty(dataList)) {
            return 0;
        }
        // A missing result or a null count yields 0. Because of the extra page in queryAllData,
        // that still means one query is run.
        return dataList.get(0).get("count") == null ? 0 : (int) dataList.get(0).get("count");
    }

    private String appendCity(String tql, QueryBO queryBO) {
        if (StringUtils.isEmpty(queryBO.getCityName())) {
            return tql.replace("{city}", "");
        }
        // single quotes in the city name are doubled so the literal cannot be closed early
        String cityCondition = "and (r2030_p1101 = '" + queryBO.getCityName().replace("'", "''") + "' )";
        return tql.replace("{city}", cityCondition);
    }

    /**
     * Rows are changed in place: each header is added as a key, holding the value of the column
     * that the report's lookup map assigns to it. A missing value becomes "--".
     */
    private void getResult(List<Map<String, Object>> data, List<String> headers, String reportName) {
        
        for(int i = 0;i < data.size(); i++)
        {   
            for(int j = 0; j < headers.size();j++)
            {
                
                if(reportName.equals("TOP流速LTE基站分析") || reportName.equals("Top Rate eNodeB Analysis"))
                {   
                    String value = "--";
                    if(data.get(i).get(TOP_SPEED_COLUMN_NAME.get(headers.get(j))) != null)
                    {   
                        value = String.valueOf(data.get(i).get(TOP_SPEED_COLUMN_NAME.get(headers.get(j))));               
                    }
                    // The "%" suffix is added only when the value is the "--" placeholder, giving
                    // "--%". Real values are stored unchanged.
                    if(headers.get(j).contains("(填百分数)") && "--".equals(value))
                    {   
                        data.get(i).put(headers.get(j), value + "%");
                    }
                    else {
                        data.get(i).put(headers.get(j), value);
                    }

                }
                else if(reportName.equals("TOP利用率集客业务分析") || reportName.equals("TOP Utilization Group Business"))
                {

                    String value = "--";
                    if(data.get(i).get(TOP_UTIL_COLUMN_NAME.get(headers.get(j))) != null)
                    {   
                        value = String.valueOf(data.get(i).get(TOP_UTIL_COLUMN_NAME.get(headers.get(j))));
                    }

                    // Only in the utilization report are numeric values rounded to 2 decimals
                    // before they are stored.
                    if(NumberUtils.isDigit(value)){
                        value = NumberUtils.format(value, 2);
                    }

                    // This branch matches the header text without the parentheses that the other
                    // two branches require.
                    if(headers.get(j).contains("填百分数") && "--".equals(value))
                    {   
                        data.get(i).put(headers.get(j), value + "%");
                    }
                    else {
                        data.get(i).put(headers.get(j), value);
                    }

                } 
                else {   
                    String value = "--";
                    if(data.get(i).get(LTE_BASE_COLUMN_NAME.get(headers.get(j))) != null)
                    {   
                        value = String.valueOf(data.get(i).get(LTE_BASE_COLUMN_NAME.get(headers.get(j))));
                    }
                   

                    if(headers.get(j).contains("(填百分数)") && "--".equals(value))
                    {   
                        data.get(i).put(headers.get(j), value + "%");
                    }
                    else {
                        data.get(i).put(headers.get(j), value);
                    }
                    
                }
            }
        }

    }

    private void assemblingDataOfTOP(ExportGroupReportReq req, boolean ifNeedTimeAdapt,
            final JsonNode rspjObject, Set<String> cityAndProvinceInfoSets) {

        if (ifNeedTimeAdapt) {

            resetDateTime(req);

        }
        RingHistoryDataSerive ringHistoryDataSerive = new RingHistoryDataSerive();
        PeakUtilizationOfASGReq peakUtilizationOfASGReq = new PeakUtilizationOfASGReq();

        peakUtilizationOfASGReq.setEndTime(req.getEndTime());

        peakUtilizationOfASGReq.setFilter(ProvinceCity.getInstance().getProvinceCityFilter(req.getFilter()));

        peakUtilizationOfASGReq.setIndicators(req.getIndicators());
        peakUtilizationOfASGReq.setOrder(req.getOrder());
        peakUtilizationOfASGReq.setPeriod(req.getPeriod());
        peakUtilizationOfASGReq.setProperties(req.getProperties());
        peakUtilizationOfASGReq.setRange(req.getRange());
        peakUtilizationOfASGReq.setStartTime(req.getStartTime());
        peakUtilizationOfASGReq.setType(req.getType());

        PeakUtilizationOfASGRsp rsp = null;
        ServiceException exception = new ServiceException();
        try {
            PeakUtilizationOfASGReq reqSet;
            // The access ring report builds its request through dispachReq. All other reports need
            // an inventory filter, and throw without one.
            if (req.getReportName().equals("TOP利用率接入环分析")
                    || req.getReportName().equals("Top Usage Access Ring Analysis"))
                reqSet = ringHistoryDataSerive.dispachReq(peakUtilizationOfASGReq);
            else {
                if (null == peakUtilizationOfASGReq.getFilter().getInvFilter()) {
                    String errorMsg =
                            "Error happend in :dispachReq_reqInvFilter.At least one invFilter needed!";
                    exception.setId(errorMsg);
                    LOGGER.error("Error happend in :dispachReq_reqInvFilter.At least one invFilter needed!");
                    throw exception;
                }

                List<Expression> invCondListofReq = peakUtilizationOfASGReq
                        .getFilter().getInvFilter().getCondList();

                for (int i = 0; i < invCondListofReq.size(); i++) {
                    Expression tempCondition = invCondListofReq.get(i);

                    // The values of "like" conditions are wrapped in single quotes, so abc becomes
                    // 'abc'.
                    if (tempCondition.getOperator().trim()
                            .toLowerCase(Locale.ENGLISH).contains("like")) {
                        String tempValue = tempCondition.getValue();
                        ((Expression) peakUtilizationOfASGReq.getFilter().getInvFilter()
                                .getCondList().get(i)).setValue("'" + tempValue
                                        + "'");
                    }
                }
                reqSet = peakUtilizationOfASGReq;
            }
            LOGGER.info("peakUtilizationOfASG req:{}",RestTransferUtil.tansferRequest(reqSet));

            HistoryDataReq hisDataReq = peakUtilizationOfASGReq.getFather();

            String reqStr = RestTransferUtil.tansferRequest(hisDataReq);

            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.put("request", reqStr);
            RestfulOptions restfulOptions = new RestfulOptions();
            // Timeout in milliseconds: 120000 gives 120 s.
            restfulOptions.setRestTimeout(REST_TIME_OUT);
            RestfulResponse response =
                    new RestAdapter(RestfulBackendProxy.getRestful()).get(
                            "/rest/misara/svc-history/v1/datas/report", restfulParametes,
                            restfulOptions);

            LOGGER.info("data from srv:{}", response.getResponseContent());

            HistoryDataRsp hisDataRsp =
                    (HistoryDataRsp) mapper.readValue(response.getResponseContent(),
                            HistoryDataRsp.class);

            rsp =
                    ringHistoryDataSerive.peakUtilizationTopNData(peakUtilizationOfASGReq,
                            hisDataRsp);

            List<Map<String, Object>> resultData =
                    ringHistoryDataSerive.convertExpPeakUtilizationOfASGData(req.getHeaders(), null,
                            rsp);
            // City and province pairs are collected only when the response reports at least one
            // result.
            if (rsp.getTotal() > 0) {
                for (int i = 0; i < rsp.getResultList().size(); i++) {
                    cityAndProvinceInfoSets.add(rsp.getResultList()
                            .get(i).getCity() + "," + rsp.getResultList()
                                    .get(i).getProvincial());
                }
            }
            ((ObjectNode) rspjObject).put("resultData", JsonUtil.toJson(resultData));
        }

        catch (ServiceException e) {

            // After either failure, the error is only logged, and rspjObject is left without a
            // resultData entry.
            LOGGER.error(e.getMessage());
        }
        catch (IOException e) {
            LOGGER.error(e.getMessage());
        }
    }

    private void assemblingDataOfPTN(ExportGroupReportReq req, boolean ifNeedTimeAdapt,
            JsonNode rspjObject, Set<String> cityAndProvinceInfoSets) {
        // This is the GroupReportService in this package, not the injected field of the same
        // simple name.
        GroupReportService groupReportService = new GroupReportService();
        List<GroupTrafficData> resultData = null;

        long startTime = req.getStartTime();
        long endTime = req.getEndTime();

        if (ifNeedTimeAdapt) {
            TimeDataSource tds = new TimeDataSource();
            // -1 means no daily data is found for resource 1050.
            Long endT = tds.getLatestDateTime("1050", Period.DAY.getFlag());
            // The range is narrowed to the single latest day only when that day does not go past
            // the requested end. For example, start 100, end 500 and latest 400 give start = end =
            // 400. If the latest day is after the end, the request range is used as it stands.
            if (endT != -1 && endT <= endTime) {

                startTime = endT;
                endTime = endT;
            }
        }

        resultData =
                groupReportService.getResultList(startTime, endTime, cityAndProvinceInfoSets,
                        req.getPeriod());

        List<List<Object>> lst = null;
        lst = groupTrafficDataToList(resultData);
        ((ObjectNode) rspjObject).put("resultData", JsonUtil.toJson(lst));
    }

    /**
     * Doubles and Floats become strings with 2 decimals, so 3.14159 gives "3.14". The decimal
     * separator follows the default locale. Any other value, null included, is returned as it is.
     */
    private Object formatNumber(Object obj) {
        if (obj instanceof Double || obj instanceof Float) {
            return String.format("%.2f", obj);
        }
        return obj;

    }

    /**
     * dispachReq: rebuilds the invFilter of the request.
     * The conditions from the second one on are kept, values of "like" conditions are quoted,
     * and conditions on the same port field are grouped with "or" when the original criteria contains "or".
     *
     * @param req 请求
     * @return  ExportGroupReportReq
     * @throws ServiceException 缺少invFilter时抛出
     */
    private ExportGroupReportReq dispachReq(ExportGroupReportReq req) throws ServiceException {
        ServiceException exception = null;
        if (null == req || null == req.getFilter() || null == req.getFilter().getInvFilter()) {
            final String errorMsg = "Error happend in :dispachReq_reqInvFilter,at least one invFilter needed.";
            exception = new ServiceException(errorMsg);
            LOGGER.error("Error happend in :dispachReq_reqInvFilter,at least one invFilter needed.");
            throw exception;
        }

        Filter reqFilter = req.getFilter();
        Condition reqInvFilter = req.getFilter().getInvFilter();

        if (null != reqInvFilter) {
            // 原始请求中的invFilter参数的表达式列表
            List<Expression> invCondListofReq = req.getFilter().getInvFilter().getCondList();
            // 新请求中的invFilter的表达式列表
            final List<Expression> invCondListTemp = new ArrayList<Expression>();
            // 新请求中的invFilter的表达式
            StringBuffer invCriteriaTemp = new StringBuffer();
            // 如果含有or，则表明是or连接的查询
            boolean orcon = false;
            // 判断是否有or类型的查询
            if (reqInvFilter.getCriteria().contains("or")) {
                orcon = true;
            }

            // 从第二个过滤条件开始重组表达式
            for (int i = 1; i < invCondListofReq.size(); i++) {
                // Index 0 is never copied into the new list; it only serves as the "previous"
                // condition for i = 1. Example with orcon true and names [x, y, 1014, 1014, z] and
                // ids [I0, A, B, C, D]: the criteria becomes "A and (B or C) and D".
                reconstructionConditionOfGroup(invCondListofReq, invCondListTemp, orcon, invCriteriaTemp, i);
            }
            // 新的过滤条件更新
            if (CollectionUtils.isNotEmpty(invCondListTemp)) {
                reqInvFilter.setCriteria(invCriteriaTemp.toString());
                reqInvFilter.setCondList(invCondListTemp);
            } else {
                // If nothing remains after the first condition, the whole invFilter is removed
                // from the request rather than left empty.
                reqInvFilter = null;
            }
            reqFilter.setInvFilter(reqInvFilter);
            LOGGER.info("InvFilter reset Ok");
            // This runs after invFilter is rebuilt and edits the dataFilter of the same request in
            // place.
            filterData(req); // handle the request's filter
            // 新的整个请求参数reqNew更新
            req.setFilter(reqFilter);
            // This is the caller's request object, changed in place, not a copy.
            return req;
        }

        final String errorMsg = "Error happend in :dispachReq_reqInvFilter.At least one invFilter needed.";
        exception = new ServiceException(errorMsg);
        LOGGER.error("Error happend in :dispachReq_reqInvFilter.At least one invFilter needed.");
        throw exception;

    }

    /**
     * filterData:for the field "dataFilter" .
     * @param req
     */
    private void filterData(HistoryDataReq req) {
        Condition reqDataFilter = req.getFilter().getDataFilter();
        if (null != reqDataFilter) {
            // 原始请求中的dataFilter参数的表达式列表
            List<Expression> dataCondListofReq = req.getFilter().getDataFilter().getCondList();
            // 新请求中的dataFilter的表达式列表
            List<Expression> dataCondListTemp = new ArrayList<Expression>(dataCondListofReq.size());
            // 新请求中的dataFilter的表达式
            StringBuffer dataCriteriaTemp = new StringBuffer();
            for (Expression tempCondition : dataCondListofReq) {
                // 拼接过滤条件的表达式的格式：dataFilter标准表达式格式:"id":"SU_190","operator":"<=","value":"5000","type":"number"
                if (tempCondition.getOperator().trim().toLowerCase(Locale.ENGLISH).contains("like")) {
                    String tempValue = tempCondition.getValue();
                    // The quotes are written into the original Expression, so running this twice
                    // on the same request quotes the value twice. A null value becomes 'null'.
                    tempCondition.setValue("'" + tempValue + "'");
                }
                dataCondListTemp.add(tempCondition);
                // 拼接条件的表达式新：即在条件之间添加and(如:"SU_190">...)
                if (dataCondListTemp.size() > 1) {
                    dataCriteriaTemp.append(" and ");
                }
                // The dataFilter criteria is built as ids joined by " and ", in list order, with
                // no grouping.
                dataCriteriaTemp.append(tempCondition.getId());
            }
            // 新的过滤条件更新

            if (CollectionUtils.isNotEmpty(dataCondListTemp)) {
                if (StringUtils.isEmpty(reqDataFilter.getCriteria())
                        && dataCriteriaTemp.toString().equals(reqDataFilter.getCriteria().trim())) {
                    reqDataFilter.setCriteria(dataCriteriaTemp.toString());
                } else {
                    reqDataFilter.setCriteria(reqDataFilter.getCriteria());
                }
                reqDataFilter.setCondList(dataCondListTemp);
            } else {
                reqDataFilter = null;
            }
            req.getFilter().setDataFilter(reqDataFilter);
            LOGGER.info("DataFilter reset Ok");

        }

    }

    /**
     * Reconstruction the condition list which from the request.In this method,
     * it is only need consider the situation which include the same conditionId and has OR symbol between them.
     * @param invCondListofReq
     * @param invCondListTemp
     * @param orcon
     * @param invCriteriaTemp
     * @param i
     */
    private void reconstructionConditionOfGroup(List<Expression> invCondListofReq, List<Expression> invCondListTemp,
                                                boolean orcon, StringBuffer invCriteriaTemp, int i) {
        Expression tempCondition = invCondListofReq.get(i);
        // 拼接过滤条件的表达式的格式：invFilter标准表达式格式:"id":"SU_190","operator":"<=","value":"5000","type":"number"
        if (tempCondition.getOperator().trim().toLowerCase(Locale.ENGLISH).contains("like")) {
            String tempValue = tempCondition.getValue();
            tempCondition.setValue("'" + tempValue + "'");
        }
        invCondListTemp.add(tempCondition);
        // 根据条件名决定用or还是and连接，并补充括号
        boolean isConditionNameEquals1014 = "1014".equals(tempCondition.getName());
        boolean isOperatorEqualToNotLike = "not like".equals(tempCondition.getOperator().trim()
                .toLowerCase(Locale.ENGLISH));
        boolean isInvCondListTempSizeLargerThanOne = invCondListTemp.size() > 1;
        boolean isPreviousConditionNameEquals1014 = "1014".equals(invCondListofReq.get(i - 1).getName());
        boolean isConditionNameEquals1018 = "1018".equals(tempCondition.getName());
        boolean isPreviousConditionNameEquals1018 = "1018".equals(invCondListofReq.get(i - 1).getName());
        boolean isConditionNameEquals1103 = "1103".equals(tempCondition.getName());
        boolean isPreviousConditionNameEquals1103 = "1103".equals(invCondListofReq.get(i - 1).getName());
        boolean isConditionNameEquals1215 = "1215".equals(tempCondition.getName());
        boolean isPreviousConditionNameEquals1215 = "1215".equals(invCondListofReq.get(i - 1).getName());
        // 处理进集团的对应端口的查询
        if (orcon && (isConditionNameEquals1014 && !isOperatorEqualToNotLike
                || (isInvCondListTempSizeLargerThanOne && !isConditionNameEquals1014
                && isPreviousConditionNameEquals1014))) {
            updateCriteriaByConditions(invCriteriaTemp, isInvCondListTempSizeLargerThanOne, isConditionNameEquals1014, isPreviousConditionNameEquals1014);
        } else if (orcon && (isConditionNameEquals1018 && !isOperatorEqualToNotLike
                || (isInvCondListTempSizeLargerThanOne && !isConditionNameEquals1018
                && isPreviousConditionNameEquals1018))) {
            updateCriteriaByConditions(invCriteriaTemp, isInvCondListTempSizeLargerThanOne, isConditionNameEquals1018, isPreviousConditionNameEquals1018);
        } else if (orcon && (isConditionNameEquals1103 && !isOperatorEqualToNotLike
                || (isInvCondListTempSizeLargerThanOne && !isConditionNameEquals1103
                && isPreviousConditionNameEquals1103))) {
            updateCriteriaByConditions(invCriteriaTemp, isInvCondListTempSizeLargerThanOne, isConditionNameEquals1103, isPreviousConditionNameEquals1103);
        } else if (orcon && (isConditionNameEquals1215 && !isOperatorEqualToNotLike
                || (isInvCondListTempSizeLargerThanOne && !isConditionNameEquals1215
                && isPreviousConditionNameEquals1215))) {
            updateCriteriaByConditions(invCriteriaTemp, isInvCondListTempSizeLargerThanOne, isConditionNameEquals1215, isPreviousConditionNameEquals1215);
        } else if (isInvCondListTempSizeLargerThanOne) {
            invCriteriaTemp.append(" and ");
        }
        /*
         * 拼接查询条件语句
         */
        invCriteriaTemp.append(invCondListofReq.get(i).getId());
    }

    /**
     * 更新查询条件
     * @param invCriteriaTemp 查询条件表达式
     * @param isInvCondListTempSizeLargerThanOne 是否大于1
     * @param conditionNameEquals 当前判断条件是否相等
     * @param previousConditionNameEquals 前一个判断条件是否相等
     */
    private void updateCriteriaByConditions(StringBuffer invCriteriaTemp,
                                            boolean isInvCondListTempSizeLargerThanOne,
                                            boolean conditionNameEquals,
                                            boolean previousConditionNameEquals) {
        // Nothing is written while the new list has a single entry. The '(' is added after " and
        // ", so a group always opens behind its joiner, as in "A and (B".
        boolean flag = false;
        if (isInvCondListTempSizeLargerThanOne) {
            if (conditionNameEquals && previousConditionNameEquals) { // 与上一个条件同组，用or连接
                invCriteriaTemp.append(" or ");
            } else {
                if (conditionNameEquals && !previousConditionNameEquals) { // 上次不用这次用
                    flag = true;
                }
                if (!conditionNameEquals && previousConditionNameEquals) { // 上次用这次不用
                    invCriteriaTemp.append(')');
                }
                invCriteriaTemp.append(" and ");
            }
        }
        if (flag) {
            invCriteriaTemp.append('(');
        }
    }

    /**
     * 得到需要导出的数据
     * @param mapHeader 表头结构
     * @param req       请求
     * @param cityAndProvinceInfoSets 城市和省份名字集合
     *
     * @return 包含请求数据的一个集合
     * @throws ServiceException 调用服务异常
     */
    private List<Map<String, Object>> getGroupExportData(ExportGroupHeaderStruct mapHeader, ExportGroupReportReq req,
                                                         Set<String> cityAndProvinceInfoSets) throws ServiceException {
        ServiceException exception = null;
        // 标准化参数
        ExportGroupReportReq newReq = req;
        // For these report names, in Chinese and English, every invFilter condition is kept,
        // including the first, and only "like" values are quoted. All other reports go through
        // dispachReq, which drops the first condition.
        if ((req.getReportName().equals("集客业务流量")) || (req.getReportName().equals("接入层流量")) || (req.getReportName().equals("汇聚层流量")) || (req.getReportName().equals("核心层流量"))
                || (req.getReportName().equals("与核心网对接端口流量（全部）"))
                || (req.getReportName().equals("Group Customer Service")) || (req.getReportName().equals("Access-Layer Traffic"))
                || (req.getReportName().equals("Aggregation-Layer Traffic")) || (req.getReportName().equals("Core-Layer Traffic"))
                || (req.getReportName().equals("Core Network Interconnection Port Traffic (All)"))) {
            if (null == newReq.getFilter() || null == newReq.getFilter().getInvFilter()) {
                final String errorMsg = "Error happend in :dispachReq_reqInvFilter.At least one invFilter needed.";
                exception = new ServiceException(errorMsg);
                LOGGER.error("Error happend in :dispachReq_reqInvFilter.At least one invFilter needed.");
                throw exception;
            }
            List<Expression> invCondListofReq = newReq.getFilter().getInvFilter().getCondList();
            for (int i = 0; i < invCondListofReq.size(); i++) {
                Expression tempCondition = invCondListofReq.get(i);
                // 拼接过滤条件的表达式的格式：invFilter标准表达式格式:"id":"SU_190","operator":"<=","value":"5000","type":"number"
                if (tempCondition.getOperator().trim().toLowerCase(Locale.ENGLISH).contains("like")) {
                    String tempValue = tempCondition.getValue();
                    (newReq.getFilter().getInvFilter().getCondList().get(i)).setValue("'" + tempValue + "'");
                }
            }
        } else {
            // 其他报表重组invFilter条件
            newReq = dispachReq(req);
        }
        // 请求结果数据的一个list
        List<Map<String, Object>> resultData = new ArrayList<Map<String, Object>>();

        HistoryDataReq hisDataReq = new HistoryDataReq();

        hisDataReq.setEndTime(newReq.getEndTime());
        // The filter that is sent is the one ProvinceCity returns, not the filter of newReq
        // itself.
        hisDataReq.setFilter(ProvinceCity.getInstance().getProvinceCityFilter(newReq.getFilter()));
        hisDataReq.setIndicators(newReq.getIndicators());
        hisDataReq.setOrder(newReq.getOrder());
        hisDataReq.setPeriod(newReq.getPeriod());
        hisDataReq.setProperties(newReq.getProperties());
        hisDataReq.setRange(newReq.getRange());
        hisDataReq.setStartTime(newReq.getStartTime());
        hisDataReq.setType(newReq.getType());

        HistoryDataRsp hisDataRsp = new HistoryDataRsp();

        try {
            // 将请求数据格式花成restful请求对象
            String reqStr = RestTransferUtil.tansferRequest(hisDataReq);
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.put("request", reqStr);
            LOGGER.info("[Commoninfo]:  peakUtilizationOfASG req:{}", RestTransferUtil.tansferRequest(restfulParametes));
            // 修改超时时间
            RestfulOptions restfulOptions = new RestfulOptions();
            // 120000 ms, that is two minutes, for the report query.
            restfulOptions.setRestTimeout(REST_TIME_OUT);
            // 发送请求
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(
                    "/rest/misara/svc-history/v1/datas/report", restfulParametes, restfulOptions);
            LOGGER.info("[Commoninfo]: data from srv: {}", RestTransferUtil.tansferRequest(response.getResponseContent()));
            // Failures of the call or of parsing are only logged below. In that case hisDataRsp
            // keeps the instance created above and goes on to the emptiness check.
            hisDataRsp = mapper.readValue(response.getResponseContent(), HistoryDataRsp.class);
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: ServiceException do getGroupExportData failed. {}", e.getMessage());
        } catch (JsonParseException e) {
            LOGGER.error("[ServiceException]: JsonParseException do getGroupExportData failed. {}", e.getMessage());
        } catch (JsonMappingException e) {
            LOGGER.error("[ServiceException]: JsonMappingException do getGroupExportData failed. {}", e.getMessage());
        } catch (IOException e) {
            LOGGER.error("[ServiceException]: IOException do getGroupExportData failed. {}", e.getMessage());
        }

        // 查询无结果，返回空的resultData
        if ((hisDataRsp == null) || (hisDataRsp.getTotal() < 1)) {
            LOGGER.warn("[NULL], export failed the query result is null!");

            return resultData;
        }
        // 获取请求数据
        List<Result> results = hisDataRsp.getResultSet();
        for (Result result : results) {
            // 处理请求，获取请求的每一行数据
            for (Row row : result.getRows()) {
                // A row with null inventory values is still used. A null 1101, 1213 or 1100 value
                // is joined into the pair as the text "null".
                if (row.getInventory().containsValue(null)) {
                    LOGGER.error("Inventory value has null");
                }
                String reportName = newReq.getReportName();
                // 按报表类型收集地市和省份信息
                if (AREA1_IS_1213_PORT_LIST.contains(reportName)) {
                    cityAndProvinceInfoSets.add(row.getInventory().get("1101") + "," + row.getInventory().get("1213"));
                } else if (AREA1_IS_1100_PORT_LIST.contains(reportName)) {
                    cityAndProvinceInfoSets.add(row.getInventory().get("1101") + "," + row.getInventory().get("1100"));
                }
            }
        }

        // The loop above only fills the caller's set. The rows are built from the response again
        // here.
        return handleData(newReq, hisDataRsp, mapHeader);
    }

    /**
     * 处理数据
     * @param req
     * @param hisDataRsp
     * @param mapHeader
     * @return
     * @throws ServiceException
     */
    private List<Map<String, Object>> handleData(ExportGroupReportReq req, HistoryDataRsp hisDataRsp,
                                                 ExportGroupHeaderStruct mapHeader) throws ServiceException {
        // 请求结果数据的一个list
        List<Map<String, Object>> resultData = new ArrayList<Map<String, Object>>((int) hisDataRsp.getTotal());
        // 请求中的头，如所属地市...
        List<String> headers = mapHeader.getListHeader();
        Map<String, String> formula = req.getDealFormula();
        // 处理请求结果，拆分成每一行数据
        for (Result result : hisDataRsp.getResultSet()) {
            List<Row> listRows = result.getRows();
            for (Row rows : listRows) {
                // 处理请求，得到中文-值对应关系
                Map<String, Object> rowData = new HashMap<String, Object>();
                // 获取到每一行的筛选数据
                Map<String, String> inventory = rows.getInventory();
                // 获取到每一行的性能数据
                Map<String, Double> data = rows.getData();
                // 对每一列表头进行处理
                int i = 0;
                for (i = 0; i < headers.size(); i++) {
                    String id = mapHeader.getHeaderidfromName(headers.get(i));
                    /* Set data for the data in inventory */
                    if (null != id && id.length() == 4) {
                        if (inventory.get(id) != null) {
                            Object dbData = inventory.get(id);
                            // The formula map is keyed by the same header id.
                            if (formula != null && formula.get(id) != null) {
                                dbData = planData(inventory.get(id), formula.get(id)); // 按公式换算
                            }
                            if ((headers.get(i).contains("填百分数") || headers.get(i).contains("%")) && null != dbData) {
                                dbData = String.format("%.2f", dbData) + "%";
                            }

                            rowData.put(headers.get(i), dbData);
                        } else {
                            rowData.put(headers.get(i), "");
                        }
                        /* Set data for the data in data */
                    } else {
                        if ((null != id && data.get(id) != null)) {
                            Object dbData = data.get(id);
                            if (formula != null && formula.get(id) != null) {
                                dbData = planData(String.valueOf(data.get(id)), formula.get(id)); // 按公式换算
                            }
                            if ((headers.get(i).contains("填百分数") || headers.get(i).contains("%")) && null != dbData) {
                                dbData = String.format("%.2f", dbData) + "%";
                            }
                            rowData.put(headers.get(i), dbData);
                        } else {
                            rowData.put(headers.get(i), "");
                        }
                    }
                }

                resultData.add(rowData);
            }
        }

        return resultData;
    }

    /**
     * The value is parsed as a double, so non-numeric text throws NumberFormatException. Only a
     * "4:<divisor>" formula divides. Example: data "5000" with "4:1000" gives 5.0 and returns
     * "5.00". Any other formula only formats, so "12.5" gives "12.50". The result is always a
     * String.
     */
    private Object planData(String data, String method) {
        double dnum = 0;
        dnum = Double.parseDouble(data);
        BigDecimal bdspeedMax = new BigDecimal(String.valueOf(dnum));
        String[] userDatas = method.split(":");
        // The divisor must be a valid BigDecimal literal, or the constructor throws
        // NumberFormatException.
        if (userDatas.length == 2 && "4".equals(userDatas[0])) {
            bdspeedMax = bdspeedMax.divide(new BigDecimal(userDatas[1]));
        }
        dnum = bdspeedMax.doubleValue();
        return String.format("%.2f", dnum);
    }

    /**
     * 批量导出数据
     * @param allData    请求数据字符串
     * @param orgFileName 文件名称
     * @param time        当前时间
     * @param cityAndProvinceInfoSets 城市和省份名称
     * @param period   统计周期
     * @return 根据城市名称分别导出到不同的文件中
     */
    private String createExcelAndExport(ArrayNode allData, String orgFileName, String time,
                                        Set<String> cityAndProvinceInfoSets, int period) {
        LOGGER.warn("[GroupBatchExport] [createExcelAndExport] start; allData size: {}", allData.size());
        LOGGER.info("[GroupBatchExport] [createExcelAndExport] allData: {}", JSON.toJSONString(allData));
        // 构造需要导出的Excel文件名与地市省份的映射Set
        Set<Map<String, String>> fileNames = constructExportFileNames(cityAndProvinceInfoSets, time, period);

        // Callers get null, not an empty JSON list, when no file name could be built.
        if (fileNames.isEmpty()) {
            LOGGER.error("[GroupBatchExport] [createExcelAndExport] list of file name is empty");

            return null;
        }

        List<String> fileNameList = exportExcelGroupByProvinceCity(allData, fileNames);

        // 将上面导出的Excel打包成zip格式
        final String zipFileName = MessageFormat.format("{0}-{1}.zip", orgFileName, time);
        putExcelFilesToZip(fileNames,
                new String(zipFileName.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8));
        LOGGER.warn("[GroupBatchExport] [createExcelAndExport] end");

        // The JSON lists the Excel file names, not the zip name.
        return JsonUtil.toJson(fileNameList);
    }

    /**
     * 根据请求结果导出进集团各种端口接入的文件列表（导出不同市-省名称的excel）
     * @param allData    请求结果数据
     * @param fileNames  需要导出的文件名
     * @return Excel文件列表
     */
    private List<String> exportExcelGroupByProvinceCity(ArrayNode allData, Set<Map<String, String>> fileNames) {
        LOGGER.warn("[GroupBatchExport] [exportExcelGroupByProvinceCity] start");
        List<String> fileNameList = new ArrayList<String>(fileNames.size());
        for (Map<String, String> excelFileName : fileNames) {
            final String fileName = excelFileName.get("fileName");
            LOGGER.warn("[GroupBatchExport] [exportExcelGroupByProvinceCity] export file name: {}", fileName);
            fileNameList.add(fileName);
            File file = new File(EXPORT_OPER.getFilePath() + File.separator + fileName);
            // 首先判断path文件夹下是否有同名同格式文件
            if (file.exists()) {
                // A failed delete is only logged. Files.newOutputStream with no options truncates
                // an existing file anyway.
                if (!file.delete()) {
                    LOGGER.error("[GroupBatchExport] delete file failed: {}", fileName);
                }
            }
            try (OutputStream fout = Files.newOutputStream(file.toPath())) {
                // HSSFWorkbook writes the binary .xls format.
                HSSFWorkbook wb = new HSSFWorkbook();
                setData(wb, allData, excelFileName.get("cityName"), excelFileName.get("provinceName"));
                // 将workbook写入
                wb.write(fout);
            } catch (IOException e) {
                // The file name is still in the returned list even when writing it fails.
                LOGGER.error("[GroupBatchExport] [exportExcelGroupByProvinceCity] create export file stream fail");
            }
        }
        LOGGER.warn("[GroupBatchExport] [exportExcelGroupByProvinceCity] end");

        return fileNameList;
    }

    /**
     * Each entry is "city,province". An entry is skipped when either code can't be resolved. If
     * the node codes are unavailable, the result is an empty set. Each result map holds the file
     * name plus the city and province names that setData filters rows by.
     */
    private Set<Map<String, String>> constructExportFileNames(Set<String> cityAndProvinceSet, String time, int period) {
        LOGGER.warn("[GroupBatchExport] [constructExportFileNames] start; cityAndProvinceSet:{}",
                JSON.toJSONString(cityAndProvinceSet));
        ProvincesCitiesCode provincesCitiesCode = NodePropertiesService.getNodeCode();

        if (Objects.isNull(provincesCitiesCode)) {
            LOGGER.error("[GroupBatchExport] [constructExportFileNames] get province and city data fail");
            return new HashSet<>();
        }

        Set<Map<String, String>> fileNames = new HashSet<>();
        for (String cityAndProvince : cityAndProvinceSet) {
            // The string "," has no city or province, and ",".split(",") gives an empty array.
            // Swapping in "null,null" keeps lists[0] and lists[1] valid.
            String cityAndProvinceStr = cityAndProvince.equals(",") ? "null,null" : cityAndProvince;
            String[] lists = cityAndProvinceStr.split(",");
            CityCode cityCode = ProvinceCityNodeMgr.getCityCode(lists[1], lists[0], provincesCitiesCode);
            ProvinceCode provinceCode = ProvinceCityNodeMgr.getProvinceCode(lists[1], provincesCitiesCode);

            if (Objects.isNull(cityCode) || Objects.isNull(provinceCode)) {
                LOGGER.error("[GroupBatchExport] [constructExportFileNames] code of Province:{} or City:{} not found for it ",
                        lists[1], lists[0]);
                continue;
            }

            String cCode = cityCode.getCityCode();
            String pCode = provinceCode.getProvinceCode();
            Map<String, String> suffix = formatSuffix(time, cCode);
            // Pattern: GROUPOPERCHECK, the SECOND_PERIOD value for the period, the province code,
            // then "-" city code "-HW-" time ".xls". These names must match the files that
            // putExcelFilesToZip reads back from the export path.
            String excelFileName = MessageFormat.format("GROUPOPERCHECK{0}{1}-{2}-HW-{3}.xls",
                    SECOND_PERIOD.get(String.valueOf(period)), pCode, suffix.get("cityCode"), suffix.get("time"));
            Map<String, String> fileRegionMap = new HashMap<>();
            fileRegionMap.put("fileName", excelFileName);
            fileRegionMap.put("cityName", lists[0]);
            fileRegionMap.put("provinceName", lists[1]);
            fileNames.add(fileRegionMap);
        }

        LOGGER.warn("[GroupBatchExport] [constructExportFileNames] end; fileNames:{}", JSON.toJSONString(fileNames));
        return fileNames;
    }

    private void putExcelFilesToZip(Set<Map<String, String>> excelFilesName, String zipFileName) {
        LOGGER.warn("[GroupBatchExport] [putExcelFilesToZip] start; zipFileName:{}", zipFileName);

        byte[] buf = new byte[ZIP_BUFFER_SIZE];
        String path = EXPORT_OPER.getFilePath() + File.separator + zipFileName;
        File zipFile = new File(path);
        // A failed delete is only logged. Files.newOutputStream with default options truncates an
        // existing file anyway.
        if (zipFile.exists() && !zipFile.delete()) {
            LOGGER.error("[GroupBatchExport] [putExcelFilesToZip] delete file failed: {}", zipFileName);
        }

        List<File> excelFiles = new ArrayList<>(excelFilesName.size());
        for (Map<String, String> excelFileName : excelFilesName) {
            excelFiles.add(new File(EXPORT_OPER.getFilePath() + File.separator + excelFileName.get("fileName")));
        }

        try (OutputStream fileOut = Files.newOutputStream(zipFile.toPath());
                ZipOutputStream out = new ZipOutputStream(fileOut)) {
            for (File excelFile : excelFiles) {
                // A missing or unreadable Excel file is logged and left out. The remaining files
                // are still zipped.
                try (InputStream in = Files.newInputStream(excelFile.toPath())) {
                    // Entries use the bare file name, so the archive has no directories.
                    out.putNextEntry(new ZipEntry(excelFile.getName()));
                    int len = in.read(buf);

                    // read returns -1 at end of stream. It never returns 0 with this 1024-byte
                    // buffer.
                    while (len > 0) {
                        out.write(buf, 0, len);
                        len = in.read(buf);
                    }

                    out.closeEntry();
                } catch (IOException entryError) {
                    LOGGER.error("[GroupBatchExport] [putExcelFilesToZip] zip file:{} fail", excelFile.getName());
                }
            }
        } catch (IOException zipError) {
            LOGGER.error("[GroupBatchExport] [putExcelFilesToZip] zip file fail: {}", zipError.getMessage());
        }
        LOGGER.warn("[GroupBatchExport] [putExcelFilesToZip] end");
    }

    private void setData(HSSFWorkbook wb, ArrayNode allData, String cityName, String provinceName) {
        if (allData != null && allData.size() > 0) {
            int sheetNum = 0;
            for (int i = 0; i < allData.size(); i++) {
                JsonNode dataJson = allData.get(i);
                String sheetName = dataJson.get("sheetName").asText();
                // The sheet is created and then looked up again through createSheet. A null lookup
                // skips the whole entry.
                wb.createSheet(sheetName);
                HSSFSheet sheet1 = createSheet(wb, sheetName);
                if (sheet1 != null) {
                    sheet1.setDefaultColumnWidth(20);
                    sheet1.setDefaultRowHeightInPoints(20.0F);
                    LOGGER.warn("setData sheetName: {}", sheetName);
                    try {
                        List<String> headerList;
                        LOGGER.warn("sheetName {} dataJson: {}", sheetName, this.mapper.writeValueAsString(dataJson));
                        headerList = JsonUtil.jsonToList(this.mapper.writeValueAsString(dataJson.get("headerList")), String.class);
                        headerList = handHeaderForSummaryTimeTable(sheetName, headerList);
                        // The two daily-report names get grid-style writers that address the sheet
                        // by position sheetNum, not by name. Every other sheet goes through
                        // addDataToSheet2 keyed by header name.
                        if (!"PTN\u7f51\u7edc\u6d41\u91cf\u65e5\u62a5\u8868".equals(sheetName) && !"Daily PTN Network Traffic Report".equals(sheetName)) {
                            if ("PTN\u7f51\u7edc\u4e1a\u52a1\u6d41\u91cf\u65e5\u62a5\u8868".equals(sheetName) || "PTN Network Service Traffic Daily Report".equals(sheetName)) {
                                LOGGER.info("setptnserviceData start!");
                                HSSFSheet sheet3 = wb.getSheetAt(sheetNum);
                                // Here resultData is a JSON array node, so it is re-serialized
                                // before parsing. In the daily branch below it is read with
                                // asText, so it must hold JSON text there.
                                List<List<Object>> resultData2 = (List) this.mapper.readValue(this.mapper.writeValueAsString(dataJson.get("rsp").get("resultData")), List.class);
                                LOGGER.info("addDataToSheet1 start!");
                                addDataToSheet3(sheet3, resultData2, headerList, provinceName, cityName);
                            } else {
                                List<Map<String, Object>> resultData2 = constructResultData(cityName, provinceName, dataJson);
                                addDataToSheet2(sheet1, resultData2, headerList, provinceName, cityName);
                            }
                        } else {
                            LOGGER.info("setData start!");
                            HSSFSheet sheet2 = wb.getSheetAt(sheetNum);
                            List<List<Object>> resultData = (List) this.mapper.readValue(dataJson.get("rsp").get("resultData").asText(), List.class);
                            LOGGER.info("addDataToSheet1 start!");
                            addDataToSheet1(sheet2, resultData, headerList, provinceName, cityName);
                            // sheetNum advances only in this branch.
                            sheetNum++;
                        }
                    } catch (ServiceException | IOException e) {
                        LOGGER.error("e:{}", e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * For the time summary sheet, drops "Province", "City" and the two localized names listed with
     * them. Other sheets keep headerList unchanged.
     */
    private List<String> handHeaderForSummaryTimeTable(String sheetName, List<String> headerList) {
        List<String> result = headerList;

        if ("\u5206\u65f6\u4e1a\u52a1\u6d41\u91cf\u6c47\u603b".equals(sheetName) || "Time Service Traffic Summary".equals(sheetName)) {
            result = result.stream().filter(item -> !item.equals("\u7701")
                    && !item.equals("\u5730\u5e02")
                    && !item.equals("Province")
                    && !item.equals("City")).collect(Collectors.toList());
        }
        return result;
    }

    /**
     * Accepts resultData either as an array node or as JSON text. A missing rsp, missing
     * resultData or empty text gives an empty list, never null.
     */
    private List<Map<String, Object>> constructResultData(String cityName, String provinceName, JsonNode dataJson) {
        List<Map<String, Object>> resultData = new ArrayList<>();
        LOGGER.info("start getStringtoList");
        JsonNode rsp = dataJson.get("rsp");
        LOGGER.info("setData rsp:{}", rsp);
        if (rsp != null && rsp.has("resultData")) {
            Object o = rsp.get("resultData");
            o = o instanceof ArrayNode ? new TextNode(JsonUtil.toJson(o)) : o;
            if (null != o && StringUtils.isNotEmpty(((JsonNode) o).asText())) {
                resultData = (List) JsonUtil.fromJson(((JsonNode) o).asText(), new ResultReference());
            }
        }

        LOGGER.info("addDataToSheet2 resultData:{} provinceName:{} cityName:{}", JsonUtil.toJson(resultData), provinceName, cityName);
        return resultData;
    }

    private HSSFSheet createSheet(HSSFWorkbook wb, String sheetName) {
        HSSFSheet sheet;
        // The .xls format limits sheet names to 31 characters, so the lookup uses only the first
        // 31.
        if (sheetName.length() > 31) {
            sheet = wb.getSheet(sheetName.substring(0, 31));
        } else {
            sheet = wb.getSheet(sheetName);
        }
        return sheet;
    }

    /**
     * Keeps the generic element type at runtime so the JSON parser builds a list of maps.
     */
    static class ResultReference extends TypeReference<ArrayList<Map<String, Object>>> {
        public ResultReference() {
        }
    }

    /**
     * Layout: row 0 holds merged group titles, and columns 0-1 are merged over rows 0-1. Row 1
     * takes headers from index 2 on. Data starts at row 2.
     */
    private void addDataToSheet1(HSSFSheet sheet, List<List<Object>> resultData, List<String> headerList, String provinceName, String cityName) {
        HSSFRow rowHead = null;

        int totalrow = 0;
        if ("zh_CN".equals(language)) {
            totalrow = addCell(sheet, "\u7701", new int[]{0, 1, 0, 0}, totalrow);
            totalrow = addCell(sheet, "\u5730\u5e02", new int[]{0, 1, 1, 1}, totalrow);
            totalrow = addCell(sheet, "\u57ce\u57dfPTN\u63a5\u5165\u5c42", new int[]{0, 0, 2, 6}, totalrow);
            totalrow = addCell(sheet, "\u57ce\u57dfPTN\u6c47\u805a\u5c42", new int[]{0, 0, 7, 12}, totalrow);
            totalrow = addCell(sheet, "\u57ce\u57dfPTN\u6838\u5fc3\u5c42", new int[]{0, 0, 13, 18}, totalrow);
            totalrow = addCell(sheet, "\u63a5\u5165\u5c42\u5e73\u5747\u6d41\u91cf", new int[]{0, 0, 19, 22}, totalrow);
            totalrow = addCell(sheet, "\u6c47\u805a\u5c42\u5e73\u5747\u6d41\u91cf", new int[]{0, 0, 23, 26}, totalrow);
            addCell(sheet, "\u6838\u5fc3\u5c42\u5e73\u5747\u6d41\u91cf", new int[]{0, 0, 27, 30}, totalrow);
        } else {
            totalrow = addCell(sheet, "Province", new int[]{0, 1, 0, 0}, totalrow);
            totalrow = addCell(sheet, "City", new int[]{0, 1, 1, 1}, totalrow);
            totalrow = addCell(sheet, "Metro PTN Access Layer", new int[]{0, 0, 2, 6}, totalrow);
            totalrow = addCell(sheet, "Metro PTN Aggregation Layer", new int[]{0, 0, 7, 12}, totalrow);
            totalrow = addCell(sheet, "Metro PTN Core Layer", new int[]{0, 0, 13, 18}, totalrow);
            totalrow = addCell(sheet, "Access Layer Average Traffic", new int[]{0, 0, 19, 22}, totalrow);
            totalrow = addCell(sheet, "Aggregation Layer Average Traffic", new int[]{0, 0, 23, 26}, totalrow);
            addCell(sheet, "Core Layer Average Traffic", new int[]{0, 0, 27, 30}, totalrow);
        }
        for (int i = 2; i < headerList.size(); i++) {
            rowHead = sheet.getRow(1) == null ? sheet.createRow(1) : sheet.getRow(1);
            HSSFCell cell = rowHead.createCell(i);
            cell.setCellValue(new HSSFRichTextString(headerList.get(i)));
        }
        if (resultData == null) {
            return;
        }
        int currentRow = 2;
        for (int i = 2; i < resultData.size() + 2; i++) {
            List<Object> lst = resultData.get(i - 2);
            // If column 0 (province) is null, the row is kept when column 1 is null, empty or
            // equal to cityName. Otherwise both province and city must match exactly.
            if (lst.get(0) == null ? (lst.get(1) == null || StringUtils.isEmpty(String.valueOf(lst.get(1))) || cityName.equals(lst.get(1))) : (provinceName.equals(lst.get(0)) && cityName.equals(lst.get(1)))) {
                HSSFRow tmpRow = sheet.createRow(currentRow++);
                for (int k = 0; k < lst.size(); k++) {
                    HSSFCell cell = tmpRow.createCell(k);
                    // Values are written as-is after translation. Unlike addDataToSheet3, numbers
                    // are not rounded here.
                    cell.setCellValue(Util.translate(String.valueOf(lst.get(k))));
                }
            }
        }
    }

    private void addDataToSheet3(HSSFSheet sheet, List<List<Object>> resultData, List<String> headerList, String provinceName, String cityName) {
        HSSFRow rowHead = null;
        HSSFCell cellHead = null;
        HSSFRichTextString text = null;
        int totalrow = 0;

        if ("zh_CN".equals(language)) {
            totalrow = addCell(sheet, "\u7701", new int[]{0, 1, 0, 0}, totalrow);
            totalrow = addCell(sheet, "\u5730\u5e02", new int[]{0, 1, 1, 1}, totalrow);
            totalrow = addCell(sheet, "LTE\u4e1a\u52a1", new int[]{0, 0, 2, 5}, totalrow);
            totalrow = addCell(sheet, "\u96c6\u5ba2\u4e1a\u52a1", new int[]{0, 0, 6, 9}, totalrow);
            totalrow = addCell(sheet, "LTE\u4e1a\u52a1", new int[]{0, 0, 10, 13}, totalrow);
            addCell(sheet, "\u96c6\u5ba2\u4e1a\u52a1", new int[]{0, 0, 14, 17}, totalrow);
        } else {
            totalrow = addCell(sheet, "Province", new int[]{0, 1, 0, 0}, totalrow);
            totalrow = addCell(sheet, "City", new int[]{0, 1, 1, 1}, totalrow);
            totalrow = addCell(sheet, "LTEService", new int[]{0, 0, 2, 5}, totalrow);
            totalrow = addCell(sheet, "GroupService", new int[]{0, 0, 6, 9}, totalrow);
            totalrow = addCell(sheet, "LTEService", new int[]{0, 0, 10, 13}, totalrow);
            addCell(sheet, "GroupService", new int[]{0, 0, 14, 17}, totalrow);
        }
        rowHead = sheet.getRow(1) == null ? sheet.createRow(1) : sheet.getRow(1);
        // Source columns 6-9 and 10-13 are swapped in the output
        for (int i = 2; i < headerList.size(); i++) {
            int k;
            // Example: output column 6 takes source header 10, column 9 takes 13, column 10 takes
            // 6, and column 13 takes 9. Columns 0-5 and 14+ map to themselves.
            if (i > 5 && i < 14) {
                if (i <= 9) {
                    k = i + 4;
                } else {
                    k = i - 4;
                }
            } else {
                k = i;
            }
            cellHead = rowHead.createCell(i);
            text = new HSSFRichTextString(headerList.get(k));
            cellHead.setCellValue(text);
        }
        if (resultData == null) {
            return;
        }
        int currentRow = 2;
        for (int i = 2; i < resultData.size() + 2; i++) {
            List<Object> lst = resultData.get(i - 2);
            if (lst.get(0) == null ? (lst.get(1) == null || StringUtils.isEmpty(String.valueOf(lst.get(1))) || cityName.equals(lst.get(1))) : (provinceName.equals(lst.get(0)) && cityName.equals(lst.get(1)))) {
                HSSFRow tmpRow = sheet.createRow(currentRow++);
                for (int m = 0; m < lst.size(); m++) {
                    int n;
                    // Same mapping as the header loop, so each value lines up under its header.
                    // Rows need at least 14 entries once m reaches 10.
                    if (m > 5 && m < 14) {
                        if (m <= 9) {
                            n = m + 4;
                        } else {
                            n = m - 4;
                        }
                    } else {
                        n = m;
                    }
                    HSSFCell cell = tmpRow.createCell(m);
                    String value = String.valueOf(lst.get(n));
                    // Values that isNumeric accepts are rounded to PRECISION (2) decimals before
                    // translation.
                    if (StringUtils.isNotBlank(value) && isNumeric(value)) {
                        value = String.valueOf(formatDoubleData(Double.valueOf(value), PRECISION));
                    }
                    cell.setCellValue(Util.translate(value));
                }
            }
        }
    }

    /**
     * Row 0 holds headerList in order. Data rows follow from row 1.
     */
    private void addDataToSheet2(HSSFSheet sheet2, List<Map<String, Object>> resultData, List<String> headerList, String provinceName, String cityName) throws ServiceException {
        HSSFRow row0 = sheet2.createRow(0);
        int totalrow = 0;
        int c = 0;
        for (String header : headerList) {
            row0.createCell(c++).setCellValue(header);
        }
        totalrow++;
        if (resultData == null || resultData.isEmpty()) {
            return;
        }
        for (Map<String, Object> rowMap2 : resultData) {
            // .xls sheets hold 65536 rows (0-65535). With the header on row 0, at most 65535 data
            // rows are written.
            if (totalrow == 65536) {
                int discardDataNum = resultData.size() - 65536;
                LOGGER.error("[GroupBatchExport] [addDataToSheet2] report data More than 65536 lines, discarding data: {}", discardDataNum);
                break;
            }
            if (!isContainCity(rowMap2, provinceName, cityName)) continue;

            List<Object> rowList = new ArrayList<>();
            // Cells follow headerList order. A header with no matching key adds nothing, so later
            // values shift one column left.
            for (String header : headerList) {
                for (Map.Entry<String, Object> entry : rowMap2.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (header.equals(key)) {
                        // Both a null value and the literal string "null" become an empty cell.
                        if (value == null || "null".equals(value)) {
                            value = "";
                        }
                        rowList.add(value);
                        break;
                    }
                }
            }
            addRow(sheet2, rowList, totalrow);
            totalrow++;
        }
    }

    /**
     * The zh_CN and other languages use different column keys. For English, "City" falls back to
     * "city" when absent. Keys that are absent yield the string "null" through String.valueOf.
     */
    private boolean isContainCity(Map<String, Object> rowMap, String provinceName, String cityName) {
        String curRowProvinceName;
        String curRowCityName;
        if ("zh_CN".equals(language)) {
            curRowProvinceName = String.valueOf(rowMap.get("省"));
            curRowCityName = String.valueOf(rowMap.get("地市"));
        } else {
            curRowProvinceName = String.valueOf(rowMap.get("Province"));
            Object tempRowCityName = rowMap.get("City");
            if (!ObjectUtils.allNotNull(tempRowCityName)) {
                tempRowCityName = rowMap.get("city");
            }
            curRowCityName = String.valueOf(tempRowCityName);
        }
        // When r2030_p1213 is present, it and r2030_p1101 replace the names read above for every
        // language.
        if (rowMap.containsKey("r2030_p1213")) {
            curRowProvinceName = String.valueOf(rowMap.get("r2030_p1213"));
            curRowCityName = String.valueOf(rowMap.get("r2030_p1101"));
        }
        return NodePropertiesService.isContainCity(false, provinceName, cityName, curRowProvinceName, curRowCityName);
    }

    /**
     * address is {firstRow, lastRow, firstCol, lastCol}. Returns the larger of totalLine and
     * firstRow + 1. For example, {0, 1, 0, 0} with totalLine 0 returns 1.
     */
    private int addCell(HSSFSheet sheet, String value, int[] address, int totalLine) {
        HSSFRow row = sheet.getRow(address[0]) == null ? sheet.createRow(address[0]) : sheet.getRow(address[0]);
        HSSFCell cell = row.createCell(address[2]);
        HSSFRichTextString text = new HSSFRichTextString(value);
        cell.setCellValue(text);
        sheet.addMergedRegion(new CellRangeAddress(address[0], address[1], address[2], address[3]));
        return address[0] + 1 > totalLine ? address[0] + 1 : totalLine;
    }

    private void addRow(HSSFSheet sheet, List<Object> rowList, int rowid) {
        HSSFRow row = sheet.createRow(rowid);
        for (int i = 0; i < rowList.size(); i++) {
            HSSFCell cellRowName = row.createCell(i);
            String value = "";
            if (rowList.get(i) != null) {
                String tmpValue = rowList.get(i).toString();
                // Numeric text is rounded to 2 decimals. A null entry becomes an empty cell.
                value = isNumeric(tmpValue) ? String.valueOf(formatDoubleData(Double.valueOf(tmpValue), PRECISION)) : tmpValue;
            }
            HSSFRichTextString text = new HSSFRichTextString(value);
            cellRowName.setCellValue(text);
        }
    }

    @Override
    public OlapTableComRsp getAccessHealthReportData(OlapTableComReq req) throws ServiceException {

        OlapTableComRsp tableDataRsp = new OlapTableComRsp();

        if (null == req) {
            LOGGER.warn("[NULL], HistoryDataService getAccessHealthReportData input request is null.");
            com.misara.app.report.model.common.Error errorRsp = new com.misara.app.report.model.common.Error();
            errorRsp.setErrMsg("Input request is null");
            tableDataRsp.setErrorInfo(errorRsp);
            return tableDataRsp;
        }

        LOGGER.warn("[Commoninfo]: HistoryDataService getAccessHealthReportData start req = {}", RestTransferUtil.tansferRequest(req));
        try {
            dispachOlapTableComReq(req);
            LOGGER.warn("[Commoninfo]: HistoryDataService getAccessHealthReportData after dispachOlapTableComReq req= {}", RestTransferUtil.tansferRequest(req));
            HistoryDataRsp hisDataRspTotal = getHisRingDataRsp(req);
            LOGGER.warn("[Commoninfo]: HistoryDataService getAccessHealthReportData hisDataRspTotal= {}", RestTransferUtil.tansferRequest(hisDataRspTotal));
            tableDataRsp = getOlapRsp(hisDataRspTotal, req);
            if (null == tableDataRsp) {
                // A null result from getOlapRsp is passed through to the caller as null.
                return null;
            }
            // The request end time is reported back as the effective query time.
            tableDataRsp.setEffectiveQueryTime(req.getEndTime());
            LOGGER.warn("[Commoninfo]: HistoryDataService getAccessHealthReportData end tableDataRsp= ", RestTransferUtil.tansferRequest(tableDataRsp));
        } catch (ServiceException e) {
            com.misara.app.report.model.common.Error errorRsp = new com.misara.app.report.model.common.Error();
            errorRsp.setErrMsg(e.getMessage());
            LOGGER.error("[ServiceException]: HistoryDataService getAccessHealthReportData e = {}", e);
            tableDataRsp.setErrorInfo(errorRsp);
            return tableDataRsp;
        }
        return tableDataRsp;
    }

    /**
     * Rewrites the request in place. It fails when there is no filter, and converts the inventory
     * conditions before the data conditions.
     */
    private void dispachOlapTableComReq(OlapTableComReq req) throws ServiceException {

        Filter reqFilter = req.getFilter();
        if (null == reqFilter) {
            LOGGER.warn("[NULL], HistoryDataService dispachOlapTableComReq reqFilter input is null");
            String errorMsg = "[Commonerror]: Error happend in :dispachOlapTableComReq_reqFilter.At least one invFilter needed.";
            ServiceException exception = new ServiceException();
            exception.setId(errorMsg);
            LOGGER.error(errorMsg);
            throw exception;
        }
        // This call throws when the filter has no inventory part.
        convertReqInvFilter(req, reqFilter);
        LOGGER.warn("[Commoninfo]: HistoryDataService dispachOlapTableComReq after convertReqInvFilter reqFilter = {}", RestTransferUtil.tansferRequest(reqFilter));
        convertReqDataFilter(req, reqFilter);
        LOGGER.warn("[Commoninfo]: HistoryDataService dispachOlapTableComReq after convertReqDataFilter reqFilter = {}", RestTransferUtil.tansferRequest(reqFilter));
        req.setFilter(reqFilter);
        Order order = req.getOrder();
        if (null != order) {
            if (req.getCaculateFilters().indexOf(order.getColumn().getName()) > -1) {
                req.setOrder(null);
                req.setDispatchOrder(order);
            }
        }
        req.setOrder(null);
        req.setDispatchOrder(null);
        LOGGER.info("[Commoninfo]: HistoryDataService dispachOlapTableComReq userdefifed order reset req = ", RestTransferUtil.tansferRequest(req));
    }

    private void convertReqInvFilter(OlapTableComReq req, Filter reqFilter) throws ServiceException {

        Condition reqInvFilter = reqFilter.getInvFilter();
        List<Expression> storageInvCondList = req.getStorageInvCondList();
        if (null != reqInvFilter) {
            List<Expression> invCondListofReq = reqInvFilter.getCondList();
            if (null == invCondListofReq) {
                return;
            }
            List<Expression> invCondListTemp = new ArrayList<>();
            StringBuffer invCriteriaTemp = new StringBuffer();
            for (Expression tempCondition : invCondListofReq) {
                if (null == tempCondition) {
                    continue;
                }
                String dataCriteria = tempCondition.getName();
                String operator = tempCondition.getOperator();
                // The match is a substring test, so any operator that contains "like" gets its
                // value quoted as one literal.
                if (operator.trim().toLowerCase(Locale.ENGLISH).contains("like")) {
                    String tempValue = tempCondition.getValue();
                    tempCondition.setValue(quoteLiteral(tempValue));
                }
                // This is also a substring test, so "in" and "not in" both match, and so does any
                // other operator that contains those letters.
                if (operator.trim().toLowerCase(Locale.ENGLISH).contains("in")) {
                    String tempValue = tempCondition.getValue();
                    if (null != tempValue) {
                        String tempValueNew = tempValue.replaceAll("\\(", "");
                        String[] tempvalueList = tempValueNew.split(",");
                        StringBuffer setValue = new StringBuffer();
                        setValue.append('(');
                        for (String v : tempvalueList) {
                            String single = quoteLiteral(v);
                            setValue.append(single);
                        }
                        setValue.append(')');
                        tempCondition.setValue(setValue.toString());
                    }
                }
                // Conditions on calculated columns are moved to the storage list and kept out of
                // the criteria string. If the storage list is null they are simply dropped.
                if (null != req.getCaculateFilters() && req.getCaculateFilters().indexOf(dataCriteria) > -1) {
                    if (null != storageInvCondList) {
                        storageInvCondList.add(tempCondition);
                    }
                    continue;
                }
                invCondListTemp.add(tempCondition);
                if (invCondListTemp.size() > 1) {
                    invCriteriaTemp.append(" and ");
                }
                // The criteria joins the ids of the kept conditions with " and ". For example, ids
                // c1 and c2 give "c1 and c2".
                invCriteriaTemp.append(tempCondition.getId());
            }
            req.setStorageInvCondList(storageInvCondList);
            if (CollectionUtils.isNotEmpty(invCondListTemp)) {
                reqInvFilter.setCriteria(invCriteriaTemp.toString());
                reqInvFilter.setCondList(invCondListTemp);
            } else {
                reqInvFilter = null;
            }
            reqFilter.setInvFilter(reqInvFilter);
            LOGGER.warn("[Commoninfo]: HistoryDataService convertReqInvFilter InvFilter = ", RestTransferUtil.tansferRequest(reqInvFilter));
        } else {
            // An inventory filter is mandatory, while a missing data filter is allowed.
            String errorMsg = "Error happend in :dispachReq_reqInvFilter.At least one invFilter needed.";
            ServiceException exception = new ServiceException();
            exception.setId(errorMsg);
            LOGGER.error("[Commonerror]: HistoryDataService convertReqInvFilter reqInvFilter input is null {}", errorMsg);
            throw exception;
        }
    }

    private void convertReqDataFilter(OlapTableComReq req, Filter reqFilter) throws ServiceException {

        Condition reqDataFilter = reqFilter.getDataFilter();
        List<Expression> storageDataCondList = req.getStorageDataCondList();
        if (null != reqDataFilter) {
            List<Expression> dataCondListofReq = reqDataFilter.getCondList();
            List<Expression> dataCondListTemp = new ArrayList<>();
            StringBuffer dataCriteriaTemp = new StringBuffer();
            // Unlike the inventory version, this loop assumes the condition list, each condition,
            // the calculated filter list and the storage list are all non-null.
            for (Expression tempCondition : dataCondListofReq) {
                String dataCriteria = tempCondition.getName();
                String operator = tempCondition.getOperator();
                if (operator.trim().toLowerCase(Locale.ENGLISH).contains("like")) {
                    String tempValue = tempCondition.getValue();
                    tempCondition.setValue(quoteLiteral(tempValue));
                }
                if (req.getCaculateFilters().indexOf(dataCriteria) > -1) {
                    storageDataCondList.add(tempCondition);
                    continue;
                }
                dataCondListTemp.add(tempCondition);
                if (dataCondListTemp.size() > 1) {
                    dataCriteriaTemp.append(" and ");
                }
                dataCriteriaTemp.append(tempCondition.getId());
            }
            req.setStorageDataCondList(storageDataCondList);
            if (CollectionUtils.isNotEmpty(dataCondListTemp)) {
                reqDataFilter.setCriteria(dataCriteriaTemp.toString());
                reqDataFilter.setCondList(dataCondListTemp);
            } else {
                // If no conditions remain, the data filter is cleared so that no empty criteria is
                // sent.
                reqDataFilter = null;
            }
            reqFilter.setDataFilter(reqDataFilter);
            LOGGER.warn("[Commoninfo]: HistoryDataService convertReqDataFilter reqDataFilter = {}", RestTransferUtil.tansferRequest(reqDataFilter));
        }
    }

    @Override
    public String exportAccessHealthData(OlapTableComReq req) throws ServiceException {

        if (req == null) {
            LOGGER.warn("exportAccessHealthData input request is null.");
            throw new ServiceException("1000006", 400);
        }
        LOGGER.warn("[Commoninfo]: HistoryDataService exportAccessHealthData start req = {}", RestTransferUtil.tansferRequest(req));
        Order exportOrder = req.getOrder();
        // The order is taken off the request for the parameter check and put back afterwards, so
        // the check never sees it.
        req.setOrder(null);
        if (!PARAMCHECKOPER.securityCheckHistoryDataParam(req)) {
            LOGGER.error("check req invalid, order:{}", JsonUtil.toJson(exportOrder));
            throw new ServiceException("1000006", 400);
        }
        req.setOrder(exportOrder);
        OlapTableComRsp rsp = getAccessHealthReportData(req);
        LOGGER.warn("rsp is {}", JsonUtil.toJson(rsp));
        String fileName = EXPORT_OPER.getFileName(req.getFileName());
        LOGGER.warn("[Commoninfo]: HistoryDataService exportAccessHealthData fileName = {}", fileName);
        // The sanitised file name must pass the privilege check against the export directory
        // before any writer is created.
        if (!EXPORT_OPER.checkPrivilege(EXPORT_OPER.getFilePath(), fileName)) {
            LOGGER.info("HistoryDataService getAccessHealthReportData file Name is invalid!");
            throw new ServiceException("1000006", 400);
        }
        List<String> headers = req.getHeaders();
        PoiWriter poiWriter = EXPORT_OPER.getPoiWriter(headers, fileName);
        if (poiWriter == null) {
            LOGGER.info("getAccessHealthReportData poiWriter is null!");
            throw new ServiceException("1000006", 400);
        }

        // An empty or missing result still produces a file that holds only the headers.
        if (rsp == null || rsp.getTotal().intValue() < 1) {
            LOGGER.warn("[NULL], HistoryDataService getAccessHealthReportData export failed the query result is null!");
            List<Map<String, Object>> hisDataMap = new ArrayList<>();
            EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);
            return fileName;
        }

        List<Map<String, Object>> rstRowsMap = new ArrayList<>(rsp.getResultList().size());
        for (Map<String, Object> result : rsp.getResultList()) {
            Map<String, Object> rowData = new HashMap<>();
            // Every row gets the formatted query start time in the first header column, not a time
            // taken from the row itself.
            rowData.put(headers.get(0), utcToDateString(req.getStartTime()));

            List<String> columnIdList = req.getColumnIdList();
            for (int i = 1; i <= columnIdList.size(); i++) {
                rowData.put(headers.get(i), result.get(columnIdList.get(i - 1)));
            }
            rstRowsMap.add(rowData);
        }
        LOGGER.warn("[Commoninfo]: HistoryDataService exportAccessHealthData rstRowsMap = {}", RestTransferUtil.tansferRequest(rstRowsMap));
        EXPORT_OPER.exportExcel(poiWriter, rstRowsMap, headers);
        LOGGER.warn("getAccessHealthReportData export history success, file is: {}", fileName);
        return fileName;
    }

    /**
     * Formats epoch milliseconds in the JVM default time zone. For example, 0 gives "1970-01-01
     * 00:00:00" when the zone is UTC.
     */
    public String utcToDateString(long utc) {

        // A new formatter is created on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.US);
        return sdf.format(new Date(utc));
    }

    private void setHistoryExportInfo(ExportHisDataReq req) {
        historyExportInfo.clear();
        HistoryDataDataSource historyDataDataSource = new HistoryDataDataSource();
        Map<String, Map<String, HistoryExportDto>> historyExportConfig = null;
        historyExportConfig = historyDataDataSource.getConfigs();
        if (null == req) {
            return;
        }
        if (null != historyExportConfig) {
            Map<String, HistoryExportDto> configInfo = historyExportConfig.get("R" + req.getQueryReq().getType());
            if (null != configInfo) {
                historyExportInfo = configInfo;
            }
        }
    }

    @Override
    public HistoryDataRsp getHistoryUserDefineData(HistoryUserDefineDataReq req) throws ServiceException {

        HistoryDataRsp rsp = new HistoryDataRsp();
        try {
            String reqJSON = RestTransferUtil.tansferRequest(req);
            long num = 1;
            long batchsize = 2000;
            long total = 0;
            RecordRange range = new RecordRange();
            RestfulParametes restfulParametes = new RestfulParametes();
            do {
                // Ranges are 1-based and inclusive. With num = 1 and batchsize = 2000, the first
                // batch covers records 1 to 2000.
                range.setStart(num);
                range.setEnd(num + batchsize - 1);
                req.setRange(range);
                num += batchsize;
                restfulParametes.put("request", reqJSON);
                RestfulOptions restfulOptions = new RestfulOptions();
                // Allows up to 120 s for the history service to answer.
                restfulOptions.setRestTimeout(REST_TIME_OUT);
                LOGGER.info("[Commoninfo]: getHistoryUserDefineData by req: {}", JSON.toJSONString(restfulParametes));
                RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get("/rest/misara/svc-history/v1/datas/userDefineReport", restfulParametes, restfulOptions);
                LOGGER.info("[Commoninfo]: getHistoryUserDefineData result is: {}", JSON.toJSONString(response));
                rsp = mapper.readValue(response.getResponseContent(), HistoryDataRsp.class);
            } while (num <= 0);
            LOGGER.warn("[Commoninfo]: getHistoryUserDefineData by req, total records: {}  ", null != rsp.getResultSet() ? rsp.getResultSet().size() : "-1");
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: getHistoryUserDefineData from srv failed. exp is {}", e.getMessage());
        } catch (IOException e) {
            LOGGER.error("[ServiceException]: getHistoryUserDefineData transfter string to historyrsp json failed. exp is {}", e.getMessage());
        }
        return rsp;
    }

    @Override
    public HistoryDataRsp getAnalyzeData(AnalyzeRequest req) throws ServiceException {

        // Stays null when the call fails, the status is not 200, or the body cannot be parsed.
        // Callers must handle a null result.
        HistoryDataRsp rsp = null;
        try {
            String reqJSON = RestTransferUtil.tansferRequest(req);
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.put("request", reqJSON);
            RestfulOptions restfulOptions = new RestfulOptions();
            restfulOptions.setRestTimeout(REST_TIME_OUT);
            LOGGER.info("getAnalyzeData by req: {}", JSON.toJSONString(restfulParametes));
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get("/rest/misara/svc-history/v1/datas/analyze/report", restfulParametes, restfulOptions);
            LOGGER.info("getAnalyzeData result is: {}", JSON.toJSONString(response));
            if (!checkResponse(response)) {
                return null;
            }
            rsp = mapper.readValue(response.getResponseContent(), HistoryDataRsp.class);
            LOGGER.warn("[Commoninfo]: getAnalyzeData by req, total records: {}", null != rsp.getResultSet() ? rsp.getResultSet().size() : "-1");
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: getAnalyzeData from srv failed. exp is {}", e.getMessage());
        } catch (IOException e) {
            LOGGER.error("[ServiceException]: getAnalyzeData transfter string to historyrsp json failed. exp is {}", e.getMessage());
        }
        return rsp;
    }

    private boolean checkResponse(RestfulResponse response) {
        if (response == null) {
            return false;
        }
        // Only HTTP 200 counts as success, so any other 2xx status is treated as a failure.
        return (response.getStatus() == HTTP_STATUS_OK);
    }

    @Override
    public LTEBaseStationTrafficRsp getLTEBaseStationTraffic(LTEBaseStationTrafficReq req) {
        // Pagination is applied only when both pageNumber and displayLength are present. Otherwise
        // the full list is passed on.
        Integer pageNumber = req.getPageNumber();
        Integer displayLength = req.getDisplayLength();
        LTEBaseStationTrafficRsp rsp = null;
        try {
            HistoryDataRsp hisDataRsp = getStationHistoryData(req);
            // When there is no data, an empty response is returned instead of null.
            if (null == hisDataRsp || hisDataRsp.getTotal() == 0L) {
                return new LTEBaseStationTrafficRsp();
            }
            rsp = getLTEBaseStationTrafficData(hisDataRsp);

            List<LTEBaseStationTrafficResult> list = null;
            if (null != displayLength && null != pageNumber) {
                list = paginationLTEBase(rsp, pageNumber, displayLength);
            } else {
                list = new ArrayList<LTEBaseStationTrafficResult>();
                list.addAll(rsp.getResultList());
            }

            paginateResultList(list, req, rsp);
        } catch (ServiceException|IOException e) {
            LOGGER.error(" failed:{}", e.getMessage());
        }
        return rsp;
    }

    private LTEBaseStationTrafficRsp getLTEBaseStationTrafficData(HistoryDataRsp hisDataRsp) {
        LTEBaseStationTrafficRsp rsp = new LTEBaseStationTrafficRsp();
        // The long total is cast to int only to size the list, so it must fit in an int.
        List<LTEBaseStationTrafficResult> resultList = new ArrayList<LTEBaseStationTrafficResult>((int) hisDataRsp.getTotal());
        LOGGER.warn("ltebasestationtrafficrsp total long to int start");
        // Rows are grouped by city, and the loop below visits every group in map order.
        Map<String, CityPwDatas> lteCitysMap = getPwCitysMap(hisDataRsp, -1);
        LOGGER.warn("ltebasestationtrafficrsp total long to int end");

        for (Map.Entry<String, CityPwDatas> entry : lteCitysMap.entrySet()) {
            CityPwDatas cityPwDatas = entry.getValue();
            List<Row> rowList = cityPwDatas.getPwDatas();
            // Each row becomes its own result, holding a list with a single data entry.
            for (Row row : rowList) {
                List<LTEBaseStationTrafficData> dataList = new ArrayList<LTEBaseStationTrafficData>();
                LTEBaseStationTrafficResult result = new LTEBaseStationTrafficResult();
                LTEBaseStationTrafficData data = new LTEBaseStationTrafficData();
                updateLTEBaseStationTrafficDataAndResult(data, result, row, hisDataRsp);
                dataList.add(data);
                result.setDataSet(dataList);
                resultList.add(result);
            }
        }
        rsp.setResultList(resultList);
        if (rsp.getResultList() != null) {
            // The total is the number of results built here, not the total reported by the history
            // service.
            rsp.setTotal(rsp.getResultList().size());
            return rsp;
        }
        rsp.setTotal(0);
        return rsp;
    }

    private Double getComputedValueOfInventory(String inventoryStr, Row row) {

        String pwPirOrPwCir = (String)row.getInventory().get(inventoryStr);
        BigDecimal bPwPirOrPwCir = new BigDecimal(pwPirOrPwCir);
        bPwPirOrPwCir = bPwPirOrPwCir.divide(new BigDecimal(1000));
        bPwPirOrPwCir = bPwPirOrPwCir.setScale(2, 4);
        return bPwPirOrPwCir.doubleValue();
    }

    /**
     * 用行数据填充站点结果和指标数据
     * 
     * @param data
     * @param result
     * @param row
     * @param hisDataRsp 
     */
    private void updateLTEBaseStationTrafficDataAndResult(LTEBaseStationTrafficData data,LTEBaseStationTrafficResult result, Row row,HistoryDataRsp hisDataRsp) {
        // Uses the same inventory keys for the same fields as constructData, so a key change must
        // be made in both places.
        result.setResId(row.getResId());
        result.setShowName((String) row.getInventory().get("1002"));
        result.setUuid((String) row.getInventory().get("1004"));
        result.setPwType((String) row.getInventory().get("1014"));
        result.setProvincial((String) row.getInventory().get("1213"));
        result.setCity((String) row.getInventory().get("1101"));
        result.setSiteName((String) row.getInventory().get("1214"));
        result.setAccessRingName((String) row.getInventory().get("1215"));
        Double cir = getComputedValueOfInventory("1015", row);
        Double pir = getComputedValueOfInventory("1016", row);
        result.setCir(cir);
        result.setPir(pir);
        // The (Double) casts throw ClassCastException if the data map holds any other number type.
        // "10024" and "10025" are divided by 1,000,000 and rounded to two decimals. For example,
        // 12345678 becomes 12.345678, then 12.35.
        Double rateBusyAverage = 
                row.getData().get("10024") == null ? null:((Double)row.getData().get("10024")).doubleValue() / 1000 / 1000;
        Double peakRate = row.getData().get("10025") == null ? null : ((Double)row.getData().get("10025")).doubleValue() / 1000 / 1000;
        Double busyAverageBroadbandUtilization = (Double) row.getData().get("10028");
        Double peakBroadbandUtilization = (Double) row.getData().get("10026");
        // Every row takes the time of the first result set, not a time of its own.
        long time = hisDataRsp.getResultSet().get(0).getTime();
        // A missing value leaves the field unset instead of storing zero.
        if (rateBusyAverage != null){
            data.setRateBusyAverage(Math.round(rateBusyAverage*100)/100.0);
        }
        if (peakRate != null){
            data.setPeakRate(Math.round(peakRate*100)/100.0);
        }
        if (busyAverageBroadbandUtilization != null){
            data.setBusyAverageBroadbandUtilization(Math.round(busyAverageBroadbandUtilization*100)/100.0);
        }
        if (peakBroadbandUtilization != null){
            data.setPeakBroadbandUtilization(Math.round(peakBroadbandUtilization*100)/100.0);
        }
        data.setTime(time);
    }

    /**
     * 按站点的接入环名称查询接入环在该段时间内的最大利用率和最大速率，
     * 将查询到的接入环最大利用率和最大速率加到站点数据集合中
     * @param list   站点数据集合
     * @param req    查询条件
     * @return
     */
    private List<LTEBaseStationTrafficResult> getRingDataList( List<LTEBaseStationTrafficResult> list,  LTEBaseStationTrafficReq req){
        // A null list is returned as is, and no ring query is made.
        if (list == null){
            return list;
        }
        //将接入环名称加到查询条件中
        StringBuilder strNames = new StringBuilder("(");
        // Stations with a null or blank access ring name add nothing. With no names at all the
        // list becomes "()".
        for (LTEBaseStationTrafficResult result: list){
            if (result.getAccessRingName() != null && !"".equals(result.getAccessRingName().trim())){                
                strNames.append("'" + result.getAccessRingName() + "',");
            }
        }       
        // Drops the trailing comma, so "('a','b'," becomes "('a','b')".
        if (strNames.toString().endsWith(",")){
            strNames.deleteCharAt(strNames.length()-1);
        }
        strNames.append(')');
        /***组装查询条件***/
        HistoryDataReq historyDataReq = buildHistoryDataReq(strNames, req.getStartTime(), req.getEndTime(), req.getPeriod());
        // Without a request the stations come back without ring values.
        if (historyDataReq == null){
            LOGGER.warn("get ringData req is null.");
            return list;
        }
        /*******构造完成******/
        LOGGER.info("get ringData req: {}",JsonUtil.toJson(historyDataReq));
        HistoryDataRsp historyDataRsp = getHisRingDataRsp(historyDataReq);
        LOGGER.info("get ringData from srv: {}",JsonUtil.toJson(historyDataRsp));
        List<Row> ringDataRows = null;

        // An empty or missing response leaves every station's ring fields untouched.
        if (historyDataRsp == null || historyDataRsp.getTotal() == 0) {
            return list;
        } else {
            ringDataRows = historyDataRsp.getResultSet().get(0).getRows();
        }
        //获取到了数据
        for (LTEBaseStationTrafficResult lteBaseStationTrafficResult: list){
            String accessRingName = lteBaseStationTrafficResult.getAccessRingName();
            Double ringPeakRate = null ;
            Double ringPeakUtilization = null;
            // Names are matched exactly and case-sensitively. A station with a null ring name
            // never matches. If several rows share the name, the last one wins.
            for (Row row : ringDataRows) {
                String ringName = (String) row.getInventory().get("1002");
                if (ringName.equals(accessRingName)) {
                    ringPeakRate = (Double) row.getData().get("10033");
                    if(ringPeakRate != null){
                    // String.valueOf rounds the printed decimal form. The divide needs no scale
                    // because dividing by 10^6 always terminates. A divisor such as 3 would throw
                    // ArithmeticException.
                    ringPeakRate = new BigDecimal(String.valueOf(ringPeakRate)).divide(new BigDecimal(1000000)).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
                    }
                    ringPeakUtilization = (Double) row.getData().get("10038");
                    if(ringPeakUtilization != null){
                    ringPeakUtilization = new BigDecimal(String.valueOf(ringPeakUtilization)).setScale(4,BigDecimal.ROUND_HALF_UP).doubleValue();
                    }
                    // Only the first data entry is updated. constructData creates exactly one per
                    // station.
                    lteBaseStationTrafficResult.getDataSet().get(0).setRingPeakRate(ringPeakRate);
                    lteBaseStationTrafficResult.getDataSet().get(0).setRingPeakUtilization(ringPeakUtilization);
                }
            }
        }   
        //返回结果
        LOGGER.error("return resultList : {}",JsonUtil.toJson(list));
        return list;
    }

    @Override
    public String exportLTEBaseStationTraffic(ExportHisDataReq req,String exportType) throws ServiceException {
        // Validation runs before any query or file work.
        paramCheck(req);
        LTEBaseStationTrafficReq ltebasestationtrafficreq = getStationTrafficRequest(req);
        LTEBaseStationTrafficRsp rsp = getLTEBaseStationTraffic(ltebasestationtrafficreq);
        /**导出Excel**/
        if(!"csv".equals(exportType)){
            String xlsName=UserDefineReportNameUtil.getUserDefineReportName(req.getFileName(),req.getQueryReq().getPeriod(),req.getQueryReq().getStartTime());
            // A failed check ends the export with HTTP 400 and code "1000006".
            if(!EXPORT_OPER.checkPrivilege(EXPORT_OPER.getFilePath(),xlsName))
            {
                throw new ServiceException("1000006",HttpURLConnection.HTTP_BAD_REQUEST);
            }
            List<String> headers=req.getHeaders();
            PoiWriter poiWriter = EXPORT_OPER.getPoiWriter(headers, xlsName);
            // With no writer, the name is returned without ".xls" and no file is written.
            if(poiWriter == null)
            {
                LOGGER.error("file path is not exist");
                return xlsName;
            }
            // The Excel export uses the caller's headers. The CSV export below uses fixed headers
            // for the report id.
            List<Map<String, Object>> hisDataMap = convertLTEBaseStationTrafficData(headers, req, rsp);
            EXPORT_OPER.exportExcel(poiWriter, hisDataMap,headers);
            LOGGER.warn("exportFormatDataListRsp success");
            xlsName=xlsName+".xls";
            return xlsName;
        }
        
        // The same id is passed to getGroupReportCsvHeader below, so the headers belong to this
        // report.
        String zipDirName = unifyExportReport.createZipDir("Yl24Pl1MTVKP6JezYJu8ww", req.getQueryReq().getStartTime(), req.getQueryReq().getEndTime(), "d");
        // An empty result still yields a zip, built from the directory just created.
        if(rsp == null || rsp.getTotal() < 1){
            LOGGER.error("export failed the query  result is null!");
            return unifyExportReport.packageCsvFiles(zipDirName);
        }
        
        List<String> headers = GroupReportCsvHeader.getGroupReportCsvHeader("Yl24Pl1MTVKP6JezYJu8ww");
        List<Map<String, Object>> hisDataMap = convertLTEBaseStationTrafficData(headers, req, rsp);
        String tempFileName = null;
        String reportCode =  "LTE";
        // The start time is epoch milliseconds. It is formatted as a day string in the JVM default
        // time zone. The formatter is created per call, so no instance is shared between threads.
        Date date = new Date(req.getQueryReq().getStartTime());
        DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);  //format day：date format becomes yyyymmdd。
        String time = format.format(date);        
        ProvincesCitiesCode provincesCitiesCode = NodePropertiesService.getNodeCode();
        // The set keeps one "city,province" key per pair, so each pair produces one CSV file. A
        // null city or province becomes the text "null".
        Set<String> cityAndProvinceInfoSets = new HashSet<String>();
        if(rsp.getTotal()>0){
        	 for (int i =0; i< rsp.getResultList().size(); i++){ 
             	cityAndProvinceInfoSets.add(rsp.getResultList().get(i).getCity()+ ","+ rsp.getResultList().get(i).getProvincial());
             }
        }
        for(String cityAndProvinceInfoSet : cityAndProvinceInfoSets){
        	tempFileName = getTempFileName(cityAndProvinceInfoSet,provincesCitiesCode, time, reportCode);
        	if (tempFileName == null) {
        		continue;
        	}
             tempFileName = zipDirName + File.separator + tempFileName;
             // Each file gets the full converted data along with its city/province key.
             CSVUtils.exportCsv(cityAndProvinceInfoSet,tempFileName, hisDataMap, headers);
             LOGGER.info("export history success, file is:{}", tempFileName);
        }        
        return unifyExportReport.packageCsvFiles(zipDirName);
    }

    @Override
    public LTEBaseStationTrafficRsp getOLTServiceTraffic(LTEBaseStationTrafficReq req) throws ServiceException {
    	 Integer pageNumber = req.getPageNumber();
         Integer displayLength = req.getDisplayLength();
         // Invalid paging or parameters return null, not an empty response.
         if (checkHistoryPara(req, pageNumber, displayLength)) return null;
        LTEBaseStationTrafficRsp rsp = new LTEBaseStationTrafficRsp();
        try {
            RestfulResponse response = getRestfulResponse(req);
            HistoryDataRsp hisDataRsp = mapper.readValue(response.getResponseContent(), HistoryDataRsp.class);
            List<LTEBaseStationTrafficResult> resultList = new ArrayList<LTEBaseStationTrafficResult>();
            constructData(hisDataRsp, resultList);
            rsp.setResultList(resultList);
            // The total is set before paging, so it always counts every station, not just the
            // current page.
            if (rsp.getResultList() != null) {
                rsp.setTotal(rsp.getResultList().size());
            } else {
                rsp.setTotal(0);
            }
            //分页处理
            if(null != req.getPageNumber() && null != req.getDisplayLength()){
                List<LTEBaseStationTrafficResult> list = paginationLTEBase(rsp,pageNumber,displayLength);
                rsp.setResultList(list);
            }
            List<LTEBaseStationTrafficResult> list = rsp.getResultList();
            // Ring lookups run per chunk from splitList with size 100, each with its own query, so
            // one "in" list never covers the whole result.
            List<List<LTEBaseStationTrafficResult>> pageList = ListUtilSplit.getInstance().splitList(list,100);
            List<LTEBaseStationTrafficResult> listResult = new ArrayList<LTEBaseStationTrafficResult>();
            for (List<LTEBaseStationTrafficResult> tempList : pageList) {
                if (null == tempList) {
                    continue;
                }
                tempList = getOLTRingDataList(tempList, req);
                listResult.addAll(tempList);
            }
            rsp.setResultList(listResult);
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: ServiceException do getGroupExportData failed. {}",e.getMessage());
        } catch (JsonParseException e) {
            LOGGER.error("[ServiceException]: JsonParseException do getGroupExportData failed. {}",e.getMessage());
        } catch (JsonMappingException e) {
            LOGGER.error("[ServiceException]: JsonMappingException do getGroupExportData failed. {}",e.getMessage());
        } catch (IOException e) {
            LOGGER.error("[ServiceException]: IOException do getGroupExportData failed. {}",e.getMessage());
        }
        return rsp;
    }

	private RestfulResponse getRestfulResponse(LTEBaseStationTrafficReq req)
			throws ServiceException {
		HistoryDataReq hisDataReq = req.getFather();
		hisDataReq = dispachReq(hisDataReq);
		// The customer service type filter must be added before the request is serialized, or it
		// would not be sent.
		CustomerServiceTypeHandler customerServiceTypeHandler = new CustomerServiceTypeHandler("homeBandwidth");
		customerServiceTypeHandler.addCustomerServiceTypeFilter(hisDataReq, null);  
        LOGGER.debug("peakUtilizationOfASG req: {}",RestTransferUtil.tansferRequest(hisDataReq));
        String reqStr = RestTransferUtil.tansferRequest(hisDataReq);
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.put("request", reqStr);
        RestfulOptions restfulOptions = new RestfulOptions();
        // Timeout is 120000 ms, that is 120 seconds.
        restfulOptions.setRestTimeout(REST_TIME_OUT);
        // The whole query travels as the "request" parameter of a GET.
        return RestfulProxy.get("/rest/misara/svc-history/v1/datas/report", restfulParametes, restfulOptions);
	}

	/**
	 * Returns true to reject. A null page number or length is allowed and means no paging. Zero or
	 * negative values are rejected.
	 */
	private boolean checkHistoryPara(LTEBaseStationTrafficReq req,
			Integer pageNumber, Integer displayLength) {
		if (null != pageNumber) {
		if (pageNumber <= 0) {
			 LOGGER.info("getOLTBaseStationTraffic pageNumber out of range");
		 return true;
		  }
		}
		
        if(null!= displayLength){
        if (displayLength <= 0) {
        	LOGGER.info("getOLTBaseStationTraffic displayLength out of range");
        	return true;
        }
        }
        if (PARAMCHECKOPER.securityCheckHistoryDataParam(req) == false){
            LOGGER.info("getOLTBaseStationTraffic param invalid ");
            return true;
        }
		return false;
	}

	private void constructData(HistoryDataRsp hisDataRsp,
			List<LTEBaseStationTrafficResult> resultList) {
		// Produces one result with exactly one data entry for each row of every result set.
		for(int i = 0;i < hisDataRsp.getResultSet().size();i++)
		{
		    Result hisData = hisDataRsp.getResultSet().get(i);
		    List<Row> rowData = hisData.getRows();
		    for(Row row : rowData)
		    {
		        LTEBaseStationTrafficResult result = new LTEBaseStationTrafficResult();
		        result.setResId(row.getResId());
		        result.setShowName((String)row.getInventory().get("1002"));
		        result.setUuid((String)row.getInventory().get("1004"));
		        result.setPwType((String)row.getInventory().get("1014"));
		        result.setProvincial((String)row.getInventory().get("1213"));
		        result.setCity((String)row.getInventory().get("1101"));
		        result.setSiteName((String)row.getInventory().get("1214"));
		        result.setAccessRingName((String)row.getInventory().get("1215"));
		        String pwCir = (String)row.getInventory().get("1015");
		        double cir = getPirCirValue(pwCir);		        
		        result.setCir(cir);		        
		        String pwPir = (String)row.getInventory().get("1016");
		        double pir = getPirCirValue(pwPir);
		        result.setPir(pir);
		        
		        LTEBaseStationTrafficData data = new LTEBaseStationTrafficData();        
		        constructIndicatorData(row,data);     
		        // As in the other method, the time always comes from result set 0, whatever set
		        // the row belongs to.
		        long time =  hisDataRsp.getResultSet().get(0).getTime();        
		        data.setTime(time);
		        List<LTEBaseStationTrafficData> dataList = new  ArrayList<LTEBaseStationTrafficData>();
		        dataList.add(data);        
		        result.setDataSet(dataList);
		        resultList.add(result);
		    }
		        }
	}

	/**
	 * "10024" and "10025" are scaled by 1/1,000,000 before rounding. "10028" and "10026" are
	 * rounded to two decimals as they are. Math.round rounds half up, so 12.345 becomes 12.35 when
	 * exact.
	 */
	private void constructIndicatorData(Row row, LTEBaseStationTrafficData data) {
		Double rateBusyAverage = row.getData().get("10024") == null ? null:((Double)row.getData().get("10024")).doubleValue() / 1000 / 1000;
		if(rateBusyAverage != null ){
			data.setRateBusyAverage(Math.round(rateBusyAverage*100)/100.0);
        }
		Double peakRate = row.getData().get("10025") == null ? null : ((Double)row.getData().get("10025")).doubleValue() / 1000 / 1000;
        if(peakRate != null ){
        	data.setPeakRate(Math.round(peakRate*100)/100.0);
        }
        Double busyAverageBroadbandUtilization = (Double)row.getData().get("10028");
        if(busyAverageBroadbandUtilization != null ){
        	data.setBusyAverageBroadbandUtilization(Math.round(busyAverageBroadbandUtilization*100)/100.0);
        }
        Double peakBroadbandUtilization = (Double)row.getData().get("10026");
        if(peakBroadbandUtilization != null ){
        	data.setPeakBroadbandUtilization(Math.round(peakBroadbandUtilization*100)/100.0);
        }		
	}

	private List<LTEBaseStationTrafficResult> getOLTRingDataList(List<LTEBaseStationTrafficResult> list, LTEBaseStationTrafficReq req) {
	    if (list==null){
	    	return list;
	    }
	    //将接入环名称加到查询条件中
	    int i;
	    
	    StringBuilder accessRingNames = new StringBuilder("(");
	    // Builds the same "('a','b')" list as getRingDataList, or "()" when no station has a ring
	    // name.
	    for (i =0; i<list.size() ; i++){
	    	if(list.get(i).getAccessRingName()!=null && !"".equals(list.get(i).getAccessRingName().trim())){	    		
	    		accessRingNames.append("'"+list.get(i).getAccessRingName()+"',");
	    	}
	    }
	    if (accessRingNames.toString().endsWith(",")){
	        accessRingNames.deleteCharAt(accessRingNames.length()-1);
	    }
	    accessRingNames.append(")");        
	    // 构造接入环峰值速率和峰值利用率的查询请求
	    HistoryDataReq historyDataReq = new HistoryDataReq();
	    List<String> indiList = new ArrayList<String>();
	    indiList.add("10033");
	    indiList.add("10038");        
	    List<String> propertyList = new ArrayList<String>();
	    propertyList.add("1002");propertyList.add("1101");propertyList.add("1013");
	    //filter
	    Filter filter = new Filter();
	    Condition invFilter = new Condition();
	    List<Expression> condList = new ArrayList<Expression>();
	    Expression expression1=new Expression();
	    Expression expression2=new Expression();
	    expression1.setId("condition1");
	    expression1.setName("1005");
	    expression1.setOperator("=");
	    expression1.setValue("1");
	    condList.add(expression1);
	    expression2.setId("condition2");
	    expression2.setName("1002");
	    expression2.setOperator("in");
	    expression2.setValue(accessRingNames.toString());
	    condList.add(expression2);
	    // The criteria refer to the expression ids, so they must match "condition1" and
	    // "condition2".
	    invFilter.setCriteria("condition1 and condition2");
	    invFilter.addCondition(condList);
	    filter.setInvFilter(invFilter);
	    
	    historyDataReq.setEndTime(req.getEndTime());
	    historyDataReq.setFilter(filter);
	    historyDataReq.setIndicators(indiList);
	    historyDataReq.setOrder(null);
	    historyDataReq.setType("1050");
	    historyDataReq.setPeriod(req.getPeriod());
	    historyDataReq.setProperties(propertyList);
	    historyDataReq.setRange(null);
	    historyDataReq.setStartTime(req.getStartTime());
	    
	    LOGGER.info("OLTService: get ringData req: "+JsonUtil.toJson(historyDataReq));
	    HistoryDataRsp historyDataRsp = getHisRingDataRsp(historyDataReq);
	    LOGGER.info("OLTService: get ringData from srv: "+JsonUtil.toJson(historyDataRsp));
	    List<Row>  ringDataRows = null;
	    if (historyDataRsp == null || historyDataRsp.getTotal()==0){
	        return list;
	    }else{
	        ringDataRows =  historyDataRsp.getResultSet().get(0).getRows();
	    }
	    //获取到了数据
	    for (i =0; i<list.size() ;i++){
	        LTEBaseStationTrafficResult lteBaseStationTrafficResult = list.get(i);
	        String accessRingName = lteBaseStationTrafficResult.getAccessRingName();
            Double ringBandWidth = null;
            Double ringPeakRate = null ;
            Double ringPeakUtilization = null;
	        for(Row row : ringDataRows){
	            String ringName = (String)row.getInventory().get("1002");
	            if (ringName.equals(accessRingName)){
	                ringPeakRate = (Double) row.getData().get("10033");
	                if(ringPeakRate != null){
	                    // new BigDecimal(double) starts from the exact binary value of the double,
	                    // not its printed form, before it rounds half up.
	                    ringPeakRate = new BigDecimal(ringPeakRate).divide(new BigDecimal (1000000)).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
	                    }
	                ringPeakUtilization = (Double) row.getData().get("10038");
	                if(ringPeakUtilization != null){
	                ringPeakUtilization = new BigDecimal(ringPeakUtilization).setScale(4,BigDecimal.ROUND_HALF_UP).doubleValue();
	                }
	                lteBaseStationTrafficResult.getDataSet().get(0).setRingPeakRate(ringPeakRate);
	                lteBaseStationTrafficResult.getDataSet().get(0).setRingPeakUtilization(ringPeakUtilization);
	            }
	        }
	    }          
	    return list;
    }

	private void paginateResultList(List<LTEBaseStationTrafficResult> list, LTEBaseStationTrafficReq req,LTEBaseStationTrafficRsp rsp) {
        // Same enrichment as in getOLTServiceTraffic, but in chunks of 60, using getRingDataList.
        // It replaces the result list on rsp.
        List<List<LTEBaseStationTrafficResult>> pageList = ListUtilSplit.getInstance().splitList(list,60);
        List<LTEBaseStationTrafficResult> listResult = new ArrayList<LTEBaseStationTrafficResult>();
        for(List<LTEBaseStationTrafficResult> tempList : pageList)
        {
            if(null == tempList){
                continue;
            }
            tempList = getRingDataList(tempList, req);
            listResult.addAll(tempList);
        }
        rsp.setResultList(listResult);
    }

	private List<LTEBaseStationTrafficResult> paginationLTEBase(LTEBaseStationTrafficRsp rsp,int pageNumber,int displayLength){
        List<LTEBaseStationTrafficResult> list =  new ArrayList<LTEBaseStationTrafficResult>();
        List<LTEBaseStationTrafficResult> resultList = rsp.getResultList();
        // start is a zero-based index and end is inclusive, capped at total-1. Page 3 with length
        // 10 and a total of 25 gives 20..24. Page 4 gives start 30 > end 24, so the list is empty.
        int start = (pageNumber-1)*displayLength;
        int end = pageNumber*displayLength-1<rsp.getTotal()-1?pageNumber*displayLength-1:rsp.getTotal()-1;
        if(rsp.getTotal() > 0){
        for(int i=start;i<=end;i++){
            list.add(resultList.get(i));  
        }
        }
        return list;
    }

    @Override
    public String exportOLTServiceTraffic(ExportHisDataReq req, String exportType)
            throws ServiceException {
        LOGGER.warn("7562 req is {}", JsonUtil.toJson(req));
        LTEBaseStationTrafficReq ltebasestationtrafficreq = getStationTrafficRequest(req);
        LTEBaseStationTrafficRsp rsp = getOLTServiceTraffic(ltebasestationtrafficreq);
        //将导出接口的类型分为csv和xls格式按不同的类型进行导出操作
        if (!"csv".equals(exportType)) {
            // Any export type other than "csv", including null, produces an xls file.
            String fileName = UserDefineReportNameUtil.getUserDefineReportName(req.getFileName(),
                    req.getQueryReq().getPeriod(),
                    req.getQueryReq().getStartTime());
            // The generated name is checked against the export directory before anything is
            // written. A rejected name gives error 1000006 with status 400.
            if (!EXPORT_OPER.checkPrivilege(EXPORT_OPER.getFilePath(), fileName)) {
                LOGGER.info("file name is invalid!");
                throw new ServiceException("1000006", 400);
            }
            List<String> headers = req.getHeaders();
            PoiWriter poiWriter = EXPORT_OPER.getPoiWriter(headers, fileName);
            // Without a writer no file is written, and the bare name is returned without the
            // ".xls" suffix.
            if (poiWriter == null) {
                LOGGER.error("file path is not exist");
                return fileName;
            }

            List<Map<String, Object>> hisDataMap = convertLTEBaseStationTrafficData(headers, req, rsp);
            EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);
            fileName = fileName + ".xls";
            return fileName;
        }

        // The zip directory is created before the result check, so an empty query still returns a
        // package.
        String zipDirName = unifyExportReport.createZipDir("JKhC4Rv1QslsTZImsF0SCw", req.getQueryReq().getStartTime(),
                req.getQueryReq().getEndTime(), "d");

        if (rsp.getTotal() < 1) {
            LOGGER.error("export failed the query result is null!");

            return unifyExportReport.packageCsvFiles(zipDirName);
        }

        // CSV headers come from the report's fixed list, not from the request, so that list's size
        // decides which layout convertLTEBaseStationTrafficData uses.
        List<String> headers = GroupReportCsvHeader.getGroupReportCsvHeader("JKhC4Rv1QslsTZImsF0SCw");

        List<Map<String, Object>> hisDataMap = convertLTEBaseStationTrafficData(headers, req, rsp);

        String reportCode = "Home";
        // The start time is read as epoch milliseconds and formatted as yyyyMMdd in the JVM
        // default time zone.
        Date date = new Date(req.getQueryReq().getStartTime());

        DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String time = format.format(date);

        ProvincesCitiesCode provincesCitiesCode = NodePropertiesService.getNodeCode();
        // There is one key per distinct "city,province" pair, and duplicates collapse. A null city
        // or province becomes the text "null". HashSet order is unspecified, so files are written
        // in no fixed order.
        Set<String> cityAndProvinceInfoSets = new HashSet<String>();
        if (rsp.getTotal() > 0) {
            for (int i = 0; i < rsp.getResultList().size(); i++) {
                cityAndProvinceInfoSets
                        .add(rsp.getResultList().get(i).getCity() + "," + rsp.getResultList().get(i).getProvincial());
            }
        }
        String tempFileName = null;
        for (String cityAndProvinceInfoSet : cityAndProvinceInfoSets) {
            tempFileName = getTempFileName(cityAndProvinceInfoSet, provincesCitiesCode, time, reportCode);
            if (tempFileName == null) {
                continue;
            }

            tempFileName = zipDirName + File.separator + tempFileName;

            // Each file receives the whole converted row list together with its key.
            CSVUtils.exportCsv(cityAndProvinceInfoSet, tempFileName, hisDataMap, headers);

            LOGGER.info("export history success, file is:{}", tempFileName);
        }

        return unifyExportReport.packageCsvFiles(zipDirName);
    }

    /**
     * security check of the params
     *
     * @param req
     * @throws ServiceException
     */
    private void paramCheck(ExportHisDataReq req) throws ServiceException {
        LOGGER.debug("paramCheck start ");
        if (!PARAMCHECKOPER.securityCheckHistoryDataParam(req.getQueryReq())) {
            LOGGER.error("stationTraffic req invalid");
            throw new ServiceException("1000006", 400);
        }
        String fileName = EXPORT_OPER.getFileName(req.getFileName());
        if (!EXPORT_OPER.checkPrivilege(EXPORT_OPER.getFilePath(), fileName)) {
            LOGGER.info("file Name is invalid!");
            throw new ServiceException("1000006", 400);
        }
        LOGGER.debug("paramCheck end ");
    }

    /**
     * construct the request of get base stations traffic
     *
     * @param req
     * @return
     */
    private LTEBaseStationTrafficReq getStationTrafficRequest(ExportHisDataReq req) {
        // Copies only the query fields. Page number and display length are not copied.
        HistoryDataReq historyDataReq = req.getQueryReq();
        LTEBaseStationTrafficReq ltebasestationtrafficreq = new LTEBaseStationTrafficReq();
        ltebasestationtrafficreq.setEndTime(historyDataReq.getEndTime());
        ltebasestationtrafficreq.setFilter(historyDataReq.getFilter());
        ltebasestationtrafficreq.setIndicators(historyDataReq.getIndicators());
        ltebasestationtrafficreq.setOrder(historyDataReq.getOrder());
        ltebasestationtrafficreq.setPeriod(historyDataReq.getPeriod());
        ltebasestationtrafficreq.setProperties(historyDataReq.getProperties());
        ltebasestationtrafficreq.setRange(historyDataReq.getRange());
        ltebasestationtrafficreq.setStartTime(historyDataReq.getStartTime());
        ltebasestationtrafficreq.setType(historyDataReq.getType());
        return ltebasestationtrafficreq;
    }

    /**
     * 获取基站流量历史数据
     *
     * @param req 基站流量请求参数
     */
    private HistoryDataRsp getStationHistoryData(LTEBaseStationTrafficReq req)
            throws ServiceException, IOException {
        Integer pageNumber = req.getPageNumber();
        // Null page number and display length are allowed. Non-positive values, like failed
        // parameter checks, return null instead of throwing.
        if (pageNumber != null) {
            if (pageNumber <= 0) {
                LOGGER.info("getStationTraffic pageNumber out of range");
                return null;
            }
        }

        Integer displayLength = req.getDisplayLength();

        if (displayLength != null) {
            if (displayLength <= 0) {
                LOGGER.info("getStationTraffic displayLength out of range");
                return null;
            }
        }

        if (!PARAMCHECKOPER.securityCheckHistoryDataParam(req)) {
            LOGGER.info("getStationTraffic param invalid ");
            return null;
        }

        HistoryDataReq hisDataReq = req.getFather();
        hisDataReq = dispachReq(hisDataReq);
        String reqStr = RestTransferUtil.tansferRequest(hisDataReq);
        RestfulParametes restfulParametes = new RestfulParametes();

        restfulParametes.put("request", reqStr);

        RestfulOptions restfulOptions = new RestfulOptions();
        // The timeout is 120000 ms, which is two minutes.
        restfulOptions.setRestTimeout(REST_TIME_OUT);

        LOGGER.info("getStationTraffic req:{}", RestTransferUtil.tansferRequest(restfulParametes));

        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
                .get("/rest/misara/svc-history/v1/datas/report", restfulParametes, restfulOptions);

        LOGGER.info("data from srv: {}", JSON.toJSONString(response.getResponseContent()));

        // Malformed response content raises IOException to the caller.
        return mapper.readValue(response.getResponseContent(), HistoryDataRsp.class);
    }

    /**
     * 表格数据转换
     *
     * @param headers
     * @param req
     * @param rsp
     * @return
     */
    private List<Map<String, Object>> convertLTEBaseStationTrafficData(List<String> headers, ExportHisDataReq req,
                                                                       LTEBaseStationTrafficRsp rsp) {
        // Returns an immutable empty list, so callers must not add to it.
        if (rsp == null || CollectionUtil.isEmpty(rsp.getResultList())) {
            return Collections.emptyList();
        }

        List<Map<String, Object>> rstRowsMap = new ArrayList<Map<String, Object>>(rsp.getResultList().size());

        // Exactly 14 headers with a request selects the table layout: date, province, province
        // code, city, city code, name, CIR, PIR and six metrics. Otherwise the 11-column layout
        // below is used. It needs at least 11 headers whenever a data set is present.
        if (headers.size() == 14 && req != null) {//表明是表格数据需要特殊处理
            return getTableHistoryData(headers, req, rsp, rstRowsMap);

        }
        LOGGER.warn("header size is not 14 or req is null");
        for (LTEBaseStationTrafficResult result : rsp.getResultList()) {
            Map<String, Object> rowData = new HashMap<String, Object>();//CHECKSTYLE:OFF
            rowData.put(headers.get(0), result.getProvincial());
            rowData.put(headers.get(1), result.getCity());
            rowData.put(headers.get(2), result.getShowName());
            rowData.put(headers.get(3), result.getCir());
            rowData.put(headers.get(4), result.getPir());
            // Only the first data set entry is used. Without one, the metric columns are simply
            // absent from the row map.
            if (result.getDataSet() != null && result.getDataSet().size() > 0) {
                rowData.put(headers.get(5), result.getDataSet().get(0).getRateBusyAverage());
                rowData.put(headers.get(6), result.getDataSet().get(0).getPeakRate());
                // Percentages use two decimals plus "%", so 37.5 becomes "37.50%". A null value
                // becomes an empty string.
                rowData.put(headers.get(7),
                        result.getDataSet().get(0).getBusyAverageBroadbandUtilization() != null ? String.format("%.2f",
                                result.getDataSet().get(0).getBusyAverageBroadbandUtilization()) + "%" : "");
                rowData.put(headers.get(8),
                        result.getDataSet().get(0).getPeakBroadbandUtilization() != null ? String.format("%.2f",
                                result.getDataSet().get(0).getPeakBroadbandUtilization()) + "%" : "");
                rowData.put(headers.get(9), result.getDataSet().get(0).getRingPeakRate());
                rowData.put(headers.get(10),
                        result.getDataSet().get(0).getRingPeakUtilization() != null ? String.format("%.2f",
                                result.getDataSet().get(0).getRingPeakUtilization()) + "%" : "");
            }
            rstRowsMap.add(rowData);
        }//CHECKSTYLE:ON
        return rstRowsMap;
    }

    /**
     * 获取table数据
     *
     * @param headers
     * @param req
     * @param rsp
     * @param rstRowsMap
     */
    private List<Map<String, Object>> getTableHistoryData(List<String> headers, ExportHisDataReq req,
                                                          LTEBaseStationTrafficRsp rsp, List<Map<String, Object>> rstRowsMap) {
        ProvincesCitiesCode provincesCitiesCode = NodePropertiesService.getNodeCode();
        Date date = new Date(req.getQueryReq().getStartTime());

        DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String time = format.format(date);
        for (LTEBaseStationTrafficResult result : rsp.getResultList()) {
            Map<String, Object> rowData = new HashMap<String, Object>();
            rowData.put(headers.get(0), time);
            rowData.put(headers.get(1), result.getProvincial());
            // "--" marks a province or city whose code lookup found nothing.
            String cCode = "--";
            String pCode = "--";
            ProvinceCode provinceCode = ProvinceCityNodeMgr.getProvinceCode(result.getProvincial(), provincesCitiesCode);
            if (provinceCode != null) {
                pCode = provinceCode.getProvinceCode();
            }
            rowData.put(headers.get(2), pCode);
            rowData.put(headers.get(3), result.getCity());
            // The city code is looked up by province and city together, so identical city names in
            // different provinces stay apart.
            CityCode cityCode = ProvinceCityNodeMgr.getCityCode(result.getProvincial(), result.getCity(),
                    provincesCitiesCode);
            if (cityCode != null) {
                cCode = cityCode.getCityCode();
            }
            rowData.put(headers.get(4), cCode);
            rowData.put(headers.get(5), result.getShowName());
            rowData.put(headers.get(6), result.getCir());
            rowData.put(headers.get(7), result.getPir());
            constructResultDatas(headers, result, rowData);
            rstRowsMap.add(rowData);
        }
        LOGGER.warn("rstRowsMap is {}", JsonUtil.toJson(rstRowsMap));
        return rstRowsMap;
    }

    /**
     * 根据数据集的第一条记录填充速率和利用率列
     *
     * @param headers
     * @param result
     * @param rowData
     */
    private void constructResultDatas(List<String> headers, LTEBaseStationTrafficResult result,
                                      Map<String, Object> rowData) {
        if (result.getDataSet() != null && result.getDataSet().size() > 0) {
            rowData.put(headers.get(8), result.getDataSet().get(0).getRateBusyAverage());
            rowData.put(headers.get(9), result.getDataSet().get(0).getPeakRate());
            rowData.put(headers.get(10),
                    result.getDataSet().get(0).getBusyAverageBroadbandUtilization() != null ? String.format("%.2f",
                            result.getDataSet().get(0).getBusyAverageBroadbandUtilization()) + "%" : "");
            rowData.put(headers.get(11),
                    result.getDataSet().get(0).getPeakBroadbandUtilization() != null ? String.format("%.2f",
                            result.getDataSet().get(0).getPeakBroadbandUtilization()) + "%" : "");
            rowData.put(headers.get(12), result.getDataSet().get(0).getRingPeakRate());
            rowData.put(headers.get(13),
                    result.getDataSet().get(0).getRingPeakUtilization() != null ? String.format("%.2f",
                            result.getDataSet().get(0).getRingPeakUtilization()) + "%" : "");
        }
    }

    /**
     * query the top utilization group customers
     *
     * @param req
     * @return
     */
    @Override
    public TopUtilizationGroupCustomerRsp getTopGroupCustomer(TopUtilizationGroupCustomerReq req)
            throws ServiceException {
        Integer topValue = req.getTopValue();//传入的值不能能小于0或者大于20
        // Zero means no top value was given. The default of 10 is written back into req because
        // later steps read it from there. A null top value throws on unboxing.
        if (topValue == 0) {//不指定默认为10
            topValue = DEFUALT_TOP_VALUE;
            req.setTopValue(topValue);
        }
        if (!checkReq(topValue, req)) {
            return null;
        }
        TopUtilizationGroupCustomerRsp rsp = null;
        try {
            HistoryDataReq hisDataReq = req.getFather();
            //引号加到精确查找条件的value上面去
            List<Expression> invCondListofReq = req.getFilter().getInvFilter().getCondList();
            for (int i = 0; i < invCondListofReq.size(); i++) {
                Expression tempCondition = invCondListofReq.get(i);
                // Any operator containing "like", in any case, gets its value wrapped in single
                // quotes, e.g. abc becomes 'abc'. This rewrites the caller's req, so passing the
                // same req again quotes the value twice. A null operator throws.
                if (tempCondition.getOperator().trim().toLowerCase(Locale.ENGLISH).contains("like")) {
                    String tempValue = tempCondition.getValue();
                    req.getFilter().getInvFilter().getCondList().get(i).setValue("'" + tempValue + "'");
                }
            }
            AreaUtil.addEmptyCityCondition(hisDataReq);
            HistoryDataRsp hisDataRsp = getHisDataRsp(hisDataReq);//获取rest接口流量数据
            if (hisDataRsp.getTotal() == 0) {
                return new TopUtilizationGroupCustomerRsp();
            }
            rsp = getTopGroupCustomerData(req, hisDataRsp);
        } catch (ServiceException e) {
            LOGGER.error(" failed", e);
        } catch (IOException e) {
            LOGGER.error("failed to parse response content to HistoryDataRsp");
        }
        return rsp;
    }

    /**
     * securityCheck of params
     *
     * @param topValue
     * @param req
     * @return
     */
    private static boolean checkReq(Integer topValue, TopUtilizationGroupCustomerReq req) {
        // Top values from 0 to 20 pass. Zero is already replaced by 10 in getTopGroupCustomer.
        if (topValue < 0 || topValue > TOP_MAX_VALUE) {
            LOGGER.error("TopUtilizationGroupCustomer topnValue out of range");
            return false;
        }
        Integer pageNumber = req.getPageNumber();
        if (pageNumber != null) {
            if (pageNumber <= 0) {
                LOGGER.error("TopUtilizationGroupCustomer pageNumber out of range");
                return false;
            }
        }
        Integer displayLength = req.getDisplayLength();
        if (displayLength != null) {
            // A display length of 0 passes here, unlike in getStationHistoryData, where 0 is
            // rejected.
            if (displayLength < 0) {
                LOGGER.error("TopUtilizationGroupCustomer displayLength out of range");
                return false;
            }
        }
        return true;
    }

    /**
     * 获取历史数据
     *
     * @param hisDataReq
     * @return
     * @throws ServiceException
     * @throws IOException
     */
    public HistoryDataRsp getHisDataRsp(HistoryDataReq hisDataReq)
            throws ServiceException, IOException {
        // Sends the request as is, without the parameter checks done in getStationHistoryData.
        String reqStr = RestTransferUtil.tansferRequest(hisDataReq);
        RestfulParametes restfulParametes = new RestfulParametes();

        restfulParametes.put("request", reqStr);

        RestfulOptions restfulOptions = new RestfulOptions();
        restfulOptions.setRestTimeout(REST_TIME_OUT);

        LOGGER.warn("TopUtilizationGroupCustomer req: {}", RestTransferUtil.tansferRequest((restfulParametes)));

        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
                .get("/rest/misara/svc-history/v1/datas/report", restfulParametes, restfulOptions);

        LOGGER.warn("data from srv: {}", RestTransferUtil.tansferRequest(response.getResponseContent()));

        return mapper.readValue(response.getResponseContent(), HistoryDataRsp.class);
    }

    /**
     * deal topnGroupCustomer data
     *
     * @param req
     * @param hisDataRsp
     * @return
     */
    private TopUtilizationGroupCustomerRsp getTopGroupCustomerData(TopUtilizationGroupCustomerReq req,
                                                                   HistoryDataRsp hisDataRsp) {
        LOGGER.debug("getTopGroupCustomerData start");
        TopUtilizationGroupCustomerRsp rsp = new TopUtilizationGroupCustomerRsp();
        List<TopUtilizationGroupCustomerResult> resultList = new ArrayList<TopUtilizationGroupCustomerResult>(
                (int) hisDataRsp.getTotal());
        // The top N per city is picked by key "10026", the same key read below as peak bandwidth
        // utilization.
        Map<String, CityDatas> citysMap = getCitysTopnMap(hisDataRsp, req.getTopValue(), "10026");//CHECKSTYLE:OFF
        List<Row> rowList = null;
        for (Map.Entry<String, CityDatas> entry : citysMap.entrySet()) {
            CityDatas cityDatas = entry.getValue();
            rowList = cityDatas.getDatas();

            constrCustomerData(hisDataRsp, resultList, rowList);
        }//CHECKSTYLE:ON
        // The total is set before pagination, so it counts the rows of all cities, not the size of
        // the returned page.
        rsp.setTotal(resultList.size());
        resultList = paginationList(resultList, req.getPageNumber(), req.getDisplayLength());
        rsp.setResultList(resultList);
        LOGGER.debug("getTopGroupCustomerData end");
        return rsp;
    }

    /**
     * topN构造返回数据
     *
     * @param hisDataRsp
     * @param resultList
     * @param rowList
     */
    private void constrCustomerData(HistoryDataRsp hisDataRsp, List<TopUtilizationGroupCustomerResult> resultList,
                                    List<Row> rowList) {
        for (Row row : rowList) {
            // Each result carries a single data entry.
            List<TopUtilizationGroupCustomerData> dataList = new ArrayList<TopUtilizationGroupCustomerData>();
            TopUtilizationGroupCustomerResult result = new TopUtilizationGroupCustomerResult();
            TopUtilizationGroupCustomerData data = new TopUtilizationGroupCustomerData();
            dealCustomerInv(row, result);
            dealCustomerCir(row, result);
            // Raw rates are divided by 1000 twice, so 2500000 becomes 2.5. A value that is not a
            // Double fails the cast.
            Double busyAverageRate = (Double) (row.getData().get("10024") == null ? null
                    : (Double) row.getData().get("10024") / 1000.0 / 1000.0);
            if (busyAverageRate != null) {
                // setScale(2, 4) rounds half up. String.valueOf makes the rounding work on the
                // printed decimal, so 1.235 gives 1.24.
                busyAverageRate = new BigDecimal(String.valueOf(busyAverageRate)).setScale(2, 4).doubleValue();
            }//保留两位数字
            Double peakRate = (Double) (row.getData().get("10025") == null ? null
                    : (Double) row.getData().get("10025") / 1000.0 / 1000.0);
            if (peakRate != null) {
                peakRate = new BigDecimal(String.valueOf(peakRate)).setScale(2, 4).doubleValue();
            }
            Double busyAverageBandwidthUtilization = (Double) row.getData().get("10028");//CHECKSTYLE:OFF
            if (busyAverageBandwidthUtilization != null) {
                // Utilizations are not scaled, only rounded half up to four places, so 0.123456
                // becomes 0.1235.
                busyAverageBandwidthUtilization = new BigDecimal(String.valueOf(busyAverageBandwidthUtilization))//CHECKSTYLE:OFF
                        .setScale(4, 4).doubleValue();
            }//CHECKSTYLE:ON
            Double peakBandwidthUtilization = (Double) row.getData().get("10026");
            if (peakBandwidthUtilization != null) {
                peakBandwidthUtilization = new BigDecimal(String.valueOf(peakBandwidthUtilization))//CHECKSTYLE:OFF
                        .setScale(4, 4).doubleValue();
            }//CHECKSTYLE:ON

            // The time comes from the first result set entry and is shared by every row, so the
            // result set must not be empty. The caller only gets here after a non-zero total.
            long time = hisDataRsp.getResultSet().get(0).getTime();
            data.setBusyAverageRate(busyAverageRate);
            data.setPeakRate(peakRate);
            data.setBusyAverageBandwidthUtilization(busyAverageBandwidthUtilization);
            data.setPeakBandwidthUtilization(peakBandwidthUtilization);// 带宽利用率需要传double类型
            data.setTime(time);
            dataList.add(data);
            result.setDataSet(dataList);
            resultList.add(result);
        }
    }

    /**
     * 处理cir和pir
     *
     * @param row
     * @param result
     */
    private void dealCustomerCir(Row row, TopUtilizationGroupCustomerResult result) {
        String pwCir = (String) row.getInventory().get("1015");//CHECKSTYLE:OFF
        // Inventory CIR/PIR arrive as strings and are divided by 1000, rounded half up to two
        // places: "2345" becomes 2.35. Dividing by 1000 always terminates, so divide cannot throw
        // here. A non-numeric string throws NumberFormatException.
        Double cir = pwCir == null ? null
                : new BigDecimal(pwCir).divide(new BigDecimal(1000)).setScale(2, 4).doubleValue();//CHECKSTYLE:ON
        if (cir != null) {
            result.setCir(cir);
        }
        String pwPir = (String) row.getInventory().get("1016");//CHECKSTYLE:OFF
        Double pir = pwPir == null ? null
                : new BigDecimal(pwPir).divide(new BigDecimal(1000)).setScale(2, 4).doubleValue();//CHECKSTYLE:ON
        if (pir != null) {
            result.setPir(pir);
        }
    }

	private void dealCustomerInv(Row row, TopUtilizationGroupCustomerResult result) {
		result.setResId(row.getResId());
		result.setShowName((String)row.getInventory().get("1002"));
		result.setUuid((String)row.getInventory().get("1004"));
		result.setPwType((String)row.getInventory().get("1014"));
		result.setProvincial((String)row.getInventory().get("1213"));
		result.setCity((String)row.getInventory().get("1101"));
		result.setSiteName((String)row.getInventory().get("1214"));
	}

	/**
	 * Rows from all result sets are grouped by inventory key "1101", keeping cities in first-seen
	 * order. Rows without that key share the null city. Top N runs only after grouping, so each
	 * city is ranked over every result set together.
	 */
	private Map<String, CityDatas> getCitysTopnMap(HistoryDataRsp hisDataRsp, int topValue, String topIndicator) {
		Map<String, CityDatas> citysMap = new LinkedHashMap<String, CityDatas>();
		List<Result> resultSet = hisDataRsp.getResultSet();
		for (Result hisData : resultSet) {
			List<Row> rowData = hisData.getRows();
			for (Row tmpRow : rowData) {
				Map<String, String> inventory = tmpRow.getInventory();
				String city = inventory.get("1101");
				CityDatas cityDatas = new CityDatas();
				if (citysMap.get(city) != null) {
					cityDatas = citysMap.get(city);
					cityDatas.getDatas().add(tmpRow);
				} else {
					List<Row> list = new ArrayList<Row>();
					list.add(tmpRow);
					cityDatas.setCity(city);
					cityDatas.setDatas(list);
					citysMap.put(city, cityDatas);
				}
			}
		}
		for (Map.Entry<String, CityDatas> entry : citysMap.entrySet()) {
			entry.getValue().setTopnData(topIndicator, topValue);
		}
		return citysMap;
	}

	/**
	 * Pages are 1-based, and displayLength 0 returns the whole list. Example: 25 items, page 3 of
	 * 10 gives start 20, end 25. The result is a subList view of resultList, not a copy, and null
	 * input returns null.
	 */
	private <T> List<T> paginationList(List<T> resultList, int pageNumber, int displayLength) {
		if (resultList == null) {
			return null;
		}
		List<T> list = new ArrayList<T>();
		int total = resultList.size();
		int start = (pageNumber - 1) * displayLength;
		int end = pageNumber * displayLength < total ? pageNumber * displayLength : total;
		if (0 == displayLength) {
			start = 0;
			end = total;
		}
		// An empty list skips subList, so any page number returns a new empty list.
		if (total > 0) {
			list = resultList.subList(start, end);
		}
		return list;
	}

	/**
	 * 导出客户自服务域历史性能的Top N
	 * 
	 * @see IHistoryDataService#exportTopGroupCustomer(ExportHisDataReq, String)
	 */
	@Override
	public String exportTopGroupCustomer(ExportHisDataReq req,String exportType) throws ServiceException {
		LOGGER.warn("start export TopGroupCustomer");
		// Both checks run before the query, and either failure surfaces as ServiceException
		// 1000006 with status 400.
		if (!PARAMCHECKOPER.securityCheckHistoryDataParam(req.getQueryReq())) {
			LOGGER.error("exportHistoryData req invalid");
			throw new ServiceException("1000006", 400);
		}

		String fileName = EXPORT_OPER.getFileName(req.getFileName());
		if (!EXPORT_OPER.checkPrivilege(EXPORT_OPER.getFilePath(), fileName)) {
			LOGGER.info("file Name is invalid!");
			throw new ServiceException("1000006", 400);
		}

		List<String> headers = req.getHeaders();

		HistoryDataReq historyDataReq = req.getQueryReq();

		TopUtilizationGroupCustomerReq topGroupCustomerReq = constructHistoryReq(historyDataReq);

		TopUtilizationGroupCustomerRsp rsp = getTopGroupCustomer(topGroupCustomerReq);
		
		// Any exportType other than "csv" is fully handled there and returns the XLS name. Null
		// means the CSV path below must run.
		String exportFileName = exportWithoutCsv(req,exportType,headers,rsp);
		if(exportFileName!=null){
			LOGGER.warn("finish export !");
			return exportFileName;
		}

		// The zip directory is created before checking for rows, so an empty package is still
		// returned when the query finds nothing.
		String zipDirName = unifyExportReport.createZipDir("xULi0vzogTlapn2OIW6DM01Q", historyDataReq.getStartTime(),
				historyDataReq.getEndTime(),"d");
		if (rsp != null && rsp.getTotal() >= 1) {
			// addProperties rebuilds the headers into the 12-column layout: five fixed columns
			// (time, province, province code, input header 1, city code), then input headers from
			// index 2 on. A 9-header request therefore becomes 5 + 7 = 12 columns, which is the
			// count that makes convertTopGroupCustomerExpHisData use getTableRows.
			List<String> headerOfReport = addProperties(headers);
			List<Map<String, Object>> hisDataMap = convertTopGroupCustomerExpHisData(headerOfReport, req, rsp);
			// 根据性能数据时间戳换算当前日期
			Date date = new Date(historyDataReq.getStartTime());
			// The date uses the JVM default time zone, so near midnight it can differ from the UTC
			// date of the start time.
			DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
			String time = format.format(date);
			ProvincesCitiesCode provincesCitiesCode = NodePropertiesService.getNodeCode();
			// The set removes duplicate "city,province" pairs, so one CSV is written per distinct
			// pair. HashSet order means the files are written in no fixed order.
			Set<String> cityAndProvinceInfoSets = new HashSet<String>();
			if (rsp.getTotal() > 0) {
				for (int i = 0; i < rsp.getResultList().size(); i++) {
					cityAndProvinceInfoSets.add(rsp.getResultList().get(i).getCity() + "," + rsp.getResultList().get(i).getProvincial());
				}
			}
			// 将cityAndProvinceInfoSets元素写入到日志中

			LOGGER.error("cityAndProvinceInfoSets is {}", JsonUtil.toJson(cityAndProvinceInfoSets));
			String tempFileName = "";
			for (String cityAndProvinceInfoSet : cityAndProvinceInfoSets) {
				tempFileName = getTempFileName(cityAndProvinceInfoSet, provincesCitiesCode, time, "TOPGroup");
				if (tempFileName == null) {
					continue;
				}
				tempFileName = zipDirName + File.separator + tempFileName;
				LOGGER.error("cityAndProvinceInfoSet is {}", cityAndProvinceInfoSet);
				// Each call gets the whole hisDataMap together with the pair key; rows are not
				// filtered here.
				CSVUtils.exportCsv(cityAndProvinceInfoSet, tempFileName, hisDataMap, headerOfReport);
			}
			
			LOGGER.warn("export TopGroupCustomer history success, file is:{}", tempFileName);
			return unifyExportReport.packageCsvFiles(zipDirName);
		} else {
			LOGGER.error("export failed the query result is null!");
			return unifyExportReport.packageCsvFiles(zipDirName);
		}
	}

	/**
	 * 构建查询历史数据请求
	 */
	private TopUtilizationGroupCustomerReq constructHistoryReq(HistoryDataReq historyDataReq) {
		TopUtilizationGroupCustomerReq topGroupCustomerReq = new TopUtilizationGroupCustomerReq();
		topGroupCustomerReq.setEndTime(historyDataReq.getEndTime());
		topGroupCustomerReq.setFilter(historyDataReq.getFilter());
		topGroupCustomerReq.setIndicators(historyDataReq.getIndicators());
		topGroupCustomerReq.setOrder(historyDataReq.getOrder());
		topGroupCustomerReq.setPeriod(historyDataReq.getPeriod());
		topGroupCustomerReq.setProperties(historyDataReq.getProperties());
		topGroupCustomerReq.setRange(historyDataReq.getRange());
		topGroupCustomerReq.setStartTime(historyDataReq.getStartTime());
		topGroupCustomerReq.setType(historyDataReq.getType());
		// In paginationList, a displayLength of 0 means the whole list.
		topGroupCustomerReq.setDisplayLength(0);
		return topGroupCustomerReq;
	}

	/**
	 * 输出中增加地市编码和省份编码
	 */
	private List<String> addProperties(List<String> headers) {
		// The column language follows SysEnvironment. headers must hold at least 2 entries, since
		// index 1 is read.
		List<String> headerOfReport = new ArrayList<String>();
		//判断环境是中文还是英文
		String envLanguage = SysEnvironment.getLanguage();
		if ("zh_CN".equalsIgnoreCase(envLanguage)){
			headerOfReport.add("时间");//时间
			headerOfReport.add("省份");//省份
			headerOfReport.add("省份代码");//省份代码
			headerOfReport.add(headers.get(1));// 地市
			headerOfReport.add("地市代码");//地市代码
			headerOfReport.addAll(headers.subList(2, headers.size()));
		}
		if("en_US".equalsIgnoreCase(envLanguage))
		{
			headerOfReport.add("Time");
			headerOfReport.add("Province");
			headerOfReport.add("Province Code");
			headerOfReport.add(headers.get(1));// 地市
			headerOfReport.add("City Code");
			headerOfReport.addAll(headers.subList(2, headers.size()));
		}
		LOGGER.warn("headerOfReport is {}", JsonUtil.toJson(headerOfReport));
		return headerOfReport;
	}

	/**
	 * 调用poi导出数据
	 */
	private String exportWithoutCsv(ExportHisDataReq req, String exportType, List<String> headers, TopUtilizationGroupCustomerRsp rsp) throws ServiceException {
		// The comparison is exact and case-sensitive: null or "CSV" also produce XLS.
		if (!"csv".equals(exportType)) {
			String xlsName = UserDefineReportNameUtil.getUserDefineReportName(req.getFileName(), req.getQueryReq().getPeriod(),
				req.getQueryReq().getStartTime());
			PoiWriter poiWriter = EXPORT_OPER.getPoiWriter(headers, xlsName);
			if (poiWriter == null) {
				LOGGER.error("file path is not exist");
				throw new ServiceException("1000006", 400);
			}
			// With no rows, a workbook holding only headers is still written, and both branches
			// add the ".xls" suffix.
			if (null != rsp && rsp.getTotal() >= 1) {
				if (!EXPORT_OPER.checkPrivilege(EXPORT_OPER.getFilePath(), xlsName)) {
					LOGGER.warn("file Name is invalid!");
					throw new ServiceException("1000006", 400);
				}
				List<Map<String, Object>> hisDataMap = convertTopGroupCustomerExpHisData(headers, req, rsp);

				if (hisDataMap == null) {
					LOGGER.error("hisDataMap is null");
					throw new ServiceException("1000006", 400);
				}
				EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);
				xlsName = xlsName + ".xls";
			} else {
				LOGGER.warn("[NULL], export failed the query result is null!");
				List<Map<String, Object>> hisDataMap = new ArrayList<Map<String, Object>>();
				EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);
				LOGGER.warn("xlsname is {}", xlsName);
				xlsName = xlsName + ".xls";
			}
			return xlsName;
		} 
		return null;
	}

	/**
	 * 解析所有数据转换成map(客户自服务域历史性能Top N)
	 * 
	 * @param rsp
	 *            客户自服务域历史性能查询正确响应体
	 * @return 所有数据转换成map
	 */
	private List<Map<String, Object>> convertTopGroupCustomerExpHisData(List<String> headers, ExportHisDataReq req,
																		TopUtilizationGroupCustomerRsp rsp) {
		if (null == rsp || null == rsp.getResultList()) {
			return null;
		}

		List<Map<String, Object>> rstRowsMap = new ArrayList<Map<String, Object>>(rsp.getResultList().size());
		// Exactly 12 headers select the layout with date, province code and city code columns. Any
		// other count uses the shorter layout below, which reads headers 0 to 8, so at least 9 are
		// needed.
		if (headers.size() == 12 && req != null) {
			return getTableRows(headers, req, rsp, rstRowsMap);
		}
	
		LOGGER.warn("header size is not 12 or req is null");
		for (TopUtilizationGroupCustomerResult result : rsp.getResultList()) {
			Map<String, Object> rowData = new HashMap<String, Object>();
			rowData.put(headers.get(0), result.getProvincial());
			rowData.put(headers.get(1), result.getCity());
			rowData.put(headers.get(2), result.getShowName());
			rowData.put(headers.get(3), result.getCir());
			rowData.put(headers.get(4), result.getPir());
			//无性能数据时只保留基本属性
			if (null == result.getDataSet()||
					result.getDataSet().size()<=0) {
				rstRowsMap.add(rowData);
				continue;
			}
			// Only the first data point is exported. Utilisation is formatted to two decimals plus
			// "%" in the default locale, for example 45.678 gives "45.68%". A null value gives an
			// empty cell.
			rowData.put(headers.get(5), result.getDataSet().get(0).getBusyAverageRate());
			rowData.put(headers.get(6), result.getDataSet().get(0).getPeakRate());
			rowData.put(headers.get(7), null != result.getDataSet().get(0).getBusyAverageBandwidthUtilization() ? (String.format("%.2f", result.getDataSet().get(0).getBusyAverageBandwidthUtilization())) + "%" : "");
			rowData.put(headers.get(8), null != result.getDataSet().get(0).getPeakBandwidthUtilization() ? (String.format("%.2f", result.getDataSet().get(0).getPeakBandwidthUtilization())) + "%" : "");
			rstRowsMap.add(rowData);
		}
		return rstRowsMap;
	}

	/**
	 * 获取客户自服务域Top N的响应结果，并将其写入表格中
	 */
	private List<Map<String, Object>> getTableRows(List<String> headers, ExportHisDataReq req, TopUtilizationGroupCustomerRsp rsp, List<Map<String, Object>> rstRowsMap) {
		ProvincesCitiesCode provincesCitiesCode = NodePropertiesService.getNodeCode();
		// 根据性能数据时间戳换算当前日期
		Date date = new Date(req.getQueryReq().getStartTime());
		DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		String time = format.format(date);
		for (TopUtilizationGroupCustomerResult result : rsp.getResultList()) {
			Map<String, Object> rowData = new HashMap<String, Object>();
			rowData.put(headers.get(0), time);
			rowData.put(headers.get(1), result.getProvincial());
			// "--" is written when the province or city has no entry in the node code table.
			String cCode = "--";
			String pCode = "--";
			ProvinceCode provinceCode = ProvinceCityNodeMgr.getProvinceCode(result.getProvincial(), provincesCitiesCode);
			if (provinceCode != null){
				pCode = provinceCode.getProvinceCode();
			}
			rowData.put(headers.get(2), pCode);
			rowData.put(headers.get(3), result.getCity());
			CityCode cityCode = ProvinceCityNodeMgr.getCityCode(result.getProvincial(),
				result.getCity(), provincesCitiesCode);
			if (cityCode != null){
				cCode = cityCode.getCityCode();
			}
			rowData.put(headers.get(4), cCode);
			rowData.put(headers.get(5), result.getShowName());
			rowData.put(headers.get(6), result.getCir());
			rowData.put(headers.get(7), result.getPir());
			//无性能数据时只保留基本属性
			if (null == result.getDataSet() ||
					result.getDataSet().size()<=0) {
				rstRowsMap.add(rowData);
				continue;
			}

			rowData.put(headers.get(8), result.getDataSet().get(0).getBusyAverageRate());
			rowData.put(headers.get(9), result.getDataSet().get(0).getPeakRate());
			rowData.put(headers.get(10), result.getDataSet().get(0).getBusyAverageBandwidthUtilization() != null ? (String.format("%.2f", result.getDataSet().get(0).getBusyAverageBandwidthUtilization())) + "%" : "");
			rowData.put(headers.get(11), null != result.getDataSet().get(0).getPeakBandwidthUtilization() ? (String.format("%.2f", result.getDataSet().get(0).getPeakBandwidthUtilization())) + "%" : "");
			rstRowsMap.add(rowData);
		}
		return rstRowsMap;
	}

	/**
	 * add userdefine service type check
	 * 
	 * @param req
	 */
	private void replaceUserdefineServiceType(HistoryDataReq req) {
		// Only type "2030" requests that carry an inventory filter are rewritten.
		if (null == req || null == req.getFilter() || null == req.getFilter().getInvFilter()
			|| !"2030".equals(req.getType())) {
			return;
		}

		// A missing config value falls back to this default list. Entries are split on commas
		// without trimming.
		String serviceTypeString = PropertyMgr.getInstance().getConfigValue("serviceTypes", "LTE,3G,2G,groupCustomer,homeBandwidth,networkManagement,其他,总计");
		
	   String[] arr = serviceTypeString.split(",");
	   List<String> serviceTypes = Arrays.asList(arr);
		Condition invCondition = req.getFilter().getInvFilter();
		boolean hasUserdefineServiceType = false;
		for(String serviceType :serviceTypes){
			// Values are compared with their quotes and brackets, for example the entry 其他 matches
			// exactly '(其他)'.
			String userdefineServiceType = "'" + "(" + serviceType + ")" + "'";//'(其他)', '(总计)' 
			 String expressionID = "";
		        for (Iterator<Expression> it = invCondition.getCondList().iterator(); it.hasNext();)
		        {
		            Expression expression = it.next();
		            if ("like".equals(expression.getOperator()) &&
		            		userdefineServiceType.equals(expression.getValue()))
		            {
		                LOGGER.info((new StringBuilder()).append("[HistoryDataService] has userdefineServiceType. serviceTypeString is ").append(expression.getValue()).toString());
		                // The matching like expression is removed, and its id is passed to the
		                // handler. Only the first configured service type that matches is
		                // rewritten, because the method returns right after.
		                it.remove();
		                hasUserdefineServiceType = true;
		                expressionID = expression.getId();
		                break;
		            }
		        }
		        if(hasUserdefineServiceType){
		        	CustomerServiceTypeHandler handler = new CustomerServiceTypeHandler(serviceType);
		    		handler.addCustomerServiceTypeFilter(req,expressionID);
		        	return;
		        }
		     
		}
	}

	/**
	 * check the string is numberic
	 * 
	 * @param str
	 * @return
	 */
	private boolean isNumeric(String str) {
		// Only a fractional decimal such as "3.5" or an exponent form such as "1E5" passes. Plain
		// integers like "42" and negative values return false.
		Pattern pattern = Pattern.compile("[0-9]+[.][0-9]+");
		Pattern ePattern = Pattern.compile("^\\d+.?\\d*[Ee]{1}-?\\d+$");
		return pattern.matcher(str).matches() || ePattern.matcher(str).matches();
	}

	/**
	 * 添加后缀
	 * 
	 * @param time 时间
	 * @param cityCode 城市代码
	 */
	private Map<String, String> formatSuffix(String time, String cityCode) {
		// A "-" suffix on the city code is moved onto the time, and a "_" suffix is moved on with
		// "P0" in front. Example: time T and code A-1 give A and T-1; code A_2 gives A and T-P02.
		// Only the first two split parts are used.
		String exportTime = time;
		String cCode = cityCode;
		if (StringUtils.isNotEmpty(cCode)) {
			if (cCode.contains("-")) {
				String[] cCodes = cCode.split("-");
				if (cCodes.length > 1) {
					cCode = cCodes[0];
					exportTime = exportTime + "-" + cCodes[1];
				}
			}
			if (cCode.contains("_")) {
				String[] cCodes = cCode.split("_");
				if (cCodes.length > 1) {
					cCode = cCodes[0];
					exportTime = exportTime + "-" + "P0" + cCodes[1];
				}
			}
		}
		Map<String, String> result = new HashMap<String, String>();
		result.put("cityCode", cCode);
		result.put("time", exportTime);
		return result;
	}

	/**
	 * Rounding mode 4 is BigDecimal.ROUND_HALF_UP. Example: "12345" gives 12.35. Null or empty
	 * gives 0, and a non-numeric string throws NumberFormatException.
	 */
	private double getPirCirValue(String pirOrCir) {
		if (StringUtils.isNotEmpty(pirOrCir)) {
			BigDecimal value = new BigDecimal(pirOrCir);
			return value.divide(new BigDecimal(1000), 2, 4).doubleValue();

		} else {
			return 0;
		}
	}
}
