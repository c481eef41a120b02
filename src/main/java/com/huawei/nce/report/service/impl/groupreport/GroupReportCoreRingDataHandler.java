/*
 * Fetches history for core links (resource type "2020") whose property "1007" is like '%CORE%' and
 * whose property "1104" is like '%ptn%'. An area condition can narrow the query further. Each row
 * is folded into per-area GroupTrafficData keyed "province-city". handleCoreTrafficData builds the
 * request through the overridden generateReq and getFilter, then setRsgData walks all rows. For
 * every row, setInventoryData counts links by capacity, adds volume and records both link
 * endpoints in a per-area set; for monitored rows, setPerfData merges four speed and utilisation
 * indicators. The endpoint sets and monitored counters are local to one setRsgData call.
 */
package com.huawei.nce.report.service.impl.groupreport;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.misara.app.report.model.historydata.GroupTrafficData;
import com.misara.app.report.util.AreaUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryDataRsp;
import com.misara.cbb.data.history.Result;
import com.misara.cbb.data.history.Row;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.dataquery.history.req.Filter;
import com.misara.website.app.report.service.impl.RegionService;
import com.misara.website.app.report.service.inf.IRegionService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class GroupReportCoreRingDataHandler extends GroupReportRingDataHandler {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(GroupReportCoreRingDataHandler.class);

    /**
     * Indicators requested in every query; setPerfData reads all four, "11009" and "11011" as
     * averages and "11010" and "11012" as maxima.
     */
    private static final String[] QUERY_L2LINK_INDICATORS = {
            "11009",
            "11010",
            "11011",
            "11012"
    };

    /**
     * Inventory properties requested per row. They include every key this class reads: 1100 and
     * 1101 for the area key, 1216 and 1217 for capacity and speed, 1017 and 1018 for endpoints,
     * and 1005 for the monitor flag.
     */
    private static final String[] QUERY_L2LINK_PROPERTIES = {
            "1001", "1002", "1007",
            "1216", "1217", "1100", "1101",
            "1011", "1012", "1215",
            "1017", "1018", "1005"
    };

    private void setRsgData(Map<String, GroupTrafficData> dataMap, HistoryDataRsp rsgRsp) {
        if (isResponseEmpty(rsgRsp)) {
            return;
        }

        List<Row> rows = new LinkedList<>();
        for (Result result : rsgRsp.getResultSet()) {
            rows.addAll(result.getRows());
        }

        Map<String, Map<String, Integer>> recordCountMap = new HashMap<>();
        // Distinct endpoint ids per area key, shared across rows so a node on several links counts
        // once.
        Map<String, Set<String>> accessCountMap = new HashMap<>();
        for (Row row : rows) {
            String key;
            GroupTrafficData groupTrafficData;
            try {
                Map<String, String> inventory = row.getInventory();
                Map<String, Double> perfData = row.getData();
                // Same "province-city" key scheme as the aggregation handler, e.g. "P1-C2".
                key = inventory.get(GroupReportConst.PROVINCEID) + "-" + inventory.get(GroupReportConst.CITY_ID);
                groupTrafficData = getGroupTrafficData(dataMap, inventory, key);
                Set<String> accessPoints = getAccessPoint(accessCountMap, key);
                // Inventory is counted for every row, whether monitored or not.
                setInventoryData(accessPoints, groupTrafficData, inventory);
                if (!GroupReportConst.MONITOR_VALUE.equals(inventory.get(GroupReportConst.MONITOR))) {
                    // Skipping here also skips the put below, so the explicit dataMap.put runs
                    // only for monitored rows that finished without a NumberFormatException.
                    continue;
                }
                int monitoredRingNum = getMonitoredRingNum(recordCountMap, key);
                setPerfData(groupTrafficData, perfData, monitoredRingNum);
            } catch (NumberFormatException e) {
                LOGGER.error("[ServiceException]: error occurs when stastics traffic data: {}", e.getMessage());
                // Moves on to the next row; inventory counts already added for this row are kept.
                continue;
            }
            dataMap.put(key, groupTrafficData);
        }
    }

    private void setPerfData(GroupTrafficData groupTrafficData, Map<String, Double> perfData, int monitoredRingNum) {
        setDayBusyAvgSpeed(groupTrafficData, perfData, monitoredRingNum);
        setDayMaxAvgSpeed(groupTrafficData, perfData);
        setDayBusyAvgUtilisation(groupTrafficData, perfData, monitoredRingNum);
        setDayMaxUtilisation(groupTrafficData, perfData);
    }

    private void setDayMaxUtilisation(GroupTrafficData groupTrafficData, Map<String, Double> perfData) {
        Double raccessDayBusyMaxUtilisation = perfData.get("11012");
        groupTrafficData.setRaccessDayBusyMaxUtilisation(GroupReportDataUtil.getIndiMaxValue(groupTrafficData.getRaccessDayBusyMaxUtilisation(), raccessDayBusyMaxUtilisation));
    }

    private void setDayBusyAvgUtilisation(GroupTrafficData groupTrafficData, Map<String, Double> perfData, int monitoredRingNum) {
        Double raccessDayBusyAvgUtilisation = perfData.get("11011");
        groupTrafficData.setRaccessDayBusyAvgUtilisation(getIndiAvgValue(groupTrafficData.getRaccessDayBusyAvgUtilisation(), monitoredRingNum, raccessDayBusyAvgUtilisation));
    }

    private void setDayMaxAvgSpeed(GroupTrafficData groupTrafficData, Map<String, Double> perfData) {
        Double raccessDayBusyMaxSpeed = perfData.get("11010");
        groupTrafficData.setRaccessDayBusyMaxSpeed(GroupReportDataUtil.getIndiMaxValue(groupTrafficData.getRaccessDayBusyMaxSpeed(), raccessDayBusyMaxSpeed));
    }

    private void setDayBusyAvgSpeed(GroupTrafficData groupTrafficData, Map<String, Double> perfData, int monitoredRingNum) {
        Double raccessDayBusyAvgSpeed = perfData.get("11009");
        groupTrafficData.setRaccessDayBusyAvgSpeed(getIndiAvgValue(groupTrafficData.getRaccessDayBusyAvgSpeed(), monitoredRingNum, raccessDayBusyAvgSpeed));
    }

    /**
     * Same capacity classification as the aggregation handler, but on link property "1216": "10GE"
     * or "10" give 10.0, "40GE" or "40" give 40.0, and unmatched labels count as other with a
     * volume taken from link speed.
     */
    private void setInventoryData(Set<String> accessPoints, GroupTrafficData groupTrafficData, Map<String, String> inventory) {
        Double volume;
        if (GroupReportConst.TEN_GE.equals(inventory.get(GroupReportConst.L2LINKCAPACITYTYPE)) || GroupReportConst.GE_10.equals(inventory.get(GroupReportConst.L2LINKCAPACITYTYPE))) {
            groupTrafficData.setR10GringNum(groupTrafficData.getR10GringNum() + 1);
            volume = GroupReportConst.VOLUME_10;
        } else if (GroupReportConst.FORTY_GE.equals(inventory.get(GroupReportConst.L2LINKCAPACITYTYPE)) || GroupReportConst.GE_40.equals(inventory.get(GroupReportConst.L2LINKCAPACITYTYPE))) {
            groupTrafficData.setR40GringNum(groupTrafficData.getR40GringNum() + 1);
            volume = GroupReportConst.VOLUME_40;
        } else if (GroupReportConst.HUNDRED_GE.equals(inventory.get(GroupReportConst.L2LINKCAPACITYTYPE))
                || GroupReportConst.GE_100.equals(inventory.get(GroupReportConst.L2LINKCAPACITYTYPE))
                || getCoreVolume(inventory.get(GroupReportConst.L2LINKCAPACITYTYPE), inventory) != 0
                && getCoreVolume(inventory.get(GroupReportConst.L2LINKCAPACITYTYPE), inventory) % GroupReportConst.VOLUME_10 == 0) {
            // Because && binds before ||, a getCoreVolume result of 30.0 lands here while 15.0 or
            // 0 falls through; when the label is not "100GE" or "100", getCoreVolume runs up to
            // three times for one row.
            groupTrafficData.setR100GringNum(groupTrafficData.getR100GringNum() + 1);
            volume = getCoreVolume(inventory.get(GroupReportConst.L2LINKCAPACITYTYPE), inventory);
        } else {
            groupTrafficData.setRothersNum(groupTrafficData.getRothersNum() + 1);
            // Speed property "1217" is rounded to two decimals through "%.2f" in English locale
            // and parsed back.
            volume = Double.parseDouble(String.format(Locale.ENGLISH, GroupReportConst.FORMAT, getVolume(inventory.get(GroupReportConst.LINKSPEED))));
        }

        // Both endpoints of the link go into the area's set, e.g. links A–B and B–C in one area
        // give {A, B, C}, so the point count is 3, not 4. A missing endpoint adds null, which the
        // HashSet keeps as one entry.
        accessPoints.add(inventory.get("1017"));
        accessPoints.add(inventory.get(GroupReportConst.PROPID_1018));
        // The count is replaced by the set size on each row, not incremented, so it reflects all
        // distinct endpoints seen so far in this response.
        groupTrafficData.setRcorePointNum(accessPoints.size());
        groupTrafficData.setRcoreVolumeTotal(groupTrafficData.getRcoreVolumeTotal() + volume);
    }

    /**
     * Returns the set for this key, creating and registering an empty one on first use so later
     * rows of the same area add to the same instance.
     */
    private Set<String> getAccessPoint(Map<String, Set<String>> accessCountMap, String key) {
        Set<String> accessPoints;
        if (accessCountMap.containsKey(key)) {
            accessPoints = accessCountMap.get(key);
        } else {
            accessPoints = new HashSet<>();
            accessCountMap.put(key, accessPoints);
        }
        return accessPoints;
    }

    /**
     * Package-level entry point: requests ring type "RSG" over the window with a single fetch and
     * merges the rows; a ServiceException is logged and leaves reportDataMap untouched.
     */
    void handleCoreTrafficData(Map<String, GroupTrafficData> reportDataMap, long startTime, long endTime, int period) {
        HistoryDataReq rsgReq = generateReq(period, startTime, endTime, GroupReportConst.CORE_RING_TYPE);
        try {
            HistoryDataRsp rsgRsp = groupReportRestService.getHistoryDataOnce(rsgReq);
            setRsgData(reportDataMap, rsgRsp);
        } catch (ServiceException e) {
            LOGGER.error("get core history data error: {}", e.getMessage());
        }
    }

    /**
     * Replaces the inherited request with an L2 link query: resource type "2020", the link
     * properties and indicators above, and the core filter.
     */
    @Override
    protected HistoryDataReq generateReq(int period, long startTime, long endTime, String ringType) {
        HistoryDataReq req = new HistoryDataReq();
        req.setType(GroupReportConst.L2LINK_RESTYPEID);
        req.setStartTime(startTime);
        req.setEndTime(endTime);
        // Overwritten by setPeriod(period) below, so the request carries the caller's period.
        req.setPeriod(GroupReportConst.PERIODDAY);
        req.setProperties(Arrays.asList(QUERY_L2LINK_PROPERTIES));
        req.setIndicators(Arrays.asList(QUERY_L2LINK_INDICATORS));
        req.setFilter(getFilter(ringType));
        req.setPeriod(period);
        return req;
    }

    /**
     * Builds an inventory filter of two like conditions joined by the criteria "1007_m AND
     * 1104_m", plus area conditions when AreaUtil returns any.
     */
    @Override
    protected Filter getFilter(String ringType) {
        Filter filter = new Filter();
        List<Expression> condList = new ArrayList<>();
        Condition invFilter = new Condition();
        Expression leftExpression = new Expression();
        leftExpression.setId(GroupReportConst.QUERY_L2LINK_CONDITION_ID);
        leftExpression.setName(GroupReportConst.QUERY_L2LINK_FILTER_PROPERTY);
        leftExpression.setOperator(GroupReportConst.OP_LIKE);
        // The single quotes and % wildcards are part of the value, so property 1007 matches any
        // text containing CORE.
        leftExpression.setValue("'%CORE%'");
        condList.add(leftExpression);

        //按1104属性过滤ptn
        Expression leftExpression2 = new Expression();
        leftExpression2.setId("1104_m");
        leftExpression2.setName("1104");
        leftExpression2.setOperator(GroupReportConst.OP_LIKE);
        leftExpression2.setValue("'%ptn%'");
        condList.add(leftExpression2);
        // The criteria refers to conditions by id, so these ids and the ones set above must match.
        invFilter.setCriteria("1007_m AND 1104_m");

        //1101是CITY_ID，区域条件不为空时进行过滤
        IRegionService regionService = new RegionService();

        LOGGER.info("getRsgFilter  regionService is {}", regionService);

        List<Expression> leftExpressionArea = AreaUtil.setAreaExpression(regionService, GroupReportConst.CITY_ID);
        // A null list means no area restriction; otherwise the area conditions are added and the
        // criteria becomes "1007_m AND 1104_m AND 1101_l_m".
        if (leftExpressionArea != null) {
            condList.addAll(leftExpressionArea);
            String criteria = invFilter.getCriteria();
            criteria += " AND 1101_l_m";
            invFilter.setCriteria(criteria);
        }
        // The list is attached after the optional area entries are added, so both the base and
        // area expressions go into the filter.
        invFilter.setCondList(condList);
        filter.setInvFilter(invFilter);

        return filter;
    }
}
