/*
 * Runs a custom history query against an OLAP REST endpoint and reshapes the answer into
 * QueryResultDto entries. queryData checks the parameter, then builds one MapDataReq per
 * OlapCondition. Each request's filter entries become inventory conditions plus a criteria string,
 * which is then combined with an extra filter from Util. Each request is sent separately, the
 * responses are merged by the "ITEM" or "ROW" policy, and the merged result becomes one DTO per
 * time bucket. Null is returned when the input is invalid or the policy is unknown.
 */
package com.misara.app.report.service.impl;

import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.ralledor.framework.report.dto.ConditionDto;
import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.dto.XCondition;
import com.misara.app.report.datasource.Period;
import com.misara.app.report.model.historydata.Operation;
import com.misara.app.report.model.historydata.OperationType;
import com.misara.app.report.resource.pojo.OlapCondition;
import com.misara.app.report.resource.pojo.QueryConditionExDto;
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

import org.apache.commons.collections4.MapUtils;

public class CustomQueryHandler {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(CustomQueryHandler.class);
    private static final String OLAP_URL = "/rest/misara/svc-history/v1/datas/olap";
    /**
     * Static map filled once in the static block, binding the "==" token to the Equal number
     * operation.
     */
    private static final Map<String, OperationType> NUMBER_OPER_MAP = new HashMap<String, OperationType>();
    
    static {
        NUMBER_OPER_MAP.put("==",Operation.NumberOper.Equal);
    }
    
    /**
     * Requests are sent one after another, and a ServiceException from any of them aborts the
     * whole query. Besides null, the result can be an empty list when the merged response has no
     * result set.
     */
    public List<QueryResultDto> queryData(QueryConditionExDto queryParam) throws ServiceException {
        if (!isValid(queryParam)) {
            return null;
        }
        List<MapDataReq> reqList = analyzeRequest(queryParam);
        List<MapDataResp> rspList = new ArrayList<MapDataResp>(reqList.size());
        for (MapDataReq req : reqList) {
            MapDataResp rsp = queryData(req);
            rspList.add(rsp);
        }
        String mergePolicy = queryParam.getMergePolicy();
        // The policy is compared case-insensitively. Null or any value other than ITEM or ROW
        // makes mergeResponse return null, which is logged here.
        MapDataResp totalRsp = mergeResponse(rspList, mergePolicy);
        if (null == totalRsp) {
            LOGGER.error("[NULL], totalRsp is null.");
            return null;
        }
        return convertResponse(queryParam, totalRsp);
    }
    
    //校验自定义查询的参数
    private boolean isValid(QueryConditionExDto queryParam) {
        if (queryParam == null) {
            return false;
        }
        // A query needs at least one OLAP condition. Otherwise there would be no request to send.
        if (queryParam.getOlap() == null || queryParam.getOlap().isEmpty()) {
            return false;
        }
        return true;
    }

    private List<MapDataReq> analyzeRequest(QueryConditionExDto queryParam) throws ServiceException {
        List<MapDataReq> reqList = new ArrayList<MapDataReq>(queryParam.getOlap().size());
        //one olap request
        for (OlapCondition olap : queryParam.getOlap()) {
            MapDataReq req = createRequest(queryParam, olap);
            reqList.add(req);
        }
        return reqList;
    }
    
    private MapDataReq createRequest(QueryConditionExDto queryParam, OlapCondition olapCondition) throws ServiceException {
        String resType = olapCondition.getType();
        // Period, start time and end time come from the shared query parameter, so every request
        // built for one query covers the same window. Only type, stat, groupBy and filter differ
        // between requests.
        int period = Period.getPeriod(queryParam.getPeriod()).getValue();
        long startTime = queryParam.getDateFrom();
        long endTime = queryParam.getDateTo();

        List<HashMap<String, String>> stats = olapCondition.getStat();
        List<String> groupBy = olapCondition.getGroupBy();
        List<MapInvCondition> condList = new ArrayList<>();

        MapInvFilter filter = new MapInvFilter();
        StringBuffer criteria = new StringBuffer();
        
        // convert the filter
        // one filter
        for (HashMap<String, ConditionDto> filterCondition : olapCondition.getFilter()) {
            // get the key and value from the filter
            for (Map.Entry<String, ConditionDto> dtoEntry : filterCondition.entrySet()) {
                // Each filter entry, across all filter maps, is wrapped in parentheses and joined
                // with " and ". For example, a one-sided entry "x" and a two-sided entry "y" with
                // outer operator "or" give "(x_l_m) and (y_l_m or y_r_m)". Entry order follows
                // each map's iteration order.
                if (0 != criteria.length()) {
                    criteria.append(" and ");
                }
                // the key maybe the inv attr id
                String id = dtoEntry.getKey();
                ConditionDto dto = dtoEntry.getValue();
                criteria.append('(');
                convertInvFilter(condList, id, dto, criteria);
                criteria.append(')');
            }
        }
        filter.setCondList(condList);
        filter.setCriteria(criteria.toString());

        MapInvFilter extFilter = null;
        extFilter = Util.convertExtFilterDesc(queryParam);
        // Merges the conditions built above with the extra filter derived from the query
        // parameter. This filter is never null here, so the result is this filter or their
        // combination.
        MapInvFilter invFilter = bindInvAndExtFilter(filter, extFilter);
        MapFilter mapFilter = new MapFilter();
        mapFilter.setInvFilter(invFilter);

        MapDataReq req = new MapDataReq();
        req.setPeriod(period);
        req.setStartTime(startTime);
        req.setEndTime(endTime);
        req.setFilter(mapFilter);
        req.setType(resType);
        req.setStat(stats);
        req.setGroupBy(groupBy);

        String jsonReq = JsonUtil.toJson(req);
        LOGGER.info(jsonReq);
        return req;
    }
    
    private MapDataResp queryData(MapDataReq request) throws ServiceException {
        RestfulParametes restfulParametes = new RestfulParametes();
        try {
            String parameter = RestTransferUtil.tansferRequest(request);
            // Turns the quoted literal 'null' in the serialized request into a bare null before it
            // is sent as the "request" query parameter.
            parameter = parameter.replaceAll("'null'", "null");
            restfulParametes.put("request", parameter);
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(OLAP_URL, restfulParametes);
            return RestTransferUtil.transferResponse(response.getResponseContent(), MapDataResp.class);
        } catch (ServiceException ex) {
            LOGGER.error("[ServiceException]: exp is {}", ex.getMessage());
            throw ex;
        }
    }
    
    private MapDataResp mergeResponse(List<MapDataResp> rspList, String mergePolicy) {
        if ("ITEM".equalsIgnoreCase(mergePolicy)) {
            return mergeItems(rspList);
        } else if ("ROW".equalsIgnoreCase(mergePolicy)) {
            return mergeRows(rspList);
        }
        
        return null;
    }
    
    //合并同一时间内符合条件的数据
    private MapDataResp mergeItems(List<MapDataResp> rspList) {
        if (rspList == null || rspList.isEmpty()) {
            return new MapDataResp();
        }
        
        if (rspList.size() == 1) {
            return rspList.get(0);
        }
        
        String time = null;
        String endItr = null;
        MapDataItem totalItem = new MapDataItem();
        for (MapDataResp rsp : rspList) {
            if (rsp.getResultSet().isEmpty() || rsp.getResultSet().get(0).getRows().isEmpty()) {
                continue;
            }
            MapResult result = rsp.getResultSet().get(0);
             // 只会有一组（ResultSet）成员合并
            MapDataItem item = result.getRows().get(0);
            // The running total is passed second, so its values win on key clashes and the
            // earliest response keeps a key. For example, {x:1} then {x:2} gives x=1.
            totalItem = mergeItems(item, totalItem);
            if (time == null) {
                time = result.getTime();
            }
            if (endItr == null) {
                endItr = rsp.getEndItr();
            }
        }
        if (time == null) {
            // 所有resultSet都为空
            return new MapDataResp();
        }
        MapResult respResult = new MapResult();
        respResult.setTime(time);
        List<MapDataItem> itemList = new ArrayList<MapDataItem>();
        itemList.add(totalItem);
        respResult.setRows(itemList);
        List<MapResult> resultList = new ArrayList<MapResult>();
        resultList.add(respResult);
        MapDataResp resp = new MapDataResp();
        resp.setEndItr(endItr);
        resp.setTotal(1); // 只会有一组（ResultSet）成员合并
        resp.setResultSet(resultList);
        return resp;
    }
    
    /**
     * Builds fresh maps, so neither input item is modified. Entries of itemB overwrite those of
     * itemA with the same key.
     */
    private MapDataItem mergeItems(MapDataItem itemA, MapDataItem itemB) {
        Map<String, Double> data = new HashMap<String, Double>();
        Map<String, String> inv = new HashMap<String, String>();
        
        data.putAll(itemA.getData());
        data.putAll(itemB.getData());
        inv.putAll(itemA.getInventory());
        inv.putAll(itemB.getInventory());
        
        MapDataItem item = new MapDataItem();
        item.setData(data);
        item.setInventory(inv);
        
        return item;
    }

    /**
     * Groups rows from all responses by time string. Rows for one time are appended in response
     * order: response one with t1:[a] and response two with t1:[b], t2:[c] give t1:[a,b] and
     * t2:[c]. The output order of times follows HashMap iteration, not time order. Total is the
     * number of time buckets, and endItr is empty.
     */
    private MapDataResp mergeRows(List<MapDataResp> rspList) {
        if (rspList == null || rspList.isEmpty()) {
            return new MapDataResp();
        }
        
        if (rspList.size() == 1) {
            return rspList.get(0);
        }
        
        Map<String, List<MapDataItem>> rspItemMap = new HashMap<>();
        for (MapDataResp rsp : rspList) {
            List<MapResult> rspSet = rsp.getResultSet();
            Map<String, List<MapDataItem>> rspMap = convert(rspSet);
            for (Map.Entry<String, List<MapDataItem>> itemEntry : rspMap.entrySet()) {
                String time = itemEntry.getKey();
                List<MapDataItem> itemList = rspItemMap.get(time);
                if (itemList == null) {
                    // A new list is used for each time, so the responses' own row lists are copied
                    // into it rather than modified.
                    itemList = new ArrayList<>();
                }
                itemList.addAll(itemEntry.getValue());
                rspItemMap.put(time, itemList);
            }
        }
        MapDataResp totalRsp = new MapDataResp();
        List<MapResult> resultSet = new ArrayList<>(rspItemMap.entrySet().size());
        for (Map.Entry<String, List<MapDataItem>> itemEntry : rspItemMap.entrySet()) {
            MapResult mapResult = new MapResult();
            mapResult.setTime(itemEntry.getKey());
            mapResult.setRows(itemEntry.getValue());
            resultSet.add(mapResult);
        }
        totalRsp.setResultSet(resultSet);
        totalRsp.setTotal(resultSet.size());
        totalRsp.setEndItr("");
        return totalRsp;
    }
    
    /**
     * Within one response, a later result with the same time replaces the earlier one.
     */
    private Map<String, List<MapDataItem>> convert(List<MapResult> rspSet) {
        Map<String, List<MapDataItem>> rspMap = new HashMap<>();
        for (MapResult mapResult : rspSet) {
            rspMap.put(mapResult.getTime(), mapResult.getRows());
        }
        return rspMap;
    }
    
    private List<QueryResultDto> convertResponse(QueryConditionExDto request, MapDataResp response) {
        LOGGER.warn("[Commoninfo]: convertResponse response: {}", JsonUtil.toJson(response));
        
        List<QueryResultDto> result = new ArrayList<>();
        List<MapResult> mapResults = response.getResultSet();
        if (mapResults != null) {
            for (MapResult mapResult : mapResults) {
                QueryResultDto dto = new QueryResultDto();
                // Every DTO gets the merged response's total, not a count of its own rows.
                dto.setTotal(response.getTotal());
                dto.setPeriod(request.getPeriod());
                if (null != mapResult && null != mapResult.getTime()) {
                    try {
                        // A time that is not a decimal long is logged, and the DTO keeps no time.
                        dto.setTime(Long.parseLong(mapResult.getTime()));
                    } catch (NumberFormatException e) {
                        LOGGER.error("[ServiceException]: formatResponse get Time is erorr NumberFormatException, exp is {}", e.getMessage());                        
                    }
                }

                ObjectInfo objInfo = new ObjectInfo();
                // Requires the first element of getIcondition() to exist and be an XCondition.
                // Otherwise this line throws.
                objInfo.setResTypeID(((XCondition) request.getIcondition().get(0)).getResTypeID());
                // 当OBJ非空时候，objList中为当前OBJ,否则为当前指标的当前对象
                if (request.getObjList() != null && !request.getObjList().isEmpty()) {
                    objInfo.setObjID(request.getObjList().get(0));
                } else {
                    // With no object list, the DTO is given the fixed id "@11111111".
                    objInfo.setObjID("@11111111");
                }
                LOGGER.warn("[Commoninfo]: mid objInfo: {}", JsonUtil.toJson(objInfo));
                // A null result is skipped after its DTO has been built, so no entry is added for
                // it.
                if (mapResult == null) {
                    continue;
                }
               

                List<MapDataItem> rows = mapResult.getRows();
                Map<String, Object> indicators = new HashMap<>();
                // All rows' data maps are flattened into one indicator map, so a key repeated in
                // later rows overwrites earlier ones. For example, rows {cpu:1} and {cpu:3} give
                // cpu=3.
                for (MapDataItem row : rows) {
                    Map<String, Double> datas = row.getData();
                    if (MapUtils.isNotEmpty(datas)) {
                        for (Map.Entry<String, Double> data : datas.entrySet()) {
                            indicators.put(data.getKey(), data.getValue());
                        }
                    }
                }

                objInfo.setIndicators(indicators);
                List<ObjectInfo> listObjInfo = new ArrayList<>();
                listObjInfo.add(objInfo);

                dto.setData(listObjInfo);
                result.add(dto);
            }
        } else {
            LOGGER.warn("[Commonerror]:mapResult is null");
        }
        LOGGER.warn("[Commonerror]:after format response:{}", JsonUtil.toJson(result));
        return result;
    }

    // 将查询条件转换成inventory的过滤条件
    private void convertInvFilter(List<MapInvCondition> condList, String id, ConditionDto condition, StringBuffer criteria) throws ServiceException {
        // leftObject
        Object leftObj = condition.getLeftOpObject();
        // rightObject
        Object rightObj = condition.getRightOpObject();
        if (null != leftObj && null != rightObj) {
            ConditionDto leftDto = RestTransferUtil.transferResponse(JsonUtil.toJson(leftObj), ConditionDto.class);
            ConditionDto rightDto = RestTransferUtil.transferResponse(JsonUtil.toJson(rightObj), ConditionDto.class);
            // leftOpObject是对当前范围的过滤
            MapInvCondition leftMic = new MapInvCondition();
            String leftId = id + "_l_m";
            String rightId = id + "_r_m";
            leftMic.setId(leftId);
            leftMic.setName(id);
            // Values are wrapped in single quotes, so 10 becomes "'10'".
            leftMic.setValue("'"+ leftDto.getRightOpObject().toString() + "'");
            // operator
            formatOperator(leftMic,leftDto.getOperator());
            // 添加到过滤条件集合
            condList.add(leftMic);

            MapInvCondition rightMic = new MapInvCondition();

            rightMic.setId(rightId);
            rightMic.setName(id);
            rightMic.setValue("'" + rightDto.getRightOpObject().toString() + "'");
            formatOperator(rightMic,rightDto.getOperator());

            condList.add(rightMic);
            String operator = formatOperator(condition.getOperator());
            // For id "speed" with sides "== 10" and "< 20" and outer operator "and", this gives
            // conditions speed_l_m = '10' and speed_r_m < '20', with criteria "speed_l_m and
            // speed_r_m".
            criteria.append(leftId)
                .append(" ")
                .append(operator)
                .append(" ")
                .append(rightId);
        } else if(null == leftObj && null == rightObj){
            // 过滤左右两边为空，是错误的查询条件
            LOGGER.error("[NULL],leftObj and rightObj is null.");
        } else {
            MapInvCondition mic = new MapInvCondition();
            String leftId = id + "_l_m";
            mic.setId(leftId);
            mic.setName(id);
            // Whichever operand is present becomes the value, and the outer condition's own
            // operator is used.
            String value = (null == leftObj) ? rightObj.toString() : leftObj.toString();
            mic.setValue("'" + value + "'");
            formatOperator(mic,condition.getOperator());
            criteria.append(leftId);
            condList.add(mic);
        }
    }
    
    private void formatOperator(MapInvCondition mic,String operator) {
        // Any operator starting with "==" becomes "=". All other operators, including null and
        // empty, pass through unchanged.
        if (operator != null && !operator.isEmpty() && operator.indexOf("==") == 0) {
            operator = "=";
        }
        mic.setOperator(operator);
    }
    
    private String formatOperator(String operator) {
        if (operator != null && !operator.isEmpty() && operator.indexOf("==") == 0) {
            operator = "=";
        }
        return operator;
    }

    /**
     * Returns whichever filter is non-null when only one is. Returns invFilter alone when the
     * extra filter lacks a condition list or criteria. Otherwise returns a new filter that
     * concatenates both condition lists, with the inventory conditions first.
     */
    private MapInvFilter bindInvAndExtFilter(MapInvFilter invFilter, MapInvFilter extFilter) {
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

        // 2、inv条件和ext条件都不为空
        // 合并过滤条件
        MapInvFilter desc = new MapInvFilter();
        List<MapInvCondition> expressions = new ArrayList<MapInvCondition>();
        expressions.addAll(invFilter.getCondList());
        expressions.addAll(extFilter.getCondList());

        desc.setCondList(expressions);

        // 合并语法树
        if (invFilter.getCriteria() != null && !"".equals(invFilter.getCriteria())) {
            desc.setCriteria(invFilter.getCriteria() + " " + Operation.FieldOper.and + " " + extFilter.getCriteria());
        } else {
            desc.setCriteria(extFilter.getCriteria());
        }
        return desc;
    }
}
