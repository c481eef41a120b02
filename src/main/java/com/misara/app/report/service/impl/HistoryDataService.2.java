package com.misara.app.report.service.impl;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.misara.app.report.datasource.NewModelPeriod;
import com.misara.app.report.model.historydata.ExportHisDataReq;
import com.misara.app.report.model.historydata.PTNServiceTrafficData;
import com.misara.app.report.service.inf.IHistoryDataService;
import com.misara.app.report.util.RestTransferUtil;
import com.misara.app.report.util.SecurityCheck;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryDataRsp;
import com.misara.cbb.data.history.RecordRange;
import com.misara.cbb.dataquery.history.req.Expression;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.springframework.web.util.HtmlUtils;

/**
 * History data queries, CSV retrieval and export, with the lookup tables that map
 * report names and column names.
 */
public class HistoryDataService implements IHistoryDataService
{

    private static final MisaRaLogger LOGGER =
            MisaRaLoggerFactory.getLogger(HistoryDataService.class);

    /**
     * Shared by all instances for the file name, privilege check, header conversion and file
     * writing.
     */
    private static final ExportFileOper EXPORT_OPER = new ExportFileOper();

    private static final Map<String, String> SECOND_PERIOD = new HashMap<String, String>(3);

    private static final Map<String, String> REPORT_NAME = new HashMap<String, String>(8);

    private static final Map<String, Class<PTNServiceTrafficData>> CLASS_NAME =
            new HashMap<String, Class<PTNServiceTrafficData>>(8);

    /**
     * Capacity 8 with load factor 1 holds the five entries without resizing.
     */
    private static final Map<String, String> COLUMN_NAME = new HashMap<String, String>(8, 1);

    private static final Map<String, String> TOP_SPEED_COLUMN_NAME =
            new HashMap<String, String>(32);

    private static final Map<String, String> TOP_UTIL_COLUMN_NAME =
            new HashMap<String, String>(32);

    private static final Map<String, String> LTE_BASE_COLUMN_NAME =
            new HashMap<String, String>(32);

    private final ObjectMapper mapper = new ObjectMapper();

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

    private String historySrvUrl;

    private String historySrvUrlCSV;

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
                restfulOptions.setRestTimeout(2 * 1000 * 60);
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
                restfulOptions.setRestTimeout(2 * 1000 * 60); // Set the time to 2 minutes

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

}
