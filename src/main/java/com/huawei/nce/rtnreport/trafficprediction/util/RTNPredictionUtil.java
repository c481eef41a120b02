/*
 * Static helpers that build query filters and requests for traffic and expansion prediction, send
 * them to inventory, threshold, OLAP history and relation REST services, and unpack the replies.
 * The filter builders return Filter objects with a data filter, an inventory filter or both; each
 * data filter pairs a criteria string with Expression entries whose ids the criteria names.
 * buildClusterExpansionQryReq and queryOLAP feed an OlapReqInfo into sendOLAPRequest.
 * queryClusterThresholdByUuid uses buildClusterInvReqByUuidList, which in turn uses
 * buildCondition, buildQueryFilter and constructOrder. No mutable state is shared; the only fields
 * are constants.
 */
package com.huawei.nce.rtnreport.trafficprediction.util;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.huawei.bsp.biz.rest.RestAdapter;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.nce.rtnreport.trafficprediction.model.PerfInvRelationRsp;
import com.huawei.nce.rtnreport.trafficprediction.service.constant.PredictionConsts;
import com.misara.app.report.model.summary.OlapReqInfo;
import com.misara.app.report.util.RestTransferUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.resthelper.RestfulProxy;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.util.RestRspUtil;
import com.misara.cbb.data.inventory.InvCondition;
import com.misara.cbb.data.inventory.InvFilter;
import com.misara.cbb.data.inventory.InvOrder;
import com.misara.cbb.data.inventory.InvQueryData;
import com.misara.cbb.data.inventory.InvQueryRequest;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.dataquery.history.req.Filter;
import com.misara.cbb.dataquery.history.req.RequestWithOlap;
import com.misara.cbb.dataquery.history.resp.Response;
import com.misara.cbb.pubbean.threshold.IndicatorThreshold;
import com.misara.cbb.sdk.json.JSONParser;
import com.misara.cbb.sdk.perfinv.PerfInventoryService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.util.StringUtils;

public final class RTNPredictionUtil {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(RTNPredictionUtil.class);

    /**
     * Endpoint for history OLAP queries; only sendOLAPRequest uses it.
     */
    private static final String QRY_OLAP_URL = "/rest/misara/svc-history/v1/datas/olap";

    /**
     * Passed to RestfulOptions only in getRadioLinkUuidFromRel; the other REST calls here set no
     * timeout.
     */
    private static final int REST_TIMEOUT = 6000;

    /**
     * Private constructor, so the class is used only through its static members.
     */
    private RTNPredictionUtil() {

    }

    /**
     * Builds a filter matching members whose predicted traffic reaches a threshold in either
     * direction in each of the last crossingMonths prediction slots. If memberUuidList has
     * entries, the result is also limited to those resource ids. The data filter's criteria and
     * expressions come from buildThresholdCrossingFilter, which fills criteriaBuilder as it goes.
     */
    public static Filter buildSingleIntervalThresholdFilter(Double srcToSinkThresholdVal, Double sinkToSrcThresholdVal,
            int crossingMonths, List<String> memberUuidList) {
        Filter filter = new Filter();
        filter.setOperator("and");
        Condition dataFilter = new Condition();
        StringBuilder criteriaBuilder = new StringBuilder();
        // The source-to-sink indicator list's size is used as the slot count for both directions.
        // The sink-to-source list is indexed with the same positions, so it needs at least as many
        // entries.
        int predictionLength = PredictionConsts.EXPANSION_PREDICTION_TREND_INDICATOR_SOURCE_TO_SINK.size();
        List<Expression> conditionList = new ArrayList<>();
        // buildThresholdCrossingFilter appends to criteriaBuilder, so the builder is only
        // converted to a string after this call.
        conditionList.addAll(buildThresholdCrossingFilter(srcToSinkThresholdVal, sinkToSrcThresholdVal,
                crossingMonths, criteriaBuilder, predictionLength));
        dataFilter.setCriteria(criteriaBuilder.toString());
        dataFilter.setCondList(conditionList);
        filter.setDataFilter(dataFilter);
        if (!CollectionUtils.isEmpty(memberUuidList)) {
            Condition invFilter = new Condition();
            invFilter.setCriteria("uuidList");
            Expression uuidFilter = new Expression();
            uuidFilter.setId("uuidList");
            uuidFilter.setName("res_ins_id");
            uuidFilter.setOperator("in");
            // The ids are joined into the in-operator value form, e.g. ["u1","u2"] becomes
            // "(u1,u2)".
            StringJoiner stringJoiner = new StringJoiner(",", "(", ")");
            memberUuidList.forEach(value -> stringJoiner.add(value));
            uuidFilter.setValue(stringJoiner.toString());
            List<Expression> invConditionList = new ArrayList<>();
            invConditionList.add(uuidFilter);
            invFilter.setCondList(invConditionList);
            filter.setInvFilter(invFilter);
        }
        return filter;
    }

    /**
     * Reads the threshold property of a single cluster from inventory. It returns null when the
     * reply has no entry or the entry has no threshold value.
     */
    public static Double queryClusterThresholdByUuid(String clusterUuid) throws ServiceException {
        InvQueryRequest clusterInvQry = buildClusterInvReqByUuidList(Arrays.asList(clusterUuid));
        // Paging starts at token "0" with up to 1000 rows, which is more than enough for a request
        // filtered to one uuid.
        clusterInvQry.setPageSize(1000);
        clusterInvQry.setPageToken("0");
        InvQueryData clusterInvData = PerfInventoryService.qryInventory(clusterInvQry);
        Map<String, Map<String, List<String>>> clusterData = clusterInvData.getInvAddedData();
        return parseClusterThreshold(clusterData);
    }

    public static InvOrder constructOrder(String property, String sortOrder) {
        InvOrder invOrder = new InvOrder();
        invOrder.setInvProperty(property);
        invOrder.setSortOrder(sortOrder);
        return invOrder;
    }

    /**
     * Joins the condition ids with " and " into the criteria, e.g. ids a, b, c give "a and b and
     * c". The list must hold at least one condition, because the last element is read directly
     * after the loop.
     */
    public static InvFilter buildQueryFilter(List<InvCondition> conditionList) {
        StringBuilder criteria = new StringBuilder();
        for (int i = 0; i < conditionList.size() - 1; i++) {
            criteria.append(conditionList.get(i).getId()).append(" and ");
        }
        criteria.append(conditionList.get(conditionList.size() - 1).getId());
        InvFilter invFilter = new InvFilter();
        invFilter.setCriteria(criteria.toString());
        invFilter.setPropCondList(conditionList);
        return invFilter;
    }

    /**
     * Every condition built here is case-sensitive; the caller supplies the id that the filter's
     * criteria string will reference.
     */
    public static InvCondition buildCondition(String id, String resSpecID, String property, String operator,
            List<String> values) {
        InvCondition condition = new InvCondition();
        condition.setId(id);
        condition.setResSpecID(resSpecID);
        condition.setInvProperty(property);
        condition.setCaseSensitive(true);
        condition.setOperator(operator);
        condition.setValues(values);
        return condition;
    }

    /**
     * Requests only the cluster threshold field and sorts by uuid ascending. The status condition
     * is always present. The uuid condition is added only for a non-empty list, so the criteria is
     * either "resTypeStatus" or "resTypeStatus and clusterUuid". A null or empty list therefore
     * queries every cluster with status "0".
     */
    public static InvQueryRequest buildClusterInvReqByUuidList(List<String> clusterUuidList) {
        InvQueryRequest invQueryRequest = new InvQueryRequest();
        invQueryRequest.setResSpecType("6025");
        invQueryRequest.setInventoryFields(Arrays.asList(PredictionConsts.PROP_CLUSTER_THRESHOLD));
        List<InvCondition> conditionList = new ArrayList<>();
        conditionList.add(buildCondition("resTypeStatus", "6025", "status", "=", Arrays.asList("0")));
        if (!CollectionUtils.isEmpty(clusterUuidList)) {
            conditionList.add(buildCondition("clusterUuid", "6025", PredictionConsts.PROP_UUID, "in", clusterUuidList));
        }
        invQueryRequest.setFilter(buildQueryFilter(conditionList));
        invQueryRequest.setOrder(Arrays.asList(constructOrder(PredictionConsts.PROP_UUID, "asc")));
        return invQueryRequest;
    }

    /**
     * Maps the resource type to a threshold type code and fetches the matching thresholds. An
     * unrecognised type, a failed call or a reply that cannot be parsed is logged and yields an
     * empty list, so callers never receive null.
     */
    public static List<IndicatorThreshold> getThreshold(String resType) {
        String type = "";
        if (PredictionConsts.NE_ENERGY_SAVING_RSTYPE.equals(resType)) {
            type = "6001";
        } else if (PredictionConsts.LINK_EXPANSION_PREDICTION_RSTYPE.equals(resType)) {
            type = "6007";
        } else {
            LOGGER.error("resType is error.");
            return new ArrayList<>(0);
        }
        List<IndicatorThreshold> thresholdList = null;
        try {
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.put("type", JsonUtil.toJson(type));
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
                    .get("/rest/misara/svc-alarm/v1/threshold", restfulParametes);
            JSONParser jsonParser = JSONParser.create();
            // Builds the List<IndicatorThreshold> type so Jackson can deserialize the JSON array
            // into typed elements rather than maps.
            JavaType javaType = jsonParser.getMapper().getTypeFactory().constructParametricType(List.class,
                    new Class[]{IndicatorThreshold.class});
            // Unknown JSON properties are ignored, so extra fields in the reply do not cause a
            // JsonMappingException.
            thresholdList = jsonParser.getMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                    false).readValue(response.getResponseContent(), javaType);
        } catch (JsonParseException | JsonMappingException e) {
            LOGGER.error("getThreshold  JosnParse failed");
        } catch (IOException e) {
            LOGGER.error("getThreshold  failed");
        } catch (ServiceException e) {
            LOGGER.error("getThreshold ServiceException failed.");
        }
        return thresholdList == null ? new ArrayList<>(0) : thresholdList;
    }

    /**
     * Copies every field of the OlapReqInfo into a RequestWithOlap one to one, then sends it. No
     * values are defaulted here.
     */
    public static Response queryOLAP(OlapReqInfo info) throws ServiceException {
        RequestWithOlap request = new RequestWithOlap();
        request.setPeriod(info.getPeriodTime());
        request.setEndTime(info.getEndTime());
        request.setStartTime(info.getStartTime());
        request.setType(info.getResType());
        request.setOrder(info.getOrder());
        request.setIndicators(info.getIndicator());
        request.setProperties(info.getProperties());
        request.setFilter(info.getFilter());
        request.setGroupBy(info.getGroupBy());
        request.setRange(info.getRange());
        request.setStat(info.getStat());

        return sendOLAPRequest(request);
    }

    /**
     * A null request is rejected with a ServiceException before any call is made. The request and
     * the parsed response are logged as JSON only when info logging is enabled, so they are not
     * serialized otherwise.
     */
    public static Response sendOLAPRequest(RequestWithOlap request) throws ServiceException {
        if (request == null) {
            LOGGER.error("sendOLAPRequest invalid request.");
            throw new ServiceException("invalid request.");
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("sendOLAPRequest request {}", JsonUtil.toJson(request));
        }
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader("Content-Type", "application/json");
        // The serialized request may hold the quoted text 'null'; replacing it with a bare null
        // lets the service read those fields as absent values.
        String parameter = RestTransferUtil.tansferRequest(request).replaceAll("'null'", "null");
        // The whole request goes as a single "request" parameter on a GET, not as a body.
        restfulParametes.put("request", parameter);

        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(QRY_OLAP_URL, restfulParametes);
        // RestRspUtil converts the response content into a Response object for the caller.
        Response result = (Response)RestRspUtil.getContent(response, Response.class);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("sendOLAPRequest response {}", JsonUtil.toJson(result));
        }
        return result;
    }

    /**
     * Asks the relation service for RadioLink records related to one cluster and collects the
     * dst_uuid of each record. A record with no dst_uuid key adds nothing, and an empty relation
     * map returns an empty list.
     */
    public static List<String> getRadioLinkUuidFromRel(String clusterUuid) throws ServiceException {
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader("Content-Type", "application/json");
        restfulParametes.putHttpContextHeader("Accept", "application/json");
        // srcIDList is sent as a one-element JSON array built by hand, e.g. ["c1"] for cluster
        // uuid c1.
        restfulParametes.put("srcIDList", "[\"" + clusterUuid + "\"]");
        restfulParametes.put("dstResType", "RadioLink");
        RestfulOptions restfulOptions = new RestfulOptions();
        restfulOptions.setRestTimeout(REST_TIMEOUT);
        RestfulResponse response = RestfulProxy.get(
                "/rest/perfinvolapanlyservice/v1/reldata/resspec/RTN_Cluster", restfulParametes, restfulOptions);
        PerfInvRelationRsp perfInvRelationRsp = (PerfInvRelationRsp)RestRspUtil.getContent(response,
                PerfInvRelationRsp.class);
        List<String> radioLinkUuids = new ArrayList<>();
        Map<Long, Map<String, Object>> relationData = perfInvRelationRsp.getData();
        // Stops early when there are no relation records and returns the empty list.
        if (relationData.isEmpty()) {
            return radioLinkUuids;
        }
        for (Map.Entry<Long, Map<String, Object>> entry : relationData.entrySet()) {
            for (Map.Entry<String, Object> prop : entry.getValue().entrySet()) {
                if ("dst_uuid".equals(prop.getKey())) {
                    radioLinkUuids.add(String.valueOf(prop.getValue()));
                }
            }
        }
        return radioLinkUuids;
    }

    /**
     * Returns a map from each destination uuid to its source uuid, built from the "data" object of
     * the relation service reply. If there is no reply or no content, or "data" is not a map, an
     * empty map is returned.
     */
    public static Map<String, String> getClusterDstIdSrcIdMapping(List<String> dstIdList)
            throws ServiceException {
        String getSrcIdListByDstIdUrl = "/rest/perfinvolapanlyservice/v1/reldata/resspec/RTN_Cluster";

        RestfulParametes restParams = new RestfulParametes();
        restParams.put("dstIDList", JsonUtil.toJson(dstIdList));
        RestfulResponse response = new com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter(
                RestfulBackendProxy.getRestful()).get(getSrcIdListByDstIdUrl, restParams);
        Map<String, Map<String, String>> dataMaps = null;
        if (response != null && response.getResponseContent() != null) {
            // Logs the raw reply content at warn level.
            LOGGER.warn("getClusterDstIdSrcIdMapping response content : {}", response.getResponseContent());
            Map<String, Object> responseMap = JsonUtil.fromJson(response.getResponseContent(), Map.class);
            Object rawData = responseMap.get("data");
            if (rawData instanceof Map<?, ?>) {
                // This unchecked cast assumes each record in "data" is a map of string properties;
                // only the outer instanceof check is done.
                dataMaps = (Map<String, Map<String, String>>) rawData;
            }
        }
        if (dataMaps == null) {
            return new HashMap<>();
        }
        Map<String, String> dstSrcIdMapping = new HashMap<>();
        for (Map.Entry<String, Map<String, String>> entry : dataMaps.entrySet()) {
            String srcUuid = entry.getValue().get("src_uuid");
            String dstUuid = entry.getValue().get("dst_uuid");
            // Records missing either uuid are skipped. If two records share a destination uuid,
            // the one iterated later overwrites the earlier.
            if (!StringUtils.isEmpty(srcUuid) && !StringUtils.isEmpty(dstUuid)) {
                dstSrcIdMapping.put(dstUuid, srcUuid);
            }
        }
        return dstSrcIdMapping;
    }

    /**
     * Each inventory entry is read in turn and clusterThreshold is reassigned, so the value from
     * the last entry in iteration order is returned. Only the first string of the threshold list
     * is parsed as a Double. An empty map gives null.
     */
    private static Double parseClusterThreshold(Map<String, Map<String, List<String>>> invAddedData) {
        Double clusterThreshold = null;
        for (Map.Entry<String, Map<String, List<String>>> entry : invAddedData.entrySet()) {
            Map<String, List<String>> clusterData = entry.getValue();
            clusterThreshold = Optional.ofNullable(clusterData.get(PredictionConsts.PROP_CLUSTER_THRESHOLD)).map(
                    thresholds -> thresholds.get(0)).map(Double::new).orElse(null);
        }
        return clusterThreshold;
    }

    /**
     * Covers the last crossingMonths slots, from index predictionLength minus crossingMonths to
     * predictionLength minus one. For example, predictionLength 6 and crossingMonths 2 give i = 4
     * and 5. If S4 is the source-to-sink entry at index 4 and K4 the sink-to-source one, the
     * criteria becomes "(f_S4 or f_K4) and (f_S5 or f_K5)". With crossingMonths 0 the loop adds
     * nothing and the criteria stays empty.
     */
    private static List<Expression> buildThresholdCrossingFilter(Double srcToSinkThresholdVal,
            Double sinkToSrcThresholdVal,
            int crossingMonths, StringBuilder criteriaBuilder, int predictionLength) {
        List<Expression> conditionList = new ArrayList<>();
        for (int i = predictionLength - crossingMonths; i < predictionLength; i++) {
            String src2SinkFilterId = "f_" + PredictionConsts.EXPANSION_PREDICTION_TREND_INDICATOR_SOURCE_TO_SINK.get(i);
            String sink2SrcFilterId = "f_" + PredictionConsts.EXPANSION_PREDICTION_TREND_INDICATOR_SINK_TO_SOURCE.get(i);
            criteriaBuilder.append("("+src2SinkFilterId + " or " + sink2SrcFilterId+")");
            // " and " is added only between groups, because the last index in the range is always
            // predictionLength minus one.
            if (i != predictionLength - 1) {
                criteriaBuilder.append(" and ");
            }
            Expression src2SinkCrossFilter = new Expression();
            src2SinkCrossFilter.setId(src2SinkFilterId);
            src2SinkCrossFilter.setName(PredictionConsts.EXPANSION_PREDICTION_TREND_INDICATOR_SOURCE_TO_SINK.get(i));
            src2SinkCrossFilter.setOperator(">=");
            // String.valueOf turns a null threshold into the text "null".
            src2SinkCrossFilter.setValue(String.valueOf(srcToSinkThresholdVal));
            conditionList.add(src2SinkCrossFilter);
            Expression sink2SrcCrossFilter = new Expression();
            sink2SrcCrossFilter.setId(sink2SrcFilterId);
            sink2SrcCrossFilter.setName(PredictionConsts.EXPANSION_PREDICTION_TREND_INDICATOR_SINK_TO_SOURCE.get(i));
            sink2SrcCrossFilter.setOperator(">=");
            sink2SrcCrossFilter.setValue(String.valueOf(sinkToSrcThresholdVal));
            conditionList.add(sink2SrcCrossFilter);
        }
        return conditionList;
    }

    /**
     * Builds a 15-minute-period OLAP request for clusters, using the same property list for the
     * returned properties and the grouping. The window runs from latestRecordTime to the current
     * time. Its data filter comes from buildClusterThresholdFilter.
     */
    public static OlapReqInfo buildClusterExpansionQryReq(int timeWindowIdx, long latestRecordTime) {
        OlapReqInfo info = new OlapReqInfo();
        info.setPeriodTime(PredictionConsts.FIFTEEN_MINS_PERID);
        info.setResType("6025");
        info.setIndicator(PredictionConsts.CLUSTER_EXPANSION_PREDICTION_INDICATOR);
        info.setProperties(PredictionConsts.EXPANSION_PREDICTION_DASHBOARD_PROPERTIES);
        info.setGroupBy(PredictionConsts.EXPANSION_PREDICTION_DASHBOARD_PROPERTIES);
        // Range is set to null explicitly, which leaves the query unbounded by range.
        info.setRange(null);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        long endTime = calendar.getTime().getTime();
        calendar.add(Calendar.HOUR_OF_DAY, -1);
        long startTime = latestRecordTime;
        info.setStartTime(startTime);
        info.setEndTime(endTime);
        Filter filter = buildClusterThresholdFilter(timeWindowIdx);
        info.setFilter(filter);
        return info;
    }

    // 构建filter：前timeWindowIdx个时间窗口的指标均不大于0，第timeWindowIdx个时间窗口的指标大于0
    private static Filter buildClusterThresholdFilter(int timeWindowIdx) {
        Filter filter = new Filter();
        filter.setOperator("and");
        StringBuilder criteriaBuilder = new StringBuilder();
        List<Expression> conditionList = new ArrayList<>();
        // Indicator names come from "1000" plus i+1 as text. For example, timeWindowIdx 2 gives
        // names 10001 and 10002 with <= 0, and the loop below adds 10003 with > 0, all joined as
        // "threshold0 and threshold1 and threshold2".
        for (int i = 0; i < timeWindowIdx; i++) {
            String exprId = "threshold" + i;
            criteriaBuilder.append(exprId);
            if (i < timeWindowIdx - 1) {
                criteriaBuilder.append(" and ");
            }
            Expression expression = new Expression();
            expression.setId(exprId);
            expression.setName("1000" + (i + 1));
            expression.setOperator("<=");
            expression.setValue(String.valueOf(0));
            conditionList.add(expression);
        }

        // 构建最后一个大于0的表达式
        String exprId = "threshold" + timeWindowIdx;
        // With timeWindowIdx 0 the loop adds nothing, so the criteria is just "threshold0" with no
        // leading " and ".
        String biggerThanCriteria = conditionList.isEmpty() ? exprId : " and " + exprId;
        criteriaBuilder.append(biggerThanCriteria);
        Expression expression = new Expression();
        expression.setId(exprId);
        expression.setName("1000" + (timeWindowIdx + 1));
        expression.setOperator(">");
        expression.setValue(String.valueOf(0));
        conditionList.add(expression);
        Condition dataCondition = new Condition();
        dataCondition.setCondList(conditionList);
        dataCondition.setCriteria(criteriaBuilder.toString());
        filter.setDataFilter(dataCondition);
        return filter;
    }

    /**
     * Returns an inventory-only filter limiting results to the given resource ids, e.g. "(l1,l2)";
     * it has no data filter. For a null or empty list it returns an empty Optional, so callers can
     * choose to skip filtering.
     */
    public static Optional<Filter> buildLinkUuidFilter(List<String> linkUuidList) {
        if (CollectionUtils.isEmpty(linkUuidList)) {
            return Optional.empty();
        }
        Filter filter = new Filter();
        filter.setOperator("and");
        Condition invFilter = new Condition();
        invFilter.setCriteria("linkUuid");
        Expression uuidFilter = new Expression();
        uuidFilter.setId("linkUuid");
        uuidFilter.setName("res_ins_id");
        uuidFilter.setOperator("in");
        StringJoiner stringJoiner = new StringJoiner(",", "(", ")");
        linkUuidList.forEach(value -> stringJoiner.add(value));
        uuidFilter.setValue(stringJoiner.toString());
        List<Expression> invConditionList = new ArrayList<>();
        invConditionList.add(uuidFilter);
        invFilter.setCondList(invConditionList);
        filter.setInvFilter(invFilter);
        return Optional.of(filter);
    }
}
