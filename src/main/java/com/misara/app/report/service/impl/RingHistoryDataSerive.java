package com.misara.app.report.service.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.ralledor.app.sbf.report.bean.CityCode;
import com.ralledor.app.sbf.report.bean.ProvinceCode;
import com.ralledor.app.sbf.report.bean.ProvincesCitiesCode;
import com.misara.app.report.datasource.Period;
import com.misara.app.report.datasource.TimeDataSource;
import com.misara.app.report.handler.autoexportsendreport.UnifyExportReport;
import com.misara.app.report.model.alarm.IndicatorThresholdDTO;
import com.misara.app.report.model.historydata.DataTimePoint;
import com.misara.app.report.model.historydata.ExportHisDataReq;
import com.misara.app.report.model.historydata.ringdata.CityDatas;
import com.misara.app.report.model.historydata.ringdata.ExportLoadPeakDataReq;
import com.misara.app.report.model.historydata.ringdata.ExptConvgencyRingReportDataReq;
import com.misara.app.report.model.historydata.ringdata.GetConvergenceProportionReq;
import com.misara.app.report.model.historydata.ringdata.GetConvergenceProportionRsp;
import com.misara.app.report.model.historydata.ringdata.GetRingReportDataReq;
import com.misara.app.report.model.historydata.ringdata.GetRingReportDataRsp;
import com.misara.app.report.model.historydata.ringdata.LoadPeakData;
import com.misara.app.report.model.historydata.ringdata.LoadPeakDataResult;
import com.misara.app.report.model.historydata.ringdata.PeakUtilizationASGData;
import com.misara.app.report.model.historydata.ringdata.PeakUtilizationOfASGReq;
import com.misara.app.report.model.historydata.ringdata.PeakUtilizationOfASGRsp;
import com.misara.app.report.model.historydata.ringdata.PeakUtilizationResult;
import com.misara.app.report.model.historydata.ringdata.ProvinceCity;
import com.misara.app.report.model.historydata.ringdata.RingConvergencePieChartData;
import com.misara.app.report.model.historydata.ringdata.RingInvProperty;
import com.misara.app.report.model.historydata.ringdata.RingLoadPeakTopNDataReq;
import com.misara.app.report.model.historydata.ringdata.RingLoadPeakTopNDataRsp;
import com.misara.app.report.model.historydata.ringdata.RingReportData;
import com.misara.app.report.model.historydata.ringdata.RingTrafficTrandData;
import com.misara.app.report.model.historydata.ringdata.RingTrafficTrandDataRsp;
import com.misara.app.report.model.historydata.ringdata.TidalEffectData;
import com.misara.app.report.model.historydata.ringdata.TidalEffectDataRsp;
import com.misara.app.report.service.ProvinceCityNodeMgr;
import com.misara.app.report.service.inf.IPerfAlarmSAO;
import com.misara.app.report.service.inf.IRingHistoryDataSerive;
import com.misara.app.report.util.CSVUtils;
import com.misara.app.report.util.RestTransferUtil;
import com.misara.app.report.util.UserDefineReportNameUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.util.SysEnvironment;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryDataRsp;
import com.misara.cbb.data.history.RecordRange;
import com.misara.cbb.data.history.Result;
import com.misara.cbb.data.history.Row;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.dataquery.history.req.Filter;
import com.misara.cbb.pubbean.threshold.SingleThreshold;
import com.misara.cbb.pubbean.threshold.ThresholdValue;
import com.misara.cbb.sdk.json.JSONParser;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Ring Historical Data Query Service Implementation Class
 * 
 */

@Component("ringHistoryDataSerive")
public class RingHistoryDataSerive implements IRingHistoryDataSerive {

    /**
     * Key read from each level node of a per-resource threshold JSON entry; the node's numeric
     * value becomes that level's raise value.
     */
    public static final String RAISE_VALUE = "raiseValue";

    /**
     * A raiseValue whose text form equals this string is treated as absent, so that level's
     * threshold is left unchanged.
     */
    public static final String NULL_STR = "null";

    /**
     * Two-decimal pattern for utilization percentages; it is always applied with Locale.ROOT so
     * the decimal separator is a dot.
     */
    public static final String FORMAT = "%.2f";

    /**
     * Name of the query parameter that carries the serialized HistoryDataReq on every history
     * call.
     */
    public static final String REQUEST = "request";

    /**
     * Inventory key whose value becomes the ring name in load-peak properties and goes into export
     * column 2.
     */
    public static final String SHOW_NAME_ID = "1002";

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(RingHistoryDataSerive.class);

    /**
     * Every history query in this class is sent as a GET to this path, with the request JSON as a
     * parameter.
     */
    private static final String HISTORY_DATAS_URL = "/rest/misara/svc-history/v1/datas/report";

    /**
     * One mapper for the whole component; it parses every history response and creates the empty
     * JSON node that is attached to responses.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * Static and shared: it supplies the export directory, file-name normalization, the privilege
     * check, the writer and the spreadsheet write.
     */
    private static final ExportFileOper EXPORT_OPER = new ExportFileOper();

    /**
     * Static validator used by most entry points; any check that fails ends in ServiceException
     * "1000006" with status 400, or in a null result.
     */
    private static final ParamSecurityCheckOper PARAM_CHECK_OPER = new ParamSecurityCheckOper();

    /**
     * Suffix added to the returned name in the xls branch of the peak-utilization export, after
     * the writer has been created with the bare name.
     */
    private static final String EXCEL = ".xls";

    /**
     * Inventory key whose presence marks a row as a UNI port in the tidal-effect split.
     */
    private static final String RING_ACCESSID = "1034";

    /**
     * Inventory key read as the per-point ring name in parseHisData and written to export column
     * 3; together with RING_CROSSPORT it marks a row as NNI.
     */
    private static final String RING_ID = "1032";

    private static final String RING_CROSSPORT = "1035";

    /**
     * Indicator summed per time stamp and role in the tidal-effect data.
     */
    private static final String RING_INDICATOR_OUT_PEAK = "10018";

    /**
     * Current-period and previous-period traffic indicators that are summed across rows for the
     * trend rates.
     */
    private static final String RING_CUR_OUTTRAFFIC = "10051";

    private static final String RING_LAST_OUTTRAFFIC = "10056";

    /**
     * Used when the request's topValue is 0, and as the per-city top-N count passed to
     * setTopnData.
     */
    private static final int DEFUALT_TOP_VALUE = 10;

    /**
     * Resource type and indicator pair that selects the global threshold entry, the
     * single-resource thresholds, and the value used for load-peak checks.
     */
    private static final String FIXED_RES_TYPE_ID = "1050";

    private static final String FIXED_INDICATOR_ID = "10011";

    /**
     * MessageFormat slots: {0} report code, {1} province code, {2} city code, {3} the suffix taken
     * from the city name, {4} the start date as yyyyMMdd.
     */
    private static final String GROUPREPORT_EXPORT_FILE_NAME_FORMAT = "PTN_NRTM_{0}_{1}_{2}_HW_{3}_D_{4}_P01_END.csv";

    private static final Map<String, String> GROUP_REPORT = new HashMap<String, String>();

    /**
     * Compared with SysEnvironment.getLanguage() to pick the header labels for the CSV export; any
     * other language leaves those headers empty.
     */
    private static final String ZH_CN = "zh_CN";

    private static final String EN_US = "en_US";

    /**
     * File names that pick the TOPAccess report code and the first zip-directory id; every other
     * file name gets TOPConverge.
     */
    private static final String TOP_ACCESS_ZH = "TOP利用率接入环分析";

    private static final String TOP_ACCESS_US = "topBandwidthUtilization";

    /**
     * One inventory column serves as the name of the injected filter expression and as the field
     * that keeps report rows only when it is ASG or CSG.
     */
    private static final String SQLCOLUMNTYPE1014 = "1014";

    private static final String FILTERRINGTYPEASG = "ASG";

    private static final String FILTERRINGTYPECSG = "CSG";

    /**
     * Time unit factors; getTime multiplies them to get milliseconds per day.
     */
    private static final int TIME_DAYS_WEEK = 7;

    private static final int TIME_HOURS_DAY = 24;

    private static final int TIME_MINUTES_HOUR = 60;

    private static final int TIME_SECONDS_MINUTE = 60;

    private static final int TIME_MILLISECONDS_SECOND = 1000;

    /**
     * Divisor that turns raw speed values into the exported unit, e.g. 2345678 becomes 2.35 after
     * rounding.
     */
    private static final int SPEED_MAX = 1000000;

    /**
     * Period values in minutes: 1440 for a day, 10080 (7 x 1440) for a week and 43200 (30 x 1440)
     * for a month; getTime and the monthly time-key rule compare against them.
     */
    private static final int PERIOD_DAY = 1440;

    private static final int PERIOD_WEEK = 10080;

    private static final int PERIOD_MOTH = 43200;

    /**
     * If the header list contains either label, an extra service-condition column is filled at a
     * fixed index.
     */
    private static final String SERVICE_CONDITION_EN = "topBandwidthUtilization_serviceCondition";

    private static final String SERVICE_CONDITION_ZH = "业务承载情况";

    /**
     * Named column indices, used with headers.get to place values.
     */
    private static final int NUM_2 = 2;

    private static final int NUM_3 = 3;

    private static final int NUM_4 = 4;

    private static final int NUM_5 = 5;

    private static final int NUM_6 = 6;

    /**
     * Injected by Spring; getThreholdValue reads the global level thresholds through it.
     */
    @Autowired
    private IPerfAlarmSAO perfAlarmSAO;

    /**
     * Creates the zip working directory for the CSV export and packages its files into the
     * returned name.
     */
    private final UnifyExportReport unifyExportReport = new UnifyExportReport();

    /**
     * Accepts digits, optionally followed by a dot and more digits: "12", "12.5" and "12." pass,
     * while null, "", "-1", ".5" and "1e3" fail. It guards Float.parseFloat in dealTopNRowList.
     */
    static public boolean isNum(String str) {
        if (null == str) {
            return false;
        } else {
            return str.matches("\\d+(\\.)?(\\d+)?");
        }
    }

    /**
     * Digits only, with no sign or dot; null gives false instead of throwing.
     */
    static public boolean isInt(String str) {
        if (null == str) {
            return false;
        } else {
            return str.matches("\\d+");
        }
    }

    /**
     * fill GROUP_REPORT: report name to report code
     */
    static {
        GROUP_REPORT.put("PTN网络流量日报表", "PTNflow");
        GROUP_REPORT.put("PTN网络业务流量日报表", "PTNbusiflow");
        GROUP_REPORT.put(TOP_ACCESS_ZH, "TOPAccess");
        GROUP_REPORT.put("TOP利用率汇聚环分析", "TOPConverge");
        GROUP_REPORT.put("TOP流速LTE基站分析", "TOPLTE");
        GROUP_REPORT.put("TOP利用率集客业务分析", "TOPGroup");
        GROUP_REPORT.put("LTE基站业务流量", "LTE");
        GROUP_REPORT.put("集客业务流量", "Group");
        GROUP_REPORT.put("家客回传业务流量", "Home");
        GROUP_REPORT.put("接入层流量", "AccessLayer");
        GROUP_REPORT.put("汇聚层流量", "ConvergeLayer");
        GROUP_REPORT.put("核心层流量", "CoreLayer");
        GROUP_REPORT.put("与省干或EPC对接端口流量（全部）", "ProvinceEPC");
        GROUP_REPORT.put("分时业务流量汇总", "PTNhourflow");

    }

    /**
     * exportRingReportData
     * 
     * @param req
     * @return String
     * @throws ServiceException
     *             ServiceException
     */
    @Override
    public String exportRingReportData(ExptConvgencyRingReportDataReq req) throws ServiceException {
        // A null request returns an empty name before any file check, rather than raising an
        // error.
        if (null == req) {
            return "";
        }
        String fileName = req.getFileName();

        // The name is checked against the export directory before anything is written; if it is
        // rejected, no file is created.
        if (!EXPORT_OPER.checkPrivilege(EXPORT_OPER.getFilePath(), fileName)) {
            LOGGER.warn("[Commoninfo]:file Name is invalid!");
            throw new ServiceException("1000006", 400);
        }

        if (false == PARAM_CHECK_OPER.securityCheckExptConvgencyRingReportDataReq(req)) {
            LOGGER.warn("[Commoninfo]:false == PARAM_CHECK_OPER.securityCheckExptConvgencyRingReportDataReq(req)");
            throw new ServiceException("1000006", 400);
        }
        List<String> headers = req.getHeaders();
        // The writer is created before the query runs, so a file with only headers exists even
        // when the query returns nothing.
        PoiWriter poiWriter = EXPORT_OPER.getPoiWriter(headers, fileName);
        // A null writer means the export path is unusable; the name is still returned and nothing
        // is written.
        if (poiWriter == null) {
            LOGGER.warn("[NULL], file path is not exist ");
            return fileName;
        }

        // A failed parameter check inside getRingReportData throws here and propagates; remote or
        // parse failures come back as an empty response instead.
        GetRingReportDataRsp rsp = getRingReportData(req.getQueryReq());
        // No data still writes a file with only headers, so the caller always gets a usable file
        // name back.
        if (rsp == null || rsp.getReportDataLst() == null || rsp.getReportDataLst().size() < 1) {
            LOGGER.warn("[NULL], export failed the query result is null! ");
            List<Map<String, Object>> hisDataMap = new ArrayList<Map<String, Object>>();
            EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);
            return fileName;
        }

        // Columns 0 to 4 map to city, ring name, alias, ring type and convergence value, so fewer
        // than five headers gives a file with only headers.
        if (headers.size() < 5) {
            LOGGER.warn("headers.size() < 5!");
            List<Map<String, Object>> hisDataMap = new ArrayList<Map<String, Object>>();
            EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);
            return fileName;
        }

        // Headers act as row-map keys, and null ones become the empty string. Equal header strings
        // share one key, so the later put overwrites the earlier value.
        String city = headers.get(0) == null ? "" : headers.get(0);
        String ringName = headers.get(1) == null ? "" : headers.get(1);
        String aliasName = headers.get(2) == null ? "" : headers.get(2);
        String ringType = headers.get(3) == null ? "" : headers.get(3);
        String colRingConvergenceVal = headers.get(4) == null ? "" : headers.get(4);

        List<Map<String, Object>> rstRowsMap = new ArrayList<Map<String, Object>>(rsp.getReportDataLst().size());
        for (RingReportData tmpRingReportData : rsp.getReportDataLst()) {
            // LinkedHashMap keeps the five columns in insertion order for each row.
            Map<String, Object> oneRowData = new LinkedHashMap<String, Object>();
            oneRowData.put(city, tmpRingReportData.getCity());
            oneRowData.put(ringName, tmpRingReportData.getRingName());
            oneRowData.put(aliasName, tmpRingReportData.getAliasName());
            oneRowData.put(ringType, tmpRingReportData.getRingType());
            oneRowData.put(colRingConvergenceVal, tmpRingReportData.getConvergenceRationDown());

            rstRowsMap.add(oneRowData);
        }
        EXPORT_OPER.exportExcel(poiWriter, rstRowsMap, headers);
        LOGGER.warn("[Commoninfo]:export history success, file is:{}", fileName);
        return fileName;
    }

    /**
     * @param req
     *            GetConvergenceProportionReq request
     * @return boolean
     */
    private boolean securityCheckGetConvergenceProportionReq(GetConvergenceProportionReq req) {
        // Delegates to a new checker instance instead of the shared PARAM_CHECK_OPER; the outcome
        // is the same boolean gate.
        return new ParamSecurityCheckOper().securityCheckGetConvergenceProportionReq(req);
    }

    /**
     * getConvergenceRatioProportion
     * 
     * @param req
     *            GetConvergenceProportionReq
     * @return GetConvergenceProportionRsp
     * @throws ServiceException
     *             ServiceException
     */
    @Override
    public GetConvergenceProportionRsp getConvergenceRatioProportion(GetConvergenceProportionReq req)
            throws ServiceException {
        // An invalid request is rejected with 400 before any remote call is made.
        if (false == securityCheckGetConvergenceProportionReq(req)) {
            LOGGER.error("[Commonerror]: false == securityCheckGetConvergenceProportionReq(req)");
            throw new ServiceException("1000006", 400);
        }

        GetConvergenceProportionRsp rsp = new GetConvergenceProportionRsp();
        try {
            LOGGER.warn("[Commoninfo]: GetConvergenceRatioProportion req:{}", RestTransferUtil.tansferRequest(req));

            // The period sent is the request period times 60, e.g. 15 becomes 900; the same
            // scaling is used by the other history queries here.
            HistoryDataReq hisDataReq = req.getFather();
            hisDataReq.setPeriod(TIME_MINUTES_HOUR * hisDataReq.getPeriod());
            Filter filter = hisDataReq.getFilter();
            Condition invtFilter = filter.getInvFilter();
            Expression expression = new Expression();
            // The expression id "condition_1014" is referred to by name in the criteria string, so
            // the id and the criteria text must match. The expression restricts the column to
            // ('ASG','CSG').
            String criteriaId = "condition_" + SQLCOLUMNTYPE1014;
            expression.setId(criteriaId);
            expression.setName(SQLCOLUMNTYPE1014);
            expression.setOperator(" in ");
            expression.setValue("('" + FILTERRINGTYPEASG + "','" + FILTERRINGTYPECSG + "')");

            // With an inventory filter already present, its criteria is extended, e.g.
            // "condition_a" becomes "condition_a and condition_1014", and the expression is added
            // to its list. Otherwise a new condition holding only this expression is attached, and
            // the filter operator is set to " and ".
            if (invtFilter != null) {
                List<Expression> condList = invtFilter.getCondList();
                String criteria = invtFilter.getCriteria() + " and " + criteriaId;
                invtFilter.setCriteria(criteria);
                condList.add(expression);
                invtFilter.setCondList(condList);
            } else {
                invtFilter = new Condition();
                invtFilter.setCriteria(criteriaId);
                invtFilter.addCondition(expression);
                filter.setInvFilter(invtFilter);
                filter.setOperator(" and ");
            }

            String reqStr = RestTransferUtil.tansferRequest(hisDataReq);
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.put(REQUEST, reqStr);

            // No RestfulOptions are passed, so this call uses the adapter's default timeout,
            // unlike the 120000 ms set by the other queries.
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(HISTORY_DATAS_URL,
                    restfulParametes);
            LOGGER.warn("[Commoninfo]: GetConvergenceRatioProportion data from srv: {}",
                    response.getResponseContent());

            HistoryDataRsp hisDataRsp = mapper.readValue(response.getResponseContent(), HistoryDataRsp.class);

            // Buckets are built from the request's min, max and step values applied to the parsed
            // rows.
            rsp = getConvergenceRspData(req, hisDataRsp);

        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: GetConvergenceRatioProportion failed {}", e.getMessage());
        } catch (IOException e) {
            LOGGER.error(
                    "[ServiceException]: GetConvergenceRatioProportion failed " + "to parse response content to HistoryDataRsp {}",
                    e.getMessage());
        }
        return rsp;
    }

    /**
     * getRingReportData
     * 
     * @param req
     *            GetRingReportDataReq
     * @return GetRingReportDataRsp
     * @throws ServiceException
     *             ServiceException
     */
    @Override
    public GetRingReportDataRsp getRingReportData(GetRingReportDataReq req) throws ServiceException {
        // Only the embedded HistoryDataReq is validated; the report is then fetched with no extra
        // filter, and ring type is filtered in memory.
        if (false == PARAM_CHECK_OPER.securityCheckHistoryDataParam(req.getFather())) {
            LOGGER.error("[Commonerror]: getRingReportData param invalid ");
            throw new ServiceException("1000006", 400);
        }
        return getDataForRingConvergenceReport(req);
    }

    /**
     * getLoadPeakTopNData
     * 
     * @param req
     *            RingLoadPeakTopNDataReq
     * @return RingLoadPeakTopNDataRsp
     * @throws ServiceException
     *             ServiceException
     */

    @Override
    public RingLoadPeakTopNDataRsp getLoadPeakTopNData(RingLoadPeakTopNDataReq req) throws ServiceException {
        // Stays null when the threshold sources are empty, when there is no data, or when a remote
        // or parse failure happens.
        RingLoadPeakTopNDataRsp rsp = null;
        int topnValue = req.getTopnvalue();
        // The top-N count must be from 1 to 20 inclusive, so 0 or 21 is rejected with 400 before
        // the parameter check.
        if (topnValue < 1 || topnValue > 20) {
            LOGGER.warn("[Commoninfo]: getLoadPeakTopNData topnValue out of range");
            throw new ServiceException("1000006", 400);
        }
        if (!PARAM_CHECK_OPER.securityCheckHistoryDataParam(req)) {
            LOGGER.warn("[Commoninfo]: getLoadPeakTopNData param invalid ");
            throw new ServiceException("1000006", 400);
        }
        try {
            LOGGER.warn("[Commoninfo]: getLoadPeakTopNData req: {}", RestTransferUtil.tansferRequest(req));

            HistoryDataReq hisDataReq = req.getFather();
            hisDataReq.setPeriod(TIME_MINUTES_HOUR * hisDataReq.getPeriod());
            String reqStr = RestTransferUtil.tansferRequest(hisDataReq);
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.put(REQUEST, reqStr);
            RestfulOptions restfulOptions = new RestfulOptions();
            // Timeout of 120000 ms (two minutes) for the history call.
            restfulOptions.setRestTimeout(120000);

            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(HISTORY_DATAS_URL,
                    restfulParametes, restfulOptions);
            LOGGER.warn("[Commoninfo]: data from srv:{}", response.getResponseContent());

            HistoryDataRsp hisDataRsp = mapper.readValue(response.getResponseContent(), HistoryDataRsp.class);

            // Two threshold sources are used: the global level map for the fixed type and
            // indicator, and per-resource thresholds keyed by uuid that override it in
            // getMajorThres.
            Map<Integer, ThresholdValue> thresholdMap = getThreholdValue();
            List<SingleThreshold> singleThresholdList = getSingleThreshold();
            // key:uuid ;value : ThresholdValue
            Map<String, Map<Integer, ThresholdValue>> tempList = new HashMap<String, Map<Integer, ThresholdValue>>();
            // If a uuid appears twice, the later entry's values replace the earlier ones.
            if (CollectionUtils.isNotEmpty(singleThresholdList)) {
                for (SingleThreshold indicatorthreshold : singleThresholdList) {
                    tempList.put(indicatorthreshold.getUuid(), indicatorthreshold.getValues());
                }
            }
            // The response's JSON node is replaced with a new empty object node before parsing, so
            // isHasValue scans that node.
            hisDataRsp = setJsonArrayHisDataRsp(hisDataRsp);
            // With neither threshold source available, no point can be classified, so null is
            // returned instead of an empty response.
            if (thresholdMap.isEmpty() && CollectionUtils.isEmpty(singleThresholdList)) {
                LOGGER.warn("[NULL], getThreholdValue is empty");
                return null;
            }

            rsp = calLoadPeakTopNData(req, hisDataRsp, thresholdMap, tempList);

        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: failed {}", e.getMessage());
        } catch (IOException e) {
            LOGGER.error("[ServiceException]:failed to parse response " + "content to HistoryDataRsp, exp is {}",
                    e.getMessage());
        }

        return rsp;
    }

    private HistoryDataRsp setJsonArrayHisDataRsp(HistoryDataRsp hisDataRsp) {
        // createObjectNode yields an empty object, whose size() is 0 until fields are added.
        JsonNode jsona = mapper.createObjectNode();
        hisDataRsp.setJsonArray(jsona);
        return hisDataRsp;
    }

    /**
     * Asks perfAlarmSAO for the thresholds of the fixed resource type and takes the values map of
     * the first entry whose type and indicator both match. Keys 1, 2 and 3 are read later as
     * critical, major and minor. If nothing matches, the empty TreeMap is returned.
     */
    private Map<Integer, ThresholdValue> getThreholdValue() {
        List<IndicatorThresholdDTO> thresholdList;
        Map<Integer, ThresholdValue> thresholdMap = new TreeMap<Integer, ThresholdValue>();
        thresholdList = perfAlarmSAO.getIndicatorThresholds(FIXED_RES_TYPE_ID);
        for (IndicatorThresholdDTO tmpValue : thresholdList) {
            if (FIXED_RES_TYPE_ID.equals(tmpValue.getResourceTypeId())
                    && FIXED_INDICATOR_ID.equals(tmpValue.getIndicatorId())) {
                // The matching DTO's own map replaces the local TreeMap, so the key order is
                // whatever that map provides.
                thresholdMap = tmpValue.getValues();
                break;
            }
        }
        return thresholdMap;
    }

    /**
     * Subclassing TypeReference captures List<SingleThreshold> at compile time, so the JSON parser
     * can rebuild typed elements despite erasure.
     */
    static class SingleThresholdReference extends TypeReference<List<SingleThreshold>> {
    }

    /**
     * Sends the same request as getSingleThreshold but returns an untyped List through
     * RestTransferUtil, and lets ServiceException reach the caller. Both parameters are the
     * integer constants, JSON-encoded.
     */
    public List<?> getThreshold() throws ServiceException {
        Integer type = Integer.parseInt(FIXED_RES_TYPE_ID);
        Integer indicator = Integer.parseInt(FIXED_INDICATOR_ID);
        String singleThresholdUrl = "/rest/misara/svc-alarm/v1/threshold/singleresourcethreshold";
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.put("type", JsonUtil.toJson(type));
        restfulParametes.put("indicator", JsonUtil.toJson(indicator));
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(singleThresholdUrl,
                restfulParametes);
        return RestTransferUtil.transferResponse(response.getResponseContent(), List.class);
    }

    /**
     * 获取所有单对象性能阈值：环分析
     * 
     * @return 返回所有单对象的性能阈值。
     */
    public List<SingleThreshold> getSingleThreshold() {
        Integer type = Integer.parseInt(FIXED_RES_TYPE_ID);
        Integer indicator = Integer.parseInt(FIXED_INDICATOR_ID);
        List<SingleThreshold> moduleList = new ArrayList<SingleThreshold>();
        String singleThresholdUrl = "/rest/misara/svc-alarm/v1/threshold/singleresourcethreshold";
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.put("type", JsonUtil.toJson(type));
        restfulParametes.put("indicator", JsonUtil.toJson(indicator));
        RestfulResponse response;
        try {
            response = new RestAdapter(RestfulBackendProxy.getRestful()).get(singleThresholdUrl, restfulParametes);
            moduleList = JSONParser.create().readValue(response.getResponseContent(), new SingleThresholdReference());
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: ServiceException do getSingleThreshold failed. {}", e.getMessage());
        }
        return moduleList;
    }

    // for load peak top N
    private RingLoadPeakTopNDataRsp calLoadPeakTopNData(RingLoadPeakTopNDataReq req, HistoryDataRsp hisDataRsp,
            Map<Integer, ThresholdValue> thresholdMap, Map<String, Map<Integer, ThresholdValue>> tempList) {
        // A three-step pipeline: flatten the response into a time series and a property set per
        // resource, classify each point against the thresholds, then keep the top N resources by
        // alarm count.
        Map<String, ArrayList<DataTimePoint>> idTimeDataMap = new HashMap<String, ArrayList<DataTimePoint>>();
        Map<String, RingInvProperty> ringPropertyMap = new HashMap<String, RingInvProperty>();

        parseHisData(hisDataRsp, idTimeDataMap, ringPropertyMap);

        // With no rows at all the caller gets null, not an empty response.
        if (idTimeDataMap.isEmpty()) {
            LOGGER.warn("[NULL], parseHisData is empty");
            return null;
        }

        RingLoadPeakTopNDataRsp rsp = convertLoadPeakData(req, idTimeDataMap, ringPropertyMap, thresholdMap, tempList);

        // sort
        int topnValue = req.getTopnvalue();
        // Sorting runs after classification, because the ranking key is the alarm count that
        // classification produces.
        sortLoadPeakData(topnValue, rsp);
        return rsp;
    }

    private void parseHisData(HistoryDataRsp hisDataRsp, Map<String, ArrayList<DataTimePoint>> idTimeDataMap,
            Map<String, RingInvProperty> ringPropertyMap) {
        // Each Result is one time stamp. Every row adds one DataTimePoint to its resource's
        // series, so a series has one point per result that contains the resource.
        List<Result> resultSet = hisDataRsp.getResultSet();
        JsonNode jsonA = hisDataRsp.getJsonArray();
        long tempTime = 0L;
        for (Result hisData : resultSet) {
            List<Row> rowData = hisData.getRows();
            long time = hisData.getTime();
            if (time > tempTime) {
                tempTime = time;
            }
            for (Row tmpRow : rowData) {
                String resID = tmpRow.getResId();

                // The per-point ring name comes from RING_ID, while the property ring name comes
                // from SHOW_NAME_ID in dealRingData.
                String ringName = tmpRow.getInventory().get(RING_ID);
                Map<String, Double> indicator = tmpRow.getData();
                double val = 0.0;
                // Only FIXED_INDICATOR_ID is read; if that key is absent, the point is still
                // recorded with value 0.0.
                for (Map.Entry<String, Double> entry : indicator.entrySet()) {
                    if (FIXED_INDICATOR_ID.equals(entry.getKey())) {
                        val = entry.getValue();
                        break;
                    }
                }
                DataTimePoint timePoint = new DataTimePoint(val, time, ringName);
                ArrayList<DataTimePoint> dataTimePointList = idTimeDataMap.get(resID);
                // Lists are created on a resource's first appearance and then reused, so points
                // keep the order of the result set.
                if (null == dataTimePointList) {
                    dataTimePointList = new ArrayList<DataTimePoint>();
                }
                dataTimePointList.add(timePoint);
                idTimeDataMap.put(resID, dataTimePointList);
                Map<String, String> propertyMap = tmpRow.getInventory();
                RingInvProperty proInfo = ringPropertyMap.get(resID);
                // One property object per resource is reused across time stamps, so inventory
                // values seen later overwrite earlier ones.
                if (proInfo == null) {
                    proInfo = new RingInvProperty();
                }
                proInfo.setResId(resID);
                dealRingData(jsonA, propertyMap, proInfo);
                ringPropertyMap.put(resID, proInfo);
            }
        }
    }

    private void dealRingData(JsonNode jsonA, Map<String, String> propertyMap, RingInvProperty proInfo) {
        // Maps inventory keys to property fields: SHOW_NAME_ID to ring name, 1101 to city, 1012 to
        // type, 1013 to bandwidth and 1004 to uuid; other keys are ignored. isHasValue reads the
        // uuid at the moment the name key is reached, so it sees a uuid only if 1004 came earlier
        // in this map or was stored for an earlier time stamp.
        for (Map.Entry<String, String> proEntry : propertyMap.entrySet()) {
            if (SHOW_NAME_ID.equals(proEntry.getKey())) {
                proInfo.setRingName(proEntry.getValue());

                isHasValue(jsonA, proInfo);
            } else if ("1101".equals(proEntry.getKey())) {
                proInfo.setCity(proEntry.getValue());
            }

            else if ("1012".equals(proEntry.getKey())) {
                proInfo.setRingType(proEntry.getValue());
            }

            else if ("1013".equals(proEntry.getKey())) {
                proInfo.setRingBW(proEntry.getValue());
            }

            else if ("1004".equals(proEntry.getKey())) {
                proInfo.setUuid(proEntry.getValue());
            }
        }
    }

    private void isHasValue(JsonNode jsonA, RingInvProperty proInfo) {

        // Scans the node for entries whose "uuid" text equals the ring's uuid. A match sets
        // hasScwu to "YES" and copies the level 1–4 raise values into serious, clamant, warning
        // and suggestive. There is no break, so a later matching entry overwrites an earlier one.
        String uuId = proInfo.getUuid();

        // A null or empty node leaves the properties unchanged.
        if (null == jsonA || jsonA.size() <= 0) {
            return;
        }

        for (int i = 0; i < jsonA.size(); i++) {
            JsonNode jsonO = jsonA.get(i);
            String uuid = jsonO.get("uuid").asText();
            if (uuid.equals(uuId)) {

                proInfo.setHasScwu("YES");

                JsonNode jsonValues = jsonO.get("values");
                JsonNode json1 = jsonValues.get("1");
                JsonNode json2 = jsonValues.get("2");
                JsonNode json3 = jsonValues.get("3");
                JsonNode json4 = jsonValues.get("4");

                // A missing level node or a raise value whose text is "null" keeps the previous
                // field value.
                if (null != json1 && !NULL_STR.equals(json1.get(RAISE_VALUE).asText())) {
                    Double raiseValue1 = json1.get(RAISE_VALUE).asDouble();
                    proInfo.setSerious(raiseValue1);
                }

                if (null != json2 && !NULL_STR.equals(json2.get(RAISE_VALUE).asText())) {
                    Double raiseValue2 = json2.get(RAISE_VALUE).asDouble();
                    proInfo.setClamant(raiseValue2);
                }

                if (null != json3 && !NULL_STR.equals(json3.get(RAISE_VALUE).asText())) {
                    Double raiseValue3 = json3.get(RAISE_VALUE).asDouble();
                    proInfo.setWarning(raiseValue3);
                }

                if (null != json4 && !NULL_STR.equals(json4.get(RAISE_VALUE).asText())) {
                    Double raiseValue4 = json4.get(RAISE_VALUE).asDouble();

                    proInfo.setSuggestive(raiseValue4);
                }
            }
        }
    }

    private RingLoadPeakTopNDataRsp convertLoadPeakData(RingLoadPeakTopNDataReq req,
            Map<String, ArrayList<DataTimePoint>> idTimeDataMap, Map<String, RingInvProperty> ringPropertyMap,
            Map<Integer, ThresholdValue> thresMap, Map<String, Map<Integer, ThresholdValue>> tempList) {
        // Every resource in the series map gets one result, whether or not it has properties or
        // alarms. Only points that alarm are added to its dataSet.
        RingLoadPeakTopNDataRsp rsp = new RingLoadPeakTopNDataRsp();
        for (Map.Entry<String, ArrayList<DataTimePoint>> entry : idTimeDataMap.entrySet()) {
            LoadPeakDataResult dataResult = new LoadPeakDataResult();
            List<LoadPeakData> dataSet = new ArrayList<LoadPeakData>();
            dataResult.setResId(entry.getKey());
            int alarmCount = 0;
            int criticalCount = 0;
            int majorCount = 0;
            int minorCount = 0;

            RingInvProperty property = ringPropertyMap.get(entry.getKey());
            if (null != property) {

                // Each level threshold comes from the resource's own threshold map when its uuid
                // has one, and falls back to the global level map otherwise.
                ThresholdValue criValue = getMajorThres(tempList, thresMap.get(1), property.getUuid(), 1);
                ThresholdValue majValue = getMajorThres(tempList, thresMap.get(2), property.getUuid(), 2);
                ThresholdValue minorThresholdValue = getMajorThres(tempList, thresMap.get(3), property.getUuid(), 3);

                for (DataTimePoint timePoint : entry.getValue()) {
                    LoadPeakData data = new LoadPeakData();
                    setNameValue(data, timePoint);

                    // The tiers are tested from highest to lowest. Each point counts in at most
                    // one tier, because every branch ends with continue.
                    if (checkAlarm(req.getCriticallevel(), criValue, timePoint)) {
                        alarmCount++;
                        // 严重
                        criticalCount = getCriticalCount(dataSet, criticalCount, data);
                        continue;
                    }

                    // In the second tier, a point at or above the critical threshold is skipped
                    // without counting. Example: critical 90, major 70, first tier's flag off,
                    // value 95; the second check passes, the critical test is true, and the point
                    // is dropped.
                    if (checkAlarm(req.getMinorlevel(), majValue, timePoint)) {
                        if (checkThresholdVAlue(criValue, timePoint)) {
                            continue;
                        }
                        alarmCount++;
                        // 重要
                        majorCount = getMajorCount(dataSet, majorCount, data);
                        continue;
                    }

                    // A point counts as minor only when it does not reach the major threshold, nor
                    // the critical threshold when a global level-1 threshold exists. Example:
                    // global critical 90, major 70, minor 50; 60 counts as minor, while 75 is
                    // excluded.
                    if (checkAlarm(req.getMajorlevel(), minorThresholdValue, timePoint)
                            && !checkMajorThres(thresMap.get(1), criValue, majValue, timePoint)) {
                        alarmCount++;
                        // 次要
                        minorCount = getMinorCount(dataSet, minorCount, data);
                        continue;
                    }
                }
            }
            // A resource without properties, or without alarms, still produces a result, with an
            // empty dataSet and zero counts.
            dataResult.setDataSet(dataSet);
            setAlarmCount(dataResult, alarmCount, criticalCount, majorCount, minorCount);
            dealResResult(rsp, dataResult, property);
        }
        return rsp;
    }

    private void setNameValue(LoadPeakData data, DataTimePoint timePoint) {
        // Copies time, value and ring name from the parsed point into the output point; the alarm
        // level is set afterwards by one of the count helpers.
        data.setTime(timePoint.getTime());
        data.setVal(timePoint.getVal());
        data.setRingName(timePoint.getRingName());
    }

    private int getCriticalCount(List<LoadPeakData> dataSet, int criticalCount, LoadPeakData data) {
        // Marks the point as critical, appends it, and returns the incremented count. The caller
        // must store the return value because an int argument is passed by value.
        int count = criticalCount;
        data.setCritical(1);
        dataSet.add(data);
        count++;
        return count;
    }

    private int getMajorCount(List<LoadPeakData> dataSet, int majorCount, LoadPeakData data) {
        int count = majorCount;
        data.setMajor(1);
        dataSet.add(data);
        count++;
        return count;
    }

    private int getMinorCount(List<LoadPeakData> dataSet, int minorCount, LoadPeakData data) {
        int count = minorCount;
        data.setMinor(1);
        dataSet.add(data);
        count++;
        return count;
    }

    private void dealResResult(RingLoadPeakTopNDataRsp rsp, LoadPeakDataResult dataResult, RingInvProperty property) {
        // The ring fields are copied only when properties exist. The result is appended to the
        // response's list, and the list is then set back on the response.
        if (property != null) {
            dataResult.setUuid(property.getUuid());
            dataResult.setCity(property.getCity());
            dataResult.setRingName(property.getRingName());
            dataResult.setRingBW(property.getRingBW());
            dataResult.setRingType(property.getRingType());

        }
        List<LoadPeakDataResult> resultList = rsp.getResultList();
        resultList.add(dataResult);
        rsp.setResultList(resultList);
    }

    private ThresholdValue getMajorThres(Map<String, Map<Integer, ThresholdValue>> tempList,
            ThresholdValue majorThread, String uuid, int scale) {
        // Despite the name, this serves every level: scale is the level key (1, 2 or 3). When the
        // uuid has its own map, that map's entry wins even if it is null. Example: the uuid's map
        // holds only {1: t}; scale 2 returns null, and the global level 2 is ignored.
        ThresholdValue majorThresholdValue = majorThread;
        if (tempList.containsKey(uuid)) {
            Map<Integer, ThresholdValue> singleT = tempList.get(uuid);
            majorThresholdValue = singleT.get(scale);
        }
        return majorThresholdValue;
    }

    private void setAlarmCount(LoadPeakDataResult dataResult, int alarmCount, int criticalCount, int majorCount,
            int minorCount) {
        // Copies the four counters into the result; the total equals the sum of the three level
        // counts.
        dataResult.setAlarmCount(alarmCount);
        dataResult.setCritialAlarmCount(criticalCount);
        dataResult.setMajorAlarmCount(majorCount);
        dataResult.setMinorAlarmCount(minorCount);
    }

    private boolean checkMajorThres(ThresholdValue criticalThread, ThresholdValue criticalThresholdValue,
            ThresholdValue majorThresholdValue, DataTimePoint timePoint) {
        // True when the value reaches the critical threshold (tested only when a global level-1
        // threshold exists) or the major threshold; the minor tier uses it for exclusion.
        if (null != criticalThread) {
            if (checkThresholdVAlue(criticalThresholdValue, timePoint)) {
                LOGGER.warn("criticalThresholdValue is true");
                return true;
            }

        }
        if (checkThresholdVAlue(majorThresholdValue, timePoint)) {
            LOGGER.warn("majorThresholdValue is true");
            return true;
        }
        return false;
    }

    private boolean checkThresholdVAlue(ThresholdValue criticalThresholdValue, DataTimePoint timePoint) {
        // The test is inclusive and null-safe: a missing threshold or raise value gives false, and
        // a value equal to the threshold (70 against 70) gives true.
        return null != criticalThresholdValue && null != criticalThresholdValue.getRaiseValue() && timePoint.getVal()
                      >= criticalThresholdValue.getRaiseValue();
    }

    private boolean checkAlarm(int alarmLevel, ThresholdValue thresholdValue, DataTimePoint timePoint) {
        // Same inclusive test as checkThresholdVAlue, plus a zero level flag from the request that
        // switches the tier off.
        boolean flag = alarmLevel != 0 && null != thresholdValue;
        return flag && null != thresholdValue.getRaiseValue() && timePoint.getVal() >= thresholdValue.getRaiseValue();
    }

    private void sortLoadPeakData(int topN, RingLoadPeakTopNDataRsp rsp) {
        // Groups resource ids by alarm count in a TreeMap that orders counts from high to low; b -
        // a is safe because counts are non-negative. Within one count, ids keep the result-list
        // order. Example: counts A=5, B=3, C=5 with topN 2 keep A then C.
        Map<Integer, ArrayList<String>> alarmCount2ResID = new TreeMap<Integer, ArrayList<String>>(
                new Comparator<Integer>() {
                    public int compare(Integer a, Integer b) {
                        return b - a;
                    }
                });
        List<LoadPeakDataResult> resultList = rsp.getResultList();
        for (LoadPeakDataResult entry : resultList) {
            int alarmCount = entry.getAlarmCount();
            ArrayList<String> resIDList = alarmCount2ResID.get(alarmCount);
            if (null == resIDList) {
                resIDList = new ArrayList<String>();
            }
            resIDList.add(entry.getResId());
            alarmCount2ResID.put(alarmCount, resIDList);
        }

        List<LoadPeakDataResult> tmpList = new ArrayList<LoadPeakDataResult>();
        for (Map.Entry<Integer, ArrayList<String>> entry : alarmCount2ResID.entrySet()) {
            // Stops once N results are kept; total is then set to the number kept, which may be
            // fewer than N.
            if (tmpList.size() >= topN) {
                break;
            }
            ArrayList<String> resIDList = entry.getValue();
            for (String tmpResID : resIDList) {
                if (tmpList.size() < topN) {
                    // Linear search by resource id; ids are unique because they come from the map
                    // keys built in parseHisData.
                    for (LoadPeakDataResult tmpValue : resultList) {
                        if (tmpValue.getResId().equals(tmpResID)) {
                            tmpList.add(tmpValue);
                            break;
                        }
                    }
                }

            }
        }
        rsp.setResultList(tmpList);
        rsp.setTotal(tmpList.size());
    }

    private List<RingConvergencePieChartData> genetateDataForPieChart(List<Double> convergencelist,
            HistoryDataRsp hisDataRsp) {
        // Each adjacent pair of boundaries forms one bucket, which gets two slices: CSG (type 1)
        // for the "10010" value and ASG (type 2) for the "10013" value. Every row of the response
        // is scanned once per bucket.
        List<RingConvergencePieChartData> rstDataLst = new ArrayList<RingConvergencePieChartData>();
        int csg = 1;
        int asg = 2;
        // The second condition stops the loop before the last boundary, since every bucket needs
        // both its low and its high value.
        for (int i = 0; i < convergencelist.size() && i != convergencelist.size() - 1; i++) {
            RingConvergencePieChartData tmpPieChartDataCSG = new RingConvergencePieChartData();
            RingConvergencePieChartData tmpPieChartDataASG = new RingConvergencePieChartData();
            Double lowVal = convergencelist.get(i);
            Double highVal = convergencelist.get(i + 1);
            tmpPieChartDataCSG.setSampleTitle(lowVal, highVal);
            tmpPieChartDataASG.setSampleTitle(lowVal, highVal);

            List<String> ringIDLstCSG = new ArrayList<String>();
            List<String> ringIDLstASG = new ArrayList<String>();
            int numberOnePartCSG = 0;
            int numberOnePartASG = 0;

            List<Result> rstList = hisDataRsp.getResultSet();
            for (Result tmpRst : rstList) {
                List<Row> rowList = tmpRst.getRows();
                for (Row tmpRow : rowList) {

                    Map<String, Double> mapDatas = tmpRow.getData();
                    String ringID = tmpRow.getResId();
                    Double valCSGConv = mapDatas.get("10010");
                    Double valASGConv = mapDatas.get("10013");
                    Double valConv2Compare = 0.0;
                    // Only the last bucket includes its upper bound; the others are half-open.
                    // Example: boundaries [0, 0.5, 1.0] give [0, 0.5) and [0.5, 1.0], so 0.5 falls
                    // in the second bucket and 1.0 is still counted.
                    if (i == convergencelist.size() - 2) {
                        if (null != valCSGConv) {
                            valConv2Compare = valCSGConv;
                            if (valConv2Compare >= lowVal && valConv2Compare <= highVal) {
                                if (!ringIDLstCSG.contains(ringID)) {
                                    ringIDLstCSG.add(ringID);
                                }
                                // The count rises for every matching row, including one resource
                                // seen at several time stamps, while the ring id list holds
                                // distinct ids only.
                                numberOnePartCSG = numberOnePartCSG + 1;
                            }
                        }

                        if (null != valASGConv) {
                            valConv2Compare = valASGConv;
                            if (valConv2Compare >= lowVal && valConv2Compare <= highVal) {
                                if (!ringIDLstASG.contains(ringID)) {
                                    ringIDLstASG.add(ringID);
                                }
                                numberOnePartASG = numberOnePartASG + 1;
                            }
                        }

                    } else {
                        if (null != valCSGConv) {
                            valConv2Compare = valCSGConv;
                            if (valConv2Compare >= lowVal && valConv2Compare < highVal) {
                                if (!ringIDLstCSG.contains(ringID)) {
                                    ringIDLstCSG.add(ringID);
                                }
                                numberOnePartCSG = numberOnePartCSG + 1;
                            }
                        }

                        if (null != valASGConv) {
                            valConv2Compare = valASGConv;
                            if (valConv2Compare >= lowVal && valConv2Compare < highVal) {
                                if (!ringIDLstASG.contains(ringID)) {
                                    ringIDLstASG.add(ringID);
                                }

                                numberOnePartASG = numberOnePartASG + 1;
                            }
                        }
                    }
                }
            }
            tmpPieChartDataCSG.setNumberOnePart(numberOnePartCSG);
            tmpPieChartDataCSG.setRingIDLst(ringIDLstCSG);
            tmpPieChartDataCSG.setRingType(csg);
            tmpPieChartDataASG.setNumberOnePart(numberOnePartASG);
            tmpPieChartDataASG.setRingIDLst(ringIDLstASG);
            tmpPieChartDataASG.setRingType(asg);
            // Slices with no matching ring are left out, so the chart holds only non-empty
            // buckets.
            if (!tmpPieChartDataCSG.getRingIDLst().isEmpty()) {
                rstDataLst.add(tmpPieChartDataCSG);
            }
            if (!tmpPieChartDataASG.getRingIDLst().isEmpty()) {
                rstDataLst.add(tmpPieChartDataASG);
            }
        }
        return rstDataLst;
    }

    private GetConvergenceProportionRsp getConvergenceRspData(GetConvergenceProportionReq req,
            HistoryDataRsp hisDataRsp) {
        GetConvergenceProportionRsp rsp = new GetConvergenceProportionRsp();
        // The computed bucket count is only an initial capacity hint; the loop below decides the
        // real boundaries.
        double iSize = (req.getMaxConvergenceDouble() - req.getMinConvergenceDouble()) / req.getConvergenceStepVal();
        List<Double> convergencelist = new ArrayList<Double>((int) iSize);
        // Boundaries run from min by step, each rounded to 2 decimals with HALF_UP. When the next
        // step would pass max, max itself is appended. Example: min 0, max 1, step 0.3 gives [0.0,
        // 0.3, 0.6, 0.9, 1.0]; the float sum 0.8999999999999999 rounds to 0.9.
        for (double i = req.getMinConvergenceDouble(); i <= req.getMaxConvergenceDouble(); i = i
                + req.getConvergenceStepVal()) {
            // new BigDecimal(double) keeps the exact binary value of the accumulated step sum, and
            // setScale then rounds it to two places.
            BigDecimal b = new BigDecimal(i);
            double e = b.setScale(2, RoundingMode.HALF_UP).doubleValue();

            convergencelist.add(e);
            if (e < req.getMaxConvergenceDouble() && (e + req.getConvergenceStepVal()) > req
                    .getMaxConvergenceDouble()) {
                convergencelist.add(req.getMaxConvergenceDouble());
            }
        }
        List<RingConvergencePieChartData> dataListForPieChart = genetateDataForPieChart(convergencelist, hisDataRsp);
        rsp.setDataLst(dataListForPieChart);
        return rsp;
    }

    private GetRingReportDataRsp getConvergenceReportData(HistoryDataRsp hisDataRsp) {

        // Flattens every row of every time stamp into one report line, so a ring seen at several
        // times yields several lines. Rows without data or inventory are skipped.
        GetRingReportDataRsp rstRsp = new GetRingReportDataRsp();
        List<RingReportData> lstRingReportData = new ArrayList<RingReportData>();
        List<Result> rstList = hisDataRsp.getResultSet();
        for (Result tmpRst : rstList) {
            List<Row> rowList = tmpRst.getRows();
            for (Row tmpRow : rowList) {

                Map<String, Double> mapDatas = tmpRow.getData();
                Map<String, String> mapInv = tmpRow.getInventory();
                String ringID = tmpRow.getResId();
                if (mapDatas == null || mapInv == null) {
                    LOGGER.warn("[NULL], mapDatas == null || mapInv == null");
                    continue;
                }
                Double valCSGConv = mapDatas.get("10010");
                Double valASGConv = mapDatas.get("10013");
                // The CSG value ("10010") is preferred, and the ASG value ("10013") is used only
                // when the CSG one is absent.
                Double valConv2Compare = valCSGConv != null ? valCSGConv : valASGConv;
                String ringName = mapInv.get("1002");
                String aliasName = mapInv.get("1032");
                String ringType = mapInv.get("1012");
                String area = mapInv.get("1101");

                // Only rows whose column 1014 is exactly ASG or CSG are kept, which matches the
                // filter that getConvergenceRatioProportion adds on the server side.
                if (MapUtils.isNotEmpty(mapInv)) {
                    String ringType1014 = mapInv.get(SQLCOLUMNTYPE1014);
                    if (null != ringType1014
                            && (ringType1014.equals(FILTERRINGTYPEASG) || ringType1014.equals(FILTERRINGTYPECSG))) {
                        lstRingReportData.add(new RingReportData(ringID, ringName, aliasName, ringType, area,
                                valConv2Compare));
                    }
                }
            }
        }
        rstRsp.setReportDataLst(lstRingReportData);
        return rstRsp;
    }

    private GetRingReportDataRsp getDataForRingConvergenceReport(GetRingReportDataReq req) {

        // On any remote or parse failure the freshly created response is returned; its data list
        // may then be null, which exportRingReportData checks for.
        GetRingReportDataRsp rstData = new GetRingReportDataRsp();
        HistoryDataRsp hisDataRsp = null;
        try {
            LOGGER.warn("[Commoninfo]: , getDataForRingConvergenceReport req: {}",
                    RestTransferUtil.tansferRequest(req));

            HistoryDataReq hisDataReq = req.getFather();
            hisDataReq.setPeriod(TIME_MINUTES_HOUR * hisDataReq.getPeriod());
            String reqStr = RestTransferUtil.tansferRequest(hisDataReq);
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.put(REQUEST, reqStr);
            RestfulOptions restfulOptions = new RestfulOptions();
            restfulOptions.setRestTimeout(120000);

            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(HISTORY_DATAS_URL,
                    restfulParametes, restfulOptions);
            LOGGER.warn("[Commoninfo]: getDataForRingConvergenceReport data from srv: {}",
                    response.getResponseContent());

            hisDataRsp = mapper.readValue(response.getResponseContent(), HistoryDataRsp.class);

            rstData = getConvergenceReportData(hisDataRsp);

        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]:  failed {}", e.getMessage());
        } catch (IOException e) {
            LOGGER.error(
                    "[ServiceException]: getDataForRingConvergenceReport failed " + "to parse response content to HistoryDataRsp {}",
                    e.getMessage());
        }
        return rstData;
    }

    @Override
    public String exporLoadPeakData(ExportLoadPeakDataReq req) throws ServiceException {

        // The name is normalized by getFileName first, and the privilege check runs on that
        // normalized name.
        String fileName = EXPORT_OPER.getFileName(req.getFileName());
        if (!EXPORT_OPER.checkPrivilege(EXPORT_OPER.getFilePath(), fileName)) {
            LOGGER.warn("[Commoninfo]: file Name is invalid!");
            throw new ServiceException("1000006", 400);
        }

        if (false == PARAM_CHECK_OPER.securityCheckExportLoadPeakDataParam(req)) {
            LOGGER.error("[Commonerror]:exporLoadPeakData param is invalid!");
            throw new ServiceException("1000006", 400);
        }

        HistoryDataRsp hisDataRsp = null;
        try {
            if (null != req.getQueryReq()) {
                req.getQueryReq().setPeriod(TIME_MINUTES_HOUR * req.getQueryReq().getPeriod());
            }
            // The range always starts at 1 and ends at no more than 1000: a requested end of 5000
            // becomes 1000, 200 stays 200, and no range gives 1000.
            RecordRange limitedRange = new RecordRange();
            limitedRange.setStart(1L);
            if (null != req.getQueryReq().getRange()) {
                limitedRange.setEnd(Math.min(1000L, req.getQueryReq().getRange().getEnd()));
            } else {
                limitedRange.setEnd(1000L);
            }

            req.getQueryReq().setRange(limitedRange);

            LOGGER.warn("[Commoninfo]:exporLoadPeakData req: {}", RestTransferUtil.tansferRequest(req.getQueryReq()));

            String reqStr = RestTransferUtil.tansferRequest(req.getQueryReq());
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.put(REQUEST, reqStr);
            RestfulOptions restfulOptions = new RestfulOptions();
            restfulOptions.setRestTimeout(120000);

            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(HISTORY_DATAS_URL,
                    restfulParametes, restfulOptions);
            hisDataRsp = mapper.readValue(response.getResponseContent(), HistoryDataRsp.class);

        } catch (ServiceException e) {
            LOGGER.error(
                    "[ServiceException]: failed to parse response " + "content to HistoryDataRsp about ServiceException, exp is {}",
                    e.getMessage());
        } catch (IOException e) {
            LOGGER.error(
                    "[ServiceException]: failed to parse response " + "content to HistoryDataRsp about IOException, exp is {}",
                    e.getMessage());
        }

        List<String> headers = req.getHeaders();

        // Here the writer is created after the query, unlike exportRingReportData, which creates
        // it first.
        PoiWriter poiWriter = EXPORT_OPER.getPoiWriter(headers, fileName);
        if (poiWriter == null) {
            LOGGER.warn("[NULL],file path is not exist");
            return fileName;
        }

        if (hisDataRsp == null || hisDataRsp.getTotal() < 1) {
            LOGGER.warn("[NULL], export failed the query result is null");
            List<Map<String, Object>> hisDataMap = new ArrayList<Map<String, Object>>();
            EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);
            return fileName;
        }

        // Only the global level map decides whether to go on; per-resource thresholds are resolved
        // row by row in convertPeakLoadData.
        Map<Integer, ThresholdValue> thresholdMap = getThreholdValue();
        if (thresholdMap.isEmpty()) {
            LOGGER.warn("[NULL], getThreholdValue is empty");
            List<Map<String, Object>> hisDataMap = new ArrayList<Map<String, Object>>();
            EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);
            return fileName;
        }

        // selectLevel is a bitmask: 1 selects critical, 2 major and 4 minor, e.g. 5 exports
        // critical and minor points.
        int selectLevel = req.getSelectLevel();
        List<Map<String, Object>> hisDataMap = convertPeakLoadData(headers, hisDataRsp, thresholdMap, selectLevel);
        EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);
        LOGGER.warn("[Commoninfo]: export history success, file is: {}", fileName);
        return fileName;
    }

    List<Map<String, Object>> convertPeakLoadData(List<String> headers, HistoryDataRsp hisDataRspData,
            Map<Integer, ThresholdValue> thresholdMap, int selectLevel) {
        // Headers 0 to 6 must exist: 0 time, 1 city, 2 ring name, 3 RING_ID value, 4 type, 5
        // bandwidth, 6 indicator value. Each result's rows are visited in reverse order, and one
        // output row is produced per inventory row whose value falls in a selected level.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm", Locale.US);
        HistoryDataRsp hisDataRsp = getSingleThresholdList();

        List<Result> resultSet = hisDataRspData.getResultSet();
        // The initial capacity comes from the response total cast to int; it is only a sizing
        // hint.
        List<Map<String, Object>> rowsMap = new ArrayList<Map<String, Object>>((int) hisDataRspData.getTotal());
        for (Result hisData : resultSet) {
            ThresholdValue criticalThread = new ThresholdValue();
            ThresholdValue majorThread = new ThresholdValue();
            ThresholdValue minorThread = new ThresholdValue();

            boolean isSingleThreshold = false;
            List<Row> rowList = hisData.getRows();
            for (int i = rowList.size() - 1; i >= 0; i--) {
                // The row starts with the result time formatted to the minute in the default time
                // zone under header 0.
                Map<String, Object> row = constructRow(headers, sdf, hisData);
                boolean isNeedData = false;
                Map<String, Double> indicatorMap = rowList.get(i).getData();
                Map<String, String> inventoryMap = rowList.get(i).getInventory();
                for (Map.Entry<String, Double> indEntrySet : indicatorMap.entrySet()) {

                    // A per-resource threshold from the JSON node takes precedence; without one,
                    // the three global levels 1, 2 and 3 are used for this row.
                    if (hisDataRsp.getJsonArray().size() > 0) {
                        isSingleThreshold = isSingleThreshold(hisDataRsp, criticalThread, majorThread, minorThread,
                                inventoryMap);
                    }
                    if (!isSingleThreshold) {
                        criticalThread = thresholdMap.get(1);
                        majorThread = thresholdMap.get(2);
                        minorThread = thresholdMap.get(3);
                    }
                    // indicator value is null
                    if (null == indEntrySet.getValue()) {
                        continue;
                    }
                    double val = indEntrySet.getValue();
                    // Only the fixed indicator decides whether the row is exported; its raw value
                    // goes under header 6, and the scan stops at the first match.
                    if (FIXED_INDICATOR_ID.equals(indEntrySet.getKey())
                            && isSelectLevelData(criticalThread, majorThread, minorThread, val, selectLevel)) {
                        row.put(headers.get(6), indEntrySet.getValue());
                        isNeedData = true;
                        break;
                    }
                }
                if (isNeedData) {
                    addRow(headers, rowsMap, row, inventoryMap);
                }
            }
        }
        return rowsMap;
    }

    private void addRow(List<String> headers, List<Map<String, Object>> rowsMap, Map<String, Object> row,
            Map<String, String> inventoryMap) {
        // Inventory keys fill headers 1 to 5, and unknown keys are logged and dropped; setNewRow
        // then puts the columns in header order.
        for (Map.Entry<String, String> invEntrySet : inventoryMap.entrySet()) {
            if (SHOW_NAME_ID.equals(invEntrySet.getKey())) {
                row.put(headers.get(NUM_2), invEntrySet.getValue());
            } else if (RING_ID.equals(invEntrySet.getKey())) {
                row.put(headers.get(NUM_3), invEntrySet.getValue());
            } else if ("1012".equals(invEntrySet.getKey())) {
                row.put(headers.get(NUM_4), invEntrySet.getValue());
            }

            else if ("1013".equals(invEntrySet.getKey())) {
                row.put(headers.get(NUM_5), invEntrySet.getValue());
            } else if ("1101".equals(invEntrySet.getKey())) {
                row.put(headers.get(1), invEntrySet.getValue());
            } else {
                LOGGER.warn("[Commoninfo]: invalid inventory  is: {}", invEntrySet.getKey());
            }
        }

        Map<String, Object> newRow = setNewRow(headers, row);
        rowsMap.add(newRow);
    }

    private boolean isSingleThreshold(HistoryDataRsp hisDataRsp, ThresholdValue criticalThread,
            ThresholdValue majorThread, ThresholdValue minorThread, Map<String, String> inventoryMap) {
        // The uuid comes from inventory key 1004 and stays "" if that key is absent. The first
        // JSON entry whose uuid matches provides levels 1 to 3. Those are written into the
        // passed-in objects, so mutation is how results reach the caller.
        boolean isSingleThreshold = false;
        JsonNode jsonA = hisDataRsp.getJsonArray();
        String uuid = "";
        for (Map.Entry<String, String> invEntrySet : inventoryMap.entrySet()) {
            if ("1004".equals(invEntrySet.getKey())) {
                uuid = invEntrySet.getValue();
                break;
            }
        }
        for (int k = 0; k < jsonA.size(); k++) {
            JsonNode jsonO = jsonA.get(k);
            String uuId = jsonO.get("uuid").asText();
            if (!uuId.equals(uuid)) {
                continue;
            }

            isSingleThreshold = true;
            JsonNode jsonValues = jsonO.get("values");
            JsonNode json1 = jsonValues.get("1");
            JsonNode json2 = jsonValues.get("2");
            JsonNode json3 = jsonValues.get("3");
            // A level node that is missing, or a raise value whose text is "null", leaves that
            // level's existing raise value as it was.
            if (null != json1 && !NULL_STR.equals(json1.get(RAISE_VALUE).asText())) {
                Double raiseValue1 = json1.get(RAISE_VALUE).asDouble();
                criticalThread.setRaiseValue(raiseValue1);
            }

            if (null != json2 && !NULL_STR.equals(json2.get(RAISE_VALUE).asText())) {
                Double raiseValue2 = json2.get(RAISE_VALUE).asDouble();
                majorThread.setRaiseValue(raiseValue2);
            }

            if (null != json3 && !NULL_STR.equals(json3.get(RAISE_VALUE).asText())) {
                Double raiseValue3 = json3.get(RAISE_VALUE).asDouble();
                minorThread.setRaiseValue(raiseValue3);
            }
            break;
        }

        return isSingleThreshold;
    }

    private Map<String, Object> constructRow(List<String> headers, SimpleDateFormat sdf, Result hisData) {
        // Starts each exported row with only the time column, so inventory and value columns are
        // added later in whatever order they are found.
        Map<String, Object> row;
        row = new LinkedHashMap<String, Object>();
        Date date = new Date(hisData.getTime());
        row.put(headers.get(0), sdf.format(date));
        return row;
    }

    private HistoryDataRsp getSingleThresholdList() {
        // The fetched list serves only to decide whether an empty JSON node is attached; its
        // elements are not copied into the returned holder. A fetch failure is logged and leaves
        // the list null.
        List<?> singleThresholdList = null;
        try {
            singleThresholdList = getThreshold();
        } catch (ServiceException e) {
            LOGGER.error("[Commonerror]: convertPeakLoadData error: getSingleThresholdList failed.");
        }
        HistoryDataRsp hisDataRsp = new HistoryDataRsp();
        if (null != singleThresholdList) {
            hisDataRsp = setJsonArrayHisDataRsp(hisDataRsp);
        }
        return hisDataRsp;
    }

    private Map<String, Object> setNewRow(List<String> headers, Map<String, Object> row) {
        // Rebuilds the row in header order 0 to 6, so the column order no longer depends on the
        // order in which inventory keys came; a header with no value maps to null.
        Map<String, Object> rowNew;
        rowNew = new LinkedHashMap<String, Object>();
        rowNew.put(headers.get(0), row.get(headers.get(0)));
        rowNew.put(headers.get(1), row.get(headers.get(1)));
        rowNew.put(headers.get(NUM_2), row.get(headers.get(NUM_2)));
        rowNew.put(headers.get(NUM_3), row.get(headers.get(NUM_3)));
        rowNew.put(headers.get(NUM_4), row.get(headers.get(NUM_4)));
        rowNew.put(headers.get(NUM_5), row.get(headers.get(NUM_5)));
        rowNew.put(headers.get(NUM_6), row.get(headers.get(NUM_6)));
        return rowNew;
    }

    private boolean isCritical(ThresholdValue criticalThread, double val) {
        // Inclusive and null-safe: with critical at 90, a value of 90 is critical and 89.99 is
        // not.
        return null != criticalThread && null != criticalThread.getRaiseValue() && val >= criticalThread
                .getRaiseValue();
    }

    private boolean isMajor(ThresholdValue criticalThread, ThresholdValue majorThread, double val) {
        // Major means at or above the major threshold and below critical, or no critical threshold
        // at all. Example: major 70, critical 90; 70 and 89.9 pass, 90 does not.
        if (null == majorThread || null == majorThread.getRaiseValue() || !(val >= majorThread.getRaiseValue())) {
            return false;
        } else {
            return (null == criticalThread || null == criticalThread.getRaiseValue()
                    || val < criticalThread.getRaiseValue());
        }
    }

    /**
     * True from the level-3 threshold up to, but not including, the level-2 threshold; false at or above
     * the level-1 threshold.
     */
    private boolean isMinor(ThresholdValue criticalThread, ThresholdValue majorThread, ThresholdValue minorThread,
            double val) {
        // Example: minor 50, major 70, critical 90; 50 and 69 are minor, 70 is not. With major
        // unset and critical 90, 80 is minor and 95 is not.
        if (null == minorThread || null == minorThread.getRaiseValue() || !(val >= minorThread.getRaiseValue())) {
            return false;
        } else if ((null != criticalThread && null != criticalThread.getRaiseValue()
                && val >= criticalThread.getRaiseValue())) {
            return false;
        } else {
            return (null == majorThread || null == majorThread.getRaiseValue() || val < majorThread.getRaiseValue());
        }
    }

    private boolean isSelectLevelData(ThresholdValue criticalThread, ThresholdValue majorThread,
            ThresholdValue minorThread, double val, int selectLevel) {
        // The bits are tested in order, and the three level tests exclude one another for ordered
        // thresholds. Example: selectLevel 6 with a value of 75 against 50/70/90 returns true
        // through the major test.
        if ((selectLevel & 1) != 0 && isCritical(criticalThread, val)) {
            return true;
        }

        if ((selectLevel & 2) != 0 && isMajor(criticalThread, majorThread, val)) {
            return true;
        }

        if ((selectLevel & 4) != 0 && isMinor(criticalThread, majorThread, minorThread, val)) {
            return true;
        }

        return false;
    }

    /**
     * 获取潮汐效应数据
     */
    @Override
    public TidalEffectDataRsp getTidalEffectData(HistoryDataReq req) throws ServiceException {
        // getHisDate returns null after a failed check or call, and that null comes out as a null
        // response.
        HistoryDataRsp hisDataRsp = getHisDate(req);
        return getTidalEffectFromHisData(hisDataRsp);
    }

    private TidalEffectDataRsp getTidalEffectFromHisData(HistoryDataRsp hisDataRsp) {
        if (null == hisDataRsp) {
            LOGGER.error("[NULL], getTidalEffectFromHisData: hisDataRsp is null");
            return null;
        }

        // Results are read from last to first. Rows that have the out-peak indicator are split
        // into UNI and NNI roles and summed per role and time stamp; rows that match neither role
        // are skipped.
        TidalEffectDataRsp rsp = new TidalEffectDataRsp();
        List<Result> resultSet = hisDataRsp.getResultSet();
        List<String> portInfoList = new ArrayList<String>();
        for (int iCount = resultSet.size() - 1; iCount >= 0; iCount--) {
            Result hisData = resultSet.get(iCount);
            List<Row> rowData = hisData.getRows();
            long time = hisData.getTime();
            for (Row tmpRow : rowData) {
                Map<String, Double> indicator = tmpRow.getData();
                Double indiValue = indicator.get(RING_INDICATOR_OUT_PEAK);
                if (null == indiValue) {
                    continue;
                }

                Map<String, String> propertyMap = tmpRow.getInventory();
                String roleValue;

                if (propertyMap.get(RING_ACCESSID) != null) {
                    // The port key joins the 1015 and 1002 inventory values; with string
                    // concatenation, a missing value contributes the text "null".
                    String portInfo = propertyMap.get("1015") + propertyMap.get("1002");
                    if (isRepeatedUNI(portInfoList, portInfo)) {
                        continue;
                    } else {
                        roleValue = "UNI";
                    }
                } else if (propertyMap.get(RING_ID) != null && propertyMap.get(RING_CROSSPORT) != null) {
                    roleValue = "NNI";
                } else {
                    continue;
                }

                setTidalEffectData(roleValue, indiValue, time, rsp);
            }
        }
        return rsp;
    }

    /**
     * A port without a dot is neither recorded nor treated as repeated. Otherwise the prefix
     * before the last dot is compared with the ports already recorded, and a port that is not
     * found is recorded and counted. Example: after "A.1" is recorded, "A.2" has prefix "A", which
     * "A.1" contains, so it is skipped.
     */
    Boolean isRepeatedUNI(List<String> portInfoList, String port) {
        boolean isRepeated = false;

        if (!port.contains(".")) {
            return false;
        }

        // The match is by substring, so any recorded port that contains the prefix counts as the
        // same physical port.
        int subStrIndex = port.lastIndexOf('.');
        String subStr = port.substring(0, subStrIndex);

        for (String tmpStr : portInfoList) {
            if (tmpStr.equals(port)) {
                // same port already recorded
                return false;
            } else if (tmpStr.contains(subStr)) {
                // another sub-interface of the same port
                return true;
            }
        }

        portInfoList.add(port);
        return isRepeated;
    }

    private void setTidalEffectData(String serviceRole, double inPeakVal, long time, TidalEffectDataRsp rsp) {
        // The response's data map must already exist. The value is added to an existing point with
        // the same time stamp, or a new point is appended; -1.0 marks that no such point was
        // found.
        if (null != rsp && null != rsp.getData()) {
            Map<String, List<TidalEffectData>> tidalData = rsp.getData();
            List<TidalEffectData> dataList = tidalData.get(serviceRole);
            if (null == dataList) {
                dataList = new ArrayList<TidalEffectData>();
            }
            double val = -1.0;
            for (TidalEffectData data : dataList) {
                if (data.getTime() == time) {
                    val = data.getVal();
                    data.setVal(val + inPeakVal);
                    break;
                }
            }
            if (val == -1.0) {
                TidalEffectData data = new TidalEffectData(time, inPeakVal);
                dataList.add(data);
            }

            tidalData.put(serviceRole, dataList);
            rsp.setData(tidalData);
        } else {
            LOGGER.warn("[NULL], setTidalEffectData: rsp is null");
            return;
        }
    }

    @Override
    public String exportTidalEffectData(ExportHisDataReq req) throws ServiceException {
        // The name is normalized before the privilege check, and the check fails with the same 400
        // code as the parameter check below.
        String fileName = EXPORT_OPER.getFileName(req.getFileName());
        if (!EXPORT_OPER.checkPrivilege(EXPORT_OPER.getFilePath(), fileName)) {
            LOGGER.error("[Commonerror]: file Name is invalid!");
            throw new ServiceException("1000006", 400);
        }

        if (false == PARAM_CHECK_OPER.securityCheckHistoryDataParam(req.getQueryReq())) {
            LOGGER.error("[Commonerror]: exportTidalEffectData param invalid");
            throw new ServiceException("1000006", 400);
        }
        List<String> headers = req.getHeaders();

        PoiWriter poiWriter = EXPORT_OPER.getPoiWriter(headers, fileName);
        if (poiWriter == null) {
            LOGGER.warn("[NULL], file path is not exist.");
            return fileName;
        }

        // The query request is validated a second time inside getHisDate; a failure there comes
        // back as null, not as an exception.
        TidalEffectDataRsp rsp = getTidalEffectData(req.getQueryReq());

        // A null response or empty data still writes a file with only headers.
        if (rsp == null || rsp.getData() == null || rsp.getData().isEmpty()) {
            LOGGER.warn("[NULL], export failed the query result is null!");
            List<Map<String, Object>> hisDataMap = new ArrayList<Map<String, Object>>();
            EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);
            return fileName;
        }

        List<Map<String, Object>> hisDataMap = convertTidalHisData(headers, rsp);
        EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);
        LOGGER.warn("[Commoninfo]: export history success, file is: {}", fileName);
        return fileName;
    }

    private List<Map<String, Object>> convertTidalHisData(List<String> headers, TidalEffectDataRsp rsp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm", Locale.US);

        // Rows are keyed by headers 0 (time), 1 (role) and 2 (summed value), and each role's
        // points are written in reverse of their stored order.
        List<Map<String, Object>> rowsMap = new ArrayList<Map<String, Object>>(50000);
        Map<String, List<TidalEffectData>> dataMap = rsp.getData();

        for (Map.Entry<String, List<TidalEffectData>> entry : dataMap.entrySet()) {
            String serviceRole = entry.getKey();
            List<TidalEffectData> dataList = entry.getValue();

            for (int i = dataList.size() - 1; i >= 0; i--) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                TidalEffectData data = dataList.get(i);
                Date date = new Date(data.getTime());
                row.put(headers.get(0), sdf.format(date));
                row.put(headers.get(1), serviceRole);
                row.put(headers.get(2), data.getVal());

                rowsMap.add(row);
            }
        }
        return rowsMap;
    }

    /**
     * getRingTrafficTrand
     * 
     * @param req
     *            HistoryDataReq
     * @return RingTrafficTrandDataRsp
     */
    @Override
    public RingTrafficTrandDataRsp getRingTrafficTrand(HistoryDataReq req) {
        // Shares getHisDate with the tidal view; the period is scaled and the request validated
        // there.
        HistoryDataRsp hisDataRsp = getHisDate(req);
        return getTrafficTrandDataFromHisData(hisDataRsp);
    }

    private RingTrafficTrandDataRsp getTrafficTrandDataFromHisData(HistoryDataRsp hisDataRsp) {
        if (null == hisDataRsp) {
            LOGGER.warn("[NULL], getTidalEffectFromHisData: hisDataRsp is null");
            return null;
        }

        // Results are read from last to first. For each time stamp, current and previous traffic
        // are summed over all rows. The rate is the unrounded percentage change, or "-" when the
        // previous sum is 0. Example: 150 against 100 gives "50.0".
        RingTrafficTrandDataRsp rsp = new RingTrafficTrandDataRsp();
        List<Result> resultSet = hisDataRsp.getResultSet();
        List<RingTrafficTrandData> dataList = new ArrayList<RingTrafficTrandData>(resultSet.size());

        for (int iCount = resultSet.size() - 1; iCount >= 0; iCount--) {

            Result hisData = resultSet.get(iCount);
            List<Row> rowData = hisData.getRows();
            long time = hisData.getTime();
            double allCurVal = 0;
            double allLastVal = 0;
            for (Row tmpRow : rowData) {
                Map<String, Double> indicator = tmpRow.getData();
                Double curVal = indicator.get(RING_CUR_OUTTRAFFIC);
                Double lastVal = indicator.get(RING_LAST_OUTTRAFFIC);
                if (null != curVal) {
                    allCurVal += curVal;
                }
                if (null != lastVal) {
                    allLastVal += lastVal;
                }
            }

            RingTrafficTrandData trandData = new RingTrafficTrandData();
            trandData.setTime(time);
            trandData.setVal(allCurVal);
            trandData.setRate(
                    allLastVal != 0 ? Double.toString(((allCurVal - allLastVal) / allLastVal) * 100) : "-");

            dataList.add(trandData);
        }

        rsp.setDataList(dataList);
        return rsp;
    }

    private HistoryDataRsp getHisDate(HistoryDataReq req) {
        // Unlike the export paths, a failed check here returns null without throwing.
        if (false == PARAM_CHECK_OPER.securityCheckHistoryDataParam(req)) {
            LOGGER.error("[Commonerror]: getTidalEffectData param invalid");
            return null;
        }
        HistoryDataRsp hisDataRsp = null;
        try {
            // The period is scaled on the caller's own request object; getRingTrafficTrandTimes
            // relies on this and divides it back after each call.
            req.setPeriod(TIME_MINUTES_HOUR * req.getPeriod());
            LOGGER.warn("[Commoninfo]: getTidalEffectData req: {}", RestTransferUtil.tansferRequest(req));
            String reqStr = RestTransferUtil.tansferRequest(req);
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.put(REQUEST, reqStr);
            RestfulOptions restfulOptions = new RestfulOptions();
            restfulOptions.setRestTimeout(120000);

            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(HISTORY_DATAS_URL,
                    restfulParametes, restfulOptions);
            LOGGER.warn("[Commoninfo]: data from srv: {}", response.getResponseContent());

            hisDataRsp = mapper.readValue(response.getResponseContent(), HistoryDataRsp.class);

        } catch (ServiceException | IOException e) {
            LOGGER.error("[ServiceException]: failed to parse response content to HistoryDataRsp, exp is {}",
                    e.getMessage());
        }
        return hisDataRsp;
    }

    /**
     * exportRingTrafficTrand
     * 
     * @param req
     *            ExportHisDataReq
     * @return String
     */
    @Override
    public String exportRingTrafficTrand(ExportHisDataReq req) throws ServiceException {
        // Filename normalization, privilege check and parameter check all happen before the writer
        // is created.
        String fileName = EXPORT_OPER.getFileName(req.getFileName());
        if (!EXPORT_OPER.checkPrivilege(EXPORT_OPER.getFilePath(), fileName)) {
            LOGGER.error("[Commonerror]: : file Name is invalid!");
            throw new ServiceException("1000006", 400);
        }

        if (false == PARAM_CHECK_OPER.securityCheckHistoryDataParam(req.getQueryReq())) {
            LOGGER.error("[Commonerror]: exportTidalEffectData param invalid");
            throw new ServiceException("1000006", 400);
        }

        List<String> headers = req.getHeaders();

        // The last header is dropped before the writer is built, so the header list must not be
        // empty; the table then uses headers 0 to 2.
        headers.remove(headers.size() - 1);
        PoiWriter poiWriter = EXPORT_OPER.getPoiWriter(headers, fileName);
        if (poiWriter == null) {
            LOGGER.warn("[NULL], file path is not exist");
            return fileName;
        }
        // A null trend becomes an empty row list, so a file with only headers is written.
        RingTrafficTrandDataRsp rsp = getRingTrafficTrand(req.getQueryReq());

        List<Map<String, Object>> hisDataMap = convertTrandHisData(headers, rsp);
        EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);
        LOGGER.warn("[Commoninfo]: export history success, file is: {}", fileName);
        return fileName;

    }

    private List<Map<String, Object>> convertTrandHisData(List<String> headers, RingTrafficTrandDataRsp rsp) {
        if (null == rsp) {
            return new ArrayList<Map<String, Object>>();
        }
        // Points are written in reverse stored order, with columns time, rate string and value
        // converted to GB.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

        List<RingTrafficTrandData> dataList = rsp.getDataList();
        List<Map<String, Object>> rowsMap = new ArrayList<Map<String, Object>>(dataList.size());
        for (int i = dataList.size() - 1; i >= 0; i--) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            RingTrafficTrandData data = dataList.get(i);
            Date date = new Date(data.getTime());
            row.put(headers.get(0), sdf.format(date));
            row.put(headers.get(1), data.getRate());
            row.put(headers.get(NUM_2), bToChangneGb(data.getVal()));
            rowsMap.add(row);
        }

        return rowsMap;
    }

    private Double bToChangneGb(Double val) {
        // Divides by 1024 three times and rounds to 2 places HALF_UP. Example: 1610612736 gives
        // 1.5. Going through Double.toString avoids rounding the long binary expansion of the
        // double.
        Double valNew = val / 1024 / 1024 / 1024;
        BigDecimal b = new BigDecimal(Double.toString(valNew));
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 按省份地市下发请求
     * 
     * @param req
     *            请求参数
     * @return 下发后的请求参数
     * @throws ServiceException 异常
     */
    public PeakUtilizationOfASGReq dispachReq(PeakUtilizationOfASGReq req) throws ServiceException {
        // At least an inventory filter is required. Unquoted like-values in the inventory and data
        // filters are quoted, and the filter is then replaced with the province/city filter from
        // ProvinceCity. The same request object is returned.
        ServiceException exception = new ServiceException();
        Condition reqInvFilter = req.getFilter().getInvFilter();
        if (null != reqInvFilter) {
            updateLikeConditionValue(reqInvFilter.getCondList());
            Filter reqFilter = req.getFilter();
            Condition reqDataFilter = req.getFilter().getDataFilter();
            if (null != reqDataFilter) {
                updateLikeConditionValue(reqDataFilter.getCondList());
            }
            req.setFilter(ProvinceCity.getInstance().getProvinceCityFilter(reqFilter));
            return req;
        } else {
            String errorMsg = "Error happend in :dispachReq_reqInvFilter.At least one invFilter needed.";
            // The error text is stored as the exception id, so callers see the message through the
            // id instead of a numeric code.
            exception.setId(errorMsg);
            LOGGER.error(errorMsg);
            throw exception;
        }
    }

    /**
     * 更新查询条件like的值
     * 
     * @param expressions
     *            查询条件表达式
     */
    private void updateLikeConditionValue(List<Expression> expressions) {
        // When the operator is "like" or "not like" (any case) and the value contains no single
        // quote, the value is wrapped in quotes. Example: %abc% becomes '%abc%', while 'x' is left
        // alone.
        for (Expression expression: expressions) {
            String operator = expression.getOperator();
            String expressionValue = expression.getValue();
            if ((operator.equalsIgnoreCase("like")
                        || "not like".equalsIgnoreCase(operator))
                    && (expressionValue.indexOf("'") == -1)) {
                expression.setValue(
                        "'" + expressionValue + "'");
            }
        }
    }

    /**
     * 接入环高负荷环分析
     * 
     * @param req
     *            请求参数
     * @return 返回接入分析的结果
     */
    @Override
    public PeakUtilizationOfASGRsp peakUtilizationOfASG(PeakUtilizationOfASGReq req) {
        // Every rejection below returns null instead of throwing; a topValue of 0 becomes 10, and
        // negative values or values above 20 are refused.
        PeakUtilizationOfASGRsp rsp = null;
        int topValue = req.getTopValue();
        if (topValue == 0) {
            topValue = DEFUALT_TOP_VALUE;
        }

        if (topValue < 0 || topValue > 20) {
            LOGGER.warn("[Commoninfo]: peakUtilizationOfASG topnValue out of range");
            return null;
        }
        int pageNumber = req.getPageNumber();
        if (pageNumber <= 0) {
            LOGGER.warn("[Commoninfo]: peakUtilizationOfASG pageNumber out of range");
            return null;
        }

        int displayLength = req.getDisplayLength();
        if (displayLength <= 0) {
            LOGGER.warn("[Commoninfo]: peakUtilizationOfASG displayLength out of range");
            return null;
        }

        if (!PARAM_CHECK_OPER.securityCheckHistoryDataParam(req)) {
            LOGGER.warn("[Commoninfo]: peakUtilizationOfASG param invalid ");
            return null;
        }
        try {
            // The time window is adjusted to the latest available data before the filter is
            // rewritten and the request is serialized. This query does not scale the period by 60.
            resetDateTime(req);
            PeakUtilizationOfASGReq reqSet = dispachReq(req);
            LOGGER.warn("[Commoninfo]: peakUtilizationOfASG req: {}", RestTransferUtil.tansferRequest(reqSet));
            HistoryDataReq hisDataReq = req.getFather();
            String reqStr = RestTransferUtil.tansferRequest(hisDataReq);
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.put(REQUEST, reqStr);
            RestfulOptions restfulOptions = new RestfulOptions();
            restfulOptions.setRestTimeout(120000);

            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(HISTORY_DATAS_URL,
                    restfulParametes, restfulOptions);
            LOGGER.warn("[Commoninfo]: data from srv: {}", response.getResponseContent());

            HistoryDataRsp hisDataRsp = mapper.readValue(response.getResponseContent(), HistoryDataRsp.class);

            rsp = peakUtilizationTopNData(req, hisDataRsp);
            List<PeakUtilizationResult> resultList = rsp.getResultList();

            // Paging is 1-based, with start = (page - 1) x size and end = min(page x size - 1,
            // total - 1). Example: total 25 and size 10 give items 20 to 24 on page 3; page 4 gets
            // start 30, end 24 and an empty list.
            int start = (pageNumber - 1) * displayLength;
            int end = pageNumber * displayLength - 1 < rsp.getTotal() - 1
                    ? pageNumber * displayLength - 1
                    : rsp.getTotal() - 1;
            // With a total of 0 the list is left untouched, so paging never indexes an empty list.
            if (rsp.getTotal() > 0) {
                List<PeakUtilizationResult> list = new ArrayList<PeakUtilizationResult>(Math.max(end - start, 0));
                for (int i = start; i <= end; i++) {
                    list.add(resultList.get(i));
                }
                rsp.setResultList(list);
            }
        } catch (ServiceException e) {
            LOGGER.error(
                    "[ServiceException]: ServiceException: failed to get response from HistoryDataRsp, exp is {}",
                    e.getMessage());
        } catch (IOException e) {
            LOGGER.error(
                    "[ServiceException]: failed to parse response content to HistoryDataRsp, exp is {}",
                    e.getMessage());
        }
        return rsp;
    }

    /**
     * 接入环高负荷环分析
     * 
     * @param req
     *            请求参数
     * @return 返回接入分析的结果
     */
    public PeakUtilizationOfASGRsp peakUtilizationTopNData(PeakUtilizationOfASGReq req, HistoryDataRsp hisDataRsp) {
        // Rows are grouped by city (each group's top-N is set through getCitysMap) and flattened
        // back in first-seen city order; total is the resulting count.
        PeakUtilizationOfASGRsp rsp = new PeakUtilizationOfASGRsp();
        List<PeakUtilizationResult> resultList = new ArrayList<PeakUtilizationResult>((int) hisDataRsp.getTotal());

        Map<String, CityDatas> citysMap = getCitysMap(hisDataRsp);

        for (Map.Entry<String, CityDatas> entry: citysMap.entrySet()) {
            CityDatas cityDatas = entry.getValue();
            if (null == cityDatas) {
                continue;
            }
            List<Row> rowList = cityDatas.getDatas();
            dealTopNRowList(hisDataRsp, resultList, rowList);
        }
        rsp.setResultList(resultList);
        if (rsp.getResultList() != null) {
            rsp.setTotal(rsp.getResultList().size());
        } else {
            rsp.setTotal(0);
        }
        return rsp;
    }

    private void dealTopNRowList(HistoryDataRsp hisDataRsp, List<PeakUtilizationResult> resultList,
            List<Row> rowList) {
        // One result per row, built from inventory values read by key. Counts that are not numeric
        // become 0, and numeric text is truncated, e.g. "3.7" gives 3.
        for (Row row: rowList) {
            PeakUtilizationResult result = new PeakUtilizationResult();
            result.setResId(row.getResId());
            result.setRingName(row.getInventory().get("1002"));
            result.setProvincial(row.getInventory().get("1100"));
            result.setCity(row.getInventory().get("1101"));
            result.setRingCapacityType(row.getInventory().get("1214"));
            result.setIsAccessLTE(row.getInventory().get("1215"));
            result.setNumberOfLTEServer(isNum(row.getInventory().get("1019"))
                    ? (int) Float.parseFloat(row.getInventory().get("1019"))
                    : 0);

            result.setIsAccessOLT(row.getInventory().get("1034"));
            result.setNumberOfOLTServer(isNum(row.getInventory().get("1033"))
                    ? (int) Float.parseFloat(row.getInventory().get("1033"))
                    : 0);
            // The service condition is a text summary built from the two parsed counts, so it
            // always matches the numeric LTE and OLT columns.
            result.setServiceCondition(result.getNumberOfLTEServer() + "条LTE业务,"
                    + result.getNumberOfOLTServer() + "条OLT业务");
            double speedBusyAverage = row.getData().get("10034") == null ? 0
                    : row.getData().get("10034");
            double speedMax = row.getData().get("10033") == null ? 0
                    : row.getData().get("10033");
            BigDecimal bdSpeedBusyAverage = new BigDecimal(Double.toString(speedBusyAverage));

            BigDecimal bdspeedMax = new BigDecimal(Double.toString(speedMax));
            // Dividing by a power of ten always terminates, so divide without a MathContext cannot
            // throw. Example: 2345678 gives 2.345678, which rounds to 2.35.
            bdSpeedBusyAverage = bdSpeedBusyAverage.divide(new BigDecimal(SPEED_MAX));
            bdSpeedBusyAverage = bdSpeedBusyAverage.setScale(2, BigDecimal.ROUND_HALF_UP);
            bdspeedMax = bdspeedMax.divide(new BigDecimal(SPEED_MAX));
            bdspeedMax = bdspeedMax.setScale(2, BigDecimal.ROUND_HALF_UP);
            PeakUtilizationASGData data = new PeakUtilizationASGData();
            data.setSpeedBusyAverage(bdSpeedBusyAverage.doubleValue());
            // Utilization values are only rounded to 2 places, not divided, and a missing
            // indicator becomes 0.
            double utilizationBusyAverage = row.getData().get("10039") == null
                    ? 0
                    : row.getData().get("10039");
            data.setUtilizationBusyAverage(new BigDecimal(
                    Double.toString(utilizationBusyAverage)).setScale(2,
                            BigDecimal.ROUND_HALF_UP).doubleValue());
            double utilizationMax = row.getData().get("10038") == null
                    ? 0
                    : row.getData().get("10038");
            data.setUtilizationMax(
                    new BigDecimal(Double.toString(utilizationMax)).setScale(2,
                            BigDecimal.ROUND_HALF_UP).doubleValue());
            data.setSpeedMax(bdspeedMax.doubleValue());
            // Every result takes its time from the first Result of the whole response, not from
            // the time stamp of its own row.
            long time = hisDataRsp.getResultSet().get(0).getTime();
            data.setTime(time);
            List<PeakUtilizationASGData> dataList = new ArrayList<PeakUtilizationASGData>();
            dataList.add(data);
            result.setDataSet(dataList);
            resultList.add(result);
        }
    }

    /**
     * 接入分析数据按地市分组
     * 
     * @param hisDataRsp
     *            接口HistoryDataRsp返回的结果
     * @return 返回按地市分组之后的接入环分析的结果
     */
    private Map<String, CityDatas> getCitysMap(HistoryDataRsp hisDataRsp) {
        // LinkedHashMap keeps cities in first-seen order. A null or empty city is grouped under
        // "--".
        Map<String, CityDatas> citysMap = new LinkedHashMap<String, CityDatas>();
        List<Result> resultSet = hisDataRsp.getResultSet();
        for (Result hisData: resultSet) {
            List<Row> rowData = hisData.getRows();
            for (Row tmpRow: rowData) {
                Map<String, String> inventory = tmpRow.getInventory();
                String city = inventory.get("1101");
                if (StringUtils.isEmpty(city)) {
                    city = "--";
                }
                if (citysMap.get(city) != null) {
                    CityDatas cityDatas = citysMap.get(city);
                    List<Row> rowList = cityDatas.getDatas();
                    rowList.add(tmpRow);
                } else {
                    CityDatas cityDatas = new CityDatas();
                    List<Row> rowList = new ArrayList<Row>();
                    cityDatas.setCity(city);
                    cityDatas.setDatas(rowList);
                    rowList.add(tmpRow);
                    citysMap.put(city, cityDatas);
                }
            }
        }
        // Each city's group is then passed to setTopnData with indicator "10038" and the default
        // top value 10.
        for (Map.Entry<String, CityDatas> devEntry: citysMap.entrySet()) {
            String key = devEntry.getKey();
            if (citysMap.containsKey(key)) {
                citysMap.get(key).setTopnData("10038",
                        DEFUALT_TOP_VALUE);
            }
        }
        return citysMap;
    }

    @Override
    public String exportPeakUtilizationOfASG(ExportHisDataReq req, String exportType) throws ServiceException {
        // Here the parameter check comes before the file-name check, unlike the other exports.
        if (!PARAM_CHECK_OPER.securityCheckHistoryDataParam(req.getQueryReq())) {
            LOGGER.error("[Commonerror]: exportHistoryData req invalid");
            throw new ServiceException("1000006", 400);
        }
        String fileName = EXPORT_OPER.getFileName(req.getFileName());
        if (!EXPORT_OPER.checkPrivilege(EXPORT_OPER.getFilePath(), fileName)) {
            LOGGER.error("[Commonerror]: file Name is invalid!");
            throw new ServiceException("1000006", 400);
        }
        List<String> headers = req.getHeaders();
        List<String> headerOfReport = new ArrayList<String>();
        HistoryDataReq historyDataReq = req.getQueryReq();
        // The query fields are copied into a new request. Unlike peakUtilizationOfASG, this path
        // runs no resetDateTime, no top or paging checks and no paging.
        PeakUtilizationOfASGReq peakUtilizationOfASGReq = new PeakUtilizationOfASGReq();
        peakUtilizationOfASGReq.setEndTime(historyDataReq.getEndTime());
        peakUtilizationOfASGReq.setFilter(historyDataReq.getFilter());
        peakUtilizationOfASGReq.setIndicators(historyDataReq.getIndicators());
        peakUtilizationOfASGReq.setOrder(historyDataReq.getOrder());
        peakUtilizationOfASGReq.setPeriod(historyDataReq.getPeriod());
        peakUtilizationOfASGReq.setProperties(historyDataReq.getProperties());
        peakUtilizationOfASGReq.setRange(historyDataReq.getRange());
        peakUtilizationOfASGReq.setStartTime(historyDataReq.getStartTime());
        peakUtilizationOfASGReq.setType(historyDataReq.getType());
        PeakUtilizationOfASGRsp rsp = null;
        try {
            PeakUtilizationOfASGReq reqSet = dispachReq(peakUtilizationOfASGReq);
            LOGGER.warn("[Commoninfo]: peakUtilizationOfASG req: {}", RestTransferUtil.tansferRequest(reqSet));
            HistoryDataReq hisDataReq = peakUtilizationOfASGReq.getFather();
            String reqStr = RestTransferUtil.tansferRequest(hisDataReq);
            RestfulParametes restfulparametes = new RestfulParametes();
            restfulparametes.put(REQUEST, reqStr);
            RestfulOptions restfulOptions = new RestfulOptions();
            restfulOptions.setRestTimeout(120000);

            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(HISTORY_DATAS_URL,
                    restfulparametes, restfulOptions);
            LOGGER.warn("[Commoninfo]: data from srv: {}", response.getResponseContent());
            HistoryDataRsp hisDataRsp = mapper.readValue(response.getResponseContent(), HistoryDataRsp.class);
            rsp = peakUtilizationTopNData(peakUtilizationOfASGReq, hisDataRsp);
        } catch (ServiceException e) {
            LOGGER.error(
                    "[ServiceException]: ServiceException: failed to get response from HistoryDataRsp, exp is {}",
                    e.getMessage());
        } catch (IOException e) {
            LOGGER.error(
                    "[ServiceException]: failed to parse response content to HistoryDataRsp, exp is {}",
                    e.getMessage());
        }

        // "xls" writes one spreadsheet with the caller's headers under a user-defined name and
        // returns that name plus ".xls". Any other type writes CSV files per city into a zip
        // directory.
        if ("xls".equals(exportType)) {
            LOGGER.warn("req.getFileName() is {}", JsonUtil.toJson(req.getFileName()));
            LOGGER.warn("req.getQueryReq().getPeriod() is {}",
                    JsonUtil.toJson(req.getQueryReq().getPeriod()));
            String xlsName = UserDefineReportNameUtil.getUserDefineReportName(
                    req.getFileName(), req.getQueryReq().getPeriod(),
                    req.getQueryReq().getStartTime());
            PoiWriter poiWriter = EXPORT_OPER.getPoiWriter(headers, xlsName);
            if (poiWriter == null) {
                LOGGER.error("[NULL], file path is not exist");
                xlsName += EXCEL;
                return xlsName;
            }
            if (rsp == null || rsp.getTotal() < 1) {
                LOGGER.warn("[NULL], export failed the query result is null!");
                List<Map<String, Object>> hisDataMap = new ArrayList<Map<String, Object>>();
                EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);
                xlsName += EXCEL;
                return xlsName;
            }
            List<Map<String, Object>> hisDataMap = convertExpPeakUtilizationOfASGData(headers,
                    req, rsp);
            LOGGER.warn("hisDataMap size is {}", hisDataMap.size());
            EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);
            LOGGER.warn("[Commoninfo]: export history success, file is:{}", xlsName);
            xlsName += EXCEL;
            return xlsName;
        } else {
            // The CSV header is Time, Province, Province Code, caller header 1, City Code, then
            // caller headers 2 onward, and caller header 0 is dropped. n caller headers give n + 3
            // columns, so 12 or more select the code layout in convertExpPeakUtilizationOfASGData.
            String language = SysEnvironment.getLanguage();
            if (ZH_CN.equals(language)) {
                headerOfReport.add("时间");
                headerOfReport.add("省份");
                headerOfReport.add("省份代码");
                headerOfReport.add(headers.get(1));
                headerOfReport.add("地市代码");
                headerOfReport.addAll(headers.subList(2, headers.size()));
            }
            if (EN_US.equals(language)) {
                headerOfReport.add("Time");
                headerOfReport.add("Province");
                headerOfReport.add("Province Code");
                headerOfReport.add(headers.get(1));
                headerOfReport.add("City Code");
                headerOfReport.addAll(headers.subList(2, headers.size()));
            }
            String zipDirName = null;
            // The same file-name test chooses both the zip-directory id passed to createZipDir and
            // the report code below.
            if (req.getFileName().equals(TOP_ACCESS_ZH) || req.getFileName().equals(TOP_ACCESS_US)) {
                zipDirName = unifyExportReport.createZipDir(
                        "BLJGCJQgQgCC-K59ZJzGmg",
                        historyDataReq.getStartTime(),
                        historyDataReq.getEndTime(), "d");
            } else {
                zipDirName = unifyExportReport.createZipDir(
                        "bGgQZ6faSjmp9VJL4KnyNw",
                        historyDataReq.getStartTime(),
                        historyDataReq.getEndTime(), "d");
            }
            // With no data the empty directory is still packaged and its name returned.
            if (rsp == null || rsp.getTotal() < 1) {
                LOGGER.error("[NULL], export failed the query result is null!");
                return unifyExportReport.packageCsvFiles(zipDirName);
            }
            List<Map<String, Object>> hisDataMap = convertExpPeakUtilizationOfASGData(headerOfReport, req, rsp);
            LOGGER.warn("hisDataMap size is {}", hisDataMap.size());
            String reportCode = "";
            if (req.getFileName().equals(TOP_ACCESS_ZH)
                    || req.getFileName().equals(TOP_ACCESS_US)) {
                reportCode = "TOPAccess";
            } else {
                reportCode = "TOPConverge";
            }
            // The date in the CSV name is the query start formatted as yyyyMMdd in the default
            // time zone.
            Date date = new Date(historyDataReq.getStartTime());
            DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            String time = format.format(date);
            ProvincesCitiesCode provincesCitiesCode = NodePropertiesService.getNodeCode();

            // One CSV per distinct "city,province" pair with known codes. getTempFileName splits the pair on ",",
            // so a comma inside a city or province name shifts the fields. Each exportCsv call
            // receives the full row list along with the pair.
            HashSet<String> cityAndProvinceInfoSets = new HashSet<String>();
            String str = null;
            if (rsp.getTotal() > 0) {
                for (int i = 0; i < rsp.getResultList().size(); i++) {
                    str = rsp.getResultList().get(i).getCity() + "," + rsp.getResultList().get(i).getProvincial();
                    cityAndProvinceInfoSets.add(str);
                }
            }
            LOGGER.warn("TOPAccess or TOPConverge get city and Province Info is {}",
                    JsonUtil.toJson(cityAndProvinceInfoSets));
            String tempFileName = null;
            for (String cityAndProvinceInfoSet: cityAndProvinceInfoSets) {
                tempFileName = getTempFileName(cityAndProvinceInfoSet, provincesCitiesCode, time, reportCode);
                // A pair with no province or city code gets no file, and the reason is logged in
                // getTempFileName.
                if (tempFileName == null) {
                    continue;
                }
                tempFileName = zipDirName + File.separator + tempFileName;
                CSVUtils.exportCsv(cityAndProvinceInfoSet, tempFileName, hisDataMap, headerOfReport);
                LOGGER.warn("[Commoninfo]: export history success, file is:{}", tempFileName);
            }
            return unifyExportReport.packageCsvFiles(zipDirName);
        }
    }

    /**
     *
     * 查询环流量n次
     *
     * @param req
     *            请求参数
     * @param times
     *            循环次数
     * @return 环流量
     */
    @Override
    public RingTrafficTrandDataRsp getRingTrafficTrandTimes(HistoryDataReq req, int times) {
        // Runs times + 1 queries, each one window further back from the original end time. Windows
        // 0 to times - 1 go into a time-keyed map, and the last window becomes the baseline for
        // the first rate.
        long time = req.getEndTime();
        RingTrafficTrandData lastData = null;
        Map<Long, RingTrafficTrandData> dataMap = new TreeMap<Long, RingTrafficTrandData>();
        for (int i = 0; i <= times; i++) {
            long endTime = getTime(time, i, req.getPeriod());
            long startTime = getTime(time, i + 1, req.getPeriod());

            req.setEndTime(endTime);
            req.setStartTime(startTime);
            LOGGER.warn("begin to query RingTrafficTrand, endTime : {}, startTime :{}", endTime, startTime);
            HistoryDataRsp hisDataRsp = getHisDate(req);
            // getHisDate multiplied the period by 60 on this request. Dividing by
            // TIME_SECONDS_MINUTE restores it for the next window's getTime call, e.g. 1440
            // becomes 86400 and then 1440 again.
            req.setPeriod(req.getPeriod() / TIME_SECONDS_MINUTE);
            RingTrafficTrandData data = new RingTrafficTrandData();

            if (hisDataRsp == null || hisDataRsp.getResultSet() == null) {
                LOGGER.warn("success to query  RingTrafficTrand, endTime : {}, startTime :{}, result is empty",
                        endTime, startTime);
                data.setVal(0.0);
                data.setLastVal(0.0);
            } else {
                LOGGER.warn("success to query  RingTrafficTrand, endTime : {}, startTime :{} , size is {}",
                        endTime, startTime, hisDataRsp.getResultSet().size());
                data.setVal(getTotalIndVal(hisDataRsp.getResultSet(), RING_CUR_OUTTRAFFIC));
                data.setLastVal(getTotalIndVal(hisDataRsp.getResultSet(),
                        RING_LAST_OUTTRAFFIC));
            }

            // Monthly points are keyed by the window start truncated to the second plus one
            // second, e.g. 1000500 ms gives 1001000. Other periods use the window end.
            if (req.getPeriod() == PERIOD_MOTH) {
                data.setTime((startTime / TIME_MILLISECONDS_SECOND + 1) * TIME_MILLISECONDS_SECOND);
            } else {
                data.setTime(endTime);
            }
            if (i < times) {
                dataMap.put(req.getPeriod() == PERIOD_MOTH ? (startTime / TIME_MILLISECONDS_SECOND + 1)
                        * TIME_MILLISECONDS_SECOND : endTime, data);
            } else {
                lastData = data;
            }
        }

        return getRingTrafficTrandDataRsp(dataMap, lastData);
    }

    private RingTrafficTrandDataRsp getRingTrafficTrandDataRsp(Map<Long,
            RingTrafficTrandData> dataMap, RingTrafficTrandData lastData) {
        // The map is walked in ascending time, and each rate compares a point with the previous
        // one, the first point with the extra baseline window. Example: 120 against 100 gives
        // "20.00"; a baseline of 0 gives "0" or "100".
        Set<Map.Entry<Long, RingTrafficTrandData>> entrySet = dataMap.entrySet();
        List<RingTrafficTrandData> dataList = new ArrayList<RingTrafficTrandData>(entrySet.size());
        for (Map.Entry<Long, RingTrafficTrandData> entry: entrySet) {
            double allCurVal = 0;
            double allLastVal = 0;
            RingTrafficTrandData trandData = entry.getValue();
            if (null == lastData) {
                trandData.setRate("-");
            } else {
                allCurVal = trandData.getVal();
                allLastVal = lastData.getVal();
                if (allLastVal == 0) {
                    // 0到非零的环比为100%，非零到0的环比是-100%
                    if (allCurVal == 0) {
                        trandData.setRate("0");
                    } else {
                        trandData.setRate("100");
                    }
                } else {
                    // The percentage is built as a double string and then rounded to 2 places
                    // HALF_UP, and the divisor here is never zero.
                    String rate = (allCurVal - allLastVal) / allLastVal
                            * 100.0 + "";
                    rate = new BigDecimal(rate).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                    trandData.setRate(rate);
                }
            }
            lastData = trandData;
            dataList.add(trandData);
        }

        // The final list is sorted newest first, because the comparator returns 1 when the second
        // time is later.
        Collections.sort(dataList, (r1, r2) -> {
            long r1Time = r1.getTime();
            long r2Time = r2.getTime();
            return r1Time - r2Time == 0 ? 0
                    : (r2Time - r1Time > 0 ? 1 : -1);
        });

        RingTrafficTrandDataRsp rsp = new RingTrafficTrandDataRsp();
        rsp.setDataList(dataList);
        return rsp;
    }

    /**
     * 获得指标的总值
     * @param resultSet 查询结果
     * @param indicatorType 指标类型
     * @return 指标类型的总值
     */
    private double getTotalIndVal(List<Result> resultSet, String indicatorType) {
        // Sums one indicator over every row of every time stamp. A null result set gives 0, and
        // rows missing the indicator are skipped.
        if (resultSet == null) {
            return 0;
        }
        double allCurVal = 0;
        for (Result result: resultSet) {
            List<Row> rowList = result.getRows();
            for (Row row: rowList) {
                Map<String, Double> indicator = row.getData();
                Double curVal = indicator.get(indicatorType);
                if (null != curVal) {
                    allCurVal += curVal;
                }
            }
        }

        return allCurVal;
    }

    /**
     *
     * 循环n次导出环流量报表
     *
     * @param req
     *            请求参数
     * @param times
     *            循环次数
     * @return 环流量导出
     */
    @Override
    public String exportRingTrafficTrandTimes(ExportHisDataReq req, int times) throws ServiceException {
        // Validation throws before any file work; see checkExportHisDataReq for the order of
        // checks.
        checkExportHisDataReq(req);

        List<String> headers = getHeaders(req);
        String fileName = req.getFileName();

        // A suffix from the current time, "-yyyyMMddHHmmss", is added after the privilege check,
        // which ran on the unsuffixed name.
        fileName = fileName + DateFormatUtils.format(new Date(), "-yyyyMMddHHmmss");

        PoiWriter poiWriter = EXPORT_OPER.getPoiWriter(headers, fileName);
        if (poiWriter == null) {
            LOGGER.warn("[NULL], file path is not exist");
            return fileName;
        }
        RingTrafficTrandDataRsp rsp = getRingTrafficTrandTimes(req.getQueryReq(), times);

        List<Map<String, Object>> hisDataMap = convertTrandHisData(headers, rsp);
        EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);
        LOGGER.warn("[Commoninfo]: export history success, file is: {}", fileName);
        return fileName;
    }

    private void checkExportHisDataReq(ExportHisDataReq req) throws ServiceException {
        // Checks run in a fixed order (null request, null name, null query, parameter check, file
        // privilege), and every failure raises "1000006" with status 400.
        if (req == null) {
            LOGGER.error("[Commonerror]: exportTidalEffectData param invalid");
            throw new ServiceException("1000006", 400);
        }

        if (req.getFileName() == null) {
            LOGGER.error("[Commonerror]: exportTidalEffectData param invalid");
            throw new ServiceException("1000006", 400);
        }

        if (req.getQueryReq() == null) {
            LOGGER.error("[Commonerror]: exportTidalEffectData param invalid");
            throw new ServiceException("1000006", 400);
        }

        if (false == PARAM_CHECK_OPER.securityCheckHistoryDataParam(req.getQueryReq())) {
            LOGGER.error("[Commonerror]: exportTidalEffectData param invalid");
            throw new ServiceException("1000006", 400);
        }

        if (!EXPORT_OPER.checkPrivilege(EXPORT_OPER.getFilePath(), req.getFileName())) {
            LOGGER.error("[Commonerror]: file Name is invalid!");
            throw new ServiceException("1000006", 400);
        }
    }

    private List<String> getHeaders(ExportHisDataReq req) {
        // The request's own header list is changed in place: exactly four headers lose the last
        // one, matching the three columns written by convertTrandHisData.
        if (req == null) {
            return Collections.emptyList();
        }

        List<String> headers = req.getHeaders();
        if (headers == null) {
            return Collections.emptyList();
        }
        if (headers.size() == 4) {
            headers.remove(headers.size() - 1);
        }
        return headers;
    }

    private long getTime(long endTime, int i, int period) {
        // One day is 604800000 / 7 = 86400000 ms, which fits in an int. The long casts below keep
        // i x oneDay from overflowing for large i.
        int oneDay = TIME_DAYS_WEEK * TIME_HOURS_DAY * TIME_MINUTES_HOUR * TIME_SECONDS_MINUTE
                * TIME_MILLISECONDS_SECOND / TIME_DAYS_WEEK;
        if (period == PERIOD_DAY) {
            return endTime - ((long) i * oneDay);
        } else if (period == PERIOD_WEEK) {
            return endTime - ((long) TIME_DAYS_WEEK * i * oneDay);
        } else if (period == PERIOD_MOTH) {
            // Monthly steps move to the next day, subtract i months, then step back one day. An
            // end on a month's last day therefore lands on the last day of the earlier month,
            // because day + 1 first rolls into the next month.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(endTime);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - i);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);

            return calendar.getTimeInMillis();

        } else {
            return 0;
        }
    }

    private String getTempFileName(String cityAndProvinceInfoSet, ProvincesCitiesCode provincesCitiesCode, String time,
            String reportCode) {
        // The pair splits into city (index 0) and province (index 1). The suffix is the text after
        // the first underscore of the city, e.g. "X_2" gives "2"; otherwise it is "1".
        String[] lists = (cityAndProvinceInfoSet).split(",");
        String xFlat;
        if (lists[0].contains("_")) {
            xFlat = lists[0].split("_")[1];
        } else {
            xFlat = "1";
        }

        CityCode cityCode = ProvinceCityNodeMgr.getCityCode(lists[1], lists[0], provincesCitiesCode);
        ProvinceCode provinceCode = ProvinceCityNodeMgr.getProvinceCode(lists[1], provincesCitiesCode);
        String csvFileName = null;
        // Both codes must resolve. For example, report code TOPAccess, province P, city C, suffix
        // 1 and date D give PTN_NRTM_TOPAccess_P_C_HW_1_D_D_P01_END.csv.
        if (cityCode != null && provinceCode != null) {
            String cCode = cityCode.getCityCode();
            String pCode = provinceCode.getProvinceCode();
            LOGGER.info("provinceName:{}, provinceCode:{}, cityName:{},cityCode:{}",
                    lists[1], pCode, lists[0], cCode);
            csvFileName = MessageFormat.format(GROUPREPORT_EXPORT_FILE_NAME_FORMAT,
                    reportCode, pCode, cCode, xFlat, time);
        } else {
            LOGGER.error("current city is {}, no code found for it", lists[0]);
        }
        LOGGER.error("csv file name is {}", csvFileName);
        return csvFileName;
    }

    /**
     * 上联接入环高负荷环分析报表
     *
     * @param headers
     *            表头
     * @param req
     *            请求参数
     * @param rsp
     *            返回接入分析的结果
     * @return 导出按地市分组之后的接入环分析的结果
     */
    public List<Map<String, Object>> convertExpPeakUtilizationOfASGData(List<String> headers,
            ExportHisDataReq req, PeakUtilizationOfASGRsp rsp) {
        // More than 14 headers with a request select the code layout (15 or 16 columns). Otherwise
        // the plain layout needs at least 12 headers, or 13 when a service-condition label is
        // present.
        List<Map<String, Object>> rstRowsMap = new ArrayList<Map<String, Object>>(rsp.getResultList().size());
        if (headers.size() > 14 && req != null) {
            constructTableData(headers, req, rsp, rstRowsMap);
        } else {
            LOGGER.warn("size is less than 14 or req is null");
            for (PeakUtilizationResult result: rsp.getResultList()) {
                Map<String, Object> rowData = new HashMap<String, Object>();
                rowData.put(headers.get(0), result.getProvincial());
                rowData.put(headers.get(1), result.getCity());
                rowData.put(headers.get(NUM_2), result.getRingName());
                rowData.put(headers.get(NUM_3), result.getRingCapacityType());
                if (result.getDataSet() != null && result.getDataSet().size() > 0) {
                    rowData.put(headers.get(NUM_4),
                            result.getDataSet().get(0).getSpeedBusyAverage());
                    rowData.put(headers.get(NUM_5), result.getDataSet().get(0).getSpeedMax());
                    // Percentages are formatted to two decimals with a trailing sign, e.g. 45.6
                    // gives "45.60%".
                    rowData.put(headers.get(NUM_6), String.format(Locale.ROOT, FORMAT,
                            result.getDataSet().get(0).getUtilizationBusyAverage()) + "%");
                    rowData.put(headers.get(7), String.format(Locale.ROOT, FORMAT,
                            result.getDataSet().get(0).getUtilizationMax()) + "%");
                }
                rowData.put(headers.get(8), result.getIsAccessLTE());
                rowData.put(headers.get(9), result.getNumberOfLTEServer());
                rowData.put(headers.get(10), result.getIsAccessOLT());
                rowData.put(headers.get(11), result.getNumberOfOLTServer());
                // The service condition goes into column 12 whenever either label appears anywhere
                // in the headers, whatever that label's own position is.
                if (headers.contains(SERVICE_CONDITION_ZH)
                        || headers.contains(SERVICE_CONDITION_EN)) {
                    rowData.put(headers.get(12), result.getServiceCondition());
                }
                rstRowsMap.add(rowData);
            }
        }
        return rstRowsMap;
    }

    /**
     * 构造表格数据
     *
     * @param headers
     *            表头
     * @param req
     *            请求参数
     * @param rsp
     *            返回接入分析的结果
     * @param rstRowsMap
     *            表头对应列
     */
    private void constructTableData(List<String> headers,
            ExportHisDataReq req, PeakUtilizationOfASGRsp rsp,
            List<Map<String, Object>> rstRowsMap) {
        // Every row gets the same query start date as yyyyMMdd, and province or city codes that
        // cannot be resolved are written as "--".
        ProvincesCitiesCode provincesCitiesCode = NodePropertiesService.getNodeCode();
        Date date = new Date(req.getQueryReq().getStartTime());
        DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String time = format.format(date);
        for (PeakUtilizationResult result: rsp.getResultList()) {
            Map<String, Object> rowData = new HashMap<String, Object>();
            rowData.put(headers.get(0), time);
            rowData.put(headers.get(1), result.getProvincial());
            String cCode = "--";
            String pCode = "--";
            ProvinceCode provinceCode =
                    ProvinceCityNodeMgr.getProvinceCode(result.getProvincial(), provincesCitiesCode);
            if (provinceCode != null) {
                pCode = provinceCode.getProvinceCode();
            }
            rowData.put(headers.get(NUM_2), pCode);

            rowData.put(headers.get(NUM_3), result.getCity());
            CityCode cityCode = ProvinceCityNodeMgr.getCityCode(result.getProvincial(),
                    result.getCity(), provincesCitiesCode);
            if (cityCode != null) {
                cCode = cityCode.getCityCode();
            }
            rowData.put(headers.get(NUM_4), cCode);
            rowData.put(headers.get(NUM_5), result.getRingName());
            rowData.put(headers.get(NUM_6), result.getRingCapacityType());
            if (result.getDataSet() != null && result.getDataSet().size() > 0) {
                rowData.put(headers.get(7),
                        result.getDataSet().get(0).getSpeedBusyAverage());
                rowData.put(headers.get(8), result.getDataSet().get(0).getSpeedMax());
                rowData.put(headers.get(9), String.format(Locale.ROOT, FORMAT,
                        result.getDataSet().get(0).getUtilizationBusyAverage()) + "%");
                rowData.put(headers.get(10), String.format(Locale.ROOT, FORMAT,
                        result.getDataSet().get(0).getUtilizationMax()) + "%");
            }
            rowData.put(headers.get(11), result.getIsAccessLTE());
            rowData.put(headers.get(12), result.getNumberOfLTEServer());
            rowData.put(headers.get(13), result.getIsAccessOLT());
            rowData.put(headers.get(14), result.getNumberOfOLTServer());
            if (headers.contains(SERVICE_CONDITION_ZH)
                    || headers.contains(SERVICE_CONDITION_EN)) {
                rowData.put(headers.get(15), result.getServiceCondition());
            }
            rstRowsMap.add(rowData);
        }
    }

    /**
     *
     * UTC时间转化时间方法
     *
     * @param utc long
     * @return utc 时间
     */
    public String utcToDateString(long utc) {
        // Formats to the second in the JVM default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.US);
        return sdf.format(new Date(utc));
    }

    /**
     * 根据周期修改时间
     */
    private void resetDateTime(HistoryDataReq req) {
        // The request period is matched to a Period value, and TimeDataSource gives the latest
        // data time for the type. -1 leaves the window unchanged. A latest time before the
        // requested end sets both start and end to it, e.g. end 5000 and latest 4000 give start =
        // end = 4000.
        TimeDataSource tds = new TimeDataSource();
        long endTime = req.getEndTime();
        long startTime = req.getStartTime();
        String resType = req.getType();
        //需要循环出时间
        for (Period period: Period.values()) {
            if (req.getPeriod() == period.getValue()) {
                Long endT = tds.getLatestDateTime(resType, period.getFlag());
                if (endT != -1L) {
                    if (endT < endTime) {
                        endTime = endT;
                        startTime = endT;
                    }
                    req.setEndTime(endTime);
                    req.setStartTime(startTime);
                }
            }
        }
    }

}
