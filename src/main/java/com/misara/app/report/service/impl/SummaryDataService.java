/*
 * Builds summary tables of historical report data and exports them as Excel workbooks or as
 * per-city CSV files packed into one archive. The query methods call dispachReq first. It quotes
 * like/in values, rewrites the province/city filter and may move the sort order into the dispatch
 * order. Data is then fetched through HistoryDataService or an OLAP REST GET, and each result goes
 * through the same steps: combine rows into SummaryTableIndisDataInfo entries, filter them by the
 * stored inventory and data conditions, sort them, then cut out the requested page. The export
 * methods call those query methods and lay out the rows by service-type bucket or by value
 * interval. The static export and parameter-check helpers are shared by every call.
 */
package com.misara.app.report.service.impl;

import com.huawei.bsp.biz.rest.RestAdapter;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.ralledor.app.sbf.report.bean.CityCode;
import com.ralledor.app.sbf.report.bean.ProvinceCode;
import com.ralledor.app.sbf.report.bean.ProvincesCitiesCode;
import com.ralledor.framework.report.util.ExportReportFileUtils;
import com.misara.app.report.datasource.Period;
import com.misara.app.report.datasource.TimeDataSource;
import com.misara.app.report.handler.autoexportsendreport.UnifyExportReport;
import com.misara.app.report.model.common.Error;
import com.misara.app.report.model.historydata.common.ListComparator;
import com.misara.app.report.model.historydata.common.MapComparator;
import com.misara.app.report.model.historydata.common.OlapTableComReq;
import com.misara.app.report.model.historydata.ringdata.ProvinceCity;
import com.misara.app.report.model.summary.SummaryPropertiesCfgInfoDataRsp;
import com.misara.app.report.model.summary.SummaryTableDataRsp;
import com.misara.app.report.model.summary.SummaryTableIndisDataInfo;
import com.misara.app.report.service.ProvinceCityNodeMgr;
import com.misara.app.report.service.inf.ISummaryDataService;
import com.misara.app.report.util.AreaUtil;
import com.misara.app.report.util.CSVUtils;
import com.misara.app.report.util.GroupReportCsvHeader;
import com.misara.app.report.util.PropertyDocUtil;
import com.misara.app.report.util.PropertyMgr;
import com.misara.app.report.util.RestTransferUtil;
import com.misara.app.report.util.UserDefineReportNameUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.util.SysEnvironment;
import com.misara.cbb.data.history.HistoryDataRsp;
import com.misara.cbb.data.history.Result;
import com.misara.cbb.data.history.Row;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.dataquery.history.req.Filter;
import com.misara.cbb.dataquery.history.req.Order;
import com.misara.cbb.olap.model.MapDataReq;
import com.misara.cbb.olap.model.MapFilter;
import com.misara.cbb.sysconfig.inventory.msg.MSG_SBI_RSP_INV;
import com.misara.cbb.sysconfig.inventory.util.InvRawService;

import java.io.File;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Spring bean registered under this name; besides constants it holds one UnifyExportReport
 * instance, used by the CSV export path.
 */
@Component("summaryDataServiceImpl")
public class SummaryDataService implements ISummaryDataService {
    /**
     * Page size of the inventory reader: a page with exactly this many records makes
     * getTableDataRsp request another page after the last record's uuid.
     */
    public static final int PAGESIZE = 1000;

    public static final String CSV = "csv";

    /**
     * Keys used both in row inventories and in value maps: 1100 carries the province (area1), 1006
     * the city (area2), and 10006 the indicator that is summed per service type.
     */
    public static final String PROP_ID_1100 = "1100";
    public static final String PROPID_1006 = "1006";
    public static final String INDICATOR_ID_10006 = "10006";
    /**
     * Literal that any inventory service type containing the management marker is rewritten to, so
     * serviceTypeMap needs an entry keyed by it for those rows to land in a bucket.
     */
    public static final String SERVICE_TYPE = "网管";
    /**
     * Bucket names in the combined data map: OTHER_KEY holds the total minus the rows that matched
     * a configured service type, TOTAL_KEY the sum of all matching rows; the _EN variants name the
     * same CSV columns in other languages.
     */
    public static final String OTHER_KEY = "其他";
    public static final String TOTAL_KEY = "总计";
    public static final String OTHER_KEY_EN = "others";
    public static final String TOTAL_KEY_EN = "sum";

    /**
     * A file type equal to this, ignoring case, selects the 2007 workbook writer and the .xlsx
     * suffix; any other value gives .xls.
     */
    private static final String XLSX = "XLSX";
    private static final String XLSX_SUFFIX = ".xlsx";
    private static final String XLS_SUFFIX = ".xls";
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(SummaryDataService.class);
    /**
     * Shared stateless helpers: one resolves export file names, paths, privileges and writers, the
     * other validates history-data request parameters.
     */
    private static final ExportFileOper EXPORT_OPER = new ExportFileOper();
    private static final ParamSecurityCheckOper PARAM_CHECK_OPER = new ParamSecurityCheckOper();
    /**
     * Table id that exportOLAPCommon routes to getTableDataRsp and writes cell values from
     * directly; any other table id goes through interval counting.
     */
    private static final String MODCOUNT_TABLE = "cjrcbK2aQh-oVNWS1j2WfA";
    /**
     * Table id that getTableDataRsp handles by issuing one history query per distinct area2 value
     * read from inventory.
     */
    private static final String PTN_SERVICE_TRAFFIC = "xEbBsz_rSyK_5fIJZ8s5OA";
    private static final String HISTORY_DATAS_URL = "/rest/misara/svc-history/v1/datas/report";
    /**
     * Endpoint that doRestRequest calls with GET, passing the serialized MapDataReq as the
     * "request" parameter.
     */
    private static final String QRY_OLAP_URL = "/rest/misara/svc-history/v1/datas/olap";
    /**
     * CSV file name pattern: {0} report code, {1} province code, {2} city code, {3} the suffix
     * taken from the city name, {4} the day as yyyyMMdd.
     */
    private static final String GROUPREPORT_EXPORT_FILE_NAME_FORMAT
            = "PTN_NRTM_{0}_{1}_{2}_HW_{3}_D_{4}_P01_END.csv";
    private static final Double DIGITAL_ERROR = 0.0001;
    private static final String ZH_CN = "zh_CN";

    private static final String NAME = "name";
    private static final String FORMULA = "formula";
    /**
     * Selector passed to getOlapRequest: TABLE_DATA builds interval-count stats, FORMAT_DATA_RSP
     * builds one sum stat per indicator.
     */
    private static final String TABLE_DATA = "tableData";
    private static final String FORMAT_DATA_RSP = "getformatdatarsp";
    private static final String TIME_ID = "time_id";
    /**
     * Keys of the map returned by getOlapRequest: the built MapDataReq and the map from generated
     * stat names to "low_high" interval labels.
     */
    private static final String MAP_DATA_REQ = "MapDataReq";
    private static final String DRUID_TO_NAME = "druidToName";
    /**
     * Language read once when the class loads; exportFormatDataListRsp reads it again per call to
     * choose labels.
     */
    private static final String ENV_LAN = SysEnvironment.getLanguage();
    private static final String RADIOLINK_BER = "r6007_i10096";

    private static final int UNIT_CONVERSION = 1000000;

    /**
     * Report code used in CSV file names, and the Excel model name when the language is not zh_CN.
     */
    private static final String PTN_HOUR_FLOW = "PTNhourflow";

    /**
     * Report id used to look up CSV headers and to name the zip directory for the CSV export.
     */
    private static final String REPORTNID_TIME_SUMMARY = "TWiFqhf1TuWgTtdLiHwizg";
    /**
     * Creates the zip working directory and packages the CSV files written by
     * exportFormatDataListRsp.
     */
    UnifyExportReport unifyExportReport = new UnifyExportReport();

    /**
     * get PTN table data,include tableId= cjrcbK2aQh-oVNWS1j2WfA and tableId =
     * xEbBsz_rSyK_5fIJZ8s5OA {@inheritDoc}
     *
     * @param orgreq
     */
    @Override
    public SummaryTableDataRsp getTableDataRsp(OlapTableComReq orgreq) {
        LOGGER.debug("OlapTableComReq = {}", JsonUtil.toJson(orgreq));
        SummaryTableDataRsp summaryDataRsp = new SummaryTableDataRsp();
        Error errorRsp = new Error();
        LOGGER.debug("serivce getSummaryData Started");
        try {
            // Normalization must happen before the query: like/in values get quoted, the
            // province/city filter is rewritten, and a sort on a calculated column is moved to the
            // dispatch order read later by getOLAPsortedData.
            OlapTableComReq req = dispachReq(orgreq);
            LOGGER.debug("setQueryingTime successlly");
            HistoryDataService historyDataService = new HistoryDataService();
            // Stays null on purpose: the FORMAT_DATA_RSP branch of getOlapRequest builds plain sum
            // stats and never reads interval bounds.
            Map<String, List<Double[]>> intervalList = null;

            //service traffic table: query once per area2
            if (null != req.getTableId() && req.getTableId().equals(PTN_SERVICE_TRAFFIC)) {
                LOGGER.info("req.getTableId(), {}", req.getTableId());
                RestfulParametes restfulParametes = new RestfulParametes();
                restfulParametes.put("attr", "area1,area2");
                InvRawService srv = new InvRawService();
                String uniqueField = "";

                // First inventory page of LocationPipe records, asked for only area1 and area2;
                // the empty uniqueField means "start from the beginning".
                MSG_SBI_RSP_INV<List<Map<String, Object>>> rsp = srv
                        .getResListByPage("LocationPipe", uniqueField, "area1,area2");
                if (null != rsp && null != rsp.getData()) {
                    // Takes area1 from the first record whose area1 is not blank, falling back to
                    // record 0; this single value is later stamped on every output row.
                    int rspNum = 0;
                    for (int i = 0; i < rsp.getData().size(); i++) {
                        String tempStr = (String) rsp.getData().get(i).get("area1");
                        if (StringUtils.isNotBlank(tempStr)) {
                            rspNum = i;
                            break;
                        }
                    }
                    String area1 = (String) rsp.getData().get(rspNum).get("area1");

                    List<Map<String, Object>> recordList = rsp.getData();
                    Set<String> area2Set = new HashSet<>();
                    // Collects distinct non-blank area2 values across pages. A full page of
                    // PAGESIZE records may mean more follow, so the next page starts after that
                    // page's last uuid; a shorter page ends the loop. Example: pages of 1000, 1000
                    // and 300 records cost three inventory calls.
                    while (!recordList.isEmpty()) {
                        for (Map<String, Object> area2Map : recordList) {
                            String area2 = (String) area2Map.get("area2");
                            if (StringUtils.isBlank(area2)) {
                                continue;
                            }
                            area2Set.add(area2);
                        }
                        if (recordList.size() == PAGESIZE) {
                            uniqueField = (String) recordList.get(PAGESIZE - 1).get("uuid");
                            MSG_SBI_RSP_INV<List<Map<String, Object>>> rspTemp = srv
                                    .getResListByPage("LocationPipe", uniqueField, "area1,area2");
                            recordList = rspTemp.getData();
                            LOGGER.info("recordList is {}", JsonUtil.toJson(recordList));
                        } else {
                            break;
                        }
                    }

                    // i is the position in the merged data list that the current area2 iteration
                    // stamps with area1 and area2.
                    int i = 0;
                    LOGGER.info("getTableDataRsp area2Set is {}", JsonUtil.toJson(area2Set));
                    // Before each query, the second condition of the inventory filter is
                    // overwritten with the quoted area2, so the request must carry at least two
                    // conditions. Example: area2 X becomes the value 'X'.
                    for (Object area2 : area2Set) {
                        //set area2 value to req
                        req.getFilter().getInvFilter().getCondList().get(1).setValue("'" + area2 + "'");
                        // A null response for any area2 aborts the whole call with an error,
                        // discarding rows gathered for earlier area2 values.
                        HistoryDataRsp historyDataRsp = historyDataService.getHisRingDataRsp(req);
                        if (historyDataRsp == null) {
                            LOGGER.error("historyDataRsp is null. Please Check req.");
                            errorRsp.setErrMsg("Error happened in: getHisRingDataRsp. Please Check req. ");
                            summaryDataRsp.setError(errorRsp);
                            return summaryDataRsp;
                        }

                        //if summaryDataRsp is null,  return the first one
                        if (null == summaryDataRsp.getData()) {
                            // The first area2 result becomes the response object; results for
                            // later area2 values are appended to its data list.
                            summaryDataRsp = getFormatData(historyDataRsp, req);
                        } else { //else put all the others to the first one ,then return
                            // formatData is only logged; the list appended below comes from a
                            // second getFormatData call on the same response.
                            List<SummaryTableIndisDataInfo> formatData = getFormatData(historyDataRsp, req).getData();
                            LOGGER.info("formatData.size() = {}", formatData.size());
                            LOGGER.info("List<SummaryTableIndisDataInfo> formatData = {}", JsonUtil.toJson(formatData));
                            LOGGER.info("List<SummaryTableIndisDataInfo> summaryDataRsp = {}",
                                    JsonUtil.toJson(summaryDataRsp));
                            summaryDataRsp.getData().addAll(getFormatData(historyDataRsp, req).getData());
                        }
                        // If the merged list has no entry at position i, the response gathered so
                        // far is returned at once and the remaining area2 values are not queried.
                        // Example: when the first area2 yields no rows, size 0 <= 0 returns
                        // immediately.
                        if (summaryDataRsp.getData().size() <= i) {
                            return summaryDataRsp;
                        }
                        // Only entry i is stamped, so this relies on each area2 query adding one
                        // row; the area2 value goes under key 1007 as well as being the filter
                        // value.
                        summaryDataRsp.getData().get(i).getValue().put(PROP_ID_1100, area1);
                        summaryDataRsp.getData().get(i).getValue().put("1007", area2);
                        //get query effective time
                        long effctiveTime = req.getStartTime();
                        // The effective query time reported here is the request start time.
                        summaryDataRsp.setEffectiveQueryTime(effctiveTime);
                        i++;
                    }
                    LOGGER.info("summaryDataRsp = {}", JsonUtil.toJson(summaryDataRsp));
                    return summaryDataRsp;
                } else {
                    return summaryDataRsp;
                }
            } else { //if req tableid != PTN_SERVICE_TRAFFIC
                // Generate olapRequest to get table data temp, which is map format
                Map<String, Object> requestMap = getOlapRequest(req, intervalList, FORMAT_DATA_RSP);
                // Single OLAP request built from one sum(...) stat per requested indicator,
                // grouped by time_id.
                MapDataReq request = (MapDataReq) requestMap.get(MAP_DATA_REQ);
                // Null means either no stats were built or the REST call failed; both end in the
                // error branch below.
                HistoryDataRsp historyDataRsp = doRestRequest(request);
                LOGGER.info("historyDataRsp = {}", JsonUtil.toJson(historyDataRsp));
                LOGGER.info("historyDatareq = {}", JsonUtil.toJson(req));
                if (historyDataRsp != null) {
                    summaryDataRsp = getFormatData(historyDataRsp, req);
                    //get query effective time
                    long effctiveTime = req.getStartTime();
                    summaryDataRsp.setEffectiveQueryTime(effctiveTime);
                    LOGGER.info("summaryDataRsp = {}", JsonUtil.toJson(summaryDataRsp));
                    return summaryDataRsp;
                } else {
                    LOGGER.error("HisRingDataRsp is null. Please Check req.");
                    errorRsp.setErrMsg("Error happened in: getHisRingDataRsp. Please Check req.");
                    summaryDataRsp.setError(errorRsp);
                    return summaryDataRsp;
                }
            }
        } catch (ServiceException e) {
            // The error text is the exception id followed directly by its message, with no
            // separator.
            errorRsp.setErrMsg(e.getId() + e.getMessage());
            LOGGER.error("[ServiceException]: getTableDataRsp failed.exp is {}", e.getMessage());
            summaryDataRsp.setError(errorRsp);
            return summaryDataRsp;
        }

    }

    /**
     * get formated list data{@inheritDoc}
     *
     * @param orgreq
     */
    @Override
    public List<SummaryTableDataRsp> getFormatDataListRsp(OlapTableComReq orgreq) {
        LOGGER.debug("start getTableListRsp orgreq = {}", JsonUtil.toJson(orgreq));
        List<SummaryTableDataRsp> summaryDataRspList = new ArrayList<SummaryTableDataRsp>();

        //check time interval if more than one days we should return empty
        if ((orgreq.getEndTime() - orgreq.getStartTime()) > 24 * 60 * 60 * 1000) {
            // A window longer than one day (86,400,000 ms) yields an empty list with no error
            // entry. Example: a 25-hour window returns [].
            return summaryDataRspList;
        }
        SummaryTableDataRsp summaryDataRsp = new SummaryTableDataRsp();
        Error errorRsp = new Error();
        try {
            // 24 * 3600 selects the Period whose value is one day; the window may move to the day
            // after the latest stored data before filters are touched.
            resetDateTime(orgreq, 24 * 3600);
            OlapTableComReq req = dispachReq(orgreq);

            //增加隐藏条件
            Filter filter = addDomainCond(req.getFilter());
            // The same filter object is set back; addDomainCond has already appended condition3 to
            // its criteria and condition list.
            req.setFilter(filter);
            LOGGER.info("add empty city condtion before: {}" +JsonUtil.toJson(req));
            //添加城市为空条件
            req = AreaUtil.addEmptyCityCondition(req);
            // AreaUtil returns the request it modified, so req is reassigned before it is logged
            // and queried.
            LOGGER.info("add empty city condtion later: {}" +JsonUtil.toJson(req));
            HistoryDataService historyDataService = new HistoryDataService();
            // Unlike the OLAP path, this query goes through HistoryDataService; a null response
            // yields a one-element list holding only the error.
            HistoryDataRsp historyDataRsp = historyDataService.getHisRingDataRsp(req);
            if (historyDataRsp == null) {
                LOGGER.error("Error happened in: getHisRingDataRsp. Please Check req.");
                errorRsp.setErrMsg("Error happened in: getHisRingDataRsp. Please Check req.");
                summaryDataRsp.setError(errorRsp);
                summaryDataRspList.add(summaryDataRsp);
                return summaryDataRspList;
            }
            // One response per city and service-type bucket, city-major; null if service-type
            // processing throws, and that null is returned to the caller.
            summaryDataRspList = getFormatDataList(historyDataRsp, req);
            LOGGER.info("summaryDataRsp = {}", JsonUtil.toJson(summaryDataRspList));
        } catch (ServiceException e) {
            errorRsp.setErrMsg(e.getId() + e.getMessage());
            LOGGER.error("{} {}", e.getId(), e.getMessage());
            summaryDataRsp.setError(errorRsp);
            summaryDataRspList.add(summaryDataRsp);
            return summaryDataRspList;
        }
        LOGGER.debug("finish getTableListRsp summaryDataRspList = {}", JsonUtil.toJson(summaryDataRspList));
        return summaryDataRspList;
    }


    /**
     * Mutates the given filter in place. " and condition3 " is appended to the criteria text, and
     * a matching expression with id condition3 (1104 like '%ptn%') is added so the id referenced
     * in the criteria exists. Example: "condition1" becomes "condition1 and condition3 ". The
     * inventory filter, its criteria and its condition list must all be non-null.
     */
    private Filter addDomainCond(Filter filter) {
        Condition condition = filter.getInvFilter();
        String criteria = condition.getCriteria();
        criteria = criteria + " and condition3 ";
        condition.setCriteria(criteria);

        Expression domainCond = new Expression();
        domainCond.setId("condition3");
        domainCond.setName("1104");
        domainCond.setOperator("like");
        domainCond.setValue("'%ptn%'");
        List<Expression> conditions = condition.getCondList();
        conditions.add(domainCond);
        return filter;
    }

    /**
     * Moves a stale window onto the day after the latest stored data. For the Period whose value
     * equals reqPeriod it asks TimeDataSource for the latest time of the request type; -1 leaves
     * the request untouched. If latest + 2 days is still before the requested end, the window
     * becomes [latest + 1 day, latest + 2 days - 1 s]; otherwise the original times are set back.
     * Example: latest L, end L + 3 days gives start L + 86,400,000 and end L + 172,799,000. The
     * int products stay below Integer.MAX_VALUE before they are widened to long.
     */
    public void resetDateTime(OlapTableComReq req, int reqPeriod) {
        TimeDataSource tds = new TimeDataSource();
        long endTime = req.getEndTime();
        long startTime = req.getStartTime();
        String resType = req.getType();
        for (Period period : Period.values()) {
            if (reqPeriod == period.getValue()) {
                long endT = tds.getLatestDateTime(resType, period.getFlag());
                LOGGER.info("endT = {}", endT);
                if (endT != -1) {
                    if ((endT + 24 * 3600 * 1000 * 2) < endTime) {
                        endTime = endT + 24 * 3600 * 1000 * 2 - 1000;
                        startTime = endT + 24 * 3600 * 1000;
                    }
                    req.setEndTime(endTime);
                    req.setStartTime(startTime);
                }
            }
        }
    }

    /**
     * get single-service data in a city
     */
    private List<SummaryTableDataRsp> getFormatDataList(HistoryDataRsp historyDataRsp,
                                                        OlapTableComReq req) {
        // Turns one history response into a flat list of responses, one per city and configured
        // bucket, in city-then-bucket order that the exporter relies on.
        try {
            //获取配置的业务类型
            String serviceTypeString = PropertyMgr.getInstance().getConfigValue("serviceTypes",
                    "LTE,3G,2G,groupCustomer,homeBandwidth,networkManagement,其他,总计");
            // Config value "serviceTypes" fixes both the bucket names and their order; the default
            // has eight entries, the group size exportFormatDataListRsp assumes.
            LOGGER.warn("serviceTypeString is {}", serviceTypeString);
            String[] arr = serviceTypeString.split(",");
            List<String> serviceTypes = Arrays.asList(arr);
            LOGGER.info("serviceTypes is {}", JsonUtil.toJson(serviceTypes));
            //一种业务类型可以配置多个值
            Map<String, String> serviceTypeMap = new HashMap<>();
            // Builds the raw-to-bucket map: each bucket's own config entry lists the raw 1007
            // values it covers, comma-separated; an empty entry adds nothing. Example: bucket 3G
            // configured as "a,b" maps a and b to 3G. A raw value listed under two buckets keeps
            // the later one.
            for (String serviceType : serviceTypes) {
                String customServiceTypes = PropertyMgr.getInstance().getConfigValue(serviceType, "");
                LOGGER.warn("serviceType is {} customServiceTypes is {}", serviceType, customServiceTypes);
                if ("".equals(customServiceTypes)) {
                    continue;
                }
                if (customServiceTypes.contains(",")) {
                    String[] cusArr = customServiceTypes.split(",");
                    for (String customServiceType : cusArr) {
                        serviceTypeMap.put(customServiceType, serviceType);
                    }
                } else {
                    serviceTypeMap.put(customServiceTypes, serviceType);
                }
            }
            // Distinct city values across all rows, including a null if some row lacks 1006;
            // province is the first non-null 1100 value seen.
            Set<String> citySet = new HashSet<>();
            String province = null;
            for (Result result : historyDataRsp.getResultSet()) {
                if (null == result) {
                    continue;
                }
                for (Row row : result.getRows()) {
                    if (null == row) {
                        continue;
                    }
                    String city = row.getInventory().get(PROPID_1006);
                    if (!citySet.contains(city)) {
                        citySet.add(city);
                    }
                    if (null == province) {
                        province = row.getInventory().get(PROP_ID_1100);
                    }
                }
            }
            LOGGER.info("citySet = {}", JsonUtil.toJson(citySet));
            // Capacity is cities times buckets, the exact number of responses added below.
            List<SummaryTableDataRsp> summaryDataRspList =
                    new ArrayList<SummaryTableDataRsp>(citySet.size() * serviceTypes.size());
            // Each city is aggregated separately; a bucket with no data still gets a response with
            // an empty list and no total, so positions in the output stay aligned.
            for (String city : citySet) {
                Map<String, List<SummaryTableIndisDataInfo>> combinedDataMap =
                        dbValueFormatByServiceType(historyDataRsp, req,
                                serviceTypeMap, city, province);
                for (String serviceType : serviceTypes) {
                    SummaryTableDataRsp summaryTableDataRsp = new SummaryTableDataRsp();
                    List<SummaryTableIndisDataInfo> reslutListFilted;
                    List<SummaryTableIndisDataInfo> reslutListsorted;
                    List<SummaryTableIndisDataInfo> pageSelected;
                    if (!combinedDataMap.containsKey(serviceType)) {
                        List<SummaryTableIndisDataInfo> nullDatas = new ArrayList<>();
                        summaryTableDataRsp.setData(nullDatas);
                    } else {
                        // Same filter, sort and page steps as getFormatData, applied to one
                        // bucket's entries.
                        reslutListFilted = getConditionFiltedData(combinedDataMap.get(serviceType), req);
                        reslutListsorted = getOLAPsortedData(reslutListFilted, req);
                        pageSelected = getSelectedPageData(reslutListsorted, req);
                        summaryTableDataRsp.setData(pageSelected);
                        //get query effective time
                        long effctiveTime = req.getEndTime();
                        // Effective time here is the request end time, unlike getTableDataRsp,
                        // which reports the start.
                        summaryTableDataRsp.setEffectiveQueryTime(effctiveTime);
                        // Total is the count after filtering and before paging.
                        summaryTableDataRsp.setTotal(reslutListFilted.size());
                    }
                    summaryDataRspList.add(summaryTableDataRsp);
                }
            }
            LOGGER.info("finish getFormatDataList summaryDataRspList = {}", summaryDataRspList.size());
            return summaryDataRspList;
        } catch (ServiceException e) {
            LOGGER.error("getFormatDataList exception", e.getMessage());
            return null;
        }
    }

    /**
     * get DB value format by servicetype<br>
     *
     * @param hisDataRsp
     * @param req
     */
    private Map<String, List<SummaryTableIndisDataInfo>> dbValueFormatByServiceType(
            HistoryDataRsp hisDataRsp, OlapTableComReq req, Map<String, String> serviceTypeMap, String city,
            String province) {
        // Aggregates one city across all time points. sumData and calData are shared by every
        // result, so each time point appends at most one total entry and one remainder entry to
        // them.
        Map<String, List<SummaryTableIndisDataInfo>> combinedDataMap = new HashMap<>();
        List<Result> resultSet = hisDataRsp.getResultSet();
        NumberFormat nFormat = NumberFormat.getNumberInstance();
        Set<Long> timeSet = new HashSet<>();
        nFormat.setMaximumFractionDigits(2);

        List<SummaryTableIndisDataInfo> sumData = new ArrayList<>();//总计
        List<SummaryTableIndisDataInfo> calData = new ArrayList<>();//其他

        // The fuzzyMatching list is read from config and logged; the code below does not consult
        // it.
        String fuzzyMatching = PropertyMgr.getInstance().getConfigValue("fuzzyMatching", "网管,管理");
        LOGGER.warn("fuzzyMatching is {}", fuzzyMatching);
        String[] arr = fuzzyMatching.split(",");
        List<String> fuzzyMatchList = Arrays.asList(arr);
        LOGGER.info("fuzzyMatchList is {}", JsonUtil.toJson(fuzzyMatchList));

        // With a known city and province only rows of that city are aggregated; otherwise every
        // row is taken and no city or province keys are copied into the totals.
        if (null != city && null != province) {
            for (Result result : resultSet) {
                analysisRowWithCityInf(result, req, timeSet, serviceTypeMap, combinedDataMap, sumData, calData, city);
            }
        } else {
            for (Result result : resultSet) {
                analysisRowWithoutCityInf(result, req, timeSet, serviceTypeMap, combinedDataMap, sumData,
                        calData);
            }
        }
        LOGGER.debug("DB values combined by userdefined successfully.");
        return combinedDataMap;
    }

    /**
     * analysis rows with city inf.<br>
     *
     * @param hisData, req, timeSet, serviceTypeMap, combinedDataMap, sumData, calData, city
     */
    private void analysisRowWithCityInf(Result hisData, OlapTableComReq req, Set<Long> timeSet,
                                        Map<String, String> serviceTypeMap,
                                        Map<String, List<SummaryTableIndisDataInfo>> combinedDataMap,
                                        List<SummaryTableIndisDataInfo> sumData,
                                        List<SummaryTableIndisDataInfo> calData, String city) {
        String serviceType;
        Double dataValue;
        String type;
        String area1;
        String area2;
        List<Row> rowData = hisData.getRows();
        long time = hisData.getTime();
        // Per time point: sumValue adds every matching row, calculatedValue adds rows mapped to a
        // configured bucket, and serviceTrafficSum keeps each bucket's running total within this
        // result only.
        Map<String, Object> sumValue = new HashMap<>();
        Map<String, Object> calculatedValue = new HashMap<>();
        calculatedValue.put(INDICATOR_ID_10006, 0.0);
        Map<String, Double> serviceTrafficSum = new HashMap<>();
        for (Row tmpRow : rowData) {
            Map<String, Double> data = tmpRow.getData();
            Map<String, String> inventory = tmpRow.getInventory();
            serviceType = inventory.get("1007");
            //只统计地市级数据
            area1 = inventory.get(PROP_ID_1100);
            area2 = inventory.get(PROPID_1006);
            // Rows missing service type, province or city, or belonging to another city, add
            // nothing to any bucket or total.
            if (null != serviceType && null != area1 && null != area2 && area2.equals(city)) {
                if (serviceType.contains("管理")) {
                    serviceType = "网管";
                }
                SummaryTableIndisDataInfo tempMap = new SummaryTableIndisDataInfo();
                Map<String, Object> value = new HashMap<>();
                dataValue = 0.0;
                timeSet.add(time);
                type = "I";
                tempMap.setType(type);
                // A missing data map or missing indicator counts as 0.0 for this row.
                if (null != data && null != data.get(INDICATOR_ID_10006)) {
                    value.put(INDICATOR_ID_10006, data.get(INDICATOR_ID_10006));
                    dataValue = data.get(INDICATOR_ID_10006);
                } else {
                    value.put(INDICATOR_ID_10006, 0.0);
                }
                // Province and city are copied into the value map so exported rows can show them.
                value.put(PROP_ID_1100, area1);
                value.put(PROPID_1006, area2);
                if (null == calculatedValue.get(INDICATOR_ID_10006)) {
                    calculatedValue.put(INDICATOR_ID_10006, 0.0);
                }
                // serviceTypeMap keys are unique, so at most one entry matches this row's service
                // type. The first row of a bucket in this time point appends a new entry; later
                // rows add the running sum and replace the last entry. Example: rows of 3G worth 5
                // and 7 at time t leave one 3G entry of 12. Replacing the last entry holds because
                // serviceTrafficSum is new for every call.
                for (Map.Entry<String, String> entry : serviceTypeMap.entrySet()) {
                    if (serviceType.equals(entry.getKey())) {
                        List<SummaryTableIndisDataInfo> combinedData = combinedDataMap.get(entry.getValue());
                        tempMap.setTime(time);
                        tempMap.setId(req.getType());
                        if (!serviceTrafficSum.containsKey(entry.getValue())) {
                            tempMap.setValue(value);
                        } else {
                            value.put(INDICATOR_ID_10006, Double.parseDouble(value.get(INDICATOR_ID_10006).toString())
                                    + serviceTrafficSum.get(entry.getValue()));
                            tempMap.setValue(value);
                        }
                        if (null == combinedData) {
                            combinedData = new ArrayList<>();
                        }
                        int size = combinedData.size();
                        if (!serviceTrafficSum.containsKey(entry.getValue())) {
                            combinedData.add(size, tempMap);
                        } else {
                            combinedData.set(size - 1, tempMap);
                        }
                        combinedDataMap.put(entry.getValue(), combinedData);
                        serviceTrafficSum.put(entry.getValue(), Double.parseDouble(value.get(INDICATOR_ID_10006).toString()));
                        // calculatedValue grows by the row's own value, not by the running bucket
                        // sum, so the mapped total is counted once per row.
                        calculatedValue.put(INDICATOR_ID_10006,
                            Double.parseDouble(calculatedValue.get(INDICATOR_ID_10006).toString()) + dataValue);
                    }
                }
                // The total counts every row of the city, whether or not its service type maps to
                // a bucket.
                if (null == sumValue.get(INDICATOR_ID_10006)) {
                    sumValue.put(INDICATOR_ID_10006, 0.0);
                }
                sumValue.put(INDICATOR_ID_10006, Double.parseDouble(sumValue.get(INDICATOR_ID_10006).toString())
                    + dataValue);
                sumValue.put(PROP_ID_1100, area1);
                sumValue.put(PROPID_1006, area2);
            }
        }
        // When no row of this city matched, sumValue never received the indicator and nothing is
        // added for this time point.
        if (null == sumValue.get(INDICATOR_ID_10006)) {
            return;
        }
        SummaryTableIndisDataInfo tempSumMap = new SummaryTableIndisDataInfo();
        tempSumMap.setTime(time);
        tempSumMap.setType("I");
        tempSumMap.setId(req.getType());
        tempSumMap.setValue(sumValue);
        sumData.add(sumData.size(), tempSumMap);
        combinedDataMap.put(TOTAL_KEY, sumData);
        //添加其他字段
        Map<String, Object> restValue = new HashMap<>();
        // Remainder = total minus mapped rows. Example: a total of 20 with 12 mapped gives 8 under
        // OTHER_KEY.
        restValue.put(INDICATOR_ID_10006, Double.parseDouble(sumValue.get(INDICATOR_ID_10006).toString())
            - Double.parseDouble(calculatedValue.get(INDICATOR_ID_10006).toString()));
        restValue.put(PROP_ID_1100, sumValue.get(PROP_ID_1100));
        restValue.put(PROPID_1006, sumValue.get(PROPID_1006));
        SummaryTableIndisDataInfo restSumMap = new SummaryTableIndisDataInfo();
        restSumMap.setTime(time);
        restSumMap.setType("I");
        restSumMap.setId(req.getType());
        restSumMap.setValue(restValue);
        calData.add(calData.size(), restSumMap);
        combinedDataMap.put(OTHER_KEY, calData);

        LOGGER.info("combinedDataMap = {}", combinedDataMap.size());
        LOGGER.debug("combinedDataMap = {}", JsonUtil.toJson(combinedDataMap));
    }

    /**
     * analysis rows without city inf.<br>
     *
     * @param hisData, req, timeSet, serviceTypeMap, combinedDataMap, sumData, calData
     */
    private void analysisRowWithoutCityInf(Result hisData, OlapTableComReq req, Set<Long> timeSet,
                                           Map<String, String> serviceTypeMap,
                                           Map<String, List<SummaryTableIndisDataInfo>> combinedDataMap,
                                           List<SummaryTableIndisDataInfo> sumData,
                                           List<SummaryTableIndisDataInfo> calData) {
        // Same aggregation as analysisRowWithCityInf without a city filter: rows only need a
        // service type, and a total and remainder entry is appended on every call.
        String serviceType;
        Double dataValue;
        String type;
        List<Row> rowData = hisData.getRows();
        long time = hisData.getTime();
        SummaryTableIndisDataInfo tempSumMap = new SummaryTableIndisDataInfo();
        Map<String, Object> sumValue = new HashMap<>();
        SummaryTableIndisDataInfo restSumMap = new SummaryTableIndisDataInfo();
        Map<String, Object> restValue = new HashMap<>();
        Map<String, Object> calculatedValue = new HashMap<>();
        Map<String, Double> serviceTrafficSum = new HashMap<>();
        // Rows without a 1007 service type are skipped entirely and do not reach the total.
        for (Row tmpRow : rowData) {
            Map<String, Double> data = tmpRow.getData();
            Map<String, String> inventory = tmpRow.getInventory();
            serviceType = inventory.get("1007");
            if (null == serviceType) {
                continue;
            }
            if (serviceType.contains("管理")) {
                serviceType = "网管";
            }
            SummaryTableIndisDataInfo tempMap = new SummaryTableIndisDataInfo();
            Map<String, Object> value = new HashMap<>();
            dataValue = 0.0;
            timeSet.add(time);
            type = "I";
            tempMap.setType(type);
            if (null != data && null != data.get(INDICATOR_ID_10006)) {
                value.put(INDICATOR_ID_10006, data.get(INDICATOR_ID_10006));
                dataValue = data.get(INDICATOR_ID_10006);
            } else {
                value.put(INDICATOR_ID_10006, 0.0);
            }
            if (null == calculatedValue.get(INDICATOR_ID_10006)) {
                calculatedValue.put(INDICATOR_ID_10006, 0.0);
            }
            // At most one entry matches. The first row of a bucket appends an entry; later rows
            // add the running sum and replace the last entry, leaving one cumulative entry per
            // bucket and time point.
            for (Map.Entry<String, String> entry : serviceTypeMap.entrySet()) {
                if (serviceType.equals(entry.getKey())) {
                    List<SummaryTableIndisDataInfo> combinedData = combinedDataMap.get(entry.getValue());
                    tempMap.setTime(time);
                    tempMap.setId(req.getType());
                    if (!serviceTrafficSum.containsKey(entry.getValue())) {
                        tempMap.setValue(value);
                    } else {
                        value.put(INDICATOR_ID_10006, Double.parseDouble(value.get(INDICATOR_ID_10006).toString())
                                + serviceTrafficSum.get(entry.getValue()));
                        tempMap.setValue(value);
                    }
                    if (null == combinedData) {
                        combinedData = new ArrayList<>();
                    }
                    int size = combinedData.size();
                    if (!serviceTrafficSum.containsKey(entry.getValue())) {
                        combinedData.add(size, tempMap);
                    } else {
                        combinedData.set(size - 1, tempMap);
                    }
                    combinedDataMap.put(entry.getValue(), combinedData);
                    serviceTrafficSum.put(entry.getValue(), Double.parseDouble(value.get(INDICATOR_ID_10006).toString()));
                    calculatedValue.put(INDICATOR_ID_10006,
                            Double.parseDouble(calculatedValue.get(INDICATOR_ID_10006).toString()) + dataValue);
                    LOGGER.error("==dataValue is:{}", dataValue);
                    LOGGER.error("==Double.parseDouble(calculatedValue.get(\"10006\").toString())+dataValu is:{} {}",
                            Double.parseDouble(calculatedValue.get(INDICATOR_ID_10006).toString()), dataValue);
                }
            }
            // The total includes rows whose service type matches no configured bucket; that
            // difference becomes the remainder below.
            if (null == sumValue.get(INDICATOR_ID_10006)) {
                sumValue.put(INDICATOR_ID_10006, 0.0);
            }
            sumValue.put(INDICATOR_ID_10006, Double.parseDouble(sumValue.get(INDICATOR_ID_10006).toString()) + dataValue);
        }
        // Total and remainder entries built here carry no province or city keys, since sumValue
        // never receives them in this method.
        tempSumMap.setTime(time);
        tempSumMap.setType("I");
        tempSumMap.setId(req.getType());
        tempSumMap.setValue(sumValue);
        LOGGER.error("The tempSumMap sumValue is:{}", sumValue);
        int sumSize = sumData.size();
        sumData.add(sumSize, tempSumMap);
        combinedDataMap.put(TOTAL_KEY, sumData);
        //添加其他字段
        restValue.put(INDICATOR_ID_10006, Double.parseDouble(sumValue.get(INDICATOR_ID_10006).toString())
                - Double.parseDouble(calculatedValue.get(INDICATOR_ID_10006).toString()));
        restValue.put(PROP_ID_1100, sumValue.get(PROP_ID_1100));
        restValue.put(PROPID_1006, sumValue.get(PROPID_1006));
        restSumMap.setTime(time);
        restSumMap.setType("I");
        restSumMap.setId(req.getType());
        restSumMap.setValue(restValue);
        int calDataSize = calData.size();
        calData.add(calDataSize, restSumMap);
        combinedDataMap.put(OTHER_KEY, calData);
        LOGGER.info("combinedDataMap = {}", combinedDataMap.size());
    }

    /**
     * export formated list data{@inheritDoc}
     */
    @Override
    public String exportFormatDataListRsp(OlapTableComReq req, String exportType) {
        LOGGER.error("start exportFormatDataListRsp ");
        if (null == req) {
            return null;
        }
        // File name resolved by the export helper; an empty result ends the export with null.
        String fileName = EXPORT_OPER.getFileName(req.getFileName());
        if (StringUtils.isEmpty(fileName)) {
            LOGGER.error("the template name is empty!");
            return null;
        }
        // Labels in the same order as the default serviceTypes config. A response's position
        // inside its city group picks its label, and both arrays have eight entries.
        String[] serviceTypesZh = {"LTE", "3G", "2G", "集客", "家宽", "网管", "其他", "总计"};
        String[] serviceTypesEn = {"LTE", "3G", "2G", "group", "homeTraffic", "网管", "others", "sum"};
        String language = SysEnvironment.getLanguage();
        List<String> headers = GroupReportCsvHeader.getGroupReportCsvHeader(REPORTNID_TIME_SUMMARY);
        String[] serviceTypes;
        if (language.equals(ZH_CN)) {
            serviceTypes = serviceTypesZh;
        } else {
            serviceTypes = serviceTypesEn;
        }
        List<Map<String, Object>> rstRowsMap = new ArrayList<Map<String, Object>>();
        // One response per city and bucket, in city-major order; the loops below walk this list in
        // groups of serviceTypes.length.
        List<SummaryTableDataRsp> summaryDataRspList = this.getFormatDataListRsp(req);
        LOGGER.warn("summaryDataRspList is {}", JsonUtil.toJson(summaryDataRspList));

        // Any export type other than "csv" produces an Excel file whose headers come from the
        // request: province, city and service type, then 24 hourly columns.
        if (!"csv".equals(exportType)) {
            String modelName;
            if (!ZH_CN.equals(ENV_LAN)) {
                modelName = PTN_HOUR_FLOW;
            } else {
                modelName = "分时业务流量汇总";
            }
            String xlsName = UserDefineReportNameUtil
                    .getUserDefineReportName(modelName, req.getPeriod(), req.getStartTime());
            headers = req.getHeaders();
            PoiWriter poiWriter = EXPORT_OPER.getPoiWriter(headers, xlsName);
            if (poiWriter == null) {
                LOGGER.error("file path is not exist");
                return xlsName + XLS_SUFFIX;
            }

            // m walks cities and n buckets, so the response index is n + m * 8. Example: city 1,
            // bucket 2 is index 10. A trailing partial group is not exported.
            for (int m = 0; m < summaryDataRspList.size() / (serviceTypes.length); m++) {
                for (int n = 0; n < serviceTypes.length; n++) {//serviceType
                    SummaryTableDataRsp summaryTableDataRsp = summaryDataRspList.get(n + m * serviceTypes.length);

                    Map<String, Object> summaryTableDataRspMap = new HashMap<String, Object>();
                    // A bucket with no entries produces no row at all.
                    if (null != summaryTableDataRsp.getData() && 0 != summaryTableDataRsp.getData().size()) {
                        if (null != summaryTableDataRsp.getData().get(0).getValue().get(PROP_ID_1100)) {
                            summaryTableDataRspMap
                                    .put(headers.get(0), summaryTableDataRsp.getData().get(0).getValue().get(PROP_ID_1100));
                        } else {
                            summaryTableDataRspMap.put(headers.get(0), null);
                        }
                        if (null != summaryTableDataRsp.getData().get(0).getValue().get(PROPID_1006)) {
                            summaryTableDataRspMap
                                    .put(headers.get(1), summaryTableDataRsp.getData().get(0).getValue().get(PROPID_1006));
                        } else {
                            summaryTableDataRspMap.put(headers.get(1), null);
                        }

                        summaryTableDataRspMap.put(headers.get(2), serviceTypes[n]);
                        boolean isEmpty = true;
                        if (null != summaryTableDataRsp.getData()) {
                            // All 24 hour cells start blank so hours without data appear empty
                            // rather than missing.
                            for (int i = 23; i >= 0; i--) {
                                summaryTableDataRspMap.put(headers.get(i + 3), "");
                            }
                            for (SummaryTableIndisDataInfo summaryTableIndisDataInfo : summaryTableDataRsp.getData()) {
                                if (null != summaryTableIndisDataInfo.getValue().get(INDICATOR_ID_10006)) {
                                    double value = (Double) (summaryTableIndisDataInfo.getValue().get(INDICATOR_ID_10006));
                                    // Zero values leave their cell blank; a row is kept only if at
                                    // least one hour is non-zero.
                                    if (value != 0.0) {
                                        isEmpty = false;
                                        // The hour of the entry time in the JVM default time zone
                                        // picks the column; +3 skips the three leading columns.
                                        int index = getIndexByTime(summaryTableIndisDataInfo.getTime());
                                        //按1024^4换算单位，保留4位小数
                                        value = Math.floor(value / (1024.0 * 1024 * 1024) / 1024 * 10000) / 10000;
                                        // Example of the conversion above: 2,199,023,255,552 gives
                                        // 2.0, and floor truncates, so 1.23456 becomes 1.2345.
                                        summaryTableDataRspMap.put(headers.get(index + 3), value);
                                    }
                                }
                            }
                        }
                        if (!isEmpty) {
                            rstRowsMap.add(summaryTableDataRspMap);
                        }
                    }
                }
            }
            EXPORT_OPER.exportExcel(poiWriter, rstRowsMap, headers);
            LOGGER.error("exportFormatDataListRsp success, file is:{}", xlsName);
            // Returns the workbook name even when no rows passed the filters.
            return xlsName + XLS_SUFFIX;
        }

        // CSV path: province and city codes are looked up once and used for the code columns and
        // the file names.
        ProvincesCitiesCode provincesCitiesCode = NodePropertiesService.getNodeCode();
        Date date = new Date(req.getStartTime());
        double tBitUbitValue = 1024.0 * 1024 * 1024 * 1024;
        DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String time = format.format(date);
        HashSet<String> cityAndProvinceInfoSets = new HashSet<>();
        LOGGER.warn("summaryDataRspList is {}", JsonUtil.toJson(summaryDataRspList));

        // Each group of eight responses becomes one CSV row for one city, with every bucket summed
        // over all hours and shown in units of 1024^4 with two decimals.
        for (int i = 0; i < summaryDataRspList.size(); i += 8) {//8 service types per city
            Map<String, Object> rstMap = new HashMap<>();
            double otherCount = 0.0;
            double count = 0.0;
            String i18nTime = language.equals(ZH_CN)? "时间":"Time";
            rstMap.put(i18nTime, time);
            for (int j = i; j < i + 8 && j < summaryDataRspList.size(); j++) {
                List<SummaryTableIndisDataInfo> dataList = summaryDataRspList.get(j).getData();
                // Position inside the group picks the label; it matches the config order only
                // while serviceTypes keeps the eight default entries.
                int index = j % serviceTypes.length;
                String key = serviceTypes[index];
                // Empty buckets get a blank cell; the other and total columns are always written
                // afterwards, so a city with no data still shows 0.00 there.
                if (CollectionUtils.isEmpty(dataList)) {
                    rstMap.put(key, "");
                    continue;
                }
                // Only the first non-empty bucket of a group fills the province, city and code
                // columns; later calls find the keys already set.
                setCityAndProvinceInfo(dataList, rstMap, cityAndProvinceInfoSets, provincesCitiesCode);
                // Positions 5 and 6 are added together. Because the "other" label equals OTHER_KEY
                // or OTHER_KEY_EN, the column written after the loop holds their sum. Example: 1.0
                // and 0.5 units give 1.50.
                if (index == 5 || index == 6) {//网管，其他
                    otherCount += getServiceTypesCount(dataList);
                }
                // Position 7 feeds only the total column written after the loop, not a column of
                // its own.
                if (index == 7) {
                    count += getServiceTypesCount(dataList);//总计
                } else {
                    rstMap.put(key,
                            String.format(Locale.ROOT, "%.2f", getServiceTypesCount(dataList) / tBitUbitValue));
                }

            }
            rstMap.put((language.equals(ZH_CN))? OTHER_KEY : OTHER_KEY_EN,
                    String.format(Locale.ROOT, "%.2f", otherCount / tBitUbitValue));
            rstMap.put((language.equals(ZH_CN)) ? TOTAL_KEY : TOTAL_KEY_EN,
                    String.format(Locale.ROOT, "%.2f", count / tBitUbitValue));
            rstRowsMap.add(rstMap);
        }
        String reportCode = PTN_HOUR_FLOW;
        // Working directory named from the report id, the window and the "d" granularity; the
        // archive is built from it at the end.
        String zipDirName = unifyExportReport.createZipDir(REPORTNID_TIME_SUMMARY,
            req.getStartTime(), req.getEndTime(), "d");
        LOGGER.warn("city and province info sets is {}", JsonUtil.toJson(cityAndProvinceInfoSets));
        // This initial name appears only in the final log line when no city produced a file name.
        String tempFileName = fileName + (new SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.US)).format(new Date());
        // One CSV per distinct "city,province" key; each call gets the full row list together with
        // that key. Keys whose codes cannot be found are skipped.
        for (String cityAndProvinceInfoSet : cityAndProvinceInfoSets) {
            tempFileName = getTempFileName(cityAndProvinceInfoSet, provincesCitiesCode, time, reportCode);
            if (tempFileName == null) {
                continue;
            }
            tempFileName = zipDirName + File.separator + tempFileName;
            LOGGER.warn("city and province info is {},rstRowsMap is {}", cityAndProvinceInfoSet,
                    JsonUtil.toJson(rstRowsMap));
            CSVUtils.exportCsv(cityAndProvinceInfoSet, tempFileName, rstRowsMap, headers);
        }
        LOGGER.warn("exportFormatDataListRsp success, file is:{}", tempFileName);
        return unifyExportReport.packageCsvFiles(zipDirName);
    }

    /**
     * Sums indicator 10006 over all entries; every entry must carry that key, as those built by
     * the analysis methods do.
     */
    private double getServiceTypesCount(List<SummaryTableIndisDataInfo> dataList) {
        double sum = 0.0;
        for (SummaryTableIndisDataInfo temp : dataList) {
            sum += Double.valueOf(temp.getValue().get(INDICATOR_ID_10006).toString());
        }
        return sum;
    }

    /**
     * Hour of day (0-23) in the JVM default time zone. Example: 14:30 gives 14; the % 24 keeps the
     * value inside the 24 hour columns.
     */
    private int getIndexByTime(long time) {
        Calendar date = Calendar.getInstance();
        date.setTime(new Date(time));
        int hour = date.get(Calendar.HOUR_OF_DAY);
        return hour % 24;
    }

    /**
     * Reads city and province from the first entry and records them as "city,province", the comma
     * form that getTempFileName splits. Each column is written only while absent from the row, so
     * the first call for a row wins. Codes are looked up only when their name column is first
     * filled. Labels follow GroupReportCsvHeader.language rather than the system language.
     */
    private void setCityAndProvinceInfo(List<SummaryTableIndisDataInfo> dataList, Map<String, Object> rstMap,
            Set<String> cityAndProvinceInfoSets, ProvincesCitiesCode provincesCitiesCode) {
        String cCode = null;
        String pCode = null;
        Object city = dataList.get(0).getValue().get(PROPID_1006);
        Object province = dataList.get(0).getValue().get(PROP_ID_1100);
        cityAndProvinceInfoSets.add(dataList.get(0).getValue().get(PROPID_1006) + ","
                + dataList.get(0).getValue().get(PROP_ID_1100));
        LOGGER.warn("cityAndProvinceInfoSets is {}", JsonUtil.toJson(cityAndProvinceInfoSets));

        String i18nProvince = ZH_CN.equals(GroupReportCsvHeader.language) ? "省份" : "Province";
        if (!rstMap.containsKey(i18nProvince)) {
            rstMap.put(i18nProvince, province);
            ProvinceCode provinceCode = ProvinceCityNodeMgr.getProvinceCode(province.toString(), provincesCitiesCode);
            if (provinceCode != null) {
                pCode = provinceCode.getProvinceCode();
            }
        }

        String i18nProvinceCode = ZH_CN.equals(GroupReportCsvHeader.language) ? "省份代码" : "Province Code";
        if (!rstMap.containsKey(i18nProvinceCode)) {
            rstMap.put(i18nProvinceCode, pCode);
        }

        String i18nCity = ZH_CN.equals(GroupReportCsvHeader.language) ? "地市" : "City";
        if(!rstMap.containsKey(i18nCity)){
            rstMap.put(i18nCity, city);
            CityCode cityCode = ProvinceCityNodeMgr.getCityCode(province.toString(), city.toString(), provincesCitiesCode);
            if (cityCode != null) {
                cCode = cityCode.getCityCode();
            }
        }

        String i18nCityCode = ZH_CN.equals(GroupReportCsvHeader.language) ? "地市代码" : "City Code";
        if (!rstMap.containsKey(i18nCityCode)) {
            rstMap.put(i18nCityCode, cCode);
        }
    }

    /**
     * Splits the key into city [0] and province [1]. The file suffix is the city-name part after
     * the first underscore, else "1". Example: "X_2" gives "2". Returns null unless both codes are
     * found; otherwise a name such as
     * PTN_NRTM_<report>_<pCode>_<cCode>_HW_1_D_<yyyyMMdd>_P01_END.csv.
     */
    private String getTempFileName(String cityAndProvinceInfoSet, ProvincesCitiesCode provincesCitiesCode,
                                   String time, String reportCode) {
        String[] lists = cityAndProvinceInfoSet.split(",");
        String xFlat;
        if (lists[0].contains("_")) {
            xFlat = lists[0].split("_")[1];
        } else {
            xFlat = "1";
        }
        CityCode cityCode = ProvinceCityNodeMgr.getCityCode(lists[1], lists[0], provincesCitiesCode);
        ProvinceCode provinceCode = ProvinceCityNodeMgr.getProvinceCode(lists[1], provincesCitiesCode);
        String csvFileName = null;
        if (cityCode == null || provinceCode == null) {
            LOGGER.error("current city is {}, no code found for it", lists[0]);
        } else {
            String cCode = cityCode.getCityCode();
            String pCode = provinceCode.getProvinceCode();
            LOGGER.info("provinceName:{}, provinceCode:{}, cityName:{},cityCode:{}",
                    new Object[]{lists[1], pCode, lists[0], cCode});
            csvFileName = MessageFormat.format(GROUPREPORT_EXPORT_FILE_NAME_FORMAT,
                    reportCode, pCode, cCode, xFlat, time);
        }
        return csvFileName;
    }

    @Override
    public SummaryTableDataRsp getIntervalCountData(OlapTableComReq orgreq) {
        // Interval-count query: counts how many rows fall into each configured value range of each
        // indicator, per time point.
        SummaryTableDataRsp summaryTableDataRsp = new SummaryTableDataRsp();
        Error errorRsp = new Error();
        try {
            OlapTableComReq req = dispachReq(orgreq);
            // Null means no table id or no configured columns; loading the configuration can also
            // throw a ServiceException.
            Map<String, List<Double[]>> intervalList = getIntervalMap(req);
            if (null == intervalList) {
                LOGGER.error("[Commonerror]: Error happened in: getIntervalMap(req). Please Check req. ");
                errorRsp.setErrMsg("Error happened in: getIntervalMap(req). Please Check req. ");
                summaryTableDataRsp.setError(errorRsp);
                return summaryTableDataRsp;
            }
            // TABLE_DATA stats are one case-when count per interval; the returned map also holds
            // the stat-name-to-interval labels needed to read the response.
            Map<String, Object> requestMap = getOlapRequest(req, intervalList, TABLE_DATA);

            MapDataReq request = (MapDataReq) requestMap.get(MAP_DATA_REQ);

            HistoryDataRsp historyDataRsp = doRestRequest(request);

            if (historyDataRsp == null) {
                LOGGER.error("[Commonerror]: Error happened in: getHisRingDataRsp(req). Please Check req. ");
                errorRsp.setErrMsg("Error happened in: getHisRingDataRsp(req). Please Check req. ");
                summaryTableDataRsp.setError(errorRsp);
                return summaryTableDataRsp;
            }
            // Reshapes the counts into per-indicator maps of interval label to count, then
            // filters, sorts and pages them.
            summaryTableDataRsp = getOlapRsp(historyDataRsp, req, requestMap);
            //get query effective time
            long effctiveTime = req.getEndTime();
            // Effective time is the request end time.
            summaryTableDataRsp.setEffectiveQueryTime(effctiveTime);
            return summaryTableDataRsp;
        } catch (ServiceException e) {
            errorRsp.setErrMsg(e.getId() + e.getMessage());
            LOGGER.error("[ServiceException]: do getIntervalCountData() failed.exp is {}", e.getMessage());
            summaryTableDataRsp.setError(errorRsp);
            return summaryTableDataRsp;
        }
    }

    /**
     * get formatData
     *
     * @throws ServiceException
     */
    private SummaryTableDataRsp getFormatData(HistoryDataRsp historyDataRsp, OlapTableComReq req)
            throws ServiceException {
        // Flattens every row, filters by the stored conditions, sorts by the dispatch order if one
        // was set, and pages. Total is the filtered count before paging.
        SummaryTableDataRsp summaryTableDataRsp = new SummaryTableDataRsp();
        List<SummaryTableIndisDataInfo> combinedData;
        List<SummaryTableIndisDataInfo> reslutListFilted;
        List<SummaryTableIndisDataInfo> reslutListsorted;
        List<SummaryTableIndisDataInfo> pageSelected;
        combinedData = dBvalueFormatNew(historyDataRsp, req);
        reslutListFilted = getConditionFiltedData(combinedData, req);
        reslutListsorted = getOLAPsortedData(reslutListFilted, req);
        pageSelected = getSelectedPageData(reslutListsorted, req);
        summaryTableDataRsp.setData(pageSelected);
        summaryTableDataRsp.setTotal(reslutListFilted.size());
        return summaryTableDataRsp;
    }

    @Override
    public SummaryPropertiesCfgInfoDataRsp getSummaryPropertiesCfgInfoData(String docName,
                                                                            String tableId)
            throws ServiceException {
        // Configuration lives under the application root in
        // module/misara_report/com.misara.app.report/config/<docName>.properties.
        String filepath =
                DefaultEnvUtil.getAppRoot() + File.separator + "module" + File.separator + "misara_report"
                        + File.separator + "com.misara.app.report" + File.separator + "config"
                        + File.separator + docName + ".properties";
        Error errorInfo = new Error();
        SummaryPropertiesCfgInfoDataRsp propertyRsp = new SummaryPropertiesCfgInfoDataRsp();
        Properties cfg = PropertyDocUtil.readFromFile(filepath);
        // The table's property is a comma list of indicator keys, each of which is itself a
        // property holding that indicator's ranges.
        String tableproperty = cfg.getProperty(tableId);
        if (tableproperty == null) {
            String msg = "[NULL], The table:" + tableId + "has no setting in property document";
            LOGGER.error(msg);
            errorInfo.setErrMsg(msg);
            propertyRsp.setErrorInfo(errorInfo);
            return propertyRsp;
        }
        String[] indicatorproperty = null;
        indicatorproperty = tableproperty.trim().split(",");
        Map<String, List<String>> intervalProperty = new HashMap<>(); // <指标id, 指标的所有区间>
        for (String indiProp : indicatorproperty) {
            String valueIntervalStr = cfg.getProperty(indiProp); // 某个指标的区间 100_100000,
            // 100000_500000,500000_1000000,1000000_2000000
            if (valueIntervalStr != null) {
                // Each "low_high" range is normalized through Double. Example: "100_100000"
                // becomes "100.0_100000.0". A range without "_" or with a non-numeric bound throws
                // an unchecked exception.
                String[] orgIntervalList = valueIntervalStr.trim().split(",");
                List<String> doubleIntervalList = new ArrayList<String>(orgIntervalList.length);
                for (String singleInterval : orgIntervalList) {
                    String[] temp = singleInterval.split("_");
                    String doubleInterval = Double.parseDouble(temp[0]) + "_" + Double.parseDouble(temp[1]);
                    doubleIntervalList.add(doubleInterval);
                }
                intervalProperty.put(indiProp, doubleIntervalList);// <指标id, 指标的所有区间>,如<upstreamPeakRate,
                // [upstreamPeakRate] -
                // [100_100000;
                // 100000_500000;
                // 500000_1000000;
                // 1000000_2000000;]
                // >
            } else {
                // The first indicator without ranges ends the call with an error response and no
                // result list.
                String errorMsg =
                        "[NULL],The table:has no setting indicator intervals in property document"
                                + indiProp;
                LOGGER.error(errorMsg);
                errorInfo.setErrMsg(errorMsg);
                propertyRsp.setErrorInfo(errorInfo);
                return propertyRsp;
            }
        }
        // Columns keep the configured indicator order, which getIntervalMap and dealTableData
        // walk.
        propertyRsp.setResultList(intervalProperty);
        propertyRsp.setTotal(intervalProperty.size());
        propertyRsp.setColums(indicatorproperty);
        return propertyRsp;

    }

    /**
     * db olap data format new method<br>
     *
     * @param hisDataRsp
     * @param req
     */
    private List<SummaryTableIndisDataInfo> dBvalueFormatNew(HistoryDataRsp hisDataRsp, OlapTableComReq req) {
        // One entry per row, id set to the request type and time taken from the enclosing result;
        // capacity comes from the response total cast to int.
        List<SummaryTableIndisDataInfo> combinedData = new ArrayList<SummaryTableIndisDataInfo>((int) hisDataRsp.getTotal());
        List<Result> resultSet = hisDataRsp.getResultSet();
        for (Result hisData : resultSet) {
            List<Row> rowData = hisData.getRows();
            long time = hisData.getTime();
            SummaryTableIndisDataInfo summaryTableIndisDataInfo = new SummaryTableIndisDataInfo();
            for (Row tmpRow : rowData) {
                summaryTableIndisDataInfo = new SummaryTableIndisDataInfo();
                Map<String, Double> data = tmpRow.getData();
                summaryTableIndisDataInfo.setId(req.getType());
                summaryTableIndisDataInfo.setTime(time);
                summaryTableIndisDataInfo.setType("I");

                Map<String, Object> countMap = new HashMap<String, Object>();
                for (Map.Entry<String, Double> entry : data.entrySet()) {
                    // Null or NaN values, and entries with an empty key, are stored as 0.0 so
                    // later filters and comparators always find a number.
                    if (null == entry || null == entry.getValue() || StringUtils.isEmpty(entry.getKey())
                            || Double.isNaN(entry.getValue())) {
                        if (null != entry) {
                            countMap.put(entry.getKey(), 0.0);
                        }
                        continue;
                    }
                    countMap.put(entry.getKey(), entry.getValue());
                }
                summaryTableIndisDataInfo.setValue(countMap);
                combinedData.add(summaryTableIndisDataInfo);
            }
        }
        return combinedData;
    }

    /**
     * get intervalList<br>
     *
     * @param reqOrigin
     * @throws ServiceException
     */
    private Map<String, List<Double[]>> getIntervalMap(OlapTableComReq reqOrigin)
            throws ServiceException {
        // Loads the "RTNSummary" interval configuration on first use and stores it on the request,
        // so later steps and exportOLAPCommon reuse it.
        ServiceException exception = new ServiceException();
        SummaryPropertiesCfgInfoDataRsp propertyCfg = null;
        if (reqOrigin.getPropertyCfg() == null) {
            if (reqOrigin.getTableId() == null) {
                return null;
            }
            try {
                propertyCfg = getSummaryPropertiesCfgInfoData("RTNSummary", reqOrigin.getTableId());
                reqOrigin.setPropertyCfg(propertyCfg);
            } catch (ServiceException e) {
                exception.setId("No propertyCfg or tableId in Req");
                LOGGER.error("[Commonerror]: No propertyCfg or tableId in Req.");
                throw exception;
            }
        } else {
            propertyCfg = reqOrigin.getPropertyCfg();
        }

        // A configuration missing for the table carries an error and no columns, which ends here
        // as a null result.
        String[] indicators = propertyCfg.getColums(); // [upstreamPeakRate]
        if (null == indicators) {
            return null;
        }
        Map<String, List<Double[]>> intervalTotalMap = new HashMap<String, List<Double[]>>();// <指标id,
        // 指标的所有区间([100,
        // 10000])>
        for (String indicator : indicators) {
            // Each "low_high" label becomes a two-element bound array. Example: "100.0_100000.0"
            // gives {100.0, 100000.0}. Every column must have an entry in the result list.
            Object[] intervalArray = propertyCfg.getResultList().get(indicator).toArray(); // [100_10000,
            // 10000_50000,
            // 50000_100000]
            List<Double[]> indicatorIntervals = new ArrayList<Double[]>(intervalArray.length); // 指标的所有区间([100,
            // 10000])
            for (Object obj : intervalArray) {
                String[] twosides = obj.toString().split("_");
                double leftvalue = Double.parseDouble(twosides[0]);
                double rightvalue = Double.parseDouble(twosides[1]);
                Double[] sinlecomparator = {leftvalue, rightvalue}; // 100,10000那个区间，如：500到1000，左边界为500，右边界为1000
                indicatorIntervals.add(sinlecomparator);
            }
            intervalTotalMap.put(indicator, indicatorIntervals);// <指标id,指标的所有区间([100-10000]，[]，[])>
        }
        return intervalTotalMap;
    }

    /**
     * dispach the request from inteface.1.dispath order,dataFilter,and dataSource when exist aggration or
     * count2.count 3.oly need one invFilter condidtion.<br>
     *
     * @param req
     * @return
     * @throws ServiceException
     */
    private OlapTableComReq dispachReq(OlapTableComReq req) throws ServiceException {
        // Mutates and returns the same request; a missing inventory filter aborts with a
        // ServiceException.
        ServiceException exception = new ServiceException();
        Condition reqInvFilter = req.getFilter().getInvFilter();

        if (null == reqInvFilter) {
            String errorMsg = "[Commonerror]: Error happend in :dispachReq_reqInvFilter.At least one invFilter needed.";
            exception.setId(errorMsg);
            LOGGER.error(errorMsg);
            throw exception;
        }
        /* 1. dispach the like条件的value */
        updateLikeConditionValue(reqInvFilter.getCondList());
        Condition reqDataFilter = req.getFilter().getDataFilter();
        if (null != reqDataFilter) {
            updateLikeConditionValue(reqDataFilter.getCondList());
        }
        /* 2.dispach the 省份地市字段 */
        Filter reqFilter = req.getFilter();
        req.setFilter(ProvinceCity.getInstance().getProvinceCityFilter(reqFilter));
        /* 3.dispatch the olap sort order */
        Order order = req.getOrder();
        // When the order column is one of the calculated filters, the order is removed from the
        // query and kept as the dispatch order, so sorting happens after aggregation in
        // getOLAPsortedData.
        if (null != order && req.getCaculateFilters().indexOf(order.getColumn().getName()) > -1) {
            req.setOrder(null);
            req.setDispatchOrder(order);
        }
        return req;
    }

    /**
     * like条件的value添加单引号<br>
     *
     * @param expressions
     */
    private void updateLikeConditionValue(List<Expression> expressions) {
        // A null list is left alone; every expression must have a non-null operator and value.
        if (expressions == null) {
            return;
        }

        for (Expression expression : expressions) {
            String operator = expression.getOperator();
            String expressionValue = expression.getValue();
            // like/not like values are wrapped in single quotes unless they already contain one.
            // Example: abc becomes 'abc'.
            if (operator.equalsIgnoreCase("like") || "not like".equalsIgnoreCase(operator)) {
                if (expressionValue.indexOf("'") == -1) {
                    expression.setValue("'" + expressionValue + "'");
                }
            } else if ("in".equalsIgnoreCase(operator)) {
                // in values lose their parentheses, are split on commas and each is quoted.
                // Example: "(a,b)" becomes "('a','b')". Values are quoted unconditionally, so they
                // must arrive unquoted.
                String[] tempvalueList = expressionValue.replaceAll("[()]", "").split(",");
                StringBuffer setValue = new StringBuffer();
                setValue.append('(');
                for (String tempVal : tempvalueList) {
                    // Length > 1 means at least one value follows the opening parenthesis, so a
                    // separator is needed.
                    if (setValue.length() > 1) {
                        setValue.append(',');
                    }
                    String single = "'" + tempVal + "'";
                    setValue.append(single);
                }
                setValue.append(')');
                expression.setValue(setValue.toString());
            }
        }
    }

    /**
     * get olap Rsp
     *
     * @throws ServiceException
     */
    private SummaryTableDataRsp getOlapRsp(HistoryDataRsp hisDataRsp, OlapTableComReq req,
                                           Map<String, Object> requestMap) throws ServiceException {
        // Same steps as getFormatData, but rows come from interval counts and sorting always uses
        // ListComparator.
        SummaryTableDataRsp summaryTableDataRsp = new SummaryTableDataRsp();
        List<SummaryTableIndisDataInfo> combinedData;
        List<SummaryTableIndisDataInfo> reslutListFilted;
        List<SummaryTableIndisDataInfo> reslutListsorted;
        List<SummaryTableIndisDataInfo> pageSelected;
        combinedData = getCombinedData(hisDataRsp, req, requestMap);
        reslutListFilted = getConditionFiltedData(combinedData, req);
        reslutListsorted = getOLAPsortedDataNew(reslutListFilted);
        pageSelected = getSelectedPageData(reslutListsorted, req);
        summaryTableDataRsp.setData(pageSelected);
        summaryTableDataRsp.setTotal(reslutListsorted.size());
        return summaryTableDataRsp;
    }

    /**
     * get combine data from rest restfulResponse<br>
     *
     * @param hisDataRsp
     * @throws ServiceException
     */
    private List<SummaryTableIndisDataInfo> getCombinedData(HistoryDataRsp hisDataRsp, OlapTableComReq req,
                                                            Map<String, Object> requestMap) throws ServiceException {
        List<SummaryTableIndisDataInfo> combinedData = new ArrayList<SummaryTableIndisDataInfo>((int) hisDataRsp.getTotal());
        // druidToName maps generated stat names such as "abc0" to "low_high" labels, as filled by
        // dealTableData.
        @SuppressWarnings("unchecked")
        Map<?, ?> druidToName = (Map<?, ?>) requestMap.get(DRUID_TO_NAME);
        List<Result> resultSet = hisDataRsp.getResultSet();
        for (Result hisData : resultSet) {
            List<Row> rowData = hisData.getRows();
            long time = hisData.getTime();

            for (Row tmpRow : rowData) {
                SummaryTableIndisDataInfo summaryTableIndisDataInfo = new SummaryTableIndisDataInfo();
                Map<String, Object> tempMap = new HashMap<String, Object>();
                List<String> colums = req.getIndicators(); // [upstreamPeakRate]
                // Stats are matched to an indicator by substring, and contains is case-sensitive
                // while dealTableData lowercases the stat names.
                for (String colum : colums) {
                    Map<String, Integer> countMap = new HashMap<String, Integer>();
                    Map<String, Double> data = tmpRow.getData();
                    for (Map.Entry<String, Double> entry : data.entrySet()) {
                        String key = entry.getKey();
                        if (key.contains(colum)) {
                            double value = entry.getValue();
                            // Counts are truncated to int and stored under their interval label.
                            // Example: stat abc1 = 45.0 becomes {"1000.0_5000.0": 45}.
                            countMap.put((String) druidToName.get(key), (int) value); // countMap<upstreamPeakRate,
                            // [100_10000---23,
                            // 10000_50000--45,
                            // 50000_100000--5]>
                        }
                    }
                    tempMap.put(colum, countMap); // tempMap<指标id,
                    // [100_10000---23,
                    // 10000_50000--45,
                    // 50000_100000--5]>
                }
                // The entry id is the first requested indicator, whatever the number of
                // indicators.
                summaryTableIndisDataInfo.setId(colums.get(0));
                summaryTableIndisDataInfo.setTime(time);
                summaryTableIndisDataInfo.setType("I");
                summaryTableIndisDataInfo.setValue(tempMap); // <指标id,
                // [100_10000---23,
                // 10000_50000--45,
                // 50000_100000--5]>
                combinedData.add(summaryTableIndisDataInfo);
            }
        }
        return combinedData;
    }

    /**
     * filter data according to condition<br>
     *
     * @param combinedData
     * @param req
     * @return
     * @throws ServiceException
     */
    private List<SummaryTableIndisDataInfo> getConditionFiltedData(
            List<SummaryTableIndisDataInfo> combinedData, OlapTableComReq req) throws ServiceException {

        // Inventory conditions are applied first, then data conditions, each narrowing the
        // previous result; with no conditions the input list itself is returned.
        List<SummaryTableIndisDataInfo> reslutListTemp = combinedData;
        List<Expression> storageInvCondList = req.getStorageInvCondList();
        List<Expression> storageDataCondList = req.getStorageDataCondList();

        for (Expression expression : storageInvCondList) {
            String name = expression.getName();
            String operate = expression.getOperator();
            String value = expression.getValue();
            reslutListTemp = operationFilter(reslutListTemp, name, operate, value);
        }
        List<SummaryTableIndisDataInfo> conditionDataTemp = reslutListTemp;

        for (Expression expression : storageDataCondList) {
            String name = expression.getName();
            String operate = expression.getOperator();
            String value = expression.getValue();
            conditionDataTemp = operationFilter(conditionDataTemp, name, operate, value);
        }
        return conditionDataTemp;
    }

    /**
     * dispatch operation<br>
     *
     * @param reslutListTemp, name, operate, value
     * @throws ServiceException
     */
    private List<SummaryTableIndisDataInfo> operationFilter(List<SummaryTableIndisDataInfo> reslutListTemp,
                                                               String name, String operate, String value) throws ServiceException {
        /*
         * keep only the elements whose field value satisfies "field operate value",
         * evaluated by the JavaScript engine with the operands passed as bindings
         */
        String[] operationremp = {">", ">=", "=", "==", "<=", "<", "!="};
        // Only the listed comparison operators keep any element; any other operator, like
        // included, yields an empty list.
        List<SummaryTableIndisDataInfo> caculatedReslutList = new ArrayList<>();
        for (SummaryTableIndisDataInfo mapdata : reslutListTemp) {
            if (Arrays.asList(operationremp).contains(operate)) {
                // "=" is rewritten to "==" for the script engine; the rewrite carries over to
                // later elements.
                if (operate.contentEquals("=")) {
                    operate = "==";
                }
                // A new engine is created for every element. Without a JavaScript engine the
                // method returns what it has collected, which is nothing at the first element.
                ScriptEngineManager engineManager = new ScriptEngineManager();
                ScriptEngine engine = engineManager.getEngineByName("JavaScript");
                if (null == engine) {
                    return caculatedReslutList;
                }
                Bindings bindings = engine.createBindings();
                // The field must exist in every element's value map; operands are converted so
                // numeric text compares as numbers.
                bindings.put("left", toScriptOperand(mapdata.value.get(name).toString()));
                bindings.put("right", toScriptOperand(value));
                // The script text is fixed ("left", the operator, "right") and the operands travel
                // as bindings. Example: 5 > "3" evaluates 5.0 > 3.0 and keeps the element.
                String scriptText = "left".concat(operate).concat("right");
                try {
                    boolean comp = (boolean) engine.eval(scriptText, bindings);
                    if (comp == true) {
                        caculatedReslutList.add(mapdata);
                    }
                } catch (ScriptException e) {
                    // An element whose comparison fails to evaluate is dropped, and the next
                    // element is still processed.
                    LOGGER.error("[ServiceException]: ScriptException {}", e.getMessage());
                }
            }
        }
        return caculatedReslutList;
    }

    // numbers are compared as numbers, anything else as plain text
    private Object toScriptOperand(String text) {
        // Example: "12" becomes 12.0, while "abc" stays a string and compares as text.
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            return text;
        }
    }

    /**
     * get sorted data from sorted<br>
     *
     * @param reslutListFilted
     * @return
     */
    private List<SummaryTableIndisDataInfo> getOLAPsortedDataNew(
            List<SummaryTableIndisDataInfo> reslutListFilted) {
        // Sorts the given list in place with ListComparator and returns that same list.
        Collections.sort(reslutListFilted, new ListComparator());
        return reslutListFilted;
    }

    /**
     * get sorted data<br>
     *
     * @param reslutListFilted
     * @param req
     * @return
     * @throws ServiceException
     */
    @SuppressWarnings("unchecked")
    private List<SummaryTableIndisDataInfo> getOLAPsortedData(
            List<SummaryTableIndisDataInfo> reslutListFilted, OlapTableComReq req)
            throws ServiceException {
        // Sorting happens only when dispachReq moved a calculated-column order into the dispatch
        // order; otherwise the list keeps its input order. MapComparator sorts it in place.
        Order olaporder = req.getDispatchOrder();
        if (olaporder != null) {
            if (olaporder.getColumn() != null) {
                String sortColName = req.getDispatchOrder().getColumn().getName();
                if (req.getCaculateFilters().indexOf(sortColName) > -1) {
                    Collections.sort(reslutListFilted, new MapComparator(req));
                }
            }
        }
        return reslutListFilted;
    }

    /**
     * get page selected data<br>
     *
     * @param resultList
     * @param req
     */
    private List<SummaryTableIndisDataInfo> getSelectedPageData(
            List<SummaryTableIndisDataInfo> resultList, OlapTableComReq req) {
        // Pages are 1-based; a page number or length of 0 returns the whole list unpaged.
        int pageNumber = req.getPageNumber();
        int displayLength = req.getDisplayLength();
        if (pageNumber == 0 || displayLength == 0) {
            return resultList;
        }
        List<SummaryTableIndisDataInfo> pagedList =
                new ArrayList<SummaryTableIndisDataInfo>();
        // Example: page 2 of size 10 over 15 items gives start 10 and end min(19, 14) = 14, so
        // five items. A page past the end gives start > end and an empty list.
        int start = (pageNumber - 1) * displayLength;
        int end =
                (pageNumber * displayLength) - 1 < resultList.size() - 1
                        ? (pageNumber * displayLength) - 1 : resultList.size() - 1;
        if (!resultList.isEmpty()) {
            for (int i = start; i <= end; i++) {
                pagedList.add(resultList.get(i));
            }
        }
        return pagedList;
    }

    /**
     * check filename does not contain illegal character<br>
     *
     */
    private boolean checkFileNameValid(String fileName) {
        // Blank names are invalid. Otherwise the name is NFKC-normalized first, so full-width
        // forms fold to their ASCII equivalents. Any of \ / % : * ? " < > | then rejects it.
        // Example: a full-width colon becomes ":" and fails.
        if (StringUtils.isNotBlank(fileName)) {
            String regex = "[\\\\/%:\\*\\?\"<>|]";
            Pattern pattern = Pattern.compile(regex);

            Matcher matcher = pattern.matcher(Normalizer.normalize(fileName, Normalizer.Form.NFKC));

            if (!matcher.find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * history data export interface
     *
     * @throws ServiceException
     */
    @Override
    public String exportOLAPCommon(OlapTableComReq req) throws ServiceException {
        // The order is detached while the parameters are checked and put back afterwards, so the
        // check sees the request without it.
        Order exportOrder = req.getOrder();
        req.setOrder(null);
        if (!PARAM_CHECK_OPER.securityCheckHistoryDataParam(req)) {
            LOGGER.error("[Commonerror]: exportHistoryData req invalid:{}", exportOrder);
            throw new ServiceException("1000006",
                    HttpURLConnection.HTTP_BAD_REQUEST);
        }
        req.setOrder(exportOrder);
        SummaryTableDataRsp rsp = null;
        LOGGER.info("[Commoninfo]: exportOLAPCommon req:{}", RestTransferUtil.tansferRequest(req));
        // The table id must be set. Rows of MODCOUNT_TABLE come from getTableDataRsp; every other
        // table uses interval counts.
        if (req.getTableId().equals(MODCOUNT_TABLE)) {
            rsp = getTableDataRsp(req);
        } else {
            rsp = getIntervalCountData(req);
        }
        Calendar cal = Calendar.getInstance();
        // Name pattern: requested name, start date and export time, joined by underscores.
        String fileName =
                req.getFileName() + "_" + ExportReportFileUtils.formatDate(req.getStartTime()) + "_"
                        + ExportReportFileUtils.formatDate(cal.getTimeInMillis());
        // The character check runs only when checkPrivilege returns false for this name and path.
        if (!EXPORT_OPER.checkPrivilege(EXPORT_OPER.getFilePath(), fileName)) {
            if (!checkFileNameValid(fileName)) {
                LOGGER.error("[Commonerror]:file Name is invalid!");
                throw new ServiceException("1000006",
                        HttpURLConnection.HTTP_BAD_REQUEST);
            }
        }
        // 从前台获取展示名，指标在表格中展示指标中英文名称
        List<String> headers = req.getHeaders();
        String exportType = req.getFileType();
        PoiWriter poiWriter = null;
        if (XLSX.equalsIgnoreCase(exportType)) {
            poiWriter = EXPORT_OPER.get2007PoiWriter(headers, fileName);
            fileName = fileName + XLSX_SUFFIX;
        } else {
            poiWriter = EXPORT_OPER.getPoiWriter(headers, fileName);
            fileName = fileName + XLS_SUFFIX;
        }
        // No writer means the export directory is missing; the name is returned without writing a
        // file.
        if (poiWriter == null) {
            LOGGER.warn("[NULL], file path is not exist");
            return fileName;
        }
        // An empty result still produces a workbook with only the header row.
        if (rsp.getTotal() < 1) {
            LOGGER.warn("[NULL], export failed the query result is null!");
            List<Map<String, Object>> hisDataMap = new ArrayList<Map<String, Object>>();
            // 导出excel
            if (XLSX.equalsIgnoreCase(exportType)) {
                EXPORT_OPER.export2007Excel(poiWriter, hisDataMap, headers);
            } else {
                EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);
            }
            return fileName;
        }

        ServiceException exception = new ServiceException();
        // Missing data with an error message becomes an HTTP 400 ServiceException carrying that
        // message.
        if (rsp.getData() == null) {
            exception.setHttpCode(HttpURLConnection.HTTP_BAD_REQUEST);
            if (rsp.getError().getErrMsg() != null && !rsp.getError().getErrMsg().isEmpty()) {
                exception.setId(rsp.getError().getErrMsg());
                LOGGER.error("[Commonerror]: get data from response failed, rsp.getData() is null.");
                throw exception;
            } else {
                LOGGER.error("[Commonerror]: export failed the query result is null!");
                List<Map<String, Object>> hisDataMap = new ArrayList<Map<String, Object>>();
                EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);
            }
        }
        List<SummaryTableIndisDataInfo> allResultlist = rsp.getData();
        ArrayList<Map<String, Object>> rstRowsMap =
                new ArrayList<Map<String, Object>>(allResultlist.size());
        // Each entry becomes one row: the first header holds the entry time as a date string, and
        // header i reads column id i - 1.
        for (SummaryTableIndisDataInfo result : allResultlist) {
            Map<String, Object> rowData = new HashMap<String, Object>();
            HistoryDataService historyDataService = new HistoryDataService();
            rowData.put(headers.get(0), historyDataService.utcToDateString(result.getTime()));
            List<String> columnIdList = req.getColumnIdList();
            for (int i = 1; i < headers.size(); i++) {
                Object value = result.getValue().get(columnIdList.get(i - 1));
                value = formatDataUnit(value);
                // For MODCOUNT_TABLE the raw value is written, or "-" when it is null.
                if (req.getTableId().equals(MODCOUNT_TABLE)) {
                    rowData.put(headers.get(i), value);
                } else {
                    String[] intervalIndicators = req.getPropertyCfg().getColums();
                    // The counts map key is the configured column after its first underscore,
                    // minus its first character. Example: "r6007_i10096" gives "10096". The cell
                    // holds that map's count for the column id, and the last configured column
                    // wins.
                    for (String intervalIndi : intervalIndicators) {
                        Map<?, ?> intervalValue =
                                (Map<?, ?>) result.getValue().get(intervalIndi.split("_")[1].substring(1));
                        rowData.put(headers.get(i), intervalValue.get(columnIdList.get(i - 1)));
                    }
                }
            }
            rstRowsMap.add(rowData);
        }
        // 导出excel
        if (XLSX.equalsIgnoreCase(exportType)) {
            EXPORT_OPER.export2007Excel(poiWriter, rstRowsMap, headers);
        } else {
            EXPORT_OPER.exportExcel(poiWriter, rstRowsMap, headers);
        }
        LOGGER.warn("[Commoninfo]: export history success, file is: {}", fileName);
        return fileName;
    }

    /**
     * format data<br>
     */
    public Object formatDataUnit(Object obj) {
        // Null becomes "-" so empty cells show a dash; any other value is returned as is.
        if (null == obj) {
            return "-";
        }

        return obj;
    }

    /**
     * get olap Request
     *
     * @return map holding the MapDataReq and the druidToName mapping
     */
    private Map<String, Object> getOlapRequest(OlapTableComReq req, Map<String, List<Double[]>> intervalList,
                                              String type) {
        // Period and window are copied from the request, the request filter is deep-copied as a
        // MapFilter, and results are grouped by time_id.
        MapDataReq request = new MapDataReq();
        request.setPeriod(req.getPeriod());
        request.setStartTime(req.getStartTime());
        request.setEndTime(req.getEndTime());

        List<HashMap<String, String>> stats = null;
        Map<String, String> druidToName = new HashMap<String, String>();
        if (TABLE_DATA.equals(type)) {
            dealTableData(req, intervalList, request, druidToName);
        } else if (FORMAT_DATA_RSP.equals(type)) {
            // One sum stat per indicator, named by the indicator. Example: type 6007 and indicator
            // 10096 give "sum(r6007_i10096)".
            List<String> indicators = req.getIndicators(); // [upstreamPeakRate]
            stats = new ArrayList<HashMap<String, String>>();
            for (String indicator : indicators) {
                HashMap<String, String> stat = new HashMap<String, String>(2);
                stat.put(NAME, indicator);
                stat.put(FORMULA, "sum(r" + req.getType() + "_i" + indicator + ")");
                stats.add(stat);
            }
            request.setStat(stats);
        } else {
            // An unknown selector builds no stats, so doRestRequest later returns null without
            // calling the service.
            LOGGER.error("type is not in ( tabledata getformatdatarsp )");
        }
        // The JSON round trip converts the request filter into the MapFilter type and leaves the
        // request's own filter object unshared.
        request.setFilter(JsonUtil.fromJson(JsonUtil.toJson(req.getFilter()), MapFilter.class));
        List<String> groupby = new ArrayList<String>();
        groupby.add(TIME_ID);
        request.setGroupBy(groupby);

        request.setType(req.getType());
        Map<String, Object> map = new HashMap<String, Object>(2);
        map.put(MAP_DATA_REQ, request);
        map.put(DRUID_TO_NAME, druidToName);
        return map;
    }

    private void dealTableData(OlapTableComReq req, Map<String, List<Double[]>> intervalList, MapDataReq request,
                               Map<String, String> druidToName) {
        // Without intervals no stat list is set, so the caller's doRestRequest returns null.
        if (intervalList == null) {
            LOGGER.warn("the parameter of intervalList is null");
            return;
        }
        // <指标id, 指标的所有区间> <upstreamPeakRate, [[100，10000],[10000,50000]]>
        String[] colums = req.getPropertyCfg().getColums();
        List<HashMap<String, String>> stats = new ArrayList<HashMap<String, String>>();
        for (String indicator : colums) {
            // Intervals are looked up with the configured name; stat names and formulas then use
            // its lowercase form.
            List<Double[]> indicatorIntervals = intervalList.get(indicator); // 某个指标的所有区间
            indicator = indicator.toLowerCase(Locale.ENGLISH);
            if (null != indicatorIntervals) {
                String tempIndicator = indicator;
                if (RADIOLINK_BER.equals(indicator)) {
                    tempIndicator = indicator;
                }
                // 某个指标的区间
                for (int i = 0; i < indicatorIntervals.size(); i++) {
                    Double[] indicatorInterval = indicatorIntervals.get(i); // 某个指标的某个区间
                    HashMap<String, String> stat = new HashMap<String, String>(2);
                    double leftValue = indicatorInterval[0];
                    double rightValue = indicatorInterval[1];
                    StringBuffer name = new StringBuffer();
                    // The stat name is the lowercase indicator plus the interval position, and
                    // druidToName remembers its "low_high" label for getCombinedData.
                    name.append(indicator).append(i);
                    druidToName.put(name.toString(), leftValue + "_" + rightValue);
                    stat.put(NAME, name.toString());
                    StringBuffer sb = new StringBuffer();
                    sb.append("sum(case when ").append(tempIndicator).append(" >= ").append(leftValue)
                            .append(" and ").append(tempIndicator);
                    // Intervals are half-open [low, high) except the last, which is closed.
                    // Example: for abc with [100, 1000] and [1000, 5000], abc0 counts abc >= 100.0
                    // and abc < 1000.0, while abc1 counts abc >= 1000.0 and abc <= 5000.0.
                    if (i < indicatorIntervals.size() - 1) { // 不是最后一个区间
                        sb.append(" < ");
                    } else { // 是最后一个区间
                        sb.append(" <= ");
                    }
                    sb.append(rightValue).append(" then 1 else 0 end)");
                    stat.put(FORMULA, sb.toString());

                    stats.add(stat);
                }
            }
        }
        request.setStat(stats);
    }

    /**
     * doRestRequest.<br>
     * <p/>
     *
     * @param request
     * @return HistoryDataRsp
     * @throws ServiceException if request doRestRequest failed.
     */
    private HistoryDataRsp doRestRequest(MapDataReq request) throws ServiceException {
        // An empty or missing stat list returns null without any REST call.
        if (request.getStat() == null || request.getStat().isEmpty()) {
            LOGGER.warn("[NULL], request.getStat() is invalid");
            return null;
        }

        RestfulParametes restfulParametes = new RestfulParametes();
        HistoryDataRsp resp = null;
        RestfulResponse response = null;
        try {
            // The whole request is serialized into one query parameter and sent with GET to the
            // OLAP endpoint.
            restfulParametes.put("request", RestTransferUtil.tansferRequest(request));
            response =
                    new RestAdapter(RestfulBackendProxy.getRestful()).get(QRY_OLAP_URL, restfulParametes);
            resp =
                    RestTransferUtil.transferResponse(response.getResponseContent(),
                            HistoryDataRsp.class);
        } catch (ServiceException ex) {
            // A ServiceException is logged and turned into a null result, which callers report as
            // a query error; other exceptions propagate.
            LOGGER.error("[ServiceException]: exp is {}", ex.getMessage());
        }
        return resp;
    }

}
