/*
 * Runs one scheduled report export. exportReport takes the task's ExportReportInfo and a start and
 * end time, picks a branch by the report framework id, and returns a map with the produced source
 * file, the destination file name and the shared report directory. Depending on the branch, the
 * work goes to the common group service, to history and summary data services fed by JSON request
 * templates read from reportCfg.properties, to a grouped report export, or to the report framework
 * REST API. In the last case the framework template is fetched, localized and filled into an
 * ExportReportTemplate before exportCommonReport runs. Static tables, filled once when the class
 * loads, map period letters to seconds and ids to names. createZipDir and packageCsvFiles
 * separately make a named folder under the report path and zip it.
 */
package com.misara.app.report.handler.autoexportsendreport;

import com.huawei.bsp.as.util.IOUtil;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.clouddragon.utrafficreportservice.model.GroupReportExportParameters;
import com.huawei.clouddragon.utrafficreportservice.model.ReportTemplateNew;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.huawei.nce.reportservice.model.ExportBO;
import com.huawei.nce.reportservice.model.ExportParameters;
import com.huawei.nce.reportservice.model.ReportParameters;
import com.huawei.nce.reportservice.model.SingleReport;
import com.huawei.nce.reportservice.plugins.util.EnhanceConfigUtil;
import com.huawei.nce.reportservice.plugins.util.GroupReportI18nUtil;
import com.huawei.nce.reportservice.plugins.util.SpringContextUtil;
import com.huawei.nce.reportservice.service.GroupReportService;
import com.ralledor.framework.report.dto.ExportReportContent;
import com.ralledor.framework.report.dto.ExportReportTemplate;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.SingleReportTemplate;
import com.ralledor.framework.report.util.ZipUtils;
import com.misara.app.report.groupanalysis.service.inf.IResGroupSrvService;
import com.misara.app.report.handler.autoexporttask.bean.ExportReportInfo;
import com.misara.app.report.model.historydata.ExportGroupReportsReq;
import com.misara.app.report.model.historydata.ExportHisDataReq;
import com.misara.app.report.model.historydata.MicrowavelinkInfoReq;
import com.misara.app.report.model.historydata.common.OlapTableComReq;
import com.misara.app.report.model.historydata.ringdata.ExptConvgencyRingReportDataReq;
import com.misara.app.report.model.historydata.ringdata.GetRingReportDataReq;
import com.misara.app.report.register.util.RegistI18nUtil;
import com.misara.app.report.resource.RingDataResource;
import com.misara.app.report.service.impl.HistoryDataService;
import com.misara.app.report.service.impl.RingHistoryDataSerive;
import com.misara.app.report.service.impl.SummaryDataHourService;
import com.misara.app.report.service.impl.SummaryDataService;
import com.misara.app.report.service.inf.IExportReportService;
import com.misara.app.report.service.inf.ISummaryHourDataService;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.util.RestTransferUtil;
import com.misara.cbb.common.util.SysEnvironment;
import com.misara.cbb.data.history.HistoryDataReq;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The two injected services are the only instance state; every lookup table is static and shared
 * by all instances. exportReportService produces the framework export file, and resGroupSrvService
 * is handed to EnhanceConfigUtil when that framework template is enhanced.
 */
public class UnifyExportReport {

    /**
     * Keys of the map that exportReport returns. DST_FILE_NAME holds the final file name,
     * SRC_FILE_NAME the file the export service wrote, and FILE_PATH the directory from
     * getReportPath.
     */
    static final String DST_FILE_NAME = "dstfileName";

    static final String SRC_FILE_NAME = "srcfileName";

    /**
     * Holds the task-based name with only the "_tableName" placeholder removed. It is stored
     * before any branch runs, so it keeps the plain task name even when a branch later replaces
     * the destination name with a full source path.
     */
    static final String DST_FILE_NAME_EXCEPT_TABLENAME = "destFileNameExceptTableName";

    static final String FILE_PATH = "filePath";

    static final String COMMA = ",";

    /**
     * Stored as the text "true" or "false". It is true only for the common group branch and the
     * report framework branch; the history, hourly summary and grouped report branches leave it
     * false.
     */
    static final String ISBASICREPORT = "isBasicReport";

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(UnifyExportReport.class);

    /**
     * Report framework ids compared with ExportReportInfo.getReportFrameworkId(). Each one selects
     * a branch in exportReport or a case in getHistoryDataFile. The id followed by "zh_CN" or
     * "en_US" is the key of its request template in reportCfg.properties.
     */
    private static final String REPORTN1 = "0Jfnzb7FR_6Th21CaYfMig";

    private static final String REPORTN2 = "MTpx_4brTxqouq4f6_RjNg";

    private static final String REPORTN3 = "bGgQZ6faSjmp9VJL4KnyNw";

    private static final String REPORTN4 = "L5WZBAPZRGqB_ACoHzp0og";

    private static final String REPORTN5 = "V9KdhMAZTQiA-MT68J6Q8g";

    private static final String REPORTN6 = "Phys9WvtTTqLbzEthDEuDw";

    private static final String REPORTN7 = "BLJGCJQgQgCC-K59ZJzGmg";

    private static final String REPORTN8 = "_vv_7FXlQRSPTKYn_qsl4A";

    private static final String REPORTN9 = "nO5UQAGTReKohHtNW9IsOg";

    private static final String REPORTN10 = "cjrcbK2aQh-oVNWS1j2WfA";

    private static final String REPORTN11 = "2_3Ph-toRWO1LxP4oq55dQ";

    private static final String REPORTN12 = "q_cb5EvlQbG3m59p-Ob2hQ";

    private static final String REPORTN13 = "QjS5w_0NSGuHvhPinYQknw";

    private static final String REPORTN14 = "32nDUjXjTzqAx31IoFPLHw";

    /**
     * Config key used in place of REPORTN14 when the system language is en_US. It follows the same
     * id-plus-language-suffix pattern that getReportReq builds for the history reports.
     */
    private static final String REPORTN14_EN_US = "32nDUjXjTzqAx31IoFPLHwen_US";

    private static final String REPORTN15 = "TWiFqhf1TuWgTtdLiHwizg";

    private static final String REPORTN16 = "Yl24Pl1MTVKP6JezYJu8ww";

    private static final String REPORTN17 = "xEbBsz_rSyK_5fIJZ8s5OA";

    private static final String REPORTN18 = "JKhC4Rv1QslsTZImsF0SCw";

    private static final String REPORTN19 = "xULi0vzogTlapn2OIW6DM01Q";

    private static final String REPORTN20 = "TWiFqlkjiOIUKkejiHwiyu";

    private static final String REPORTN21 = "Yl24Pl1MTVIO6JezREu8hh";

    private static final String REPORTN22 = "iVsPbQc3RmSYFnNHQAkuyR";

    private static final String REPORTN23 = "r7rTBpnYR2yR7g5Vh328dw";

    private static final String REPORTN24 = "9IkwrotJSKIMiliKXTfpbA";

    private static final String REPORTN25 = "gwwiOSKtkPKcpj1T_s7des";

    /**
     * Ids exported through exportHistoryData. This set is only consulted after the REPORTN1
     * refusal and the common group test, so an id that also matches the common group map never
     * reaches the history path.
     */
    private static final Set<String> USER_DEFINED_REPORT = new HashSet<>();

    private static final Set<String> HOUR_GROUP_REPORT = new HashSet<>();

    private static final Map<String, String> GROUP_REPORT = new HashMap<>();

    private static final String ZH_CN = "zh_CN";

    private static final String EN_US = "en_US";

    private static final int LIST_SIZE = 3;

    private static final int LIST_SIZE2 = 9;

    /**
     * Values returned by getHourTimeSeparatePeriod: PERIOD1 for the hour period and PERIOD2 for
     * every other period code.
     */
    private static final int PERIOD1 = 3600;

    private static final int PERIOD2 = 3601;

    /**
     * Row limit for PDF pages, kept when the PDF_DEFAULT_NUMBER value in reportCfg.properties
     * cannot be parsed as an int.
     */
    private static final int PDF_DEFAULT_NUMBER = 100;

    private static final int HOUR_SECOND = 3600;

    private static final int DAILY_SECOND = 24 * 60 * 60;

    private static final int WEEKLY_SECOND = 7 * 24 * 60 * 60;

    /**
     * A month is counted as a fixed 30 days, which is 2,592,000 seconds, whatever the calendar
     * month.
     */
    private static final int MONTHLY_SECOND = 30 * 24 * 60 * 60;

    /**
     * Lowercase period codes as stored in ExportReportInfo.getPeriod(). The zip folder naming
     * compares against an uppercase "H" instead, so these constants are not used there.
     */
    private static final String HOUR = "h";

    private static final String DAILY = "d";

    private static final String WEEKLY = "w";

    private static final String MONTHLY = "m";

    /**
     * Appended by createFileReport4 to the name returned by the ring service; no other branch adds
     * it.
     */
    private static final String EXCEL = ".xls";

    private static final String REPORT_I18N_FILE_PATH = "pub" + File.separator + "i18n";

    private static final String APP_REPORT_NAME = "com.misara.app.report_";

    /**
     * getReportProperties reopens this file on every call, so an edit to it takes effect on the
     * next export without a restart.
     */
    private static final String CFGPATH = DefaultEnvUtil.getAppRoot() + File.separator + "module" + File.separator
        + "misara_report" + File.separator + "com.misara.app.report" + File.separator + "config" + File.separator
        + "reportCfg.properties";

    private static final String REPORTTIMEFORMAT = "reportTimeFormat";

    private static final String PROPERTIES = ".properties";

    private static final String NAMEKEY = "name";

    /**
     * Maps a period letter to seconds for getHistoryPeriod; for example "w" gives 604800.
     */
    private static final Map<String, Integer> HISTORYPERIOD = new HashMap<>();

    /**
     * Report names keyed by report id, read only by getReportName when naming zip folders; the
     * language picks REPORTNAME_ZH or REPORTNAME_EN. REPORTNAME_EN holds fewer ids than
     * REPORTNAME_ZH, and an id missing from the chosen map yields null.
     */
    private static final Map<String, String> REPORTNAME_ZH = new HashMap<>();

    private static final Map<String, String> REPORTNAME_EN = new HashMap<>();

    private static final List<String> REQUIRED_KEY_LIST = new ArrayList<>();

    private static final int SIXTY = 60;

    private static final String IWEB = "iweb";

    /**
     * Placeholder that getCurFileName appends and that exportReport later swaps for the report
     * name. String.replace changes every occurrence, so the text "tableName" inside a task name is
     * replaced too.
     */
    private static String tableName = "tableName";

    /**
     * Config key whose value sets the PDF row limit in setQueryCondionPdf.
     */
    private static String pdfDefaultNumberStr = "PDF_DEFAULT_NUMBER";

    /**
     * Export types the report framework branch accepts. The check is exact and case-sensitive, so
     * "XLS" or "Pdf" makes exportReport return null.
     */
    private static List<String> exportTypes = new ArrayList<>(LIST_SIZE);

    /**
     * Set once from groupReportConfig.properties on the classpath. It stays false when the
     * property is absent or holds anything other than "true", in any letter case.
     */
    private static boolean useCommonGroup = false;

    private IExportReportService exportReportService;

    private IResGroupSrvService resGroupSrvService;

    static {
        // The class initializer fills every static table once, before any method runs.
        HISTORYPERIOD.put(HOUR, HOUR_SECOND);
        HISTORYPERIOD.put(DAILY, DAILY_SECOND);
        HISTORYPERIOD.put(WEEKLY, WEEKLY_SECOND);
        HISTORYPERIOD.put(MONTHLY, MONTHLY_SECOND);

        REPORTNAME_ZH.put(REPORTN1, "环负载劣化统计报表");
        REPORTNAME_ZH.put(REPORTN2, "环收敛比分部统计报表");
        REPORTNAME_ZH.put(REPORTN3, "TOP利用率汇聚环分析");
        REPORTNAME_ZH.put(REPORTN4, "网络流量变化趋势图");
        REPORTNAME_ZH.put(REPORTN5, "TOP流速LTE基站分析");
        REPORTNAME_ZH.put(REPORTN6, "环负载劣化统计报表");
        REPORTNAME_ZH.put(REPORTN7, "TOP利用率接入环分析");
        REPORTNAME_ZH.put(REPORTN8, "已开通LTE基站流量报表");
        REPORTNAME_ZH.put(REPORTN9, "全网微波链路带宽利用率占比报表");
        REPORTNAME_ZH.put(REPORTN10, "全网微博链路模式统计占比报表");
        REPORTNAME_ZH.put(REPORTN11, "全网微博链路误码率占比图表");
        REPORTNAME_ZH.put(REPORTN12, "PTN网络流量日报表");
        REPORTNAME_ZH.put(REPORTN13, "微波链路稳定度报表");
        REPORTNAME_ZH.put(REPORTN14, "集团报表批量导出");
        REPORTNAME_ZH.put(REPORTN15, "分时业务流量汇总");
        REPORTNAME_ZH.put(REPORTN16, "LTE基站业务流量");
        REPORTNAME_ZH.put(REPORTN17, "PTN网络业务流量日报表");
        REPORTNAME_ZH.put(REPORTN18, "家客回传业务流量");
        REPORTNAME_ZH.put(REPORTN19, "TOP利用率集客业务分析");
        REPORTNAME_ZH.put(REPORTN20, "分时业务流量汇总");
        REPORTNAME_ZH.put(REPORTN21, "LTE基站业务流量");
        REPORTNAME_ZH.put(REPORTN22, "接入层流量");
        REPORTNAME_ZH.put(REPORTN23, "汇聚层流量");
        REPORTNAME_ZH.put(REPORTN24, "核心层流量");
        REPORTNAME_ZH.put(REPORTN25, "与省干或EPC对接端口流量");

        REPORTNAME_EN.put(REPORTN3, "topUtilizationAggregationRingAnalysis");
        REPORTNAME_EN.put(REPORTN5, "TOPMisaraLTE");
        REPORTNAME_EN.put(REPORTN7, "topBandwidthUtilization");
        REPORTNAME_EN.put(REPORTN12, "PTNNetworkTrafficMonthlyReport");
        REPORTNAME_EN.put(REPORTN14, "report_groupreport");
        REPORTNAME_EN.put(REPORTN15, "TimeServiceTrafficSummary");
        REPORTNAME_EN.put(REPORTN16, "LTEserviceBandwidth");
        REPORTNAME_EN.put(REPORTN17, "PTNMonthlyTemplateExportName");
        REPORTNAME_EN.put(REPORTN18, "HomeCustomerService");
        REPORTNAME_EN.put(REPORTN19, "TOPUtilizationGroupBusiness");
        REPORTNAME_EN.put(REPORTN20, "TimeServiceTrafficSummary");
        REPORTNAME_EN.put(REPORTN21, "LTEserviceBandwidth");
        REPORTNAME_EN.put(REPORTN22, "TrafficAccessLayerReport");
        REPORTNAME_EN.put(REPORTN23, "report.CollectRingTraffic");
        REPORTNAME_EN.put(REPORTN24, "CoreFlowQuantityReport");
        REPORTNAME_EN.put(REPORTN25, "report.CoreNetworkDockingPortTraffic.hour");

        REQUIRED_KEY_LIST.add("showName");
        REQUIRED_KEY_LIST.add("obj_id");

        exportTypes.add("xls");
        exportTypes.add("csv");
        exportTypes.add("pdf");
        exportTypes.add("xlsx");
        exportTypes.add("html");

        USER_DEFINED_REPORT.add(REPORTN2);
        USER_DEFINED_REPORT.add(REPORTN3);
        USER_DEFINED_REPORT.add(REPORTN4);
        USER_DEFINED_REPORT.add(REPORTN5);

        USER_DEFINED_REPORT.add(REPORTN6);
        USER_DEFINED_REPORT.add(REPORTN7);
        USER_DEFINED_REPORT.add(REPORTN8);
        USER_DEFINED_REPORT.add(REPORTN9);
        USER_DEFINED_REPORT.add(REPORTN10);
        USER_DEFINED_REPORT.add(REPORTN11);
        USER_DEFINED_REPORT.add(REPORTN12);
        USER_DEFINED_REPORT.add(REPORTN13);

        USER_DEFINED_REPORT.add(REPORTN15);
        USER_DEFINED_REPORT.add(REPORTN16);
        USER_DEFINED_REPORT.add(REPORTN17);
        USER_DEFINED_REPORT.add(REPORTN18);
        USER_DEFINED_REPORT.add(REPORTN19);

        HOUR_GROUP_REPORT.add(REPORTN21);
        HOUR_GROUP_REPORT.add(REPORTN22);
        HOUR_GROUP_REPORT.add(REPORTN23);
        HOUR_GROUP_REPORT.add(REPORTN24);
        HOUR_GROUP_REPORT.add(REPORTN25);

        GROUP_REPORT.put("PTN网络流量日报表","PTNflow");
        GROUP_REPORT.put("PTN网络业务流量日报表","PTNbusiflow");
        GROUP_REPORT.put("TOP利用率接入环分析","TOPAccess");
        GROUP_REPORT.put("TOP利用率汇聚环分析","TOPConverge");
        GROUP_REPORT.put("TOP流速LTE基站分析","TOPLTE");
        GROUP_REPORT.put("TOP利用率集客业务分析","TOPGroup");
        GROUP_REPORT.put("LTE基站业务流量","LTE");
        GROUP_REPORT.put("集客业务流量","Group");
        GROUP_REPORT.put("家客回传业务流量","Home");
        GROUP_REPORT.put("接入层流量","AccessLayer");
        GROUP_REPORT.put("汇聚层流量","ConvergeLayer");
        GROUP_REPORT.put("核心层流量","CoreLayer");
        GROUP_REPORT.put("与省干或EPC对接端口流量（全部）","ProvinceEPC");
        GROUP_REPORT.put("分时业务流量汇总", "PTNhourflow");

        // The flag is loaded through RingDataResource's class loader. An IOException is only
        // logged and leaves useCommonGroup false; the stream is closed in finally on both the
        // success and the failure path.
        InputStream resourceAsStream = null;
        try {
            Properties groupReportConfig = new Properties();
            resourceAsStream = RingDataResource.class.getClassLoader().getResourceAsStream("groupReportConfig.properties");
            groupReportConfig.load(resourceAsStream);
            useCommonGroup = Boolean.parseBoolean(groupReportConfig.getProperty("useCommonGroup"));
        } catch (IOException e) {
            LOGGER.error("load properties fail");
        } finally {
            if (resourceAsStream != null) {
                try {
                    resourceAsStream.close();
                } catch (IOException e) {
                    LOGGER.error("close resourceAsStream fail");
                }
            }
        }
    }

    /**
     * The report framework branch of exportReport needs both services. EnhanceConfigUtil receives
     * resGroupSrvService there.
     */
    public UnifyExportReport(IExportReportService exportReportService, IResGroupSrvService resGroupSrvService) {
        this.exportReportService = exportReportService;
        this.resGroupSrvService = resGroupSrvService;
    }

    /**
     * desc ： 读取报表配置文件
     *
     * @param key
     * @return
     */
    public static String getReportProperties(String key) {
        // Parses the whole config file on every call and returns one value. The result is null
        // when the key is missing or the file cannot be read, and callers treat null either as a
        // failure or as a reason to fall back to a default.
        InputStream fileInputStream = null;
        String result = null;

        try {
            fileInputStream = Files.newInputStream(Paths.get(CFGPATH));
            Properties properties = new Properties();
            properties.load(fileInputStream);
            result = properties.getProperty(key);
        } catch (FileNotFoundException e) {
            LOGGER.error("[ServiceException]: cfg File not found excpetion, exp is ");
        } catch (IOException e) {
            LOGGER.error("[ServiceException]: cfg File not found excpetion, exp is {}", e.getMessage());
        } finally {
            IOUtil.closeIgnoringException(fileInputStream);
        }

        return result;
    }

    /**
     * desc ： 导出公共的和自定义的
     *
     * @param exportReportInfo
     * @param startTime
     * @param endTime
     * @return
     * @throws ServiceException
     * @throws IOException
     */
    public Map<String, String> exportReport(ExportReportInfo exportReportInfo, Long startTime, Long endTime)
        throws ServiceException, IOException {
        // Returns null when the task or either time is missing. Every later failure also returns
        // null instead of throwing, so callers must check the result.
        if (notCanExport(exportReportInfo, startTime, endTime)) {
            return null;
        }

        // The system language decides the period and name labels and, for REPORTN14, which
        // localized config template is read.
        String language = SysEnvironment.getLanguage();
        Map<String, String> result = new HashMap<>();
        // Pre-fills these keys with empty strings. Any failure below returns null and discards
        // this map, so the empty values are never returned on their own.
        result.put(DST_FILE_NAME, "");
        result.put(SRC_FILE_NAME, "");
        result.put(FILE_PATH, "");

        // The name is built from the task name, then "_tableName" if the name flag is set, then
        // "_" and a localized period, then "_" and the start time formatted with reportTimeFormat.
        String dstFileName = getCurFileName(exportReportInfo, language, startTime);
        // Removes only the "_tableName" form. A task whose name flag is off keeps its name
        // unchanged here.
        result.put(DST_FILE_NAME_EXCEPT_TABLENAME, dstFileName.replace("_" + tableName, ""));
        String reportFrameworkId = exportReportInfo.getReportFrameworkId();

        String srcFileName;
        String reportName = "";
        boolean isBasicReport = false;

        // REPORTN1 is refused outright. It is checked before the common group test, so it can
        // never reach any exporter.
        if (reportFrameworkId.equals(REPORTN1)) {
            LOGGER.error("[Commonerror]: {} cant export report", REPORTN1);
            return null;
        } else if (useCommonGroup(reportFrameworkId)) {
            ExportBO exportBO = createExportBo(exportReportInfo, startTime, endTime);
            srcFileName = exportCommonGroup(exportBO);
            dstFileName = dstFileName + srcFileName.substring(srcFileName.lastIndexOf("."));
            result.put(SRC_FILE_NAME, srcFileName);
            isBasicReport = true;
        } else if (USER_DEFINED_REPORT.contains(reportFrameworkId)) {
            // User-defined reports go through exportHistoryData. A null result stops the export,
            // and a non-null result becomes both the source and the destination name.
            String exportType = Objects.toString(exportReportInfo.getExportType(), "");
            LOGGER.warn("userDefinedReport.contains(reportFrameworkId) is {}", reportFrameworkId);
            ExportParameters exportParameters = new ExportParameters(dstFileName, language, startTime, endTime,
                exportReportInfo);
            exportParameters.setReportN(reportFrameworkId);
            exportParameters.setExportType(exportType);
            srcFileName = exportHistoryData(exportParameters);
            if (null == srcFileName) {
                LOGGER.warn("[NULL], {} send failed", reportFrameworkId);
                return null;
            }
            // The report name is the file name before its first underscore; for example,
            // "/data/Ring_hour.xls" gives "Ring". The destination then becomes the full source
            // path, so the later replacement affects it only if that path contains "tableName".
            reportName = srcFileName.substring(srcFileName.lastIndexOf(File.separator) + 1).split("_")[0];
            dstFileName = srcFileName;
            result.put(SRC_FILE_NAME, srcFileName);
        } else if (REPORTN20.equals(reportFrameworkId)) {
            // REPORTN20's template is stored under the bare id, with no language suffix, unlike
            // the history report templates.
            String reportFrameContext = getReportProperties(reportFrameworkId);
            if (null == reportFrameContext) {
                LOGGER.warn("[NULL], {} export failed", REPORTN20);
                return null;
            }

            OlapTableComReq olapTableComReq = JsonUtil.fromJson(reportFrameContext, OlapTableComReq.class);
            // The task's settings are merged in before the times and period are assigned. Because
            // the assignments come after the merge, any start, end or period the merge writes is
            // overwritten.
            EnhanceConfigUtil.enhanceHistoryDataReq(olapTableComReq, exportReportInfo);
            if (null == olapTableComReq) {
                LOGGER.warn("{} exportHistoryData get property failed", reportFrameworkId);
                return null;
            }

            reportName = Objects.toString(olapTableComReq.getFileName(), "");
            LOGGER.info("export hourSummaryDataReport, reportId : {}, reportName : {}",
                reportFrameworkId, reportName);
            olapTableComReq.setStartTime(startTime);
            olapTableComReq.setEndTime(endTime);
            // An hourly task gets PERIOD1, and every other period gets PERIOD2.
            olapTableComReq.setPeriod(getHourTimeSeparatePeriod(exportReportInfo.getPeriod()));
            ISummaryHourDataService summaryHourDataService = new SummaryDataHourService();
            srcFileName = summaryHourDataService.exportHourDataToCsv(olapTableComReq);
            if (null == srcFileName) {
                LOGGER.warn("[NULL], {} create file failed", reportFrameworkId);
                return null;
            }

            dstFileName = dstFileName + srcFileName.substring(srcFileName.lastIndexOf('.'));
            result.put(SRC_FILE_NAME, srcFileName);
        } else if (REPORTN14.equals(reportFrameworkId)) {
            // Chooses the config key by language. en_US uses REPORTN14_EN_US, and every other
            // language, zh_CN included, uses the bare id.
            String reportNo = REPORTN14;
            if (EN_US.equals(language)) {
                reportNo = REPORTN14_EN_US;
            }
            String reportFrameContext = getReportProperties(reportNo);
            if (null == reportFrameContext) {
                LOGGER.warn("[NULL], {} export failed", REPORTN14);
                return null;
            }

            ExportGroupReportsReq exportGroupReportsReq = JsonUtil.fromJson(reportFrameContext,
                ExportGroupReportsReq.class);
            reportName = Objects.toString(exportGroupReportsReq.getFileName(), "");

            // Each sub-request is enhanced first. It then gets the task's period in seconds unless
            // it is exempted just below, and finally the task's times and info. getHistoryPeriod
            // turns "d" into 86400, and unknown codes fall back to the same value.
            for (int i = 0; i < exportGroupReportsReq.getReqList().size(); i++) {
                EnhanceConfigUtil.enhanceHistoryDataReq(exportGroupReportsReq.getReqList().get(i), exportReportInfo);
                // 分时报表保留自身周期
                if (!exportGroupReportsReq.getReqList().get(i).getReportName().contains("分时")
                        && !exportGroupReportsReq.getReqList().get(i).getReportName().contains("Time Service Traffic Summary")) {
                    exportGroupReportsReq.getReqList().get(i).setPeriod(
                        getHistoryPeriod(exportReportInfo.getPeriod()));
                }
                exportGroupReportsReq.getReqList().get(i).setStartTime(startTime);
                exportGroupReportsReq.getReqList().get(i).setEndTime(endTime);
                exportGroupReportsReq.getReqList().get(i).setExportReportInfo(exportReportInfo);
            }

            // May block indefinitely until the Spring bean is available; see
            // getHistoryDataService.
            HistoryDataService historyDataService = getHistoryDataService();

            srcFileName = historyDataService.exportGroupReports(exportGroupReportsReq);
            if (null == srcFileName) {
                LOGGER.warn("[NULL], {} export failed", REPORTN14);
                return null;
            }
            // The grouped export's returned path is used as the destination as is. The placeholder
            // replacement below then inserts the template's fileName only where that path contains
            // "tableName".
            dstFileName = srcFileName;
            result.put(SRC_FILE_NAME, srcFileName);
        } else {
            // Every other id is treated as a report framework template. Its export type must be
            // one of the five lowercase names in exportTypes.
            String exportType = Objects.toString(exportReportInfo.getExportType(), "");
            if (!exportTypes.contains(exportType)) {
                LOGGER.error("[Commonerror]: UnifyExportReport get exportType is error");
                return null;
            }

            String period = exportReportInfo.getPeriod();
            // The label is derived before the monthly code is uppercased, so "m" still yields the
            // monthly label.
            String periodLabel = getPeriodLabel(period, language);

            // Only the period handed to the framework is changed for monthly tasks, from "m" to
            // "M". The other codes pass through lowercase.
            if ("m".equals(period)) {
                period = "M";
            }
            
            ExportReportTemplate exportReportTemplate = new ExportReportTemplate();
            exportReportTemplate.setPeriodLabel(periodLabel);
            exportReportTemplate.setReportID(reportFrameworkId);
            exportReportTemplate.setExportFileType(exportType);
            exportReportTemplate.setType("COMMON");

            // Fetches and localizes the framework template into exportReportTemplate and returns
            // its display name. The service enhancement on the next line runs on the filled
            // template before the name is checked.
            reportName = getSingleReportTemplates(reportFrameworkId, language,
                new ReportParameters(exportReportTemplate, startTime, endTime, period, exportType));
            EnhanceConfigUtil.enhanceExportReportTemplate(exportReportTemplate, exportReportInfo, resGroupSrvService);
            if (null == reportName || reportName.isEmpty()) {
                LOGGER.error("[NULL], getSingleReportTemplates is error");
                return null;
            }

            // Writes the file from the filled template. The destination then takes this file's
            // extension, found by the last '.'.
            srcFileName = exportReportService.exportCommonReport(exportReportTemplate, null);
            if (null == srcFileName) {
                LOGGER.error("[NULL], exportCommonReport is error");
                return null;
            }

            dstFileName = dstFileName + srcFileName.substring(srcFileName.lastIndexOf('.'));
            result.put(SRC_FILE_NAME, srcFileName);
            isBasicReport = true;
        }

        // Swaps the placeholder for the report name. In the common group branch reportName stays
        // empty, so "T_tableName.xlsx" becomes "T_.xlsx".
        dstFileName = dstFileName.replace(tableName, reportName);
        // FILE_PATH is the same shared report directory for every branch, independent of where
        // srcFileName points.
        String filePath = getReportPath();

        result.put(DST_FILE_NAME, dstFileName);
        result.put(FILE_PATH, filePath);
        result.put(ISBASICREPORT, String.valueOf(isBasicReport));
        return result;
    }

    /**
     * Returns true to mean "do not export". It checks the task first, then the start time, then
     * the end time, and logs the first one that is missing.
     */
    private boolean notCanExport(ExportReportInfo exportReportInfo, Long startTime, Long endTime) {
        if (exportReportInfo == null) {
            LOGGER.warn("[NULL], UnifyExportReport exportReportInfo is null");
            return true;
        }

        if (startTime == null) {
            LOGGER.warn("[NULL], UnifyExportReport startTime is null");
            return true;
        }

        if (endTime == null) {
            LOGGER.warn("[NULL], UnifyExportReport endTime is null");
            return true;
        }
        return false;
    }

    /**
     * Any period other than d, w or m, including "h" and unknown codes, gets the hourly label.
     * Languages other than zh_CN get English labels, and a null period throws NullPointerException
     * from the string switch.
     */
    private String getPeriodLabel(String period, String language) {
        String periodLabel;
        if (ZH_CN.equals(language)) {
            switch (period) {
                case DAILY:
                    periodLabel = "每天";
                    break;
                case WEEKLY:
                    periodLabel = "每周";
                    break;
                case MONTHLY:
                    periodLabel = "每月";
                    break;
                default:
                    periodLabel = "每时";
                    break;
            }
        } else {
            switch (period) {
                case DAILY:
                    periodLabel = "Daily";
                    break;
                case WEEKLY:
                    periodLabel = "Weekly";
                    break;
                case MONTHLY:
                    periodLabel = "Monthly";
                    break;
                default:
                    periodLabel = "Hour";
                    break;
            }
        }
        return periodLabel;
    }

    // 等待 Spring 容器中的历史数据服务可用
    private HistoryDataService getHistoryDataService() {
        // Blocks until the Spring bean can be fetched, retrying once a second with no limit. An
        // interrupt during the sleep restores the interrupt flag and ends the wait with an
        // IllegalStateException.
        HistoryDataService historyDataService = null;
        while (null == historyDataService) {
            try {
                // Any exception from the lookup, not only a missing bean, counts as "not ready
                // yet" and triggers another wait.
                historyDataService = SpringContextUtil.getBean("historyDataServiceImpl", HistoryDataService.class);
            } catch (Exception e) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException ex) {
                    LOGGER.error(ex.getMessage());
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException("interrupted while waiting for history data service", ex);
                }
            }
        }
        return historyDataService;
    }

    /**
     * Returns false at once when the static flag is off, without reading GroupReportI18nUtil.
     */
    private boolean useCommonGroup(String reportId) {
        if (!useCommonGroup) {
            return false;
        }

        Map<String, String> reportIdMap = GroupReportI18nUtil.getReportIdContentId();
        Set<Map.Entry<String, String>> entries = reportIdMap.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            String commonReportId = entry.getValue();
            // Matches by substring: the id counts if it appears anywhere inside a mapped content
            // id. This means an empty id matches any entry, and a short id can match a longer one.
            if (commonReportId.contains(reportId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the report name with the same substring match as useCommonGroup. If several entries
     * match, the first in the map's iteration order wins, and no match leaves the name unset.
     */
    private ExportBO createExportBo(ExportReportInfo exportReportInfo, Long startTime, Long endTime) {
        ExportBO exportBO = new ExportBO();
        exportBO.setStartTime(startTime);
        exportBO.setEndTime(endTime);
        exportBO.setExportReportInfo(exportReportInfo);
        exportBO.setExportType(exportReportInfo.getExportType());

        Map<String, String> reportIdMap = GroupReportI18nUtil.getReportIdContentId();
        Set<Map.Entry<String, String>> entries = reportIdMap.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            String commonReportId = entry.getValue();
            if (commonReportId.contains(exportReportInfo.getReportFrameworkId())) {
                exportBO.setReportName(entry.getKey());
                break;
            }
        }
        // The period is sent in seconds; for example "w" gives 604800, and unknown codes give
        // 86400.
        exportBO.setPeriod(getHistoryPeriod(exportReportInfo.getPeriod()));
        return exportBO;
    }

    /**
     * Looks the bean up on every call. Unlike getHistoryDataService, it neither waits nor retries.
     */
    private String exportCommonGroup(ExportBO exportParam) {
        GroupReportService groupReportService = SpringContextUtil.getBean("reportGroupService",
            GroupReportService.class);
        return groupReportService.doExport(exportParam);
    }

    //获取报表模型(getReportTemplates)
    private Map<String, ReportTemplateNew> getReportTemplate() {
        // Fetches every template from the report framework and keys the visible ones by template
        // id. It returns null on a non-200 status, an empty list or a ServiceException, and
        // getSingleReportTemplates treats null as "template not found".
        try {
            LOGGER.warn("[Begin] : getReportTemplates is begin");
            RestfulParametes restfulParametes = new RestfulParametes();
            RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
            RestfulResponse response = restAdapter.get("/rest/reportframework/v1/srv/report/getReportTemplates",
                restfulParametes);
            if (null == response || (response.getStatus() != 200)) {
                LOGGER.error("[Response] : getReportTemplate response error.");
                return null;
            }
            String strReturn = response.getResponseContent();
            List<ReportTemplateNew> reports = JsonUtil.jsonToList(strReturn, ReportTemplateNew.class);
            if (CollectionUtils.isEmpty(reports)) {
                LOGGER.warn("[ResponseObj] : getReportTemplate req is null, content is {}",
                    response.getResponseContent());
                return null;
            }
            LOGGER.warn("[end] : getReportTemplate is end");
            Map<String, ReportTemplateNew> ret = new HashMap<>();
            for (ReportTemplateNew report : reports) {
                // Hidden templates are dropped here, so a later request for one fails as if it did
                // not exist.
                if (report.getVisible()) {
                    ret.put(report.getTemplateId(), report);
                }
            }
            return ret;
        } catch (com.huawei.bsp.remoteservice.exception.ServiceException e) {
            LOGGER.error("[ServiceException] : getReportTemplates failed, msg is {}", e.getMessage());
            return null;
        }
    }

    //获取基础信息
    private String getReportModelDataByID(String reportFrameworkId) {
        // Returns null on a transport failure, an empty string when the template or its content is
        // absent, and otherwise the content with escapes adjusted. Callers turn null into an empty
        // string and treat empty as "no template".
        try {
            // 调用接口查询指定编号的模板信息
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.put("id", reportFrameworkId);
            RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
            RestfulResponse response = restAdapter.get("/rest/reportframework/v1/srv/report/selectTemplateById",
                restfulParametes);
            if (response == null || (response.getStatus() != 200)) {
                LOGGER.error("[Response] : response of selectTemplateById Error.");
                return null;
            }
            // 设置从底层查询到的模板的内容
            ReportTemplateNew template = JsonUtil.fromJson(response.getResponseContent(), ReportTemplateNew.class);
            String templateContent = "";
            if (null != template) {
                String content = template.getContent();
                if (null == content) {
                    LOGGER.error("[NULL] : get template content is null.");
                    return templateContent;
                }
                templateContent = content;
            }
            // 含饼图条件时保留转义的引号
            if (templateContent.contains("pieCondition")) {
                // The removed text is the two characters backslash and 't', not a tab character.
                // That removal happens whether or not a pie condition is present.
                templateContent = templateContent.replace("\\t", "");
            } else {
                templateContent = templateContent.replace("\\t", "").replace("\\\"", "\"");
            }
            return templateContent;
        } catch (com.huawei.bsp.remoteservice.exception.ServiceException e) {
            LOGGER.error("[ServiceException] : ServiceException: do selectTemplateById failed.msg is {}",
                e.getMessage());
            return null;
        }
    }

    //设置基线报表国际化
    private boolean setSingleReportTemplateGlobalization(SingleReport singleReport, RegistI18nUtil registI18nUtil,
        String dataSource, String exportName) throws IOException {
        // 获取QueryCondition
        if (null == singleReport.getSingleReportTemplate()) {
            LOGGER.warn("[NULL], UnifyExportReport singleReportTemplate is null");
            return false;
        }
        QueryConditionDto queryCondition = singleReport.getSingleReportTemplate().getQueryCondition();
        if (null == queryCondition) {
            LOGGER.warn("[NULL], UnifyExportReport queryCondition is null");
            return false;
        }

        List<Map<String, String>> curNameMap = singleReport.getSingleReportTemplate().getNameMap();
        if (null == curNameMap) {
            LOGGER.warn("[NULL], UnifyExportReport nameMap is null");
            return false;
        }

        // The real export window and period replace the zero times and empty period that
        // fillSingleReportTemplate set. This method returns false, and callers then drop the
        // template, when the template, its condition or its name map is missing.
        queryCondition.setDateFrom(singleReport.getStartTime());
        queryCondition.setDateTo(singleReport.getEndTime());
        queryCondition.setPeriod(singleReport.getPeriod());

        // For PDF exports, a missing PDF_DEFAULT_NUMBER key makes this method return false and the
        // template is skipped. An unparsable value only keeps the default of 100 rows.
        if ("pdf".equals(singleReport.getExportType())) {
            if (setQueryCondionPdf(queryCondition)) {
                return false;
            }
        }

        // 获取国际化后的报表名字
        if (IWEB.equals(dataSource)) {
            // For the exact "iweb" source, names are translated through RegistI18nUtil. The
            // template's exportName, when non-empty, is preferred as the title key, and when the
            // lookup yields null the key itself is kept as the title.
            setIwebI18nNameMap(curNameMap, singleReport.getLang(), registI18nUtil, dataSource);
            if (null != exportName && !exportName.isEmpty()) {
                singleReport.getSingleReportTemplate().setName(
                    Objects.toString(registI18nUtil.getI18nMsg(exportName, singleReport.getLang(), dataSource),
                        exportName));
            } else {
                singleReport.getSingleReportTemplate().setName(
                    Objects.toString(registI18nUtil.getI18nMsg(singleReport.getSingleReportTemplate().getName(),
                        singleReport.getLang(), dataSource), singleReport.getSingleReportTemplate().getName()));
            }
        } else {
            // Other sources use the app's own properties file. Objects.toString falls back to the
            // original name when no translation exists.
            setI18nNameMap(curNameMap, singleReport.getLang());
            singleReport.getSingleReportTemplate().setName(
                Objects.toString(getI18nMsg(singleReport.getSingleReportTemplate().getName(),
                    singleReport.getLang()), singleReport.getSingleReportTemplate().getName()));
        }

        return true;
    }

    /**
     * Returns true only to signal a missing config key. Otherwise it stores a pageDesc of startRow
     * 0 and length N; for example, a configured "500" gives length 500.
     */
    private boolean setQueryCondionPdf(QueryConditionDto queryCondition) {
        int pdfDefaultNumber = PDF_DEFAULT_NUMBER;
        try {
            String num = getReportProperties(pdfDefaultNumberStr);
            if (num == null) {
                LOGGER.warn("[NULL], UnifyExportReport num is null");
                return true;
            }
            pdfDefaultNumber = Integer.parseInt(num);
        } catch (NumberFormatException e) {
            LOGGER.error("[ServiceException]: get pdf Default Number is NumberFormatException.");
        }
        Map<String, Object> pageDesc = new HashMap<>();
        pageDesc.put("startRow", 0);
        pageDesc.put("length", pdfDefaultNumber);
        queryCondition.setPageDesc(pageDesc);
        return false;
    }

    /**
     * Rewrites each entry's "name" value in place with its translation. Entries without a name, or
     * whose lookup returns null, are left unchanged.
     */
    private void setIwebI18nNameMap(List<Map<String, String>> nameMap, String lang,
                                    RegistI18nUtil registI18nUtil,
                                    String dataSource) {
        for (Map<String, String> nameMapTemp : nameMap) {
            if (nameMapTemp.get(NAMEKEY) != null) {
                String nameMapKey = nameMapTemp.get(NAMEKEY);
                String nameMapValue = registI18nUtil.getI18nMsg(nameMapKey, lang, dataSource);
                if (null != nameMapValue) {
                    nameMapTemp.put(NAMEKEY, nameMapValue);
                }
            }
        }
    }

    /**
     * desc ： 获取报表模板并填充导出内容，返回报表名
     *
     * @param reportFrameworkId
     * @param lang
     * @param reportParameters
     * @return
     * @throws IOException
     */
    private String getSingleReportTemplates(String reportFrameworkId, String lang,
                                            ReportParameters reportParameters) throws IOException {
        //1.查询所有的报表模板信息
        //2.从查询到的所有的报表模板信息中获取当前报表的具体信息
        String tempId = "";
        String userID = "";
        
        // An id of the form user:template is split into a user id and a template id; for example,
        // "7:abc" gives user "7" and template "abc". Anything after a second colon is ignored.
        if (reportFrameworkId.contains(":")) {
            String[] split = reportFrameworkId.split(":");
            userID = split[0];
            tempId = split[1];
        } else {
            tempId = reportFrameworkId;
        }
        LOGGER.warn("reportFrameworkId is {},userId is {} , reportId is {}", reportFrameworkId, userID, tempId);
        
        Map<String, ReportTemplateNew> reportTemplates = getReportTemplate();
        if (reportTemplates == null || reportTemplates.get(tempId) == null) {
            LOGGER.error("[NULL], getSingleReportTemplates get reportTemplate is null");
            return null;
        }
        ReportTemplateNew reportTemplate = reportTemplates.get(tempId);
        
        LOGGER.warn("reportTemplate content:{}", JsonUtil.toJson(reportTemplate));
        
        // A blank data source counts as "Misara". The iweb user default below compares
        // case-insensitively; the other iweb checks in this class need exactly "iweb".
        String ds = Objects.toString(reportTemplate.getDatasource(), "");
        if (StringUtils.isBlank(ds)) {
            ds = "Misara";
        }
        
        // iweb 数据源未指定用户id时默认使用用户id 1
        if (IWEB.equalsIgnoreCase(ds) && "".equals(userID)) {
            userID = "1";
        }
        
        //3.根据DataSource获取报表名字
        reportParameters.getExportReportTemplate().setDsName(ds);
        RegistI18nUtil registI18nUtil = new RegistI18nUtil();
        
        // The name is resolved and stored on the export template before the content is fetched, so
        // it is set even when a later step returns null.
        String reportName = getReportName(tempId, lang, reportTemplate, ds, registI18nUtil);
        
        reportParameters.getExportReportTemplate().setReportsName(reportName);
        
        //4.根据ID获取报表模板内容
        String templateContent = Objects.toString(getReportModelDataByID(tempId), "");
        if (templateContent.isEmpty()) {
            LOGGER.error("[NULL], getSingleReportTemplates get templateContent is null");
            return null;
        }
        LOGGER.warn("curTemplateContent:{}", templateContent);
        // 5.循环填充SINGLEREPORTTEMPLATE
        List<ExportReportContent> exportReportContents = new ArrayList<>(LIST_SIZE2);
        String modelType = reportTemplate.getModelType();
        Map<String, String> params = setParams(lang, ds, templateContent, modelType);
        String reportType = Objects.toString(reportTemplate.getType(), "");
        
    
        // Type "1" is a single basic report and "2" a combination. For "1", isBasicsSuccess
        // returns false after adding content, so this method returns the template's stored name,
        // which may be the translated exportName; a true result falls through to null. For "2",
        // the resolved name is returned even when every column was skipped.
        if ("1".equals(reportType)) {
            if (!isBasicsSuccess(params, reportParameters, exportReportContents, userID)) {
                return reportParameters.getExportReportTemplate().getReportsName();
            }
        } else if ("2".equals(reportType)) {
            combination(params, reportParameters, exportReportContents);
            return reportName;
        } else {
            LOGGER.error("[Commonerror]: getSingleReportTemplates get reportType is other.exp is {}");
            return null;
        }
        LOGGER.error("[Commonerror]: getSingleReportTemplates get reportType is other.exp is {}");
        return null;
    }

    /**
     * Bundles the values into a string map that combination and isBasicsSuccess read back by these
     * fixed keys.
     */
    private Map<String, String> setParams(String lang, String ds, String templateContent, String modelType) {
        Map<String, String> params = new HashMap<>();
        params.put("ds", ds);
        params.put("modelType", modelType);
        params.put("templateContent", templateContent);
        params.put("lang", lang);
        return params;
    }

    //组合
    private void combination(Map<String, String> params,
                             ReportParameters reportParameters,
                             List<ExportReportContent> exportReportContents) throws IOException {
        // Parses the content as generic JSON whose "layout" is a list of rows, each holding
        // "columns". Each column's "content" is itself a template id, fetched and filled like a
        // basic report.
        String modelType = params.get("modelType");
        RegistI18nUtil registI18nUtil = new RegistI18nUtil();
        Map<String, Object> obj = (Map<String, Object>) JsonUtil.fromJson(params.get("templateContent"), Object.class);
        List<Map<String, Object>> listMap = (List<Map<String, Object>>) obj.get("layout");
        for (Map<String, Object> map : listMap) {
            List<Map<String, Object>> listColumn = (List<Map<String, Object>>) map.get("columns");
            for (Map<String, Object> columnMap : listColumn) {
                String columnContent = Objects.toString(columnMap.get("content"), "");
                String template = Objects.toString(getReportModelDataByID(columnContent), "");
                // A column whose template cannot be fetched, or that fails localization, is
                // skipped instead of failing the whole report.
                if (template.isEmpty()) {
                    continue;
                }

                ReportTemplate columnTemplate = JsonUtil.fromJson(template, ReportTemplate.class);
                SingleReportTemplate singleReportTemplate = fillSingleReportTemplate(columnTemplate, modelType);
                SingleReport singleReport = new SingleReport(params.get("lang"),
                    reportParameters.getStartTime(),
                    reportParameters.getEndTime(),
                    reportParameters.getPeriod(),
                    reportParameters.getExportType());
                singleReport.setSingleReportTemplate(singleReportTemplate);
                if (!setSingleReportTemplateGlobalization(singleReport, registI18nUtil,
                    params.get("ds"), columnTemplate.getExportName())) {
                    continue;
                }

                ExportReportContent exportReportContent = new ExportReportContent();
                exportReportContent.setSingleReportTemplate(singleReportTemplate);
                exportReportContent.setImageStr(null);
                exportReportContents.add(exportReportContent);
            }
        }
        // The list replaces any contents already set, even when every column was skipped and it is
        // empty.
        reportParameters.getExportReportTemplate().setExportReportContents(exportReportContents);
    }

    private boolean isBasicsSuccess(Map<String, String> params,
                                    ReportParameters reportParameters,
                                    List<ExportReportContent> exportReportContents,
                                    String userID) throws IOException {
        // Returns false after adding exactly one content entry. It returns true, adding nothing,
        // when localization rejects the template.
        String lang = params.get("lang");
        String ds = params.get("ds");
        RegistI18nUtil registI18nUtil = new RegistI18nUtil();
        ReportTemplate template = JsonUtil.fromJson(params.get("templateContent"), ReportTemplate.class);
        // For the exact "iweb" source with a non-empty exportName, the report name stored on the
        // export template is replaced by that name's translation.
        if (IWEB.equals(ds) && null != template.getExportName() && !template.getExportName().isEmpty()) {
            String exportName = registI18nUtil.getI18nMsg(template.getExportName(), lang, IWEB);
            reportParameters.getExportReportTemplate().setReportsName(exportName);
        }
        // 6.填充模板
        SingleReportTemplate singleReportTemplate = fillSingleReportTemplate(template, params.get("modelType"));
        // getQueryCondition() cannot be null here, because fillSingleReportTemplate always sets a
        // new condition.
        singleReportTemplate.getQueryCondition().setUserId(userID);

        SingleReport singleReport = new SingleReport(lang, reportParameters.getStartTime(),
            reportParameters.getEndTime(),
            reportParameters.getPeriod(), reportParameters.getExportType());
        singleReport.setSingleReportTemplate(singleReportTemplate);
        if (!setSingleReportTemplateGlobalization(singleReport, registI18nUtil, ds,
            template.getExportName())) {
            return true;
        }

        ExportReportContent exportReportContent = new ExportReportContent();
        exportReportContent.setSingleReportTemplate(singleReportTemplate);
        exportReportContent.setImageStr(null);
        exportReportContents.add(exportReportContent);

        reportParameters.getExportReportTemplate().setExportReportContents(exportReportContents);
        return false;
    }

    private String getReportName(String reportFrameworkId, String lang, ReportTemplateNew reportTemplate,
                                 String ds, RegistI18nUtil registI18nUtil) {
        // Falls back to the template id when the template has no name, and to the untranslated
        // name when no translation is found. For example, a name "n" with no entry in the
        // properties file returns "n".
        String reportName = Objects.toString(reportTemplate.getName(), "");
        String name = Objects.toString(reportName, "");
        if (name.isEmpty()) {
            reportName = reportFrameworkId;
        } else {
            String msg;
            if (IWEB.equals(ds)) {
                msg = Objects.toString(registI18nUtil.getI18nMsg(name, lang, IWEB), "");
            } else {
                msg = Objects.toString(getI18nMsg(name, lang), "");
            }
            if (msg.isEmpty()) {
                reportName = name;
            } else {
                reportName = msg;
            }
        }

        return reportName;
    }

    /**
     * Uses the parent of the var path, so "/a/b/var" gives
     * "/a/b/MisaraReportWebsite/var/puer_data/report". The var path must contain a separator, or
     * substring(0, -1) throws.
     */
    private String getReportPath() {
        String varPath = SysEnvironment.getVarPath();
        int lastIndex = varPath.lastIndexOf(File.separator);
        String sharePath = varPath.substring(0, lastIndex);
        return sharePath
                + File.separator + "MisaraReportWebsite"
                + File.separator + "var" + File.separator + "puer_data" + File.separator + "report";
    }

    /**
     * desc :将查询到的模板信息转换成导出时使用的信息
     *
     * @param reporttemplate
     * @return SingleReportTemplate
     */
    private com.ralledor.framework.report.dto.SingleReportTemplate fillSingleReportTemplate(
            ReportTemplate reporttemplate, String modelType) {
        // The times start at zero and the period empty; setSingleReportTemplateGlobalization fills
        // them in later from the task. Every field copied from the source condition is skipped
        // when that condition is null.
        QueryConditionDto queryConditionDto = new QueryConditionDto();
        queryConditionDto.setDateFrom(0L);
        queryConditionDto.setDateTo(0L);
        if (null != reporttemplate.getQueryCondition()) {
            queryConditionDto.setOrders(reporttemplate.getQueryCondition().getOrders());
        }
        queryConditionDto.setExtParam(null);
        queryConditionDto.setPeriod("");
        if (null != reporttemplate.getQueryCondition()) {
            queryConditionDto.setSolution(reporttemplate.getQueryCondition().getSolution());
        }
        if (null != reporttemplate.getQueryCondition()) {
            queryConditionDto.setIcondition(reporttemplate.getQueryCondition().getIcondition());
            queryConditionDto.setPcondition(reporttemplate.getQueryCondition().getPcondition());
            // 增加饼图属性
            queryConditionDto.setPieCondition(reporttemplate.getQueryCondition().getPieCondition());
            queryConditionDto.setOcondition(reporttemplate.getQueryCondition().getOcondition());
            queryConditionDto.setObjList(reporttemplate.getQueryCondition().getResObjId());
            queryConditionDto.setResTypeId(Long.toString(reporttemplate.getQueryCondition().getResTypeId()));
            queryConditionDto.setGcondition(reporttemplate.getQueryCondition().getGCondition());
            queryConditionDto.setRecordNum(reporttemplate.getQueryCondition().getRecordNum());
            queryConditionDto.setModelType(modelType);
        }

        // Only operators equal to "${opHander}" are rewritten. getProvinceCity runs once for each
        // such placeholder, so each one makes its own REST request. A failed lookup returns -1 and
        // therefore also gets "=".
        if (null != queryConditionDto.getPcondition()) {
            for (int i = 0; i < queryConditionDto.getPcondition().size(); i++) {
                if (null != queryConditionDto.getPcondition().get(i).getCondition() && null != queryConditionDto
                    .getPcondition().get(i).getCondition().getOperator()) {

                    String operator = queryConditionDto.getPcondition().get(i).getCondition().getOperator();
                    // 省级部署用 "!="，其他用 "="
                    if ("${opHander}".equals(operator)) {
                        if (getProvinceCity() == 0) {
                            queryConditionDto.getPcondition().get(i).getCondition().setOperator("!=");
                        } else {
                            queryConditionDto.getPcondition().get(i).getCondition().setOperator("=");
                        }
                    }
                }
            }
        }

        com.ralledor.framework.report.dto.SingleReportTemplate singleReportTemplate =
                new com.ralledor.framework.report.dto.SingleReportTemplate();
        // Only the name, name map, data source, formula, chart type and the rebuilt condition are
        // carried over; the period label is reset to empty.
        singleReportTemplate.setName(reporttemplate.getName());
        singleReportTemplate.setNameMap(reporttemplate.getNameMap());
        singleReportTemplate.setDs(reporttemplate.getDs());
        singleReportTemplate.setFormula(reporttemplate.getFormula());
        singleReportTemplate.setChartType(reporttemplate.getChartType());
        singleReportTemplate.setPeriodLabel("");
        singleReportTemplate.setQueryCondition(queryConditionDto);
        return singleReportTemplate;
    }

    /**
     * Returns 0 when a "nodetype" parameter's value contains the Chinese character for province or
     * the word "province". It returns 1 when none does, and -1 when the request throws
     * ServiceException or the transferred list is null.
     */
    private int getProvinceCity() {
        LOGGER.warn("start getProvinceCity!");
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.put("fun", "nodemanager");
        List<Map<String, String>> params;
        try {
            RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
            RestfulResponse response = restAdapter.get("/rest/misara/svc-sysconfig/v1/paraconfig", restfulParametes);
            params = RestTransferUtil.transferResponse(response.getResponseContent(), List.class);
        } catch (ServiceException e) {
            LOGGER.error("e:{}", e);
            return -1;
        }
        if (null == params) {
            LOGGER.error("getProvinceCity params is null");
            return -1;
        }
        LOGGER.info("params:{}", params);
        for (Map<String, String> param : params) {
            if ("nodetype".equals(param.get("name"))
                && (param.get("value") != null
                && (param.get("value").contains("省") || param.get("value").contains("province")))) {
                return 0;
            }
        }
        return 1;
    }

    /**
     * Performs the same in-place rewrite as setIwebI18nNameMap, but each lookup reopens the app's
     * own properties file through getI18nMsg.
     */
    private void setI18nNameMap(List<Map<String, String>> nameMap, String lang) throws IOException {
        for (Map<String, String> nameMapTemp : nameMap) {
            if (nameMapTemp.get(NAMEKEY) != null) {
                String nameMapKey = nameMapTemp.get(NAMEKEY);
                String nameMapValue = getI18nMsg(nameMapKey, lang);
                if (null != nameMapValue) {
                    nameMapTemp.put(NAMEKEY, nameMapValue);
                }
            }
        }
    }

    /**
     * desc ： 国际化实现
     *
     * @param key
     * @param lang
     * @return
     */
    public String getI18nMsg(String key, String lang) {
        // Reads the file again on every call. For en_US it is
        // <appRoot>/pub/i18n/en_US/com.misara.app.report_en_US.properties. Returns null when the
        // file or the key is missing.
        String home = SysEnvironment.getAppRoot() + File.separator
            + REPORT_I18N_FILE_PATH + File.separator
            + lang + File.separator
            + APP_REPORT_NAME + lang + PROPERTIES;

        InputStream fileInputStream = null;
        String result = null;
        try {
            fileInputStream = new FileInputStream(FileUtils.getFile(home));
            Properties properties = new Properties();
            properties.load(fileInputStream);
            result = properties.getProperty(key);
        } catch (FileNotFoundException e) {
            LOGGER.error("[ServiceException]: i18n File not found exception ");
        } catch (IOException e) {
            LOGGER.error("[ServiceException]: i18n ioexception exception, exp is {}", e.getMessage());
        } finally {
            IOUtil.closeIgnoringException(fileInputStream);
        }
        return result;
    }

    /**
     * desc : 获取文件的本地名称
     *
     * @param exportReportInfo
     * @param lang
     * @param startTime
     * @return
     */
    private String getCurFileName(ExportReportInfo exportReportInfo, String lang, long startTime) {
        // Each flag appends one part, in this order: "_tableName", then "_" with the localized
        // period, then "_" with the formatted start time. For example, a task "T" with only the
        // period flag set and period "w" in en_US gives "T_Weekly".
        if (null == exportReportInfo) {
            LOGGER.warn("[NULL], ReportTaskTimer setExportQueue exportReportInfo is null");
            return "";
        } else {
            String fileName = exportReportInfo.getTaskName();
            //文件名中加入表名
            if (exportReportInfo.isReportNameFlag()) {
                fileName = fileName + "_" + tableName;
            }

            if (exportReportInfo.isReportNamePeriodFlag()) {
                fileName = fileName + "_";

                String period = exportReportInfo.getPeriod();
                LOGGER.warn(" getCurFileName Lang  is {}, Period is {}", lang, period);
                String periodContent = getInternationalizationPeriod(lang, period);
                fileName = fileName + periodContent;
            }

            if (exportReportInfo.isReportNameExportTimeFlag()) {
                fileName = fileName + "_";
                fileName = fileName + getReportNameTime(startTime);
            }
            LOGGER.warn(" getCurFileName fileName is {}", fileName);
            return fileName;
        }
    }

    /**
     * Unlike getPeriodLabel, the English hour label here is "Hourly", and unknown codes give "其他"
     * or "others". A null period passes the hour test and then throws NullPointerException at
     * period.equals(DAILY).
     */
    private static String getInternationalizationPeriod(String lang, String period) {
        String periodContent;
        if (lang.equals(ZH_CN)) {
            if (HOUR.equals(period)) {
                periodContent = "每时";
            } else if (period.equals(DAILY)) {
                periodContent = "每天";
            } else if (period.equals(WEEKLY)) {
                periodContent = "每周";
            } else if (period.equals(MONTHLY)) {
                periodContent = "每月";
            } else {
                periodContent = "其他";
                LOGGER.warn("[Commoninfo]: unkonw period");
            }
        } else {
            if (HOUR.equals(period)) {
                periodContent = "Hourly";
            } else if (period.equals(DAILY)) {
                periodContent = "Daily";
            } else if (period.equals(WEEKLY)) {
                periodContent = "Weekly";
            } else if (period.equals(MONTHLY)) {
                periodContent = "Monthly";
            } else {
                periodContent = "others";
                LOGGER.warn("[Commoninfo]: unkonw period");
            }
        }
        return periodContent;
    }

    /**
     * desc ： 获取时间名
     *
     * @param startTime
     * @return
     */
    private String getReportNameTime(long startTime) {
        // The pattern comes from reportTimeFormat in config, otherwise it is "yyyyMMdd_HHmmss". An
        // invalid pattern makes the SimpleDateFormat constructor throw IllegalArgumentException.
        // format receives the boxed long and treats it as epoch milliseconds in the JVM's default
        // time zone.
        String format = getReportProperties(REPORTTIMEFORMAT);
        if (null == format) {
            LOGGER.warn("[NULL], cant get {}", REPORTTIMEFORMAT);
            format = "yyyyMMdd_HHmmss";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        return dateFormat.format(startTime);
    }

    //导出历史数据
    private String exportHistoryData(ExportParameters exportParameters) throws ServiceException {
        // The grouped parameters carry the window, file name, type and period in seconds. An
        // hourly or unknown period leaves the period unset on them.
        GroupReportExportParameters gpeParameters = new GroupReportExportParameters();
        gpeParameters.setStartTime(exportParameters.getStartTime());
        gpeParameters.setEndTime(exportParameters.getEndTime());
        gpeParameters.setTemplateName(exportParameters.getFileName());
        gpeParameters.setExportType(exportParameters.getExportType());
        String period = exportParameters.getExportReportInfo().getPeriod();
        if (DAILY.equals(period)) {
            gpeParameters.setPeriod(DAILY_SECOND);
        } else if (WEEKLY.equals(period)) {
            gpeParameters.setPeriod(WEEKLY_SECOND);
        } else if (MONTHLY.equals(period)) {
            gpeParameters.setPeriod(MONTHLY_SECOND);
        }
        String fileNameStr = null;
        // REPORTN17 and REPORTN12 go to methods of a new GroupReportService built from these
        // parameters, and they do not read a config template.
        if (exportParameters.getReportN().equals(REPORTN17)) {
            LOGGER.warn("begin to export REPORTN17");
            com.misara.app.report.service.impl.GroupReportService groupReportService =
                    new com.misara.app.report.service.impl.GroupReportService();
            fileNameStr = groupReportService.exportServiceMisaraDatas(gpeParameters);
            LOGGER.warn("REPORTN17 fn is {}", fileNameStr);
        } else if (exportParameters.getReportN().equals(REPORTN12)) {
            LOGGER.warn("begin to export REPORTN12");
            com.misara.app.report.service.impl.GroupReportService groupReportService =
                    new com.misara.app.report.service.impl.GroupReportService();
            fileNameStr = groupReportService.exports(gpeParameters, exportParameters.getExportReportInfo());
            LOGGER.warn("REPORTN12 fn is {}", fileNameStr);
        } else {
            // 根据语言选择模板
            String request = getReportReq(exportParameters.getReportN(), exportParameters.getLang());
            // Any other id needs a language-specific request template. When that template is
            // missing, null is returned and exportReport stops.
            if (null == request) {
                LOGGER.warn("[NULL], {} exportHistoryData get property failed", exportParameters.getReportN());
                return null;
            }
            //获得历史信息的文件
            fileNameStr = getHistoryDataFile(exportParameters, period, request);
        }
        return fileNameStr;
    }

    private String getHistoryDataFile(ExportParameters exportParameters, String period, String request) throws ServiceException {
        String fileNameStr = "";
        // All three services are created, and the history bean is awaited, before the switch, even
        // for cases that use only one of them. An id with no matching case returns an empty
        // string.
        HistoryDataService historyDataService = getHistoryDataService();
        RingHistoryDataSerive ringHistoryDataSerive = new RingHistoryDataSerive();
        SummaryDataService summaryDataService = new SummaryDataService();
        switch (exportParameters.getReportN()) {
            // REPORTN7 and REPORTN3 share one exporter.
            case REPORTN7:
            case REPORTN3:
                fileNameStr = createFileReport3(exportParameters, period, request, ringHistoryDataSerive);
                break;
            case REPORTN2:
                fileNameStr = createFileReport2(exportParameters, period, request, ringHistoryDataSerive);
                break;
            case REPORTN4:
                fileNameStr = createFileReport4(exportParameters, period, request, ringHistoryDataSerive);
                break;
            case REPORTN5:
                fileNameStr = createFileReport5(exportParameters, period, request, historyDataService);
                break;
            case REPORTN6:
                fileNameStr = createFileReport6(exportParameters, period, request, historyDataService);
                break;
            case REPORTN8:
                OlapTableComReq olapTableComReq =
                        getOlapTableComReqByJson(request, exportParameters.getStartTime(), exportParameters.getEndTime(), period);
                fileNameStr = historyDataService.exportOLAPCommon(olapTableComReq);
                break;
            case REPORTN9:
            case REPORTN10:
            case REPORTN11:
                OlapTableComReq olapTableComReqTmp =
                        getOlapTableComReqByJson(request, exportParameters.getStartTime(), exportParameters.getEndTime(), period);
                // For REPORTN9 to REPORTN11, the template's file name gets "_" and the localized
                // period appended; for example, "Link" with period "d" in en_US becomes
                // "Link_Daily".
                olapTableComReqTmp.setFileType(exportParameters.getExportType());
                olapTableComReqTmp.setFileName(olapTableComReqTmp.getFileName() + "_"
                        + getInternationalizationPeriod(exportParameters.getLang(), period));
                fileNameStr = summaryDataService.exportOLAPCommon(olapTableComReqTmp);
                break;
            case REPORTN13:
                fileNameStr = createFileReport13(exportParameters, period, request, historyDataService);
                break;
            case REPORTN15:
                fileNameStr = createFileReport15(exportParameters, request, summaryDataService);
                break;
            case REPORTN16:
                ExportHisDataReq exportHisDataReq =
                        getExportHisDataReqByJson(request, exportParameters.getStartTime(), exportParameters.getEndTime(), period);
                fileNameStr = historyDataService.exportLTEBaseStationTraffic(exportHisDataReq, exportParameters.getExportType());
                break;
            case REPORTN18:
                fileNameStr = createFileReport18(exportParameters, period, request, historyDataService);
                break;
            case REPORTN19:
                ExportHisDataReq exportHisDataReqTmp =
                        getExportHisDataReqByJson(request, exportParameters.getStartTime(), exportParameters.getEndTime(), period);
                fileNameStr = historyDataService.exportTopGroupCustomer(exportHisDataReqTmp, exportParameters.getExportType());
                break;
            default:
                LOGGER.error("export report: {} not exist", exportParameters.getReportN());
                break;
        }
        return fileNameStr;
    }

    private String createFileReport15(ExportParameters exportParameters, String request, SummaryDataService summaryDataService) {
        String fileNameStr;
        // Always queries with the hour period, whatever the task's period is. The task settings
        // are merged after the times are set, so any time the merge writes takes precedence.
        String periodTemp = HOUR;
        OlapTableComReq olapTableComReq1 = getOlapTableComReqByJson(request, exportParameters.getStartTime(), exportParameters.getEndTime(), periodTemp);
        EnhanceConfigUtil.enhanceHistoryDataReq(olapTableComReq1, exportParameters.getExportReportInfo());
        fileNameStr = summaryDataService.exportFormatDataListRsp(olapTableComReq1, exportParameters.getExportType());
        return fileNameStr;
    }

    private String createFileReport18(ExportParameters exportParameters, String period, String request,
                                      HistoryDataService historyDataService) throws ServiceException {
        String fileNameStr;
        LOGGER.error("start export REPORTN18, report name is :{}", REPORTN18);
        ExportHisDataReq exportHisDataReq =
                getExportHisDataReqByJson(request, exportParameters.getStartTime(), exportParameters.getEndTime(), period);
        // The task's settings are merged after the times and period were set from the template, so
        // any of those values the merge writes replaces them.
        EnhanceConfigUtil.enhanceExportHisDataReq(exportHisDataReq, exportParameters.getExportReportInfo());
        LOGGER.error("start export REPORTN18, report request is :{}", request);
        fileNameStr = historyDataService.exportOLTServiceTraffic(exportHisDataReq, exportParameters.getExportType());
        LOGGER.error("finish export REPORTN18");
        return fileNameStr;
    }

    private String createFileReport13(ExportParameters exportParameters, String period, String request,
                                      HistoryDataService historyDataService) {
        String fileNameStr;
        MicrowavelinkInfoReq microwavelinkInfoReq =
                getMicrowavelinkInfoReq(request, exportParameters.getStartTime(), exportParameters.getEndTime(), period);
        microwavelinkInfoReq.setFileType(exportParameters.getExportType());
        microwavelinkInfoReq.setFileName(microwavelinkInfoReq.getFileName() + "_"
                + getInternationalizationPeriod(exportParameters.getLang(), period));
        fileNameStr = historyDataService.exportMicrowavelinkInfo(microwavelinkInfoReq);
        return fileNameStr;
    }

    private String createFileReport6(ExportParameters exportParameters, String period, String request,
                                     HistoryDataService historyDataService) throws ServiceException {
        ExportHisDataReq exportHisDataReq =
                getExportHisDataReqByJson(request, exportParameters.getStartTime(), exportParameters.getEndTime(), period);
        exportHisDataReq.setFileType(exportParameters.getExportType());
        exportHisDataReq.setFileName(exportHisDataReq.getFileName() + "_"
                + getInternationalizationPeriod(exportParameters.getLang(), period));
        return historyDataService.exportReportsOfPhysicalPresence(exportHisDataReq);
    }

    private String createFileReport5(ExportParameters exportParameters, String period, String request,
                                     HistoryDataService historyDataService) throws ServiceException {
        String fileNameStr;
        ExportHisDataReq exportHisDataReq =
                getExportHisDataReqByJson(request, exportParameters.getStartTime(), exportParameters.getEndTime(), period);
        fileNameStr = historyDataService.exportPWTrailTopSpeed(exportHisDataReq, exportParameters.getExportType());
        return fileNameStr;
    }

    private String createFileReport4(ExportParameters exportParameters, String period, String request,
                                     RingHistoryDataSerive ringHistoryDataSerive) throws ServiceException {
        String fileNameStr;
        ExportHisDataReq exportHisDataReq =
                getExportHisDataReqByJson(request, exportParameters.getStartTime(), exportParameters.getEndTime(), period);
        // The query period was just set from the task in seconds and is converted here to minutes;
        // for example, "d" gives 86400 and then 1440. Zero or negative values are left unchanged.
        int periodValue = exportHisDataReq.getQueryReq().getPeriod();
        if (periodValue > 0) {
            periodValue = periodValue / SIXTY;
            exportHisDataReq.getQueryReq().setPeriod(periodValue);
        }
        int queryNum = 7;
        fileNameStr = ringHistoryDataSerive.exportRingTrafficTrandTimes(exportHisDataReq,queryNum);
        fileNameStr = fileNameStr + EXCEL;
        return fileNameStr;
    }

    private String createFileReport2(ExportParameters exportParameters, String period, String request,
                                     RingHistoryDataSerive ringHistoryDataSerive) throws ServiceException {
        String fileNameStr;
        // The nested query request is updated in place and set back, so the outer ring request
        // carries the task's window and period.
        ExptConvgencyRingReportDataReq exptConvgencyRingReportDataReq =
                JsonUtil.fromJson(request, ExptConvgencyRingReportDataReq.class);
        GetRingReportDataReq getRingReportDataReq = exptConvgencyRingReportDataReq.getQueryReq();
        updateTimeOfHistoryDataReq(getRingReportDataReq, exportParameters.getStartTime(), exportParameters.getEndTime(), period);
        exptConvgencyRingReportDataReq.setQueryReq(getRingReportDataReq);
        fileNameStr = ringHistoryDataSerive.exportRingReportData(exptConvgencyRingReportDataReq);
        return fileNameStr;
    }

    private String createFileReport3(ExportParameters exportParameters, String period, String request,
                                     RingHistoryDataSerive ringHistoryDataSerive) throws ServiceException {
        String fileNameStr;
        ExportHisDataReq exportHisDataReq = getExportHisDataReqByJson(request, exportParameters.getStartTime(), exportParameters.getEndTime(), period);
        // Task settings are merged after the window is set, as in createFileReport18, before the
        // ring service writes the file.
        EnhanceConfigUtil.enhanceExportHisDataReq(exportHisDataReq, exportParameters.getExportReportInfo());
        fileNameStr = ringHistoryDataSerive.exportPeakUtilizationOfASG(exportHisDataReq, exportParameters.getExportType());
        return fileNameStr;
    }

    public String packageCsvFiles(String zipDirName) {
        // 打zip包
        ZipUtils.zip(zipDirName, zipDirName + ".zip");
        // Zips the folder into a sibling file named after it. The returned name runs from the last
        // separator on, leading separator included; for example, "/r/abc" gives "/abc.zip".
        return zipDirName.substring(zipDirName.lastIndexOf(File.separator)) + ".zip";
    }

    /**
     * mkdir creates only the last level, so the report root must already exist. An existing folder
     * is reused, and a failed creation returns an empty string.
     */
    public String createZipDir(String reportId, Long startTime, Long endTime, String period) {
        // 获取reportPath路径
        String rootDir = getReportPath();
        // 获取文件压缩目录名字
        String zipDir = getZipDirName(reportId, startTime, endTime, period);
        LOGGER.warn("zipDir is {}", zipDir);
        String zipFileAllPath = rootDir + File.separator + zipDir;
        File file = new File(zipFileAllPath);
        if (!file.exists()) {
            //如果文件夹不存在则创建
            if (file.mkdir()) {
                return zipFileAllPath;
            } else {
                LOGGER.error("mkdir failed.");
                return "";
            }
        } else {
            return zipFileAllPath;
        }
    }

    private String getZipDirName(String reportId, Long startTime, Long endTime, String period) {
        // 获取reportName
        String zipDirName = getReportName(reportId);
        // 获取语言,只支持中英文
        String language = SysEnvironment.getLanguage();
        String periodLabel;
        if (language.equals(ZH_CN)) {
            // Only an uppercase "H" gets the hour label; every other value, lowercase "h"
            // included, is labelled daily.
            if ("H".equals(period)) {
                periodLabel = "每时";
            } else {
                periodLabel = "每天";
            }
        } else {
            if ("H".equals(period)) {
                periodLabel = "Hour";
            } else {
                periodLabel = "Daily";
            }
        }
        // The times are formatted to the hour in the JVM's default time zone, so two exports
        // within the same hour map to the same folder.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH", Locale.US);
        String startTimeString = sdf.format(new Date(startTime));
        String endTimeString = sdf.format(new Date(endTime));
        zipDirName = zipDirName + "_" + periodLabel + "_" + startTimeString + "_" + endTimeString;
        return zipDirName;
    }

    /**
     * Returns null for an id absent from the chosen map. String concatenation then puts "null"
     * into the folder name.
     */
    private String getReportName(String reportId) {
        String language = SysEnvironment.getLanguage();
        if (language.equals(ZH_CN)) {
            return REPORTNAME_ZH.get(reportId);
        } else {
            return REPORTNAME_EN.get(reportId);
        }
    }

    /**
     * Shared by every request builder. It sets the window and converts the period code to seconds
     * through getHistoryPeriod.
     */
    private void updateTimeOfHistoryDataReq(HistoryDataReq rawReq, Long startTime, Long endTime, String period) {
        rawReq.setStartTime(startTime);
        rawReq.setEndTime(endTime);
        rawReq.setPeriod(getHistoryPeriod(period));
    }

    private MicrowavelinkInfoReq getMicrowavelinkInfoReq(String request, Long startTime, Long endTime, String period) {
        MicrowavelinkInfoReq microwavelinkInfoReq = JsonUtil.fromJson(request, MicrowavelinkInfoReq.class);
        updateTimeOfHistoryDataReq(microwavelinkInfoReq, startTime, endTime, period);
        // Overrides the period that updateTimeOfHistoryDataReq just set; for example, "m" becomes
        // 604800 instead of 2592000.
        microwavelinkInfoReq.setPeriod(getStabilityReportPeriod(period));
        return microwavelinkInfoReq;
    }

    /**
     * Daily and weekly both map to one day and monthly to one week. Anything else, hour included,
     * keeps the one-day default and logs a warning.
     */
    private int getStabilityReportPeriod(String period) {
        int periodReq = DAILY_SECOND;
        if (period.equals(DAILY)) {
            //每天
            periodReq = DAILY_SECOND;
        } else if (period.equals(WEEKLY)) {
            //每周
            periodReq = DAILY_SECOND;
        } else if (period.equals(MONTHLY)) {
            //每月
            periodReq = WEEKLY_SECOND;
        } else {
            LOGGER.warn("[Commoninfo]: UnifyExportReport getTopBandWidthUtilizationHistoryDataReq unknown period {}",
                    period);
        }
        return periodReq;
    }

    private OlapTableComReq getOlapTableComReqByJson(String request, Long startTime, Long endTime, String period) {
        OlapTableComReq olapTableComReq = JsonUtil.fromJson(request, OlapTableComReq.class);
        updateTimeOfHistoryDataReq(olapTableComReq, startTime, endTime, period);
        return olapTableComReq;
    }

    private ExportHisDataReq getExportHisDataReqByJson(String request, Long startTime, Long endTime, String period) {
        ExportHisDataReq exportHisDataReq = JsonUtil.fromJson(request, ExportHisDataReq.class);
        // Only the nested queryReq receives the window and period; the outer request keeps what
        // its template held.
        HistoryDataReq historyDataReq = exportHisDataReq.getQueryReq();
        updateTimeOfHistoryDataReq(historyDataReq, startTime, endTime, period);
        return exportHisDataReq;
    }

    /**
     * Any language other than zh_CN uses the en_US key, so a French system reads the English
     * template.
     */
    private String getReportReq(String reportN, String lang) {
        String key = reportN;
        String request;
        if (lang.equals(ZH_CN)) {
            key = key + ZH_CN;
            request = getReportProperties(key);
        } else {
            key = key + EN_US;
            request = getReportProperties(key);
        }
        if (null == request) {
            LOGGER.warn("[NULL], {} exportHistoryData get property failed", REPORTN8);
            return null;
        }
        return request;
    }

    /**
     * Unknown codes fall back to one day, 86400 seconds. A null code throws NullPointerException
     * at the first equals.
     */
    private int getHistoryPeriod(String period) {
        if (period.equals(HOUR) || period.equals(DAILY) || period.equals(WEEKLY) || period.equals(MONTHLY)) {
            return HISTORYPERIOD.get(period);
        }
        LOGGER.warn("[Commoninfo]: UnifyExportReport getTopBandWidthUtilizationHistoryDataReq unknown period {}",
                period);
        return HISTORYPERIOD.get(DAILY);
    }
    /**
     * Only "h" returns PERIOD1; every other code logs a warning and returns PERIOD2. A null code
     * throws NullPointerException at equals.
     */
    private int getHourTimeSeparatePeriod(String period) {
        int periodReq = PERIOD2;
        if (period.equals(HOUR)) {
            return PERIOD1;
        }
        else {
            LOGGER.warn("[UnifyExportReport] getHourTimeSeparatePeriod: unsupported period");
        }
        return periodReq;
    }

    /**
     * Leaves both services null. The report framework branch of exportReport reads both of them,
     * so that branch cannot be used with an instance built this way.
     */
    public UnifyExportReport() {}
}
