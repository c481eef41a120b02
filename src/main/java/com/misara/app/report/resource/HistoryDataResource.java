package com.misara.app.report.resource;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.ralledor.framework.report.service.ExportReportDownLoadService;
import com.misara.app.report.model.historydata.ExportBusyIdleDataReq;
import com.misara.app.report.model.historydata.ExportGroupReportsReq;
import com.misara.app.report.model.historydata.ExportHisDataReq;
import com.misara.app.report.model.historydata.ExportReportTopNDataReq;
import com.misara.app.report.model.historydata.FileStatus;
import com.misara.app.report.model.historydata.LTEBaseStationTrafficReq;
import com.misara.app.report.model.historydata.LTEBaseStationTrafficRsp;
import com.misara.app.report.model.historydata.MicrowavelinkInfoReq;
import com.misara.app.report.model.historydata.MicrowavelinkInfoRsp;
import com.misara.app.report.model.historydata.PWTrailOfTopSpeedReq;
import com.misara.app.report.model.historydata.PWTrailOfTopSpeedRsp;
import com.misara.app.report.model.historydata.ReportsOfPhysicalPresenceRsp;
import com.misara.app.report.model.historydata.TopUtilizationGroupCustomerReq;
import com.misara.app.report.model.historydata.TopUtilizationGroupCustomerRsp;
import com.misara.app.report.model.historydata.TopnRsp;
import com.misara.app.report.model.historydata.common.OlapTableComReq;
import com.misara.app.report.model.historydata.common.OlapTableComRsp;
import com.misara.app.report.model.historydata.ringdata.PeakUtilizationOfASGReq;
import com.misara.app.report.service.inf.IHistoryDataService;
import com.misara.app.report.threads.ExportGroupReportsThread;
import com.misara.app.report.util.AnalyzeDataUtil;
import com.misara.app.report.util.SecurityCheck;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.HttpContextUtil;
import com.misara.cbb.data.history.BusyIdleDataRsp;
import com.misara.cbb.data.history.HistoryBusyIdleReq;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryDataRsp;
import com.misara.cbb.data.history.HistoryTopDataReq;
import com.misara.website.app.report.service.impl.RegionService;
import com.misara.website.app.report.service.inf.IRegionService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * HistoryDataResource
 *
 */
@Service
public class HistoryDataResource {

    /**
     * START_FLAG
     */
    public static final int START_FLAG = 0;
    /**
     * END_FLAG
     */
    public static final int END_FLAG = 1;
    /**
     * EXPORT_TYPE
     */
    public static final String EXPORT_TYPE = "xls";
    /**
     * STATUS
     */
    public static final String STATUS = "status";

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(HistoryDataResource.class);

    /**
     * Written when an export begins. It equals START_FLAG, so a status poll reads 0 until END_FLAG
     * (1) replaces it.
     */
    private static final int EXPORT_STARTING_FLAG = 0;
    /**
     * At most five group exports run at once. Further ones wait in the fixed pool's unbounded
     * queue.
     */
    private static final int GROUPEXPORT_MAX_THREAD_NUM = 5;
    /**
     * The pool is static, so every instance of this class shares it and its five threads.
     */
    private static final ExecutorService EXPORT_GROUP_THREAD_POOL =
        Executors.newFixedThreadPool(GROUPEXPORT_MAX_THREAD_NUM);

    /**
     * Per-thread context that the export and status methods read. They remove it on the normal
     * return path so a pooled request thread does not carry it into a later request.
     */
    private static ThreadLocal<HttpContext> contextMap = new ThreadLocal<HttpContext>();

    /**
     * Holds a single entry under the key STATUS. The physical-presence and microwave-link exports
     * both write it, so a status poll reports the most recent export of either kind.
     */
    private final Map<String, Integer> fileStatus = new ConcurrentHashMap<String, Integer>();

    @Autowired
    @Qualifier("historyDataServiceImpl")
    private IHistoryDataService historyDataService;

    @Autowired
    private ExportReportDownLoadService exportReportDownLoadService;

    /**
     * getHistoryDataService
     *
     * @return result
     */
    public IHistoryDataService getHistoryDataService() {
        return historyDataService;
    }

    /**
     * setHistoryDataService
     *
     * @param historyDataService historyDataService
     */
    public void setHistoryDataService(IHistoryDataService historyDataService) {
        this.historyDataService = historyDataService;
    }

    /**
     * Get the URI
     *
     * @return URI
     */
    public String getResUri() {
        // The fixed base URI this resource is registered under.
        return "misara/report/app-history/v1";
    }

    /**
     * getHistoryData
     *
     * @param req Request
     * @return HistoryDataRsp
     * @throws ServiceException ServiceException
     */
    public HistoryDataRsp getHistoryData(HistoryDataReq req) throws ServiceException {
        // The request is checked by SecurityCheck before any data is queried.
        SecurityCheck.getInstance().isValidHistoryReq(req);
        return historyDataService.getHistoryData(req);
    }

    /**
     * Export the LTE base station traffic data
     *
     * @param req Request
     * @return result
     * @throws ServiceException
     *             ServiceException
     */
    public String exportLTEBaseStationTraffic(ExportHisDataReq req) throws ServiceException {
        LOGGER.debug("exportLTEBaseStationTraffic");
        return historyDataService.exportLTEBaseStationTraffic(req, EXPORT_TYPE);
    }

    /**
     * getOLTServiceTraffic
     *
     * @param req Request
     * @return LTEBaseStationTrafficRsp
     * @throws ServiceException ServiceException
     */
    public LTEBaseStationTrafficRsp getOLTServiceTraffic(LTEBaseStationTrafficReq req) throws ServiceException {
        LOGGER.debug("lteBaseStationTraffic");
        // AnalyzeDataUtil adjusts the request's date and time before the query. The matching
        // export methods pass their request on without this step.
        AnalyzeDataUtil.resetDateTime(req);
        return historyDataService.getOLTServiceTraffic(req);
    }

    /**
     * Export the OLT service traffic data
     *
     * @param req
     *            ExportHisDataReq
     * @return the path of exported OLT service traffic data file
     * @throws ServiceException
     *             ServiceException
     */
    public String exportOLTServiceTraffic(ExportHisDataReq req) throws ServiceException {
        LOGGER.debug("exportLTEBaseStationTraffic");
        return historyDataService.exportOLTServiceTraffic(req, EXPORT_TYPE);
    }

    /**
     * getTopGroupCustomer
     *
     * @param req Request
     * @return TopUtilizationGroupCustomerRsp
     * @throws ServiceException ServiceException
     */
    public TopUtilizationGroupCustomerRsp getTopGroupCustomer(TopUtilizationGroupCustomerReq req)
        throws ServiceException {
        LOGGER.debug("getTopUtilizationGroupCustomer");
        AnalyzeDataUtil.resetDateTime(req);
        return historyDataService.getTopGroupCustomer(req);
    }

    /**
     * getLTEBaseStationTraffic
     *
     * @param req Request
     * @return LTEBaseStationTrafficRsp
     * @throws ServiceException ServiceException
     */
    public LTEBaseStationTrafficRsp getLTEBaseStationTraffic(LTEBaseStationTrafficReq req) throws ServiceException {
        LOGGER.debug("lteBaseStationTraffic");
        AnalyzeDataUtil.resetDateTime(req);
        return historyDataService.getLTEBaseStationTraffic(req);
    }

    /**
     * Export the TopNGroupCustomer traffic data
     *
     * @param req
     *            ExportHisDataReq
     * @return the path of exported TopNGroupCustomer traffic data file
     * @throws ServiceException
     *             ServiceException
     */
    public String exportTopGroupCustomer(ExportHisDataReq req) throws ServiceException {
        LOGGER.debug("getTopUtilizationGroupCustomer");
        return historyDataService.exportTopGroupCustomer(req, EXPORT_TYPE);
    }

    /**
     * getPWTrailTopSpeed
     *
     * @param req Request
     * @return PWTrailOfTopSpeedRsp
     * @throws ServiceException ServiceException
     */
    public PWTrailOfTopSpeedRsp getPWTrailTopSpeed(PWTrailOfTopSpeedReq req) throws ServiceException {
        return historyDataService.getPWTrailTopSpeed(req);
    }

    /**
     * exportPWTrailTopSpeed
     *
     * @param req Request
     * @return result
     * @throws ServiceException ServiceException
     */
    public String exportPWTrailTopSpeed(ExportHisDataReq req) throws ServiceException {
        return historyDataService.exportPWTrailTopSpeed(req, EXPORT_TYPE);
    }

    /**
     * This API is used to export the all history data.
     *
     * @param req Request
     * @return the path of exported all traffic data file
     * @throws ServiceException
     *             ServiceException
     */
    public String exportHistoryData(ExportHisDataReq req) throws ServiceException {
        LOGGER.debug("[Commoninfo]: ExportHisDataReq: {}", req);
        return historyDataService.exportHistoryData(req);
    }

    /**
     * getUserID
     *
     * @param httpcontext httpcontext
     * @return result
     */
    public String getUserID(HttpContext httpcontext) {
        return HttpContextUtil.getUserName(httpcontext);
    }

    /**
     * getDayTopData
     *
     * @param req Request
     * @return TopnRsp
     * @throws ServiceException ServiceException
     */
    public TopnRsp getDayTopData(HistoryTopDataReq req) throws ServiceException {
        return historyDataService.getDayTopData(req);
    }

    /**
     * getDayBusyIdleData
     *
     * @param req Request
     * @return BusyIdleDataRsp
     * @throws ServiceException ServiceException
     */
    public BusyIdleDataRsp getDayBusyIdleData(HistoryBusyIdleReq req) throws ServiceException {
        return historyDataService.getDayBusyIdleData(req);
    }

    /**
     * exportBusyIdleData
     *
     * @param req Request
     * @return result
     * @throws ServiceException ServiceException
     */
    public String exportBusyIdleData(ExportBusyIdleDataReq req) throws ServiceException {
        LOGGER.warn("[Commoninfo]: ExportBusyIdleReq: {}", req);
        return historyDataService.exportBusyIdleData(req);
    }

    /**
     * exportTopNData
     *
     * @param req Request
     * @return result
     * @throws ServiceException ServiceException
     */
    public String exportTopNData(ExportReportTopNDataReq req) throws ServiceException {
        LOGGER.warn("[Commoninfo]: ExportTopNDataReq: {}", req);
        return historyDataService.exportTopNData(req);
    }

    /**
     * getRingPortData
     *
     * @param req Request
     * @return HistoryDataRsp
     * @throws ServiceException ServiceException
     */
    public HistoryDataRsp getRingPortData(HistoryDataReq req) throws ServiceException {
        return historyDataService.getRingPortData(req);
    }

    /**
     * exportRingPortData
     *
     * @param req exportHisDataReq
     * @return result
     * @throws ServiceException ServiceException
     */
    public String exportRingPortData(ExportHisDataReq req) throws ServiceException {
        LOGGER.warn("[Commoninfo]: exportRingPortData: {}", req);
        return historyDataService.exportRingPortData(req);
    }

    /**
     * getReportsOfPhysicalPresence
     *
     * @param req peakUtilizationOfASGReq
     * @return ReportsOfPhysicalPresenceRsp
     * @throws ServiceException ServiceException
     */
    public ReportsOfPhysicalPresenceRsp getReportsOfPhysicalPresence(PeakUtilizationOfASGReq req)
        throws ServiceException {
        LOGGER.warn("[Commoninfo]: getReportsOfPhysicalPresence");
        return historyDataService.getReportsOfPhysicalPresence(req);
    }

    /**
     * exportReportsOfPhysicalPresence
     *
     * @param req exportHisDataReq
     * @return result
     * @throws ServiceException ServiceException
     */
    public String exportReportsOfPhysicalPresence(ExportHisDataReq req) throws ServiceException {
        HttpContext context = contextMap.get();
        // Marks the export as started before the service runs, so a poll during the export reads
        // 0.
        fileStatus.put(STATUS, EXPORT_STARTING_FLAG);
        String result = null;
        try {
            result = historyDataService.exportReportsOfPhysicalPresence(req);
        } finally {
            endExport(result);
        }
        return result;
    }

    /**
     * Ends an export: 1 for a returned file, while a null result or an exception clears the
     * status, so a poll reads -1. The context is removed on every path.
     */
    private void endExport(String result) {
        if (result != null) {
            fileStatus.put(STATUS, END_FLAG);
        } else {
            fileStatus.remove(STATUS);
        }
        contextMap.remove();
    }

    /**
     * exportReportsOfPhysicalPresenceStatus
     *
     * @return result
     * @throws ServiceException ServiceException
     */
    public FileStatus exportReportsOfPhysicalPresenceStatus(@QueryParam("filename") String filename, HttpContext context)
        throws ServiceException {
        FileStatus result = new FileStatus();
        context = contextMap.get();
        // Reported when no export has recorded a status yet. Otherwise the value is 0 (started) or
        // 1 (finished).
        int status = -1;
        if (!fileStatus.isEmpty()) {
            Integer intObj = fileStatus.get(STATUS);
            if (intObj != null) {
                status = intObj.intValue();
            }
        }
        result.setFileStatus(status);
        contextMap.remove();
        return result;
    }

    /**
     * getOLapTableColumnData
     *
     * @param req
     *            Request
     * @return OlapTableComRsp
     * @throws ServiceException
     *             ServiceException
     */
    public OlapTableComRsp getAcessedLTE(OlapTableComReq req) throws ServiceException {
        return historyDataService.getAcessedLTE(req);
    }

    /**
     * exportOLAPCommon
     *
     * @param req request
     * @return result
     * @throws ServiceException ServiceException
     */
    public String exportOLAPCommon(OlapTableComReq req) throws ServiceException {
        return historyDataService.exportOLAPCommon(req);
    }

    /**
     * getMicrowavelinkInfo
     *
     * @param req MicrowavelinkInfoReq
     * @return MicrowavelinkInfoRsp
     * @throws ServiceException ServiceException
     */
    public MicrowavelinkInfoRsp getMicrowavelinkInfo(MicrowavelinkInfoReq req) throws ServiceException {
        return historyDataService.getMicrowavelinkInfo(req);
    }


    /**
     * exportMicrowavelinkInfo
     *
     * @param req MicrowavelinkInfoReq
     * @return result
     * @throws ServiceException ServiceException
     */
    public String exportMicrowavelinkInfo(MicrowavelinkInfoReq req) throws ServiceException {
        // Follows the same status steps as exportReportsOfPhysicalPresence and writes the same
        // STATUS entry.
        HttpContext context = contextMap.get();
        fileStatus.put(STATUS, EXPORT_STARTING_FLAG);
        String result = null;
        try {
            result = historyDataService.exportMicrowavelinkInfo(req);
        } finally {
            endExport(result);
        }
        return result;
    }

    /**
     * exportGroupReports, runs the export asynchronously in the group export pool
     *
     * @param req ExportGroupReportsReq
     * @return the path of the zip file to be exported
     * @throws ServiceException ServiceException
     */
    public String exportGroupReports(ExportGroupReportsReq req) throws ServiceException {
        // A null request starts nothing and returns an empty path.
        if (req == null) {
            return "";
        }
        // The request list must hold at least one entry, or get(0) throws. The first entry's start
        // time, in epoch milliseconds, names the file.
        Date date = new Date(req.getReqList().get(0).getStartTime());
        // Locale.US keeps the yyyyMMdd digits in ASCII. The day is taken in the JVM's default time
        // zone.
        DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String time = format.format(date);
        String originalFileName = req.getFileName();
        // For example, a file name "group" gives "group-" plus the eight-digit day plus ".zip".
        String fileName = originalFileName + "-" + time + ".zip";
        // The status is registered under the zip name before the task is queued, so a poll right
        // after this method returns finds an entry.
        exportReportDownLoadService.setFileStatus(fileName, EXPORT_STARTING_FLAG);
        IRegionService regionService = new RegionService();
        ExportGroupReportsThread exportThread = new ExportGroupReportsThread(req, fileName, exportReportDownLoadService,
            regionService.getCityNameThreadLocal());
        exportThread.setService(historyDataService);
        exportThread.setName("ExportGroupReportsThread");
        // Returns at once. The zip is written later on a pool thread, so callers must poll the
        // file status instead of assuming the file exists.
        EXPORT_GROUP_THREAD_POOL.execute(exportThread);
        // The path is known before the task has run.
        return exportThread.getFilePathName();
    }

    /**
     * exportMicrowavelinkInfoStatus
     *
     * @return result
     * @throws ServiceException ServiceException
     */
    public FileStatus exportMicrowavelinkInfoStatus(@QueryParam("filename") String filename, HttpContext context)
        throws ServiceException {
        FileStatus result = new FileStatus();
        context = contextMap.get();
        int status = -1;
        if (!fileStatus.isEmpty()) {
            Integer intObj = fileStatus.get(STATUS);
            if (intObj != null) {
                status = intObj.intValue();
            }
        }
        result.setFileStatus(status);
        contextMap.remove();
        return result;
    }

    /**
     * The entrance to get getAccessHealthReportData data.
     *
     * @param req OlapTableComReq
     * @return OlapTableComRsp
     * @throws ServiceException ServiceException
     */
    public OlapTableComRsp getAccessHealthReportData(OlapTableComReq req) throws ServiceException {
        LOGGER.warn("[Commoninfo]: getAccessHealthReportData req = {}", req);
        return historyDataService.getAccessHealthReportData(req);
    }

    /**
     * Export the access health data.
     *
     * @param req OlapTableComReq
     * @return result
     * @throws ServiceException ServiceException
     */
    public String exportAccessHealthData(OlapTableComReq req) throws ServiceException {
        return historyDataService.exportAccessHealthData(req);
    }

}
