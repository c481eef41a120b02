/*
 * Serves summary, OLAP and prediction report requests as a Spring service bean by delegating to
 * six injected services, each chosen by qualifier name. Most methods pass their arguments through
 * unchanged. The methods that decide something do three things: route by period between the day
 * and hour summary services, switch on report ID between energy-saving and expansion-prediction
 * data, and track OLAP export status. exportOLAPCommon records its progress in a per-instance map
 * under one key, and exportReportsOfOLAPCommon reads that key back, so a caller can start an
 * export and then poll for its state.
 */
package com.misara.app.report.resource;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.model.ClusterExpansionInfoRsp;
import com.huawei.clouddragon.utrafficreportservice.model.ClusterExportReq;
import com.huawei.clouddragon.utrafficreportservice.model.ExpandedTblsRsp;
import com.huawei.clouddragon.utrafficreportservice.model.ExpansionTblReq;
import com.huawei.clouddragon.utrafficreportservice.model.PredictionClusterDashboardDetailRsp;
import com.huawei.clouddragon.utrafficreportservice.model.PredictionClusterDashboardRsp;
import com.huawei.clouddragon.utrafficreportservice.model.PredictionLinkDashboardRsp;
import com.huawei.clouddragon.utrafficreportservice.model.PredictionTrendRsp;
import com.huawei.nce.rtnreport.trafficprediction.service.impl.ExportReportClusterServiceImpl;
import com.huawei.nce.rtnreport.trafficprediction.service.inf.IPredictionDashboardService;
import com.misara.app.report.model.historydata.FileStatus;
import com.misara.app.report.model.historydata.common.OlapTableComReq;
import com.misara.app.report.model.summary.SummaryPropertiesCfgInfoDataRsp;
import com.misara.app.report.model.summary.SummaryTableDataRsp;
import com.misara.app.report.service.impl.ExportReportPredictionServiceImpl;
import com.misara.app.report.service.inf.IPredictionDataService;
import com.misara.app.report.service.inf.ISummaryDataService;
import com.misara.app.report.service.inf.ISummaryHourDataService;
import com.misara.app.report.util.AnalyzeDataUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class SummaryDataResource {
    /**
     * 节能分析报表id
     */
    public static final String NE_ENERGY_SAVING_REPORTID = "ZdcRdpkmQyCYGV_a7V8PBg";


    /**
     * 扩容预测报表id
     */
    public static final String EXPANSION_PREDICTION_REPORTID = "dccRdpkmQyCYGV_z5V8Abt";

    /**
     * Seconds in one hour; compared against the request period and passed as a time granularity.
     */
    private static final int HOUR = 3600;
    /**
     * Stored under the "status" key while exportOLAPCommon runs, so a poll reads 0 until the call
     * finishes.
     */
    private static final int START_FLAG = 0;
    /**
     * Stored once exportOLAPCommon gets a non-null result, so a poll then reads 1.
     */
    private static final int END_FLAG = 1;
    private static final MisaRaLogger LOGGER=MisaRaLoggerFactory.getLogger(SummaryDataResource.class);
    /**
     * In this class only get and remove are called on it; remove runs at the end of both
     * export-status methods so a pooled thread carries no value into its next request.
     */
    private static final ThreadLocal<HttpContext> CONTEXT_MAP = new ThreadLocal<HttpContext>();
    /**
     * Seconds in one day; passed to resetDateTime on the day-summary branch.
     */
    private static final int DAY = 86400;

    /**
     * Holds at most the single "status" entry and is shared by every caller of this bean instance.
     * It is a concurrent map so that a polling thread sees the exporting thread's writes.
     */
    private final Map<String, Integer> fileStatus = new ConcurrentHashMap<String, Integer>();

    @Autowired
    @Qualifier("summaryDataServiceImpl")
    private ISummaryDataService summaryDataService;

    @Autowired
    @Qualifier("summaryHourDataServiceImpl")
    private ISummaryHourDataService summaryHourDataService;

    @Autowired
    @Qualifier("predictionDataServiceImpl")
    private IPredictionDataService predictionDataService;

    @Autowired
    @Qualifier("exportReportPredictionServiceImpl")
    private ExportReportPredictionServiceImpl exportReportPredictionServiceImpl;

    @Autowired
    @Qualifier("exportReportClusterPredictionServiceImpl")
    private ExportReportClusterServiceImpl exportReportClusterService;

    @Autowired
    @Qualifier("predictionDashboardService")
    private IPredictionDashboardService predictionDashboardService;

    /**
     * 获取表属性结构信息
     * @param docName
     * @param tableId
     * @return
     */
    public SummaryPropertiesCfgInfoDataRsp getSummaryPropertiesCfgInfoData(String docName,String tableId)
            throws ServiceException {
        return summaryDataService.getSummaryPropertiesCfgInfoData(docName,tableId);
    }

    /**
     * 查询表格表头数据
     * @param req
     * @return
     */
    public SummaryTableDataRsp getTableDataRsp(OlapTableComReq req){
        return summaryDataService.getTableDataRsp(req);
    }

    /**
     * 查询table中的数据
     * @param req
     * @return
     */
    public SummaryTableDataRsp getIntervalCountData(OlapTableComReq req){
        return summaryDataService.getIntervalCountData(req);
    }

    /**
     * 导出分页查询结果
     * @param req
     * @return
     */
    public String exportOLAPCommon(OlapTableComReq req) throws ServiceException {
        CONTEXT_MAP.get();
        // Written before the export runs so a poll during the call reports in progress.
        fileStatus.put("status", START_FLAG);
        String exportString = null;
        try {
            exportString = summaryDataService.exportOLAPCommon(req);
        } finally {
            // A null result or an exception clears the status, so a poll reads -1.
            if (exportString != null) {
                fileStatus.put("status", END_FLAG);
            } else {
                fileStatus.remove("status");
            }
            CONTEXT_MAP.remove();
        }
        return exportString;
    }

    /**
     * 导出报摘支持的方法
     * @param filename
     * @param context
     * @return
     */
    public FileStatus exportReportsOfOLAPCommon(String filename, HttpContext context) {
        // Reports the status of the last OLAP export on this instance: 0 while one runs, 1 after
        // one produced a result, and -1 otherwise.
        FileStatus tmp = new FileStatus();
        CONTEXT_MAP.get();
        // -1 tells the caller that no export has been started on this instance yet, or that the
        // last one failed.
        int status = -1;
        // The isEmpty check and the null check both leave status at -1 when no "status" entry
        // exists.
        if (!fileStatus.isEmpty()) {
            Integer count = fileStatus.get("status");
            if (count != null) {
                status = count;
            }
        }
        tmp.setFileStatus(status);
        CONTEXT_MAP.remove();
        return tmp;
    }

    /**
     * 常用报表服务 - 天结果报表获取
     * @param req
     * @return
     */
    public List<SummaryTableDataRsp> getTableListRsp(OlapTableComReq req){

        // A period of exactly 3600 goes to the day summary service after resetDateTime with 86400.
        // Any other value, such as 86400, goes to the hour service after resetDateHourTime with
        // 3600. req is handed to the service after the reset call, so the service sees whatever
        // that call changed.
        if (req.getPeriod() == HOUR){
            AnalyzeDataUtil.resetDateTime(req, DAY);
            return summaryDataService.getFormatDataListRsp(req);
        }
        else {
            AnalyzeDataUtil.resetDateHourTime(req, HOUR);
            return summaryHourDataService.getFormatHourDataList(req);
        }
    }

    /**
     * 常用报表服务 - 导出结果报表获取
     * @param req
     * @return
     */
    public String exportFormatDataListRsp(OlapTableComReq req){
        // Uses the same period routing as getTableListRsp. The day branch exports with the fixed
        // format "xls", while the hour branch uses exportHourDataToCsv.
        if (req.getPeriod() == HOUR){
            AnalyzeDataUtil.resetDateTime(req, DAY);
            return summaryDataService.exportFormatDataListRsp(req, "xls");
        }
        else {
            AnalyzeDataUtil.resetDateHourTime(req, HOUR);
            return summaryHourDataService.exportHourDataToCsv(req);
        }
    }

    /**
     * 链路扩容预测仪表盘查询
     * @throws ServiceException
     */
    public PredictionLinkDashboardRsp queryLinkDashboardData() throws ServiceException{
        return predictionDashboardService.queryLinkDashboardData();
    }

    /**
     * 安全组扩容预测仪表盘查询
     */

    public PredictionClusterDashboardRsp queryClusterDashboardData() throws ServiceException{
        return predictionDashboardService.queryClusterDashboardData();
    }

    /**
     * 报表数据查询
     * 支持节能分析，扩容预测
     * @param queryCondition
     * @return
     * @throws ServiceException
     */
    public ExpandedTblsRsp queryTbls(ExpansionTblReq queryCondition)throws ServiceException{
        ExpandedTblsRsp expandedTblsRsp;

        String reportID = queryCondition.getReportId();

        // equals is called on the constant, so a null report ID falls through to the else branch
        // and gets an error log and an empty ExpandedTblsRsp rather than a NullPointerException.
        if (NE_ENERGY_SAVING_REPORTID.equals(reportID)){
            expandedTblsRsp = predictionDataService.getNeEnergySavingTblData(queryCondition);
        }
        else if (EXPANSION_PREDICTION_REPORTID.equals(reportID)){
            expandedTblsRsp = predictionDataService.getExpansionPredictionTblData(queryCondition);
        }
        else {
            LOGGER.error("Report ID error,ID:{}.", reportID);
            expandedTblsRsp = new ExpandedTblsRsp();
        }

        return expandedTblsRsp;
    }

    /**
     * 趋势查询
     *
     * @param rowId      租户名
     * @param period     周期(日/周/月)
     * @param queryTime
     * @return
     * @throws ServiceException
     */
    public PredictionTrendRsp queryTrend(String rowId, String period, long queryTime, String reportId) throws ServiceException{

        PredictionTrendRsp predictionTrendRsp;

        // Same report-ID switch as queryTbls: a null or unknown ID is logged and yields an empty
        // PredictionTrendRsp, while the two known IDs pass rowId, period and queryTime on
        // unchanged.
        if (NE_ENERGY_SAVING_REPORTID.equals(reportId)){
            predictionTrendRsp =  predictionDataService.getNeEnergySavingTrendData(rowId,period,queryTime);
        }
        else if (EXPANSION_PREDICTION_REPORTID.equals(reportId)){
            predictionTrendRsp = predictionDataService.getExpansionPredictionTrendData(rowId,period,queryTime);
        }
        else {
            LOGGER.error("Report ID error,ID:{}.",reportId);
            predictionTrendRsp = new PredictionTrendRsp();
        }

        return predictionTrendRsp;
    }
    /**
     * 导出数据查询
     * @param queryCondition
     * @param context
     * @return
     */
    public String export(ExpansionTblReq queryCondition,HttpContext context){


          // Passes the HTTP context through to the prediction export service, which builds and
          // returns the export result.
          return exportReportPredictionServiceImpl.exportCommonReport(queryCondition,context);


    }


    /**
     * 查询安全组扩容预测详情
     */
    public PredictionClusterDashboardDetailRsp queryClusterDashboardDetail(int pageSize, int pageNum, String timeWindow) throws ServiceException {
        // Paging arguments and the time window are passed through unchanged, with no range check
        // here.
        return predictionDashboardService.queryClusterDashboardDetail(pageSize,pageNum,timeWindow);
    }

    /**
     * 查询链路扩容预测详情
     */
    public ExpandedTblsRsp queryLinkDashboardDetail(int pageSize, int pageNum, String timeWindow){
        return predictionDashboardService.queryLinkDashboardDetail(pageSize,pageNum,timeWindow);
    }


    /**
     * 扩容明细查询
     *
     * @param clusterLongId 安全组ID
     * @param period        周期(日/周/月)
     * @return
     * @throws ServiceException
     */
    public ClusterExpansionInfoRsp queryClusterExpansionInfo(long clusterLongId, String period) throws ServiceException{
        // The cluster ID and period go straight to the dashboard service.
        return predictionDashboardService.queryClusterExpansionInfo(clusterLongId,period);
    }

    /**
     * 导出安全组明细
     * @param clusterExportReq
     * @param context
     * @return
     */
    public  String exportCluster(ClusterExportReq clusterExportReq, HttpContext context){
        // Cluster detail export goes to the service qualified as
        // exportReportClusterPredictionServiceImpl, not to the prediction export service used by
        // export.
        return exportReportClusterService.exportCommonReport(clusterExportReq,context);
    }
}
