/*
 * Turns a report query into a request for the history service's OLAP endpoint, sends it, and maps
 * the reply back into report results. queryData runs three steps in order: formatRequest builds
 * the period, time range, aggregate formulas, property filter and grouping; doRestRequest
 * serializes that request into a single "request" parameter of a GET call; formatResponse turns
 * each result-set entry into one QueryResultDto. The operator map filled in the constructor is the
 * only state shared by the formatting methods, and toDbOperator rejects any logical operator
 * outside it. isOLAPRequest separately decides whether a query carries formulas at all.
 */
package com.misara.app.report.service.impl;

import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.ralledor.framework.report.dto.ConditionDto;
import com.ralledor.framework.report.dto.GCondition;
import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.dto.XCondition;
import com.misara.app.report.datasource.Period;
import com.misara.app.report.datasource.inf.IResourceProvider;
import com.misara.app.report.model.historydata.Operation;
import com.misara.app.report.service.inf.IOLAPService;
import com.misara.app.report.util.RestTransferUtil;
import com.misara.app.report.util.Util;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.olap.model.MapDataItem;
import com.misara.cbb.olap.model.MapDataReq;
import com.misara.cbb.olap.model.MapDataResp;
import com.misara.cbb.olap.model.MapFilter;
import com.misara.cbb.olap.model.MapInvCondition;
import com.misara.cbb.olap.model.MapInvFilter;
import com.misara.cbb.olap.model.MapResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MapUtils;

public class OLAPService implements IOLAPService {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(IOLAPService.class);

    private static final String OLAP_URL = "/rest/misara/svc-history/v1/datas/olap";

    // 前台逻辑算子（&&、||）到数据库算子的映射
    private final Map<String, String> mapOperator = new HashMap<String, String>();

    private IResourceProvider resourceProvider;

    /**
     * Registers the only two logical operators that toDbOperator accepts; each instance fills its
     * own map.
     */
    public OLAPService() {
        mapOperator.put("&&", "and");
        mapOperator.put("||", "or");
    }

    /**
     * The steps must run in this order because formatResponse needs both the reply and the
     * original query, for its period, resource type and object list.
     */
    @Override
    public List<QueryResultDto> queryData(QueryConditionDto queryParam) throws ServiceException {
        // step 1: convert format
        MapDataReq request = formatRequest(queryParam);

        // step 2: send request
        MapDataResp response = doRestRequest(request);

        LOGGER.warn("[Commoninfo]: Interface olap queryData: request {}, response {}", request.toString(), response.toString());

        // step3: convert response
        return formatResponse(queryParam, response);
    }

    private MapDataResp doRestRequest(MapDataReq request) throws ServiceException {
        RestfulParametes restfulParametes = new RestfulParametes();
        try {
            // 数据请求入参
            String parameter = RestTransferUtil.tansferRequest(request).replaceAll("'null'", "null");
            // Before this put, every single-quoted 'null' in the serialized request was replaced
            // by a bare null, so the service receives a JSON null rather than a quoted string.
            restfulParametes.put("request", parameter);
            // Logs a fresh serialization, which still shows the quoted 'null' form.
            LOGGER.info("OLAPService request : {}", RestTransferUtil.tansferRequest(request));
            // 数据请求
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
                    .get(OLAP_URL, restfulParametes);

            LOGGER.info("OLAPService response content : {}", response.getResponseContent());
            // Only the response body is read and parsed into MapDataResp.
            return RestTransferUtil.transferResponse(response.getResponseContent(), MapDataResp.class);
        } catch (ServiceException ex) {
            // Logs and rethrows, so queryData still fails with the original exception.
            LOGGER.error("[ServiceException]: exp is {}", ex.getMessage());
            throw ex;
        }
    }

    /**
     * Requires a non-empty icondition list, because its first entry supplies the request type, and
     * a non-null pcondition list. Period.getPeriod maps the query's period to the value sent, and
     * the dates pass through unchanged.
     */
    public MapDataReq formatRequest(QueryConditionDto queryParam) throws ServiceException {

        MapDataReq result = new MapDataReq();

        result.setPeriod(Period.getPeriod(queryParam.getPeriod()).getValue());
        result.setStartTime(queryParam.getDateFrom());
        result.setEndTime(queryParam.getDateTo());

        // 字段转换
        List<HashMap<String, String>> stats = new ArrayList<>(queryParam.getIcondition().size());
        // Each XCondition becomes one stat map holding a name and, when it has a condition, a
        // formula.
        for (XCondition condition : queryParam.getIcondition()) {
            stats.add(formatXConditon(condition));
        }

        // 属性过滤条件
        List<MapInvCondition> condList = new ArrayList<>();
        MapFilter mapFilter = new MapFilter();
        MapInvFilter filter = new MapInvFilter();
        // Accumulates clauses of the form (a) and (b), where each clause holds ids of
        // MapInvCondition entries added to condList.
        StringBuffer criteria = new StringBuffer();
        List<String> props = new ArrayList<>(queryParam.getPcondition().size());
        for (XCondition condition : queryParam.getPcondition()) {
            // " and " goes only between clauses, never before the first one.
            if (0 != criteria.length()) {
                criteria.append(" and ");
            }
            criteria.append('(');
            formatPConditon(condList, condition, criteria);
            props.add(condition.getId());
            criteria.append(')');

            // 去除没有生成过滤条件时留下的空括号
            if (criteria.toString().endsWith(" and ()")) {
                // A pcondition that produced nothing leaves a trailing " and ()". For example,
                // "(p1_l_m) and ()" becomes "(p1_l_m)".
                criteria = new StringBuffer(criteria.toString().replace(" and ()", ""));
            }
            // Handles an empty first clause: "()" becomes "", so the next pass sees length 0 and
            // adds no leading " and ".
            if (criteria.toString().endsWith("()")) {
                criteria = new StringBuffer(criteria.toString().replace("()", ""));
            }
        }
        filter.setCondList(condList);
        filter.setCriteria(criteria.toString());
        // 处理扩展条件
        MapInvFilter extFilter = Util.convertExtFilterDesc(queryParam);
        // 绑定inv 和 ext filter
        MapInvFilter invFilter = bindInvAndExtFilter(filter, extFilter);

        // The combined filter may be the ext filter alone, the inv filter alone, or a merge of
        // both.
        mapFilter.setInvFilter(invFilter);

        result.setFilter(mapFilter);

        // Throws IndexOutOfBoundsException if icondition is empty.
        result.setType(queryParam.getIcondition().get(0).getResTypeID());
        // 暂时不支持多个资源类型统计
        result.setStat(stats);
        // lantency got GroupBy = null.
        if (!"4100".equals(queryParam.getIcondition().get(0).getResTypeID()) && !"4103".equals(queryParam.getIcondition().get(0).getResTypeID())) {
            // For the two resource type ids tested above, groupBy stays unset. For all other types
            // it groups by the pcondition ids, even those that produced no filter clause.
            result.setGroupBy(props);
        }

        Map<String, Object> extParam = queryParam.getExtParam();
        // Without extParam, the pcondition grouping set above is kept.
        if (null == extParam || extParam.isEmpty()) {
            return result;
        }

        // The value must be a String, or the cast throws ClassCastException.
        if (null == extParam.get("addTimeGroup") || ((String) extParam.get("addTimeGroup")).isEmpty()) {
            return result;
        }

        List<String> groupByList = new ArrayList<>();
        // The comma-separated names replace any earlier grouping entirely; for example, "a,b"
        // gives groupBy [a, b].
        String[] timeProperties = ((String) extParam.get("addTimeGroup")).split(",");
        for (int i = 0, size = timeProperties.length; i < size; i++) {
            groupByList.add(timeProperties[i]);
        }
        result.setGroupBy(groupByList);
        return result;
    }

    // 绑定invFilter和extFilter
    private MapInvFilter bindInvAndExtFilter(MapInvFilter invFilter, MapInvFilter extFilter) {
        // Either side being null returns the other side. If the ext filter lacks a condition list
        // or criteria, the inv filter is returned unchanged. Only when both are complete are the
        // lists concatenated and the criteria joined.
        if (invFilter == null && extFilter == null) {
            return null;
        } else if (invFilter == null && extFilter != null) {
            return extFilter;
        } else if (invFilter != null && extFilter == null) {
            return invFilter;
        } else if (invFilter != null && extFilter != null) {
            if (extFilter.getCondList() == null || extFilter.getCriteria() == null) {
                return invFilter;
            }
        }
        MapInvFilter desc = new MapInvFilter();

        List<MapInvCondition> expressions = new ArrayList<MapInvCondition>();
        // Inv conditions come first, then ext conditions.
        expressions.addAll(invFilter.getCondList());
        expressions.addAll(extFilter.getCondList());
        desc.setCondList(expressions);

        if (invFilter.getCriteria() != null && !"".equals(invFilter.getCriteria())) {
            // Joins both criteria with the and constant of Operation.FieldOper between them, for
            // example "(p1_l_m)" and "x" give "(p1_l_m) and x" when that constant prints as and.
            desc.setCriteria(invFilter.getCriteria() + " " + Operation.FieldOper.and + " " + extFilter.getCriteria());
        } else {
            // An empty inv criteria would otherwise leave a dangling leading operator, so the ext
            // criteria is used alone.
            desc.setCriteria(extFilter.getCriteria());
        }
        return desc;
    }

    /**
     * 合成指标类转换
     */
    private HashMap<String, String> formatXConditon(XCondition condition) throws ServiceException {
        // The field is r<resTypeID>_i<id>, so resTypeID 7 and id 3 give r7_i3. A leaf condition
        // with operator > and right value 5 yields "sum(case when r7_i3 > 5 then  1 else 0 end)",
        // which counts the matching rows.
        LOGGER.warn("[Commoninfo]: format xcondition: {}", JsonUtil.toJson(condition));
        HashMap<String, String> result = new HashMap<>();
        result.put("name", condition.getName());

        StringBuilder sbFormula = new StringBuilder();
        sbFormula.append('r').append(condition.getResTypeID()).append("_i").append(condition.getId());
        String resField = sbFormula.toString();
        // Clears the builder so it can be reused for the formula.
        sbFormula.delete(0, resField.length());
        // format formula
        sbFormula.append("sum(case when ");
        // 无条件表达式
        if (null == condition.getCondition()) {
            // With no condition, the map holds only "name" and has no "formula" key.
            return result;
        }
        Object leftObj = condition.getCondition().getLeftOpObject();
        Object rightObj = condition.getCondition().getRightOpObject();
        // 左右都不为空
        if (null != leftObj && null != rightObj) {
            // Both sides are re-read from JSON as ConditionDto and each is rendered as a leaf. For
            // example, ">" 5 and "<" 9 joined by "&&" give "r7_i3 > 5 and r7_i3 < 9".
            ConditionDto leftDto = RestTransferUtil.transferResponse(JsonUtil.toJson(leftObj), ConditionDto.class);
            ConditionDto rightDto = RestTransferUtil.transferResponse(JsonUtil.toJson(rightObj), ConditionDto.class);

            sbFormula.append(formatConditionDto(resField, leftDto));
            sbFormula.append(' ');
            // After "==" normalization, toDbOperator maps "&&" to and and "||" to or, and throws
            // ServiceException for anything else.
            String operator = formatOperator(condition.getCondition().getOperator());
            sbFormula.append(toDbOperator(operator));
            sbFormula.append(' ');
            sbFormula.append(formatConditionDto(resField, rightDto));
        } else {
            // When only one side is set, the whole condition is rendered as a single leaf.
            sbFormula.append(formatConditionDto(resField, condition.getCondition()));
        }

        sbFormula.append(" then  1 else 0 end)");
        result.put("formula", sbFormula.toString());
        LOGGER.warn("[Commoninfo]: after format xcondition: {}", JsonUtil.toJson(result));

        return result;
    }

    /**
     * Any operator starting with "==" becomes exactly "=". Null, empty and all other values pass
     * through unchanged.
     */
    private String formatOperator(String operator) {
        if (null != operator && !operator.isEmpty()) {
            if (operator.indexOf("==") == 0) {
                operator = "=";
            }
        }

        return operator;
    }

    /**
     * 属性和综合指标条件过滤转换
     */
    private void formatPConditon(List<MapInvCondition> condList, XCondition condition, StringBuffer criteria) throws ServiceException {
        // 无条件表达式
        if (null == condition.getCondition()) {
            // Appends nothing, leaving "()" in criteria, which formatRequest then strips.
            return;
        }

        // Each leaf becomes a MapInvCondition named after the condition id, with a quoted value
        // and a normalized operator, and criteria receives the leaf ids. For example, id p1 with
        // leaves = a and = b joined by "||" adds p1_l_m and p1_r_m and appends "p1_l_m or p1_r_m".
        Object leftObj = condition.getCondition().getLeftOpObject();
        Object rightObj = condition.getCondition().getRightOpObject();
        // 左右都不为空
        if (null != leftObj && null != rightObj) {
            ConditionDto leftDto = RestTransferUtil.transferResponse(JsonUtil.toJson(leftObj), ConditionDto.class);

            ConditionDto rightDto = RestTransferUtil.transferResponse(JsonUtil.toJson(rightObj), ConditionDto.class);

            MapInvCondition leftMic = new MapInvCondition();

            String leftId = condition.getId() + "_l_m";
            String rightId = condition.getId() + "_r_m";
            leftMic.setId(leftId);
            leftMic.setName(condition.getId());

            // The leaf's right operand must be non-null; its toString is wrapped in single quotes.
            leftMic.setValue("'" + leftDto.getRightOpObject().toString() + "'");
            formatOperator(leftMic, leftDto.getOperator());
            condList.add(leftMic);

            MapInvCondition rightMic = new MapInvCondition();
            rightMic.setId(rightId);
            rightMic.setName(condition.getId());

            rightMic.setValue("'" + rightDto.getRightOpObject().toString() + "'");
            formatOperator(rightMic, rightDto.getOperator());
            condList.add(rightMic);

            String operator = formatOperator(condition.getCondition().getOperator());
            // The logical operator must be "&&" or "||", otherwise toDbOperator throws
            // ServiceException.
            criteria.append(leftId).append(" ").append(toDbOperator(operator)).append(" ").append(rightId);

        } else if (null == condition.getCondition().getRightOpObject() || null == condition.getCondition().getOperator()) {
            // A single leaf without a right value or operator produces no condition.
            return;
        } else {
            MapInvCondition mic = new MapInvCondition();

            String leftId = condition.getId() + "_l_m";
            mic.setId(leftId);
            mic.setName(condition.getId());
            mic.setValue("'" + condition.getCondition().getRightOpObject().toString() + "'");
            formatOperator(mic, condition.getCondition().getOperator());

            // A single leaf puts only its id into the clause.
            criteria.append(leftId);
            condList.add(mic);
        }
    }

    /**
     * Applies the same "==" to "=" rule as the String overload, but stores the result on the
     * condition.
     */
    private void formatOperator(MapInvCondition mic, String operator) {
        if (null != operator && !operator.isEmpty()) {
            if (operator.indexOf("==") == 0) {
                operator = "=";
            }
        }
        mic.setOperator(operator);
    }

    /**
     * 单个属性和综合指标表达式转换
     */
    private String formatConditionDto(String resFiled, ConditionDto dto) {
        // Writes field, operator, then the left and right operands with no space between the
        // operands. An "in" operator with a List operand renders as (1,2), for example "r7_i3 in
        // (1,2)", with no element quoting.
        LOGGER.warn("[Commoninfo]: format dto:{}", JsonUtil.toJson(dto));
        StringBuilder sbConditon = new StringBuilder();
        sbConditon.append(resFiled).append(' ');
        String operator = formatOperator(dto.getOperator());
        sbConditon.append(operator).append(' ');
        if (null != dto.getLeftOpObject()) {
            // The cast selects append(Object), which writes String.valueOf of the operand.
            sbConditon.append((Object) dto.getLeftOpObject());
        }
        // rightObject类型为string或者jsonArray
        if (null != dto.getRightOpObject()) {
            if ("in".equals(operator) && dto.getRightOpObject() instanceof List) {
                List<?> arr = (List<?>) dto.getRightOpObject();
                List<String> strings = arr.stream().map(elem -> elem + "").collect(Collectors.toList());
                sbConditon.append("(");
                sbConditon.append(String.join(",", strings));
                sbConditon.append(")");
            } else {
                sbConditon.append((Object) dto.getRightOpObject());
            }
        }
        LOGGER.warn("[Commoninfo]: end format dto: {}", sbConditon.toString());

        return sbConditon.toString();
    }

    /**
     * Requires a non-empty icondition list for the resource type. Each non-null result entry
     * yields one dto carrying the response total, the query period, the parsed time, and a single
     * ObjectInfo.
     */
    public List<QueryResultDto> formatResponse(QueryConditionDto request, MapDataResp response) {
        LOGGER.warn("[Commoninfo]: format response: {}", JsonUtil.toJson(response));
        List<QueryResultDto> result = new ArrayList<>();
        List<MapResult> mapResults = response.getResultSet();
        if(mapResults!=null){
        for (MapResult mapResult : mapResults) {

            QueryResultDto dto = new QueryResultDto();
            dto.setTotal(response.getTotal());

            dto.setPeriod(request.getPeriod());
            if (null != mapResult && null != mapResult.getTime()) {
                try {

                    // A non-numeric time is logged and the dto keeps no time value.
                    dto.setTime(Long.parseLong(mapResult.getTime()));
                } catch (NumberFormatException e) {
                    LOGGER.error("[ServiceException]: formatResponse get Time is erorr NumberFormatException, exp is {}", e.getMessage());
                }

            }

            ObjectInfo objInfo = new ObjectInfo();
            objInfo.setResTypeID(request.getIcondition().get(0).getResTypeID());
            if (request.getObjList() != null && !request.getObjList().isEmpty()) {
                // Only the first requested object id is used; without any, the fixed id below is
                // set.
                objInfo.setObjID(request.getObjList().get(0));
            } else {
                objInfo.setObjID("@11111111");
            }
            LOGGER.warn("[Commoninfo]: mid objInfo: {}", JsonUtil.toJson(objInfo));

            // A null entry is skipped after objInfo is built, so it adds no dto.
            if (mapResult == null) {
                continue;
            }
            List<MapDataItem> rows = mapResult.getRows();
            Map<String, Object> indicators = new HashMap<>();
            // Rows must be non-null here.
            for (MapDataItem row : rows) {
                Map<String, Double> datas = row.getData();
                if (MapUtils.isNotEmpty(datas)) {
                    for (Map.Entry<String, Double> data : datas.entrySet()) {

                        // Rows are merged into one map and later rows overwrite earlier keys; for
                        // example, {a:1} then {a:2,b:3} give {a:2,b:3}.
                        indicators.put(data.getKey(), data.getValue());
                    }
                }

            }

            objInfo.setIndicators(indicators);
            List<ObjectInfo> listObjInfo = new ArrayList<ObjectInfo>();
            listObjInfo.add(objInfo);
            dto.setData(listObjInfo);
            result.add(dto);
        }}
		else {
			// A null result set yields an empty list.
			LOGGER.warn("[Commonerror]:mapResult is null");
		}
        LOGGER.warn("[Commonerror]:after format response:{}", JsonUtil.toJson(result));

        return result;
    }

    /**
     * 判断是否是合成指标请求
     */
    @Override
    public boolean isOLAPRequest(QueryConditionDto request) {
        // Returns true only when every icondition has a non-empty formula, and any non-null
        // gcondition list is non-empty with non-empty formulas. A null gcondition list is
        // accepted, but an empty one is not.
        List<XCondition> conditions = request.getIcondition();
        if (null == conditions) {
            return false;
        }

        if (conditions.isEmpty()) {
            return false;
        }

        for (XCondition condition : conditions) {
            if (null == condition.getFormula()) {
                return false;
            }

            if (condition.getFormula().isEmpty()) {
                return false;
            }
        }

        List<GCondition> gconditions = request.getGcondition();
        if (null != gconditions) {
            if (gconditions.isEmpty()) {
                return false;
            }

            for (GCondition gcondition : gconditions) {
                if (null == gcondition.getFormula()) {
                    return false;
                }
                if (gcondition.getFormula().isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 把前台算子，转化为数据库理解的算子
     */
    private String toDbOperator(String uiOperator) throws ServiceException {
        // Lookup happens after "==" normalization, so only "&&" and "||" succeed; null or any
        // other value throws ServiceException.
        if (mapOperator.containsKey(uiOperator)) {
            return mapOperator.get(uiOperator);
        } else {
            throw new ServiceException("unsupported operator:" + uiOperator);
        }
    }

    public IResourceProvider getResourceProvider() {
        return resourceProvider;
    }

    public void setResourceProvider(IResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
    }
}
