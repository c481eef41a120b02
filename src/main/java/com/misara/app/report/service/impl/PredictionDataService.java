/*
 * Builds OLAP query descriptions for the NE energy-saving and link expansion prediction tables and
 * trend charts, runs them through RTNPredictionUtil.queryOLAP, and reshapes the responses into
 * flat string maps for the UI. A table request is built from four pieces: a time window from
 * getTimeProcess, a filter copied from the request, a range covering every row up to the requested
 * page, and a page that converResponse then cuts out of the rows. In the filter, a cluster
 * condition is first rewritten into a list of related radio links. A trend request issues two
 * queries for one row id: a history query over the 23 periods before the query time and a
 * prediction query over the next period, merged into one TrendDatas. The only instance state is
 * the injected dashboard service, read solely when a threshold-crossing filter is applied.
 */
package com.misara.app.report.service.impl;

import com.google.common.collect.ImmutableList;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.clouddragon.utrafficreportservice.model.ExpandedTblsRsp;
import com.huawei.clouddragon.utrafficreportservice.model.ExpansionTblReq;
import com.huawei.clouddragon.utrafficreportservice.model.PredictionExpression;
import com.huawei.clouddragon.utrafficreportservice.model.PredictionTrendRsp;
import com.huawei.clouddragon.utrafficreportservice.model.TrendDatas;
import com.huawei.nce.rtnreport.trafficprediction.service.constant.PredictionConsts;
import com.huawei.nce.rtnreport.trafficprediction.service.impl.PredictionDashboardService;
import com.huawei.nce.rtnreport.trafficprediction.util.PredictionDataConvertor;
import com.huawei.nce.rtnreport.trafficprediction.util.PredictionThresholdConvertor;
import com.huawei.nce.rtnreport.trafficprediction.util.PredictionThresholdUtil;
import com.huawei.nce.rtnreport.trafficprediction.util.RTNPredictionUtil;
import com.misara.app.report.datasource.InventoryQueryUtil;
import com.misara.app.report.model.summary.OlapReqInfo;
import com.misara.app.report.model.summary.TimeProcess;
import com.misara.app.report.service.inf.IPredictionDataService;
import com.misara.app.report.util.ExceptionUtils;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.dataquery.history.req.Filter;
import com.misara.cbb.dataquery.history.req.Range;
import com.misara.cbb.dataquery.history.resp.Response;
import com.misara.cbb.dataquery.history.resp.Result;
import com.misara.cbb.dataquery.history.resp.Row;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.logging.log4j.util.Strings;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Service to get data from prediction service
 */
@SuppressWarnings({"squid:S3740", "unchecked", "squid:S1192", "squid:S2695"})
@Component("predictionDataServiceImpl")
public class PredictionDataService implements IPredictionDataService {

    private static final String RADIOLINK_RSTYPE = "6007";
    // Holds minus twenty-three; adding it to the calendar moves the history window start back 23
    // weeks or months from the query time.
    private static final int TWENTY_THREE = -23;

    private static final String RTN_NE_RSTYPE = "6001";
    private static final String RES_INS_ID = "res_ins_id";

    // Used as both the returned properties and the group-by columns of the energy-saving table
    // query, so each result row is one res_ins_id with these property values.
    private static final List<String> NE_ENERGY_SAVING_PROPERTIES = ImmutableList.of(RES_INS_ID, "1002", "1017", "1106",
            "1201");

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(PredictionDataService.class);
    // Properties and group-by columns shared by the history and predicted queries of both trend
    // methods.
    private static final List<String> TREND_PROPERTIES = ImmutableList.of("res_ins_id", "1002");
    // Twelve predicted indicators; convertPredictDatas turns each 60011 row into one chart point
    // per entry, in list order.
    private static final List<String> NE_ENERGY_SAVING_TREND_INDICATOR = ImmutableList.of("11002", "11003", "11004",
            "11005", "11006", "11007", "11008", "11009", "11010", "11011", "11012", "11013");

    // History indicator for the NE trend; convertPredictDatas stores predicted values under the
    // same key, ENERGY_SAVING_INDICATOR, so both series use one field name.
    private static final List<String> NE_HISTORY_TREND_INDICATOR = ImmutableList.of("10003");
    private static final String ENERGY_SAVING_INDICATOR = "10003";
    private static final List<String> EXPANSION_PREDICTION_TREND_INDICATOR = ImmutableList.of("11002", "11003", "11004",
            "11005", "11006", "11007", "11008", "11009", "11010", "11011", "11012", "11013", "11017", "11018", "11019",
            "11020", "11021", "11022", "11023", "11024", "11025", "11026", "11027", "11028");
    // convertPredictDatas writes predicted expansion points under these same two keys, so history
    // and predicted maps share field names.
    private static final List<String> RADIOLINK_TREND_INDICATOR = ImmutableList.of("10083", "10085");

    @Autowired
    private PredictionDashboardService dashboardService;

    /**
     * Get NeEnergySaveing Table Info from Request
     */
    public static OlapReqInfo getNeEnergySaveingTblInfo(ExpansionTblReq expansionTblReq) {
        // The window runs from the query time to one period later, the order is mapped against the
        // 60011 column set, and the range asks for every row up to the end of the requested page.
        String period = expansionTblReq.getPeriod();
        long queryTime = expansionTblReq.getCurrentQryTime();
        TimeProcess timeProcess = getTimeProcess(period, queryTime);
        OlapReqInfo info = new OlapReqInfo();
        info.setPeriodTime(timeProcess.getPeriodTime());
        info.setStartTime(timeProcess.getStartTime());
        info.setEndTime(timeProcess.getEndTime());
        info.setFilter(buildFilter(expansionTblReq));
        info.setOrder(PredictionDataConvertor.getOrders(expansionTblReq.getOrder(), "60011"));
        info.setResType("60011");
        info.setIndicator(PredictionConsts.NE_ENERGY_SAVING_INDICATOR);
        info.setProperties(NE_ENERGY_SAVING_PROPERTIES);
        info.setGroupBy(NE_ENERGY_SAVING_PROPERTIES);
        info.setRange(getRange(expansionTblReq));
        return info;
    }

    /**
     * Get LinkExpansion Table Info from Request
     */
    public static OlapReqInfo getExpansionTblInfo(ExpansionTblReq expansionTblReq) {
        String period = expansionTblReq.getPeriod();
        long queryTime = expansionTblReq.getCurrentQryTime();
        TimeProcess timeProcess = getTimeProcess(period, queryTime);
        OlapReqInfo info = new OlapReqInfo();
        info.setPeriodTime(timeProcess.getPeriodTime());
        info.setStartTime(timeProcess.getStartTime());
        info.setEndTime(timeProcess.getEndTime());
        // 如果是按网元容量风险排序，这里取默认值插入先排序
        info.setFilter(buildFilter(convertClusterFilter(expansionTblReq)));
        // For order columns 11014 and 11029 no order is set on the query at all; any other column
        // is mapped against the 60071 column set.
        if (!expansionTblReq.getOrder().getOrderColumn().equals("11014")
            && !expansionTblReq.getOrder().getOrderColumn().equals("11029")) {
            info.setOrder(PredictionDataConvertor.getOrders(expansionTblReq.getOrder(), "60071"));
        }
        info.setResType("60071");
        info.setIndicator(PredictionConsts.LINK_EXPANSION_PREDICTION_INDICATOR);
        info.setProperties(PredictionConsts.EXPANSION_PREDICTION_PROPERTIES);
        info.setGroupBy(PredictionConsts.EXPANSION_PREDICTION_PROPERTIES);
        info.setRange(getRange(expansionTblReq));
        return info;
    }

    // Rewrites the first inventory condition named 1004 with id clusterUuidFilter into an in test
    // on res_ins_id over the radio links related to that cluster. It also records the cluster uuid
    // on the request with single quotes removed, so a value 'c1' is stored as c1. The request is
    // changed in place and returned; with related links l1 and l2 the condition becomes res_ins_id
    // in (l1,l2).
    private static ExpansionTblReq convertClusterFilter(ExpansionTblReq expansionTblReq) {
        List<PredictionExpression> predictionExpressionList = expansionTblReq.getFilter().getInvFilter().getCondList();
        String srcUuid = null;
        PredictionExpression linkUuidFilter = null;
        for (PredictionExpression expression : predictionExpressionList) {
            if (!"1004".equals(expression.getName()) || !"clusterUuidFilter".equals(expression.getId())) {
                continue;
            }
            expression.setName(RES_INS_ID);
            srcUuid = expression.getValue();
            linkUuidFilter = expression;
            expansionTblReq.setClusterUuid(srcUuid.replaceAll("\'", ""));
            break;
        }
        // No matching condition, or an empty value, leaves the request unchanged.
        if (srcUuid == null || srcUuid.isEmpty() || linkUuidFilter == null) {
            return expansionTblReq;
        }

        List<String> relRadioLinkList;
        try {
            relRadioLinkList = InventoryQueryUtil.getDstIdListBySrcId(srcUuid, "RTN_Cluster", RADIOLINK_RSTYPE);
        } catch (ServiceException e) {
            LOGGER.error("Failed to query cluster radio link");
            relRadioLinkList = new ArrayList<>(0);
        }

        // With no related links the value becomes (0), so the in-list is never empty.
        String srcUuidQryParam = CollectionUtils.isEmpty(relRadioLinkList) ? "0" : Strings.join(relRadioLinkList, ',');
        linkUuidFilter.setOperator("in");
        linkUuidFilter.setValue("(" + srcUuidQryParam + ")");
        return expansionTblReq;
    }

    // Returns null, meaning no range, only when page number and page size are both zero. Otherwise
    // the range starts at row 1 and ends at the last row of the requested page, because
    // converResponse slices the page out itself; zero-based page 2 of size 10 asks for rows 1 to
    // 30.
    private static Range getRange(ExpansionTblReq param) {
        Range range = null;
        if (param.getPageNum() == 0 && param.getPageSize() == 0) {
            return range;
        }
        range = new Range();
        range.setStart(1);
        range.setEnd((param.getPageNum() + 1) * param.getPageSize());
        return range;
    }

    private static Filter buildFilter(ExpansionTblReq param) {
        // Converts the request filter into the query Filter type by serialising and parsing it, so
        // the two classes are linked only through their JSON field names.
        return JsonUtil.fromJson(JsonUtil.toJson(param.getFilter()), Filter.class);
    }

    /**
     * Convert Response into Internal Response 解析OLAP返回参数
     */
    public static ExpandedTblsRsp converResponse(Response rsp, String resType, ExpansionTblReq expansionTblReq)
        throws ServiceException {
        ExpandedTblsRsp expandedTblsRsp = new ExpandedTblsRsp();
        List<Map<String, String>> expandedList = new ArrayList<>();
        // querySize is 0 when the response, its result set, the first result or its rows are
        // missing or empty; in that case the returned object has no list and no total set.
        int querySize = Optional.ofNullable(rsp).map(Response::getResultSet).filter((resultSet) -> resultSet.size() > 0)
            .map((results) -> results.get(0)).map(Result::getRows).map(List::size).orElse(0);
        if (querySize != 0) {
            Result result = rsp.getResultSet().get(0);
            List<Row> rows = result.getRows();
            // 处理分页逻辑
            int start = expansionTblReq.getPageNum() * expansionTblReq.getPageSize();
            int end = (expansionTblReq.getPageNum() == 0 && expansionTblReq.getPageSize() == 0) ? rows.size()
                : Math.min((expansionTblReq.getPageNum() + 1) * expansionTblReq.getPageSize(), rows.size());
            int returnSize = end - start + 1;
            for (int i = start; i < end; i++) {
                Map<String, String> map = new HashMap<>(returnSize);
                parseRowData(resType, result, rows.get(i), map);
                // Every row first gets an empty JSON list as its threshold status, before the
                // threshold convertor processes the whole page list.
                map.put("thresStatus", JsonUtil.toJson(new ArrayList<>(0)));
                expandedList.add(map);
            }
            PredictionThresholdConvertor.covertThresholdCrossingData(resType, expansionTblReq, expandedList);

            // The total is the server's full count, not the page length; a total outside int range
            // makes parseInt throw NumberFormatException.
            expandedTblsRsp.setTotal(Integer.parseInt(Long.toString(rsp.getTotal())));
            expandedTblsRsp.setEndItr(rsp.getEndItr());
            expandedTblsRsp.setExpandedList(expandedList);
        }
        return expandedTblsRsp;
    }

    /**
     * Get Request Time Period
     */
    public static TimeProcess getTimeProcess(String period, long queryTime) {
        // Any period other than week is treated as month. periodTime equals the period length in
        // seconds (7 × 86400 = 604800, 30 × 86400 = 2592000), while the times are epoch
        // milliseconds. The prediction window is queryTime to one calendar period later minus 1
        // ms; history runs from 23 periods back up to queryTime minus 1 ms, so the two windows
        // never overlap.
        long startTime = queryTime;
        long startTimeHistory;
        long endTime;
        Calendar cal = Calendar.getInstance();
        int periodTime;

        if ("week".equals(period)) {
            periodTime = 604800;
            cal.setTimeInMillis(queryTime);
            cal.add(Calendar.WEEK_OF_YEAR, 1);
            endTime = cal.getTimeInMillis() - 1;
            cal.setTimeInMillis(queryTime);
            cal.add(Calendar.WEEK_OF_YEAR, TWENTY_THREE);
            startTimeHistory = cal.getTimeInMillis();
        } else {
            periodTime = 2592000;
            cal.setTimeInMillis(queryTime);
            cal.add(Calendar.MONTH, 1);
            endTime = cal.getTimeInMillis() - 1;
            cal.setTimeInMillis(queryTime);
            cal.add(Calendar.MONTH, TWENTY_THREE);
            startTimeHistory = cal.getTimeInMillis();
        }

        TimeProcess timeProcess = new TimeProcess();
        timeProcess.setStartTime(startTime);
        timeProcess.setEndTime(endTime);
        timeProcess.setHistoryStartTime(startTimeHistory);
        timeProcess.setHistoryEndTime(startTime - 1);
        timeProcess.setPeriodTime(periodTime);
        return timeProcess;
    }

    /**
     * 将OLAP返回的6001资源和6007资源数据结构转化为适合UI显示的结构
     */
    public static long convertOLAPResponse(Response rsp, String resType, List<Map<String, String>> dataList) {
        // Appends one map per row of every result to the caller's list and returns the server
        // total; a null response adds nothing and returns 0.
        long total = 0;
        if (rsp != null) {
            total = rsp.getTotal();
            for (Result result : rsp.getResultSet()) {
                for (Row row : result.getRows()) {
                    Map<String, String> map = new HashMap<>();
                    parseRowData(resType, result, row, map);
                    dataList.add(map);
                }
            }
        }
        return total;
    }

    // Flattens one row into res_ins_id and the result's time, then each inventory property as
    // r<resType>_p<key> and each indicator as r<resType>_i<key>. For example, resType 60071 with
    // indicator 10083 gives r60071_i10083. A null indicator value stays null rather than becoming
    // a string.
    private static void parseRowData(String resType, Result result, Row row, Map<String, String> map) {
        map.put(RES_INS_ID, row.getResId());
        map.put("time", Long.toString(result.getTime()));

        for (Map.Entry<String, String> entry : row.getInventory().entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            map.put("r" + resType + "_p" + key, value);
        }

        for (Map.Entry<String, Double> entry : row.getData().entrySet()) {
            String key = entry.getKey();

            String value = Optional.ofNullable(entry.getValue()).map((val) -> Double.toString(val)).orElse(null);
            map.put("r" + resType + "_i" + key, value);
        }
    }

    @Override
    public ExpandedTblsRsp getNeEnergySavingTblData(ExpansionTblReq expansionTblReq) throws ServiceException {
        ExceptionUtils.checkCondition(checkReqParam(expansionTblReq), "Invalid query request", 400);

        OlapReqInfo info = getNeEnergySaveingTblInfo(expansionTblReq);
        Response response = RTNPredictionUtil.queryOLAP(info);
        return converResponse(response, "60011", expansionTblReq);
    }

    @Override
    public ExpandedTblsRsp getExpansionPredictionTblData(ExpansionTblReq expansionTblReq) throws ServiceException {
        ExceptionUtils.checkCondition(checkReqParam(expansionTblReq), "Invalid query request", 400);

        // Rows are flattened with 60071 keys, matching the resource type getExpansionTblInfo puts
        // on the query.
        Response response = RTNPredictionUtil.queryOLAP(getExpansionTblInfoWithThresholdFilter(expansionTblReq));
        return converResponse(response, "60071", expansionTblReq);
    }

    /**
     * Query info of the expansion table with the request's threshold crossing filter, as the table
     * and its export query it.
     */
    public OlapReqInfo getExpansionTblInfoWithThresholdFilter(ExpansionTblReq expansionTblReq)
        throws ServiceException {
        OlapReqInfo info = getExpansionTblInfo(expansionTblReq);
        // A null or NONE threshold filter leaves the query as getExpansionTblInfo built it;
        // otherwise the info is updated in place with help from the dashboard service.
        if (expansionTblReq.getThresholdCrossingFilter() != null
            && !ExpansionTblReq.ThresholdCrossingFilterEnum.NONE.equals(expansionTblReq.getThresholdCrossingFilter())) {
            PredictionThresholdUtil.updateReqWithThresholdFilter(info, expansionTblReq.getThresholdCrossingFilter(),
                dashboardService);
        }
        return info;
    }

    @Override
    public PredictionTrendRsp getNeEnergySavingTrendData(String rowId, String period, long queryTime) throws ServiceException {

        // Both queries filter on the single row id. The history query reads indicator 10003 of the
        // 6001 type over the 23 periods before queryTime; the predicted query reads the twelve
        // 60011 indicators in the period after it.
        TimeProcess timeProcess = getTimeProcess(period, queryTime);
        // predicted trend
        OlapReqInfo info = new OlapReqInfo();
        info.setPeriodTime(timeProcess.getPeriodTime());
        info.setStartTime(timeProcess.getStartTime());
        info.setEndTime(timeProcess.getEndTime());
        info.setFilter(getFilter(rowId));
        info.setResType("60011");
        info.setIndicator(NE_ENERGY_SAVING_TREND_INDICATOR);
        info.setProperties(TREND_PROPERTIES);
        info.setGroupBy(TREND_PROPERTIES);

        OlapReqInfo historyInfo = new OlapReqInfo();
        historyInfo.setPeriodTime(timeProcess.getPeriodTime());
        historyInfo.setStartTime(timeProcess.getHistoryStartTime());
        historyInfo.setEndTime(timeProcess.getHistoryEndTime());
        historyInfo.setFilter(getFilter(rowId));
        historyInfo.setResType(RTN_NE_RSTYPE);
        historyInfo.setIndicator(NE_HISTORY_TREND_INDICATOR);
        historyInfo.setProperties(TREND_PROPERTIES);
        historyInfo.setGroupBy(TREND_PROPERTIES);

        Response historyResponse = RTNPredictionUtil.queryOLAP(historyInfo);

        PredictionTrendRsp predictionTrendRsp = new PredictionTrendRsp();

        // 处理数据
        TrendDatas trendDatas = new TrendDatas();
        // 历史数据显示处理
        trendDatas.setHistoryTrendDatas(convertHisRsp(historyResponse));

        // 预测数据处理
        Response predictRsp = RTNPredictionUtil.queryOLAP(info);
        // Each predicted row becomes twelve points stored under 10003, the same key the history
        // maps carry.
        trendDatas.setPredictedTrendDatas(convertPredictDatas(predictRsp, period, "60011"));
        predictionTrendRsp.setPredictedTime(queryTime);
        predictionTrendRsp.setRowID(rowId);
        predictionTrendRsp.setTrendDatas(trendDatas);

        return predictionTrendRsp;
    }

    @Override
    public PredictionTrendRsp getExpansionPredictionTrendData(String rowId, String period, long queryTime) throws ServiceException {

        // Same two-query shape as the energy-saving trend, but history reads 10083 and 10085 of
        // the radio-link type, and prediction reads the 24 expansion indicators of 60071.
        TimeProcess timeProcess = getTimeProcess(period, queryTime);
        // predicted trend
        OlapReqInfo info = new OlapReqInfo();
        info.setPeriodTime(timeProcess.getPeriodTime());
        info.setStartTime(timeProcess.getStartTime());
        info.setEndTime(timeProcess.getEndTime());
        info.setFilter(getFilter(rowId));
        info.setResType("60071");
        info.setIndicator(EXPANSION_PREDICTION_TREND_INDICATOR);
        info.setProperties(TREND_PROPERTIES);
        info.setGroupBy(TREND_PROPERTIES);

        OlapReqInfo historyInfo = new OlapReqInfo();
        historyInfo.setPeriodTime(timeProcess.getPeriodTime());
        historyInfo.setStartTime(timeProcess.getHistoryStartTime());
        historyInfo.setEndTime(timeProcess.getHistoryEndTime());
        historyInfo.setFilter(getFilter(rowId));
        historyInfo.setResType(RADIOLINK_RSTYPE);
        historyInfo.setIndicator(RADIOLINK_TREND_INDICATOR);
        historyInfo.setProperties(TREND_PROPERTIES);
        historyInfo.setGroupBy(TREND_PROPERTIES);

        Response historyResponse = RTNPredictionUtil.queryOLAP(historyInfo);

        PredictionTrendRsp predictionTrendRsp = new PredictionTrendRsp();

        // 处理数据
        TrendDatas trendDatas = new TrendDatas();
        // 历史数据显示处理
        trendDatas.setHistoryTrendDatas(convertHisRsp(historyResponse));

        // 预测数据处理
        Response predictRsp = RTNPredictionUtil.queryOLAP(info);
        trendDatas.setPredictedTrendDatas(convertPredictDatas(predictRsp, period, "60071"));
        predictionTrendRsp.setPredictedTime(queryTime);
        predictionTrendRsp.setRowID(rowId);
        predictionTrendRsp.setTrendDatas(trendDatas);

        return predictionTrendRsp;
    }

    // Turns each row of each result into chart points, one per forecast step, dating each point by
    // applying coverDate to the result time. For 60011 the step passed is i + 1, from 1 to 12. For
    // 60071 it is i, starting at 0, and each point holds a source-to-sink value under 10083 and a
    // sink-to-source value under 10085, read from two PredictionConsts lists at the same index. A
    // missing indicator gives a null value, and any other resource type logs an error per row and
    // adds nothing.
    private List<Map<String, String>> convertPredictDatas(Response predictRsp, String period, String resType) {
        List<Map<String, String>> predictList = new ArrayList<>(12);
        List<Result> resultList = predictRsp.getResultSet();
        for (Result result : resultList) {
            // 获取一个result中的rows
            for (Row row : result.getRows()) {
                long time = result.getTime();
                // 初始化一个map
                // 处理成图标展示数据
                if ("60011".equals(resType)) {
                    for (int i = 0; i < NE_ENERGY_SAVING_TREND_INDICATOR.size(); i++) {
                        Map<String, String> map = new HashMap<>(2);
                        map.put("time", PredictionDataConvertor.coverDate(time, period, i + 1));
                        String indicator = NE_ENERGY_SAVING_TREND_INDICATOR.get(i);
                        map.put(ENERGY_SAVING_INDICATOR, Optional.ofNullable(row).map(Row::getData).map((data) -> data.get(indicator))
                            .map(String::valueOf).orElse(null));
                        predictList.add(map);
                    }
                } else if ("60071".equals(resType)) {
                    for (int i = 0; i < PredictionConsts.EXPANSION_PREDICTION_TREND_INDICATOR_SOURCE_TO_SINK.size(); i++) {
                        Map<String, String> map = new HashMap<>(3);
                        map.put("time", PredictionDataConvertor.coverDate(time, period, i));

                        String src2SinkIndicator = PredictionConsts.EXPANSION_PREDICTION_TREND_INDICATOR_SOURCE_TO_SINK
                            .get(i);
                        map.put(Integer.toString(10083),
                            Optional.ofNullable(row).map(Row::getData)
                                .map((data) -> data.get(src2SinkIndicator)).map(String::valueOf).orElse(null));

                        String sink2SrcIndicator = PredictionConsts.EXPANSION_PREDICTION_TREND_INDICATOR_SINK_TO_SOURCE
                            .get(i);
                        map.put(Integer.toString(10085),
                            Optional.ofNullable(row).map(Row::getData)
                                .map((data) -> data.get(sink2SrcIndicator)).map(String::valueOf).orElse(null));
                        predictList.add(map);
                    }
                } else {
                    LOGGER.error("Resource type is not in range.");
                }
            }
        }
        return predictList;
    }

    // Builds one map per result, holding its time and then indicator values; values from all rows
    // of a result are merged into that map, so a later row overwrites an earlier one with the same
    // indicator.
    private List<Map<String, String>> convertHisRsp(Response rsp) {
        List<Map<String, String>> datas = new ArrayList<>(24);
        List<Result> resultList = rsp.getResultSet();
        for (Result result : resultList) {
            List<Row> rowList = result.getRows();
            Map<String, String> map = new HashMap<>(100);
            map.put("time", Long.toString(result.getTime()));

            for (Row row : rowList) {
                Map<String, Double> data = row.getData();
                for (Map.Entry<String, Double> entry : data.entrySet()) {
                    String key = entry.getKey();
                    String value = Optional.ofNullable(entry.getValue()).map(v -> Double.toString(v)).orElse(null);
                    map.put(key, value);
                }
            }
            datas.add(map);
        }
        return datas;
    }

    // Builds an inventory filter with one equality test, res_ins_id = rowId, whose criteria refers
    // to the expression by its id resInsIdFilter.
    private Filter getFilter(String rowId) {
        Expression exp = new Expression();
        exp.setId("resInsIdFilter");
        exp.setName(RES_INS_ID);
        exp.setOperator("=");
        exp.setValue(rowId);
        List<Expression> condList = new ArrayList<>(1);
        condList.add(exp);
        Condition con = new Condition();
        con.setCriteria("resInsIdFilter");
        con.setCondList(condList);
        Filter filter = new Filter();
        filter.setInvFilter(con);
        return filter;
    }

    // Returns true when the request, its order, or the order's type or column is null; both table
    // methods pass this result to ExceptionUtils.checkCondition with code 400 before any query is
    // built.
    private boolean checkReqParam(ExpansionTblReq queryCondition) {
        return queryCondition == null || queryCondition.getOrder() == null || queryCondition.getOrder().getOderType() == null
            || queryCondition.getOrder().getOrderColumn() == null;
    }
}
