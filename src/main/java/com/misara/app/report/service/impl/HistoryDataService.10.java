package com.misara.app.report.service.impl;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.reportservice.model.ExportBO;
import com.huawei.nce.reportservice.model.QueryBO;
import com.huawei.nce.reportservice.model.ResultBO;
import com.misara.app.report.model.historydata.ExportGroupHeaderStruct;
import com.misara.app.report.model.historydata.ExportGroupReportReq;
import com.misara.app.report.model.historydata.LTEBaseStationTrafficReq;
import com.misara.app.report.model.historydata.LTEBaseStationTrafficRsp;
import com.misara.app.report.model.historydata.PTNServiceTrafficData;
import com.misara.app.report.model.historydata.TopUtilizationGroupCustomerReq;
import com.misara.app.report.model.historydata.TopUtilizationGroupCustomerRsp;
import com.misara.app.report.model.historydata.common.OlapTableComReq;
import com.misara.app.report.model.historydata.ringdata.ProvinceCity;
import com.misara.app.report.model.summary.SummaryTableDataRsp;
import com.misara.app.report.model.summary.SummaryTableIndisDataInfo;
import com.misara.app.report.service.inf.IHistoryDataService;
import com.misara.app.report.util.ExportGroupReprotUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.util.SysEnvironment;
import com.misara.cbb.dataquery.history.req.Expression;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class HistoryDataService implements IHistoryDataService {

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(HistoryDataService.class);

    /**
     * The language is read once when the class loads. A later change in the environment is not
     * picked up.
     */
    private static String language = SysEnvironment.getLanguage();

    @Autowired
    private com.huawei.nce.reportservice.service.GroupReportService groupReportService;

    private final static Map<String, String> REPORT_NAME = new HashMap<>(8);

    private final static Map<String, Class<PTNServiceTrafficData>> CLASS_NAME = new HashMap<>(8);

    /**
     * Capacity 8 with load factor 1.0 holds eight entries without a rehash.
     */
    private final static Map<String, String> COLUMN_NAME = new HashMap<>(8, 1.0f);

    private final ObjectMapper mapper = new ObjectMapper();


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
                            double sumData = (Math.floor((Double) summaryTableDataValue / (1024 * 1024 * 1024f * 1024f) * 10000d)) / 10000d;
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

}
