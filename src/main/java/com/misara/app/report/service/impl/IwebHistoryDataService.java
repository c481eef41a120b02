/*
 * Fetches report data for an iweb front end by posting a serialized request to one of several
 * backend REST endpoints and mapping the JSON reply into a HistoryDataIwebRsp. The endpoint is
 * chosen from the request's modelType. getIwebHistoryData drives the call: it builds headers and a
 * record range, then lets the private setHistorySrvUrl pick the URL and, for perf, forward a
 * request key. After the post, setRspStatusAndKey copies the backend status and key back to the
 * caller's HTTP context or to the export thread-local map. The URL lives in shared instance
 * fields, and the configured default is restored before each selection, while the remaining
 * interface methods only log and return empty results.
 */
package com.misara.app.report.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.ralledor.framework.report.util.ThrdHttpContext;
import com.misara.app.report.model.historydata.ExportBusyIdleDataReq;
import com.misara.app.report.model.historydata.ExportGroupReportsReq;
import com.misara.app.report.model.historydata.ExportHisDataReq;
import com.misara.app.report.model.historydata.ExportReportTopNDataReq;
import com.misara.app.report.model.historydata.LTEBaseStationTrafficReq;
import com.misara.app.report.model.historydata.LTEBaseStationTrafficRsp;
import com.misara.app.report.model.historydata.MicrowavelinkInfoReq;
import com.misara.app.report.model.historydata.MicrowavelinkInfoRsp;
import com.misara.app.report.model.historydata.PWTrailOfTopSpeedReq;
import com.misara.app.report.model.historydata.PWTrailOfTopSpeedRsp;
import com.misara.app.report.model.historydata.PeakPortRsp;
import com.misara.app.report.model.historydata.RTNSummaryPropertyRsp;
import com.misara.app.report.model.historydata.ReportsOfPhysicalPresenceRsp;
import com.misara.app.report.model.historydata.TopUtilizationGroupCustomerReq;
import com.misara.app.report.model.historydata.TopUtilizationGroupCustomerRsp;
import com.misara.app.report.model.historydata.TopnRsp;
import com.misara.app.report.model.historydata.common.OlapTableComReq;
import com.misara.app.report.model.historydata.common.OlapTableComRsp;
import com.misara.app.report.model.historydata.ringdata.PeakUtilizationOfASGReq;
import com.misara.app.report.model.iweb.HistoryDataIwebReq;
import com.misara.app.report.model.iweb.HistoryDataIwebRsp;
import com.misara.app.report.service.inf.IHistoryIwebDataService;
import com.misara.app.report.util.RestTransferUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.data.history.BusyIdleDataRsp;
import com.misara.cbb.data.history.HistoryBusyIdleReq;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryDataRsp;
import com.misara.cbb.data.history.HistoryTopDataReq;
import com.misara.cbb.data.history.HistoryUserDefineDataReq;
import com.misara.cbb.data.history.RecordRange;
import com.misara.cbb.dataquery.history.req.AnalyzeRequest;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

public class IwebHistoryDataService implements IHistoryIwebDataService {

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(IwebHistoryDataService.class);

    /**
     * Used under this exact name in four places: as the outgoing request header, as the backend
     * response header (with a lower-case fallback), as the response header set for the caller, and
     * as the key in the export thread-local map.
     */
    private static final String IWEB_REQUEST_KEY = "iwebRequestKey";

    /**
     * Scratch slot written during URL selection; getIwebHistoryData reads it only inside its
     * synchronized block and then works on a local copy.
     */
    private String historySrvUrl;

    /**
     * Fallback URL, set together with historySrvUrl by the public setter and copied back into
     * historySrvUrl before each selection so a previous call's model URL does not carry over.
     */
    private String defaultHistorySrvUrl;

    /**
     * Set through setHistorySrvUrlCSV and read only by the log line in getHistoryData.
     */
    private String historySrvUrlCSV;

    /**
     * Used only to parse backend response bodies into HistoryDataIwebRsp.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * Returns the parsed backend reply. When the post or the parsing throws, the exception is
     * logged and the empty response created at the start is returned instead of propagating, so a
     * failure looks like an empty result to the caller.
     */
    @Override
    public HistoryDataIwebRsp getIwebHistoryData(HistoryDataIwebReq req) throws ServiceException {

        HistoryDataIwebRsp rsp = new HistoryDataIwebRsp();

        RestfulParametes restfulParametes = new RestfulParametes();

        try {
            String reqJSON = RestTransferUtil.tansferRequest(req);
            long num = 1L;
            long batchsize = 2000L;
            long total = 0L;
            // With num = 1 and batchsize = 2000 the range is records 1 to 2000; num then becomes
            // 2001, which fails the num <= 0 test, so the body runs once.
            RecordRange range = new RecordRange();
            // runs a single batch
            do {
                range.setStart(num);
                range.setEnd(num + batchsize - 1);
                req.setRange(range);

                num = num + batchsize;

                // Headers are put on the same RestfulParametes object: JSON content type in UTF-8,
                // plus the session and user id taken from the request.
                restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
                restfulParametes.putHttpContextHeader("bspsession", req.getSession());
                restfulParametes.putHttpContextHeader("userId", req.getUserId());

                restfulParametes.setRawData(reqJSON);
                RestfulOptions restfulOptions = new RestfulOptions();
                LOGGER.warn("[Commoninfo]:get history data");
                // 120000 ms, a two-minute timeout for the backend post.
                restfulOptions.setRestTimeout(120000);

                // This must run before the post because it sets historySrvUrl and, for perf, adds
                // the iwebRequestKey header. For an unmatched modelType the URL given to the
                // setter is used.
                String srvUrl;
                // The lock keeps the reset, selection and read of the shared historySrvUrl
                // together, so concurrent calls through this method do not interleave on that
                // field; srvUrl carries the result out of the lock.
                synchronized (this) {
                    this.historySrvUrl = this.defaultHistorySrvUrl;
                    setHistorySrvUrl(req, restfulParametes);
                    srvUrl = this.historySrvUrl;
                }

                LOGGER.warn("historySrvUrl is {}", srvUrl);
                RestfulBackendProxy.setErrorHandler(null);
                // A ServiceException from the post skips parsing and the status handling and lands
                // in the catch below.
                RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).post(srvUrl,  restfulParametes, restfulOptions);

                LOGGER.warn("[Commoninfo]: get history data from service, response content: {}", response.getResponseContent());

                // The key header is looked up by its exact name first and, if absent, by its
                // all-lower-case form, covering a reply that carries it under either spelling.
                String iwebRequestKey = response.getRespHeaderStr(IWEB_REQUEST_KEY) == null ? response.getRespHeaderStr(IWEB_REQUEST_KEY.toLowerCase(Locale.ROOT)) : response.getRespHeaderStr(IWEB_REQUEST_KEY);
                LOGGER.warn("iwebRequestKey = {}, errorCode = {}", iwebRequestKey, response.getStatus());

                //修改返回码给iweb
                setRspStatusAndKey(response, iwebRequestKey);


                // A malformed body throws IOException and leaves rsp as the empty object; a body
                // of JSON null yields null, which the count log below reports as -1.
                rsp = mapper.readValue(response.getResponseContent(), HistoryDataIwebRsp.class);
            } while (num <= 0);

            LOGGER.warn("[Commoninfo]:get history data by req, total records: {}", rsp != null && rsp.getResultSet() != null ? rsp.getResultSet().size() : "-1");
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: get historydata from srv failed, exp is {}", e.getMessage());
        } catch (IOException e) {
            LOGGER.error("[ServiceException]: transfter string to historyrsp json failed, exp is {}", e.getMessage());
        }
        return rsp;
    }

    /**
     * Propagates the backend result outward in two independent ways. The HTTP context is updated
     * only when a key came back and a context exists. The export thread-local map is updated
     * whenever one is present, even with a null key. Example: a 200 reply with no key leaves the
     * HTTP context untouched but stores responseStatus "200" and a null key in the map.
     */
    private void setRspStatusAndKey(RestfulResponse response, String iwebRequestKey) {
        if (iwebRequestKey != null) {
            HttpContext httpContext = ThrdHttpContext.getHttpContext();
            if (httpContext != null) {
                httpContext.setResponseHeader(IWEB_REQUEST_KEY, iwebRequestKey);
                httpContext.setResponseStatus(response.getStatus());
            }
        }

        //给前端改状态，导出时本地设置key值
        Map<String, String> map = IwebExportReportHandler.getExportThreadLocal().get();
        if (map != null) {
            map.put(IWEB_REQUEST_KEY, iwebRequestKey);
            map.put("responseStatus", String.valueOf(response.getStatus()));
        }
    }

    /**
     * Matches modelType against alarm, perf, service and inventory; any other value, including
     * null, leaves historySrvUrl at the default the caller restored.
     */
    private void setHistorySrvUrl(HistoryDataIwebReq req , RestfulParametes restfulParametes) {
        //从请求上下文中获取iwebRequestKey
        if ("alarm".equals(req.getModelType())) {
            this.historySrvUrl = "/rest/ipextwebsite/v1/alarmreport";
        } else if ("perf".equals(req.getModelType())) {
            // For perf the request key comes from the incoming servlet request header, and it
            // stays null when there is no HTTP context or no such header.
            String requestKey = null;
            HttpContext httpContext = ThrdHttpContext.getHttpContext();
            if (httpContext != null) {
                requestKey = ThrdHttpContext.getHttpContext().getHttpServletRequest().getHeader(IWEB_REQUEST_KEY);
            }

            Object requestKeyObj = null;
            Map<String, String> map = IwebExportReportHandler.getExportThreadLocal().get();
            if (map != null) {
                requestKeyObj = map.get(IWEB_REQUEST_KEY);
            }

            // A non-null key stored in the export thread-local map wins and is sent as text via
            // toString; otherwise the servlet header value, possibly null, is sent.
            if (requestKeyObj == null) {
                restfulParametes.putHttpContextHeader(IWEB_REQUEST_KEY, requestKey);
            } else {
                restfulParametes.putHttpContextHeader(IWEB_REQUEST_KEY, requestKeyObj.toString());
            }

            this.historySrvUrl = "/rest/perfreportwebsite/v1/historydata/datas";
        } else if ("service".equals(req.getModelType())) {
            this.historySrvUrl = "/rest/ipe2einvcollectorservice/v1/getreport";
        } else if ("inventory".equals(req.getModelType())) {
            this.historySrvUrl = "/rest/vpnexpansionservice/v1/iweb/inventory/datas";
        }
    }

    /**
     * The value given here also becomes the default that each getIwebHistoryData call restores
     * before selecting a URL.
     */
    public void setHistorySrvUrl(String historySrvUrl) {
        this.historySrvUrl = historySrvUrl;
        this.defaultHistorySrvUrl = historySrvUrl;
    }

    /**
     * Only this method reads historySrvUrlCSV, and only to log it; like the other interface
     * methods from here on, it returns a new empty result without contacting any service.
     */
    @Override
    public HistoryDataRsp getHistoryData(HistoryDataReq req) throws ServiceException {
        LOGGER.warn("get historyData historySrvUrlCSV {}", historySrvUrlCSV);
        return new HistoryDataRsp();
    }

    @Override
    public HistoryDataRsp query4KTopNData(HistoryDataReq req, String type, String reportID) throws ServiceException {
        LOGGER.warn("query 4KTopN Data");
        return new HistoryDataRsp();
    }

    /**
     * Returns the empty string, as do the export methods below.
     */
    @Override
    public String getHistoryDataCSV(HistoryDataReq req, String path) throws ServiceException {
        LOGGER.warn("get historyData CSV");
        return "";
    }

    @Override
    public String exportHistoryData(ExportHisDataReq req) throws ServiceException {
        LOGGER.warn("export historyData");
        return "";
    }

    @Override
    public String exportBusyIdleData(ExportBusyIdleDataReq req) throws ServiceException {
        LOGGER.warn("export BusyIdle Data");
        return "";
    }

    @Override
    public String exportTopNData(ExportReportTopNDataReq req) throws ServiceException {
        LOGGER.warn("export TopNData");
        return "";
    }

    /**
     * Returns null rather than a user id, so callers must handle a null value.
     */
    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public TopnRsp getDayTopData(HistoryTopDataReq req) throws ServiceException {
        LOGGER.warn("getDay TopData");
        return new TopnRsp();
    }

    @Override
    public BusyIdleDataRsp getDayBusyIdleData(HistoryBusyIdleReq req) throws ServiceException {
        LOGGER.warn("getDay BusyIdle Data");
        return new BusyIdleDataRsp();
    }

    @Override
    public HistoryDataRsp getRingPortData(HistoryDataReq req) throws ServiceException {
        LOGGER.warn("get RingPortData");
        return new HistoryDataRsp();
    }

    @Override
    public String exportRingPortData(ExportHisDataReq req) throws ServiceException {
        LOGGER.warn("expor tRingPortData");
        return "";
    }

    @Override
    public PWTrailOfTopSpeedRsp getPWTrailTopSpeed(PWTrailOfTopSpeedReq req) {
        LOGGER.warn("get PWTrailTopSpeed");
        return new PWTrailOfTopSpeedRsp();
    }

    @Override
    public String exportPWTrailTopSpeed(ExportHisDataReq req, String exportType) throws ServiceException {
        LOGGER.warn("export PWTrailTopSpeed");
        return "";
    }

    @Override
    public OlapTableComRsp getAcessedLTE(OlapTableComReq reqOrigin) throws ServiceException {
        LOGGER.warn("get AcessedLTE");
        return new OlapTableComRsp();
    }

    @Override
    public String exportOLAPCommon(OlapTableComReq req) throws ServiceException {
        LOGGER.warn("export OLAPCommon");
        return "";
    }

    @Override
    public String exportReportsOfPhysicalPresence(ExportHisDataReq req) throws ServiceException {
        LOGGER.warn("export Reports Of PhysicalPresence");
        return "";
    }

    @Override
    public ReportsOfPhysicalPresenceRsp getReportsOfPhysicalPresence(PeakUtilizationOfASGReq req)
            throws ServiceException {
        LOGGER.warn("get Reports Of PhysicalPresence");
        return new ReportsOfPhysicalPresenceRsp();
    }

    @Override
    public PeakPortRsp getRTNSummaryData(OlapTableComReq reqOrigin) throws ServiceException {
        LOGGER.warn("get RTNSummary Data");
        return new PeakPortRsp();
    }

    /**
     * Both the document name and the table id are ignored; an empty property response comes back.
     */
    @Override
    public RTNSummaryPropertyRsp getRTNProperty(String docName, String tableId)
            throws ServiceException {
        LOGGER.warn("get RTNProperty");
        return new RTNSummaryPropertyRsp();
    }

    @Override
    public MicrowavelinkInfoRsp getMicrowavelinkInfo(MicrowavelinkInfoReq req) {
        LOGGER.warn("get Microwave linkInfo");
        return new MicrowavelinkInfoRsp();
    }

    @Override
    public String exportMicrowavelinkInfo(MicrowavelinkInfoReq req) {
        LOGGER.warn("export Microwave linkInfo");
        return "";
    }

    @Override
    public String exportGroupReports(ExportGroupReportsReq req) throws ServiceException {
        LOGGER.warn("export GroupReports");
        return "";
    }

    @Override
    public OlapTableComRsp getAccessHealthReportData(OlapTableComReq req) throws ServiceException {
        LOGGER.warn("get AccessHealthReport Data");
        return new OlapTableComRsp();
    }

    @Override
    public String exportAccessHealthData(OlapTableComReq req) throws ServiceException {
        LOGGER.warn("export AccessHealth Data");
        return "";
    }

    @Override
    public HistoryDataRsp getHistoryUserDefineData(HistoryUserDefineDataReq req)
            throws ServiceException {
        LOGGER.warn("get History UserDefineData");
        return new HistoryDataRsp();
    }

    @Override
    public HistoryDataRsp getAnalyzeData(AnalyzeRequest req)
            throws ServiceException {
        LOGGER.warn("get AnalyzeData");
        return new HistoryDataRsp();
    }

    @Override
    public LTEBaseStationTrafficRsp getLTEBaseStationTraffic(LTEBaseStationTrafficReq req) {
        LOGGER.warn("get LTEBaseStation Traffic");
        return new LTEBaseStationTrafficRsp();
    }

    @Override
    public String exportLTEBaseStationTraffic(ExportHisDataReq req, String exportType)
            throws ServiceException {
        LOGGER.warn("export LTEBaseStation Traffic");
        return "";
    }

    @Override
    public LTEBaseStationTrafficRsp getOLTServiceTraffic(LTEBaseStationTrafficReq req) throws ServiceException {
        LOGGER.warn("get OLTService Traffic");
        return new LTEBaseStationTrafficRsp();
    }

    @Override
    public String exportOLTServiceTraffic(ExportHisDataReq req, String exportType)
            throws ServiceException {
        LOGGER.warn("export OLT ServiceTraffic");
        return "";
    }

    @Override
    public TopUtilizationGroupCustomerRsp getTopGroupCustomer(TopUtilizationGroupCustomerReq req)
            throws ServiceException {
        LOGGER.warn("get Top GroupCustomer");
        return new TopUtilizationGroupCustomerRsp();
    }

    @Override
    public String exportTopGroupCustomer(ExportHisDataReq req, String exportType)
            throws ServiceException {
        LOGGER.warn("export Top GroupCustomer");
        return "";
    }

    /**
     * The value stored here is used only by the log line in getHistoryData.
     */
    public void setHistorySrvUrlCSV(String historySrvUrlCSV) {
        this.historySrvUrlCSV = historySrvUrlCSV;
    }
}
