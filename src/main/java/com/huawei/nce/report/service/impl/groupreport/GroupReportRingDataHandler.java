/*
 * Shared helpers for ring traffic reports. generateReq builds a HistoryDataReq for type "1050"
 * with fixed property and indicator id lists. It adds a filter on ring type, the PTN work mode and
 * the regions returned by RegionService. Results can be fetched through the groupReportRestService
 * field. Static helpers turn volume strings into numbers, keep running averages, and build up
 * per-key GroupTrafficData and per-province/city ring counts in maps owned by the caller.
 */
package com.huawei.nce.report.service.impl.groupreport;

import com.misara.app.report.model.historydata.GroupTrafficData;
import com.misara.app.report.util.AreaUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryDataRsp;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.dataquery.history.req.Filter;
import com.misara.website.app.report.service.impl.RegionService;
import com.misara.website.app.report.service.inf.IRegionService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class GroupReportRingDataHandler {
    protected static final MisaRaLogger LOGGER = MisaRaLoggerFactory
            .getLogger(GroupReportRingDataHandler.class);

    private static final int INIT_INT_VALUE = 0;

    private static final String MONITORED_RING_NUM = "monitoredRingNum";

    protected static final String RING_TRAFFIC_MAX_SPEED = "10033";

    protected static final String RING_TRAFFIC_SPEED_BUSY_AVERAGE = "10034";

    protected static final String RING_BANDWIDTH_UTILIZATION_MAX = "10038";

    protected static final String RING_BANDWIDTH_UTILIZATION_BUSY_AVERAGE = "10039";

    /**
     * Indicator ids requested on every query: "10018" plus the four named constants.
     */
    private static final String[] QUERY_RING_INDICATORS = new String[] {
            "10018", RING_TRAFFIC_SPEED_BUSY_AVERAGE, RING_TRAFFIC_MAX_SPEED,
            RING_BANDWIDTH_UTILIZATION_BUSY_AVERAGE, RING_BANDWIDTH_UTILIZATION_MAX };

    /**
     * Property ids returned with each record; "1100" and "1101" feed province and city in
     * getGroupTrafficData, "1013" feeds getAggregationVolume, and "1014" is the one the ring-type
     * filter matches.
     */
    private static final String[] QUERY_RING_PROPERTIES = new String[] { "1013",
            "1019", "1018", "1215", "1101",
            "1214", "1100", "1002", "1014",
            "1001", "1005" };

    /**
     * One client per handler instance, created when the handler is constructed.
     */
    protected final GroupReportRestService groupReportRestService = new GroupReportRestService();

    protected static double getAggregationVolume(String vlumeStr, Map<String, String> inventory) {
        return getVolume(vlumeStr, inventory, "1013");
    }

    protected static double getCoreVolume(String vlumeStr, Map<String, String> inventory) {
        return getVolume(vlumeStr, inventory, "1217");
    }

    /**
     * Checks run in order: an empty string gives 0.0. A "GE" after the first character is
     * stripped, so "10GE" gives 10.0. Exactly "other" divides the inventory value by 1E9, so
     * "2500000000" gives 2.5. Anything else is parsed as is. Unparsable text throws
     * NumberFormatException, and "other" with no inventory entry throws NullPointerException.
     */
    private static double getVolume(String vlumeStr, Map<String, String> inventoryMap, String inventoryKey) {
        double volume = 0.0;
        if (StringUtils.isEmpty(vlumeStr)) {
            return volume;
        }

        // 有GE的数据需要切割下，得到真实数字
        if (StringUtils.indexOf(vlumeStr, "GE") > 0) {
            return Double.parseDouble(vlumeStr.replace("GE", ""));
        }
        // 对字符串带有other的特殊处理
        if ("other".equals(vlumeStr)) {
            volume = Double.parseDouble(inventoryMap.get(inventoryKey)) / 1E09;
            return volume;
        }
        // 正常的一些字符(无GE和other), 直接赋值
        volume = Double.parseDouble(vlumeStr);

        return volume;
    }

    /**
     * Either branch divides the parsed value by 1E9, so "1.25E9" and "1250000000" both give 1.25,
     * and empty input gives 0.0.
     */
    protected static double getVolume(String vlumeStr) {
        double volume = 0.0;
        if (StringUtils.isEmpty(vlumeStr)) {
            return volume;
        }
        int index = vlumeStr.indexOf('E');
        // 对于1.25E9 特殊字符的处理
        if (index > 0) {
            return Double.parseDouble(vlumeStr) / 1E09;
        }
        // 正常数字处理
        volume = Double.parseDouble(vlumeStr) / 1E09;
        return volume;
    }

    /**
     * Running mean where recordCount already includes the current record and a null value counts
     * as 0. For example, a last average of 10 with count 3 and a current value of 16 gives (16 +
     * 10*2)/3 = 12. A null last average with a current value of 9 and count 3 gives 3. Both null
     * gives null.
     */
    protected static Double getIndiAvgValue(Double lastAvgVal, int recordCount, Double currIndiValue) {
        if (lastAvgVal == null && currIndiValue == null) {
            return currIndiValue;
        } else if (lastAvgVal != null && currIndiValue == null) {
            return lastAvgVal * (recordCount - 1) / recordCount;
        } else if (lastAvgVal == null) {
            return currIndiValue / recordCount;
        }

        return (currIndiValue + lastAvgVal * (recordCount - 1)) / recordCount;
    }

    /**
     * Null maps to 0; otherwise the value is truncated toward zero, so 3.9 gives 3 and -3.9 gives
     * -3.
     */
    protected static int getIntegerByDouble(Double data) {
        int iRes = 0;
        if (null == data) {
            return 0;
        } else {
            return data.intValue();
        }
    }

    protected static boolean isResponseEmpty(HistoryDataRsp historyDataRsp) {
        // A null response or a total of zero or less both count as empty.
        return Objects.isNull(historyDataRsp) || historyDataRsp.getTotal() <= 0;
    }

    /**
     * Get-or-create on the caller's map. Province and city are read from the inventory only when
     * the entry is first created. Later calls with the same key keep those first values and ignore
     * the new inventory.
     */
    protected static GroupTrafficData getGroupTrafficData(Map<String, GroupTrafficData> dataMap,
                                                          Map<String, String> inventory, String key) {
        GroupTrafficData groupTrafficData;
        // dataMap中不存在该key时新建一条记录，否则直接获取已有记录
        if (dataMap.containsKey(key)) {
            groupTrafficData = dataMap.get(key);
        } else {
            groupTrafficData = new GroupTrafficData();
            groupTrafficData.setProvince(inventory.get("1100"));
            groupTrafficData.setCity(inventory.get("1101"));
            dataMap.put(key, groupTrafficData);
        }
        return groupTrafficData;
    }

    /**
     * generateReq
     * @param period period
     * @param startTime start time
     * @param endTime end time
     * @param ringType ring type
     * @return HistoryDataReq
     */
    protected HistoryDataReq generateReq(int period, long startTime, long endTime, String ringType) {
        HistoryDataReq req = new HistoryDataReq();
        req.setType("1050");
        req.setStartTime(startTime);
        req.setEndTime(endTime);
        req.setPeriod(86400);
        req.setProperties(Arrays.asList(QUERY_RING_PROPERTIES));
        req.setIndicators(Arrays.asList(QUERY_RING_INDICATORS));
        // Each call builds a fresh filter, which also creates a new RegionService.
        req.setFilter(getFilter(ringType));
        // The caller's period is the value that reaches the request; it replaces the 86400 set
        // above.
        req.setPeriod(period);
        return req;
    }

    /**
     * The criteria string joins expression ids with AND and must name ids present in condList.
     * Without area expressions it reads "1014_m AND 1104_m", and " AND 1101_l_m" is appended when
     * they exist. The ring type is wrapped in single quotes, so "X" becomes 'X'.
     */
    protected Filter getFilter(String ringType) {
        StringBuffer sb = new StringBuffer();
        // 1.设置ringType，
        sb.append("1014").append("_m");

        // created filter and its condlist
        Filter filter = new Filter();
        List<Expression> condList = new ArrayList<Expression>();

        // created invfilter and its critreria
        Condition invFilter = new Condition();
        Expression expression = new Expression();
        expression.setId("1014_m");
        expression.setName("1014");
        expression.setOperator("=");
        expression.setValue("'" + ringType + "'");
        condList.add(expression);

        // 2.设置工作模式为PTN，
        Expression expression1 = new Expression();
        expression1.setId("1104_m");
        expression1.setName("1104");
        expression1.setOperator("like");
        expression1.setValue("'PTN'");
        condList.add(expression1);
        sb.append(" AND ").append("1104_m");

        // 3.通过区域服务获取城市过滤条件
        IRegionService regionService = new RegionService();
        LOGGER.error("Filter data by city start!  regionService is {}", regionService);
        List<Expression> leftExpressionArea = AreaUtil.setAreaExpression(regionService, "1101");
        LOGGER.error("Filter data by city end! expression is {}", JsonUtil.toJson(leftExpressionArea));
        // On a null list the area condition is left out of both condList and the criteria string,
        // so results are not narrowed by city.
        if (leftExpressionArea != null) {
            condList.addAll(leftExpressionArea);
            sb.append(" AND ").append("1101_l_m");
        }
        invFilter.setCriteria(sb.toString());
        invFilter.setCondList(condList);
        filter.setInvFilter(invFilter);
        return filter;
    }

    /**
     * Increments and returns the ring count kept under MONITORED_RING_NUM for one province/city
     * key in the caller's map. The first call for a key creates the entry at 0 and returns 1, and
     * the next call returns 2.
     */
    int getMonitoredRingNum(Map<String, Map<String, Integer>> recordCountMap, String provinceCity) {
        Map<String, Integer> monitoredRingRecord = recordCountMap.get(provinceCity);
        // 该省市首次统计时新建一条计数记录
        if (monitoredRingRecord == null) {
            monitoredRingRecord = new HashMap<>();
            monitoredRingRecord.put(MONITORED_RING_NUM, INIT_INT_VALUE);
            recordCountMap.put(provinceCity, monitoredRingRecord);
        }
        int monitoredRingNum = monitoredRingRecord.get(MONITORED_RING_NUM) + 1;
        monitoredRingRecord.put(MONITORED_RING_NUM, monitoredRingNum);
        return monitoredRingNum;
    }
}
