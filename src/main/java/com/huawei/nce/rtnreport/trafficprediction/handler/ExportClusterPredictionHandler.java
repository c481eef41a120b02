/*
 * Exports the cluster bandwidth-prediction report to an Excel file. generateFileName builds a name
 * from the template title, a localized period label, the query time and the current time, checks
 * it, registers it with status 0 and returns it. exportReportData then applies the request's
 * filter and queries the cluster prediction data for rows 1 to 1000. Based on the total count, it
 * picks one of three ClusterReportFileWriter calls and marks the file 1 on success or -1 on
 * failure. The three data-source setters fill one DataSourceService that every writer call shares,
 * and the download-status service must be set before either export method runs.
 */
package com.huawei.nce.rtnreport.trafficprediction.handler;

import com.google.common.collect.ImmutableList;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.clouddragon.utrafficreportservice.model.ClusterExportReq;
import com.huawei.nce.rtnreport.trafficprediction.model.ExportConfigInfo;
import com.huawei.nce.rtnreport.trafficprediction.service.constant.PredictionConsts;
import com.huawei.nce.rtnreport.trafficprediction.util.ClusterReportFileWriter;
import com.huawei.nce.rtnreport.trafficprediction.util.RTNPredictionExportUtil;
import com.huawei.nce.rtnreport.trafficprediction.util.RTNPredictionUtil;
import com.ralledor.framework.report.datasource.DataSource;
import com.ralledor.framework.report.datasource.DataUnitConfig;
import com.ralledor.framework.report.datasource.TimeAdapter;
import com.ralledor.framework.report.service.DataSourceService;
import com.ralledor.framework.report.service.ExportReportDownLoadService;
import com.ralledor.framework.report.service.inf.IExportReportHandler;
import com.ralledor.framework.report.util.ExportReportFileUtils;
import com.misara.app.report.model.summary.OlapReqInfo;
import com.misara.app.report.model.summary.TimeProcess;
import com.misara.app.report.service.impl.ExportCommonPredictionHandler;
import com.misara.app.report.service.impl.PredictionDataService;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.dataquery.history.req.Filter;
import com.misara.cbb.dataquery.history.req.Range;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 集群丁级，带宽预测报表
 */
public class ExportClusterPredictionHandler implements IExportReportHandler {
    /** 字段单位信息：百分比类型 */
    public static final String UNIT_PERCENT = "Percent::%";

    /* 用于设置OLAPQry中Indicator列表 字段信息 */
    public static final List<String> CLUSTER_PREDICTION_INDICATOR = ImmutableList.of(
            "11001", "11002", "11003", "11004", "11005",
            "11006", "11007", "11008", "11009", "11010",
            "11011", "11012", "11013",
            "11016", "11017", "11018", "11019", "11020",
            "11021", "11022", "11023", "11024", "11025", "11026",
            "11027", "11028", "11029", "11030", "11031", "11032");

    /* 用于设置OLAPQry中properties，groupBy字段 */
    public static final List<String> CLUSTER_PREDICTION_PROPERTIES = ImmutableList.of(
            "res_ins_id", "1002", "1003", "1004", "1005", "1006", "1007", "1015", "1023", "1107", "1108", "1201", "1202");

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory
            .getLogger(ExportCommonPredictionHandler.class);

    /**
     * Second logger, obtained without a class argument; only the writer-failure message goes
     * through it.
     */
    private static final MisaRaLogger U_TRAFFIC_LOGGER = MisaRaLoggerFactory
            .getLogger();

    // 无记录标识
    private static final int NO_RECORD = 0;

    // 集群名称
    private static final String COLUMN_CLUSTER_NAME = "r60251_p1004";

    /**
     * Used as the template file name in EXPORT_CONFIG_INFO and as the first part of every
     * generated file name.
     */
    private static final String REPORT_TEMPLATE_TITLE = "Microwave_Cluster_Expansion_Prediction_Analysis_Report";

    private static final List<String> FIELDS_EXPANSION_PREDICTION = ImmutableList.of(
            "r60251_p1004", "r60251_p1006", "r60251_p1007", "r60251_i11029", "r60251_i11030", "r60251_i11031",
            "r60251_i11032", "r60251_p1002", "r60251_p1107", "r60251_p1108", "r60251_p1023", "r60251_p1015",
            "r60251_i11001", "r60251_i11002", "r60071_i11014", "r60251_p1201", "r60251_i11016", "r60251_i11017",
            "r60071_i11029", "r60251_p1202", "suggestion");

    /**
     * Holds one unit per field, matched by position to FIELDS_EXPANSION_PREDICTION, since both
     * lists have 21 entries: index 2 (r60251_p1007) is a percentage, index 10 (r60251_p1023) is
     * Mb/s and index 14 (r60071_i11014) is time. Keep both lists the same length when adding a
     * column.
     */
    private static final List<String> FIELDS_EXPANSION_PREDICTION_UNIT = ImmutableList.of(
            "", "", UNIT_PERCENT, "", "",
            "", "", "", "", "",
            "Bandwidth_bits::Mb/s", "", UNIT_PERCENT, UNIT_PERCENT, "time",
            "model", UNIT_PERCENT, UNIT_PERCENT, "time", "model",
            "");
    /**
     * 模板excel文件中第一个数据起始行的索引
     */
    private static final int FIRST_DATA_ROW_INDEX = 2;

    /* 导出报表配置信息; declared after the field lists, which it reads while the class initialises */
    public static final ExportConfigInfo EXPORT_CONFIG_INFO = getExportConfigInfo();

    /**
     * One instance per handler, filled by the three setters below and passed to every writer call,
     * so registration has to happen before exportReportData.
     */
    private final DataSourceService dataSourceService = new DataSourceService();

    @Autowired
    private ClusterReportFileWriter clusterReportFileWriter;

    // 和导出状态相关的service
    private ExportReportDownLoadService exportReportDownLoadService;

    /**
     * Builds the shared config once during class initialisation; resType, orderbyName and
     * olapReqInfo are left unset here.
     */
    private static ExportConfigInfo getExportConfigInfo() {
        ExportConfigInfo exportConfigInfo = new ExportConfigInfo();
        exportConfigInfo.setTemplateFileName(REPORT_TEMPLATE_TITLE);
        exportConfigInfo.setFields(FIELDS_EXPANSION_PREDICTION);
        exportConfigInfo.setFieldUnit(FIELDS_EXPANSION_PREDICTION_UNIT);
        exportConfigInfo.setRowIndex(FIRST_DATA_ROW_INDEX);
        return exportConfigInfo;
    }

    public void setDatasourceList(List<DataSource> dslist) {
        dataSourceService.registDataSource(dslist);
    }

    public void setTimeAdapterList(List<TimeAdapter> timeAdapterList) {
        dataSourceService.registTimeAdapter(timeAdapterList);
    }

    public void setDataUnitConfig(List<DataUnitConfig> dataUnitConfig) {
        dataSourceService.registDataUnit(dataUnitConfig);
    }

    /**
     * 导出数据
     *
     * @param exportFileName excel文件名称
     * @param exportReq 请求
     */
    public void exportReportData(String exportFileName, Object exportReq) {
        LOGGER.warn("[Begin], begin to exportReportData");
        try {
            // A request of any other type, or null, fails immediately: the file is marked -1
            // before any query runs.
            if (!(exportReq instanceof ClusterExportReq)) {
                exportReportDownLoadService.setFileStatus(exportFileName, -1);
                LOGGER.error("Bad export parameter, export failed");
                return;
            }
            ClusterExportReq clusterExportReq = (ClusterExportReq) exportReq;
            // Must run before the query, because queryMaxClusterOLAPRecords copies the request's
            // filter at that point and later changes would not reach it.
            RTNPredictionExportUtil.updateCrossingThresholdFilter(clusterExportReq);

            LOGGER.info("begin process export report");
            List<Map<String, String>> clusterDataList = new ArrayList<>();
            // Fills clusterDataList with at most the first 1000 rows and returns the total count,
            // which selects the writer path below.
            long totalRecords = queryMaxClusterOLAPRecords(clusterExportReq, clusterDataList);
            boolean exportSuccess;
            // With zero records, the still-empty list goes to writeDataToFile.
            if (totalRecords == NO_RECORD) {
                exportSuccess = clusterReportFileWriter
                        .writeDataToFile(clusterExportReq, exportFileName, clusterDataList, dataSourceService);
            } else if (totalRecords <= 1000L) {
                // Up to 1000 records fit inside the 1..1000 range already fetched, so the rows in
                // clusterDataList are written directly.
                exportSuccess = clusterReportFileWriter
                    .processCommonData(clusterExportReq, exportFileName, clusterDataList, dataSourceService);
            } else {
                // Above 1000, the list holds only the first page, so the writer gets the total
                // count instead of the rows; for example, 2500 records take this path.
                exportSuccess = clusterReportFileWriter
                        .processCommonDataByODAEDump(clusterExportReq, exportFileName, totalRecords, dataSourceService);
            }

            // A false result from any of the three paths marks the file -1 and skips the success
            // status.
            if (!exportSuccess) {
                U_TRAFFIC_LOGGER.warn("ProcessCommonData failed: {}", exportFileName);
                exportReportDownLoadService.setFileStatus(exportFileName, -1);
                return;
            }
            exportReportDownLoadService.setFileStatus(exportFileName, 1);
            LOGGER.warn("end to exportReportData");
        } catch (ServiceException e) {
            // Only ServiceException is caught here; any other exception leaves the method without
            // a status change.
            exportReportDownLoadService.setFileStatus(exportFileName, -1);
            LOGGER.error("[ServiceException]: export report data failed: {}, error: {}", exportFileName, e);
        }
    }

    /**
     * 将请求导出报表定制化转换为OLAP数据后，查询OLAP的最大数据量
     *
     * @param clusterExportReq 导出参数
     * @param clusterDataList 数据
     * @return 查询OLAP的最大数据量
     * @throws ServiceException 异常
     */
    private long queryMaxClusterOLAPRecords(ClusterExportReq clusterExportReq,
                                             List<Map<String, String>> clusterDataList) throws ServiceException {
        String period = clusterExportReq.getPeriod();
        long queryTime = clusterExportReq.getCurrentQryTime();
        // Derives the period granularity and the start and end times from the request's period and
        // query time.
        TimeProcess timeProcess = PredictionDataService.getTimeProcess(period, queryTime);

        OlapReqInfo info = new OlapReqInfo();
        info.setPeriodTime(timeProcess.getPeriodTime());
        info.setStartTime(timeProcess.getStartTime());
        info.setEndTime(timeProcess.getEndTime());

        // 对导出的查询过滤条件重新赋值，使用前端过滤条件
        info.setFilter(JsonUtil.fromJson(JsonUtil.toJson(clusterExportReq.getFilter()), Filter.class));
        info.setResType(PredictionConsts.RES_TYPE_CLUSTER_PREDICTION);
        info.setIndicator(CLUSTER_PREDICTION_INDICATOR);
        // The same 13 property columns serve as both the selected properties and the group-by
        // keys, so each result row is one distinct combination of them.
        info.setProperties(CLUSTER_PREDICTION_PROPERTIES);
        info.setGroupBy(CLUSTER_PREDICTION_PROPERTIES);
        // Rows are sorted by the cluster name column, so the first page and the exported file
        // follow that order.
        info.setOrder(RTNPredictionExportUtil.buildSortingOrder(COLUMN_CLUSTER_NAME));
        info.setRange(getDefaultRange());

        return PredictionDataService.convertOLAPResponse(
                RTNPredictionUtil.queryOLAP(info), PredictionConsts.RES_TYPE_CLUSTER_PREDICTION, clusterDataList);
    }

    /**
     * Requests rows 1 to 1000, the same bound exportReportData uses to decide whether the fetched
     * rows are enough.
     */
    private Range getDefaultRange() {
        Range range = new Range();
        range.setStart(1);
        range.setEnd(1000);
        return range;
    }

    /**
     * 生成文件名
     *
     * @param params 入参
     * @return 文件名
     */
    public String generateFileName(Object params) {
        if (params instanceof ClusterExportReq) {
            ClusterExportReq req = (ClusterExportReq) params;
            // A request without i18n yields an empty name and registers no file status.
            if (req.getI18n() == null) {
                LOGGER.error("export info is error.");
                return "";
            }

            // The end time comes from the request's query time and the export time from the
            // current clock, so two exports of the same query get different names.
            String endTime = ExportReportFileUtils.formatDate(req.getCurrentQryTime());
            Calendar cal = Calendar.getInstance();
            String exportTime = ExportReportFileUtils.formatDate(cal.getTimeInMillis());
            String reportName = EXPORT_CONFIG_INFO.getTemplateFileName();
            String period = req.getPeriod();
            String i18n = req.getI18n();
            // Replaces the raw period with its localized label, looked up by period and i18n
            // joined with an underscore, for example "P" and "L" give the key "P_L". A missing
            // combination turns period into null.
            period = PredictionConsts.REPORT_PERIOD_I18N_MAP.get(period + "_" + i18n);
            String fileName = ExportReportFileUtils.mergeStrByUnderline(reportName, period, endTime, exportTime);

            // 对文件名进行合法性校验
            if (isInvalidFileName(fileName)) {
                return "";
            }
            fileName = fileName + ".xlsx";
            // Status 0 registers the file as pending; exportReportData later sets 1 or -1 for the
            // name it is given.
            exportReportDownLoadService.setFileStatus(fileName, 0);

            return fileName;
        } else {
            LOGGER.error("[Commonerror]: export repost data failed,params is not ExpansionTblReq class");
            return "";
        }
    }

    /**
     * 校验导出文件名
     *
     * @param fileName 导出文件名
     * @return 校验结果
     */
    protected boolean isInvalidFileName(String fileName) {
        // Rejects null, anything checkTrimEmpty flags, the empty string, and any name containing
        // "..", before the character check runs.
        if (fileName == null
                || RTNPredictionExportUtil.checkTrimEmpty(fileName)
                || "".equals(fileName)
                || fileName.contains("..")){
            return true;
        }

        // 对特殊字符做限制
        String fn = Normalizer.normalize(fileName, Normalizer.Form.NFKC);
        // The class matches / ; * ? " ' < > : | and backslash; a single occurrence anywhere, as in
        // "a:b", makes the name invalid.
        String forbidenChar = "[/;\\*\\?\"'<>:|\\\\]";
        Pattern pattern = Pattern.compile(forbidenChar);
        Matcher matcher = pattern.matcher(fn);
        return matcher.find();
    }

    /**
     * 判断参数是否为空
     *
     * @param params 入参
     * @return 参数是否为空
     */
    public boolean checkParams(Object params) {
        // Only null is rejected; the request type is checked later by the export methods
        // themselves.
        return params != null;
    }

    /**
     * Set by this setter rather than autowired; until it is called, every status update in this
     * class would dereference null.
     */
    public void setExportReportDownLoadService(ExportReportDownLoadService exportReportDownLoadService) {
        this.exportReportDownLoadService = exportReportDownLoadService;
    }
}
