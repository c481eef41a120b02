/*
 * Runs a pie-chart query in group mode against the OLAP history service. getPieQueryRequest builds
 * a MapDataReq from the pie condition, and query sends it as a serialized URL parameter in a GET
 * request. The JSON reply is parsed into MapDataResp, and adapteResult turns each result entry
 * into a QueryResultDto whose single ObjectInfo maps group names to values. filterPresettingGroups
 * and sortAndTopN then reshape only the first DTO in place, in that order. If the call or the
 * parse throws one of the caught exceptions, the failure is logged and null is returned.
 */
package com.misara.app.report.service.impl.piequery;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.PieQueryCondition;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.misara.app.report.util.RestTransferUtil;
import com.misara.cbb.common.resthelper.RestfulProxy;
import com.misara.cbb.olap.model.MapDataCondition;
import com.misara.cbb.olap.model.MapDataFilter;
import com.misara.cbb.olap.model.MapDataItem;
import com.misara.cbb.olap.model.MapDataReq;
import com.misara.cbb.olap.model.MapDataResp;
import com.misara.cbb.olap.model.MapFilter;
import com.misara.cbb.olap.model.MapInvCondition;
import com.misara.cbb.olap.model.MapInvFilter;
import com.misara.cbb.olap.model.MapResult;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class PieGroupQueryService extends PieQueryService {
    /**
     * Log entries from this class appear under the base class's logger name.
     */
    private static final OssLog LOGGER = OssLogFactory.getLogger(PieQueryService.class);
    /**
     * Relative path handed to RestfulProxy.get; the whole request travels as a query parameter.
     */
    private static final String MAP_DATA_SERU_URL = "/rest/misara/svc-history/v1/datas/olap";
    private static final String SORT_DESC = "DESC";
    private static final String SORT_ASC = "ASC";
    /**
     * Compared case-insensitively; it makes adapteResult read the indicator from a row's inventory
     * strings instead of its numeric data map.
     */
    private static final String INDICATOR_TYPE_PROPERTY = "p";
    /**
     * Key used when a row has no value for the group-by property but does carry an indicator
     * value.
     */
    private static final String EMPTY_GROUP_NAME = "--";
    //时间维度
    private static final String TIME_ID = "__time";

    public PieGroupQueryService(PieQueryCondition pieCondition, long startTime, long endTime, String period) {
        super(pieCondition, startTime, endTime, period);
    }

    @Override
    public List<QueryResultDto> query() {
        LOGGER.warn("begin query pie data in group type");
        List<QueryResultDto> result = null;
        MapDataReq req = getPieQueryRequest();
        MapDataResp resp = null;
        try {
            LOGGER.warn("pie query request: {} ", RestTransferUtil.tansferRequest(req));
            // URL参数传递
            RestfulParametes restfulParametes = new RestfulParametes();
            // The serialized request goes under the parameter name "request", which the service
            // must recognise.
            restfulParametes.put("request", RestTransferUtil.tansferRequest(req));
            RestfulResponse response = RestfulProxy.get(MAP_DATA_SERU_URL, restfulParametes);
            LOGGER.warn("pie query response: {}", response.getResponseContent());
            ObjectMapper mapper = new ObjectMapper();
            // Parsing failures throw JsonParseException or JsonMappingException, both IOException
            // subtypes, so their catch blocks must stay ahead of the IOException catch.
            resp = mapper.readValue(response.getResponseContent(), MapDataResp.class);
            result = adapteResult(resp);
            // Filtering runs before sorting so that top-N counts only preset groups, not groups
            // that would be removed afterwards.
            filterPresettingGroups(result);
            sortAndTopN(result);
        } catch (ServiceException e) {
            LOGGER.error("query pie data from srv failed", e);
        } catch (JsonParseException e) {
            LOGGER.error("query pie data from srv failed JsonParseException:", e);
        } catch (JsonMappingException e) {
            LOGGER.error("query pie data from srv failed JsonMappingException:", e);
        } catch (IOException e) {
            // Only the message is logged here, with no stack trace, unlike the other branches.
            LOGGER.error("query pie data from srv failed IOException: {}", e.getMessage());
        }
        // Stays null if any caught exception occurs, because result is assigned only after the
        // response parses successfully.
        return result;
    }

    /**
     * Builds one DTO per MapResult, each with total 1, the effective period and exactly one
     * ObjectInfo whose indicators map group names to Double values. resp.getResultSet() and each
     * getRows() must be non-null.
     */
    private List<QueryResultDto> adapteResult(MapDataResp resp) {
        List<QueryResultDto> results = new LinkedList<>();
        List<MapResult> mapResultList = resp.getResultSet();
        for (MapResult mapResult : mapResultList) {
            QueryResultDto resultDto = new QueryResultDto();
            results.add(resultDto);
            resultDto.setTotal(1L);
            resultDto.setPeriod(period);
            List<ObjectInfo> resultDtoData = new ArrayList<>();
            resultDto.setData(resultDtoData);
            //当前设计只支持分组的情况下仅有一组数据需要展示
            resultDto.setTime(Long.parseLong(mapResult.getTime()));
            ObjectInfo objectInfo = new ObjectInfo();
            resultDtoData.add(objectInfo);
            objectInfo.setProperties(new HashMap<>());
            //TODO: 确认resourcetype是否需要转换
            objectInfo.setResTypeID(pieQueryCondition.getResTypeID());
            Map<String, Object> objectInfoIndicators = new HashMap<>();
            objectInfo.setIndicators(objectInfoIndicators);
            // Optional map from raw group values to display names; when it is null, raw values are
            // kept.
            Map<String, String> groupNameMap = pieQueryCondition.getGroupConf().getGroupsNameMap();
            List<MapDataItem> rowList = mapResult.getRows();
            //循环处理单组数据的多个DataItem
            for (MapDataItem row : rowList) {
                Map<String, String> invMap = row.getInventory();
                String groupName = invMap.get(pieQueryCondition.getGroupConf().getGroupByProperty());
                if (groupName != null && groupNameMap != null) {
                    //数字类型的分组转换为用户易于理解的分组名称
                    String mappedGroupName = groupNameMap.get(groupName);
                    if (mappedGroupName != null) {
                        groupName = mappedGroupName;
                    }
                }
                Double groupValue = null;
                // Both branches look up the lowercased indicator ID; for example, ID "CpuUsage" is
                // read under the key "cpuusage".
                if (pieQueryCondition.getIndicatorType().equalsIgnoreCase(INDICATOR_TYPE_PROPERTY)) {
                    // 指标使用属性映射 IndicatorType
                    String groupValueStr = invMap.get(pieQueryCondition.getIndicatorID().toLowerCase(Locale.ENGLISH));
                    try {
                        // An unparsable string leaves groupValue null after logging, so the row is
                        // treated like one with no value.
                        groupValue = groupValueStr == null ? null : Double.parseDouble(groupValueStr);
                    } catch (NumberFormatException e) {
                        LOGGER.error("group value is not a double value");
                    }

                } else {
                    Map<String, Double> dataMap = row.getData();
                    groupValue = dataMap.get(pieQueryCondition.getIndicatorID().toLowerCase(Locale.ENGLISH));
                }
                //分组名称不存在则分组名称使用缺省值,且数字存在才保存分组数据
                if(groupName == null && groupValue != null){
                    objectInfoIndicators.put(EMPTY_GROUP_NAME, groupValue);
                }else if(groupName != null){
                    objectInfoIndicators.put(groupName, groupValue);
                }
            }
        }
        return results;
    }

    /**
     * 根据预制的分组过滤结果集分组数据，移除不属于预制分组的数据
     *
     * @param result 查询完成的返回结果
     */
    private void filterPresettingGroups(List<QueryResultDto> result) {
        // Only the first DTO's first ObjectInfo is filtered; any later result entries are left
        // untouched.
        if (result == null
                || result.isEmpty()
                || result.get(0).getData() == null
                || result.get(0).getData().isEmpty()) {
            return;
        }
        // Keys are matched after display-name mapping, so the preset list must use mapped names,
        // and "--" is dropped unless listed.
        List<String> presettingGroups = pieQueryCondition.getGroupConf().getPresettingGroups();
        if (presettingGroups == null || presettingGroups.isEmpty()) {
            return;
        }
        Map<String, Object> fans = result.get(0).getData().get(0).getIndicators();
        Set<Map.Entry<String, Object>> entries = fans.entrySet();
        Iterator<Map.Entry<String, Object>> itr = entries.iterator();
        // Removing through the iterator edits the indicator map in place without a
        // ConcurrentModificationException.
        while (itr.hasNext()) {
            Map.Entry<String, Object> entry = itr.next();
            if (!presettingGroups.contains(entry.getKey())) {
                itr.remove();
            }
        }
    }

    /**
     * 根据排序配置和Top值配置对结果集进行处理，若排序配置为空则不进行排序和TopN动作
     *
     * @param result 查询完成的返回结果
     */
    private void sortAndTopN(List<QueryResultDto> result) {
        // An empty or null sort type skips both sorting and top-N truncation.
        if(StringUtils.isEmpty(pieQueryCondition.getSortType())){
            return;
        }
        if (result == null
                || result.isEmpty()
                || result.get(0).getData() == null
                || result.get(0).getData().isEmpty()) {
            return;
        }
        ObjectInfo objectInfo = result.get(0).getData().get(0);
        Map<String, Object> fans = objectInfo.getIndicators();
        if(fans == null || fans.isEmpty()){
            return;
        }
        Map<String, Object> sortedFans = new LinkedHashMap<>();
        List<Map.Entry<String, Object>> entryList = new ArrayList<>(fans.entrySet());
        Collections.sort(entryList, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> o1, Map.Entry<String, Object> o2) {
                // Null values sort first in both directions. For example, {a:5, b:null, c:9}
                // sorted DESC with topN 2 gives b, c, a and keeps b:null and c:9.
                if(o1.getValue() == null){
                    return o2.getValue() == null ? 0 : -1;
                }
                if(o2.getValue() == null){
                    return 1;
                }
                if (pieQueryCondition.getSortType().equalsIgnoreCase(SORT_DESC)) {
                    // The casts rely on adapteResult storing only Double or null values.
                    return Double.compare((Double)o2.getValue(), (Double)o1.getValue());
                } else if (pieQueryCondition.getSortType().equalsIgnoreCase(SORT_ASC)) {
                    return Double.compare((Double)o1.getValue(), (Double)o2.getValue());
                } else {
                    // Logged on every comparison; since Collections.sort is stable, non-null
                    // entries keep their map iteration order and only nulls move ahead.
                    LOGGER.error("invalid pie sort type, will not sort");
                    return 0;
                }
            }
        });
        Iterator<Map.Entry<String, Object>> itr = entryList.iterator();
        int cnt = 0;
        while (itr.hasNext()) {
            Map.Entry<String, Object> tmpEntry = itr.next();
            sortedFans.put(tmpEntry.getKey(), tmpEntry.getValue());
            cnt++;
            // A null or non-positive topN keeps every sorted entry.
            if(pieQueryCondition.getTopN() == null || pieQueryCondition.getTopN() <= 0){
                continue;
            }
            if (cnt >= pieQueryCondition.getTopN()) {
                break;  //topN成功，截取topN条数据
            }

        }
        // The LinkedHashMap replaces the indicators so the sorted order survives iteration.
        objectInfo.setIndicators(sortedFans);
    }

    private MapDataReq getPieQueryRequest() {
        LOGGER.info("begin to construct pie query request");
        MapDataReq req = new MapDataReq();
        req.setStartTime(startTime);
        req.setEndTime(endTime);
        // period must be non-null here, because switching on a null String throws
        // NullPointerException.
        req.setPeriod(getPeriodTime(period));
        req.setType(pieQueryCondition.getResTypeID());
        List<String> groupByList = new ArrayList<>();
        groupByList.add(pieQueryCondition.getGroupConf().getGroupByProperty());
        // If the group-by property is itself "__time", it is listed only once.
        if(!groupByList.contains(TIME_ID)){
            groupByList.add(TIME_ID);
        }
        req.setGroupBy(groupByList);
        // For example, aggregate "avg", resource type 10, indicator type "k" and ID "cpu" give the
        // formula "avg(R10_Kcpu)".
        String formula = MessageFormat.format("{0}(R{1}_{2}{3})",
                pieQueryCondition.getAggregateFunc(),
                pieQueryCondition.getResTypeID(),
                pieQueryCondition.getIndicatorType().toUpperCase(Locale.ENGLISH),
                pieQueryCondition.getIndicatorID());
        // A single statistic, named by the indicator ID, which is the same key adapteResult later
        // reads (lowercased) from each row.
        List<HashMap<String, String>> statList = new ArrayList<>();
        HashMap<String, String> statMap = new HashMap<>();
        statMap.put("name", pieQueryCondition.getIndicatorID());
        statMap.put("formula", formula);
        statList.add(statMap);
        req.setStat(statList);
        String filter = pieQueryCondition.getFilter();
        if (StringUtils.isNotEmpty(filter)) {
            constructFilter(req, filter);
        }
        return req;
    }


    private void constructFilter(MapDataReq req, String filter) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            // Parses the filter JSON and then rewrites every inventory and data condition value to
            // be single-quoted. For example, abc becomes 'abc', and a null value becomes 'null'
            // through string concatenation.
            MapFilter mapFilter = mapper.readValue(filter, MapFilter.class);
            MapInvFilter invFilter = mapFilter.getInvFilter();
            if (invFilter != null) {
                List<MapInvCondition> conditions = invFilter.getCondList();
                if (conditions != null) {
                    for (MapInvCondition invCondition : conditions) {
                        invCondition.setValue("'" + invCondition.getValue() + "'");
                    }
                }
            }
            MapDataFilter dataFilter = mapFilter.getDataFilter();
            if (dataFilter != null) {
                List<MapDataCondition> conditions = dataFilter.getCondList();
                if (conditions != null) {
                    for (MapDataCondition dataCondition : conditions) {
                        dataCondition.setValue("'" + dataCondition.getValue() + "'");
                    }
                }
            }
            // Set only when parsing succeeds; on an IOException the request is sent with no
            // filter.
            req.setFilter(mapFilter);
        } catch (IOException e) {
            LOGGER.error("parse filter error, please check the filter format");
        }
    }
}
