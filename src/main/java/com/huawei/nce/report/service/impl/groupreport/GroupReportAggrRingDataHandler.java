/*
 * Pulls one history-data response for aggregation rings (ring type "ASG") and folds its rows into
 * per-area GroupTrafficData entries keyed by province and city. handleAggrTrafficData builds the
 * request and fetches it. setAsgData then flattens every result set and walks each row. For every
 * row, setInventoryData adds ring counts, capacity and access points; for monitored rows only,
 * setPerfData merges speed and utilisation indicators. All updates go into the caller's map
 * through inherited helpers, and the monitored-ring counters live only for one setAsgData call.
 */
package com.huawei.nce.report.service.impl.groupreport;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.misara.app.report.model.historydata.GroupTrafficData;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryDataRsp;
import com.misara.cbb.data.history.Result;
import com.misara.cbb.data.history.Row;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GroupReportAggrRingDataHandler extends GroupReportRingDataHandler {
    /**
     * Divisor for the 100G test in setInventoryData: an aggregation volume joins the 100G class
     * only when it is a non-zero multiple of ten.
     */
    private static final int INT_TEN = 10;

    /**
     * An empty response returns at once, so dataMap keeps its prior contents.
     */
    private void setAsgData(Map<String, GroupTrafficData> dataMap, HistoryDataRsp asgRsp) {
        if (isResponseEmpty(asgRsp)) {
            return;
        }

        // Rows from all result sets are merged into one list, so rows for the same area share one
        // accumulator whichever result they came from.
        List<Row> rows = new LinkedList<>();
        for (Result result : asgRsp.getResultSet()) {
            rows.addAll(result.getRows());
        }
        // Per-area counters used by getMonitoredRingNum; being local, counting restarts with each
        // response.
        Map<String, Map<String, Integer>> recordCountMap = new HashMap<>();
        for (Row row : rows) {
            try {
                Map<String, String> inventory = row.getInventory();
                Map<String, Double> perfData = row.getData();
                // Area key is "<province>-<city>", e.g. "P1" and "C2" give "P1-C2"; a missing
                // property becomes the text null through string concatenation, e.g. "null-C2".
                String key = inventory.get(GroupReportConst.PROVINCEID) + "-" + inventory.get(GroupReportConst.CITY_ID);
                GroupTrafficData groupTrafficData = getGroupTrafficData(dataMap, inventory, key);
                // Inventory totals are added before the monitor check, so unmonitored rings still
                // count toward ring numbers, volume and access points.
                setInventoryData(groupTrafficData, inventory, perfData);
                if (!GroupReportConst.MONITOR_VALUE.equals(inventory.get(GroupReportConst.MONITOR))) {
                    continue;
                }
                int monitoredRingNum = getMonitoredRingNum(recordCountMap, key);
                setPerfData(perfData, groupTrafficData, monitoredRingNum);
            } catch (NumberFormatException e) {
                LOGGER.error("[ServiceException]: error occurs when stastics " + "traffic data: {}", e.getMessage());
            }
        }
    }

    /**
     * Averages pass the stored value, monitoredRingNum and the new sample to getIndiAvgValue,
     * while maxima combine only the stored value and new sample through
     * GroupReportDataUtil.getIndiMaxValue.
     */
    private void setPerfData(Map<String, Double> perfData, GroupTrafficData groupTrafficData, int monitoredRingNum) {
        setDayBusyAvgSpeed(perfData, groupTrafficData, monitoredRingNum);
        setDayMaxSpeed(perfData, groupTrafficData);
        setDayBusyAvgUtilisation(perfData, groupTrafficData, monitoredRingNum);
        setDayMaxUtilisation(perfData, groupTrafficData);
    }

    private void setDayMaxUtilisation(Map<String, Double> perfData, GroupTrafficData groupTrafficData) {
        Double aaccessDayBusyMaxUtilisation = perfData.get("10038");
        groupTrafficData.setAaccessDayBusyMaxUtilisation(GroupReportDataUtil.getIndiMaxValue(groupTrafficData.getAaccessDayBusyMaxUtilisation(),
                aaccessDayBusyMaxUtilisation));
    }

    private void setDayBusyAvgUtilisation(Map<String, Double> perfData, GroupTrafficData groupTrafficData,
        int monitoredRingNum) {
        Double aaccessDayBusyAvgUtilisation = perfData.get("10039");
        groupTrafficData.setAaccessDayBusyAvgUtilisation(getIndiAvgValue(groupTrafficData.getAaccessDayBusyAvgUtilisation(),
                monitoredRingNum, aaccessDayBusyAvgUtilisation));
    }

    private void setDayMaxSpeed(Map<String, Double> perfData, GroupTrafficData groupTrafficData) {
        Double aaccessDayBusyMaxSpeed = perfData.get("10033");
        groupTrafficData.setAaccessDayBusyMaxSpeed(GroupReportDataUtil.getIndiMaxValue(groupTrafficData.getAaccessDayBusyMaxSpeed(),
                aaccessDayBusyMaxSpeed));
    }

    private void setDayBusyAvgSpeed(Map<String, Double> perfData, GroupTrafficData groupTrafficData, int monitoredRingNum) {
        Double aaccessDayBusyAvgSpeed = perfData.get("10034");
        groupTrafficData.setAaccessDayBusyAvgSpeed(getIndiAvgValue(groupTrafficData.getAaccessDayBusyAvgSpeed(), monitoredRingNum, aaccessDayBusyAvgSpeed));
    }

    /**
     * Classifies one ring by capacity property "1214": "10GE" or "10" add 10.0 to the capacity
     * total, "40GE" or "40" add 40.0, and unmatched labels count as other.
     */
    private void setInventoryData(GroupTrafficData groupTrafficData, Map<String, String> inventory, Map<String, Double> perfData) {
        Double volume = 0d;
        if (GroupReportConst.TEN_GE.equals(inventory.get(GroupReportConst.RINGCAPACITYTYPE)) || GroupReportConst.GE_10.equals(inventory.get(GroupReportConst.RINGCAPACITYTYPE))) {
            groupTrafficData.setA10GringNum(groupTrafficData.getA10GringNum() + 1);
            volume = GroupReportConst.VOLUME_10;
        } else if (GroupReportConst.FORTY_GE.equals(inventory.get(GroupReportConst.RINGCAPACITYTYPE)) || GroupReportConst.GE_40.equals(inventory.get(GroupReportConst.RINGCAPACITYTYPE))) {
            groupTrafficData.setA40GringNum(groupTrafficData.getA40GringNum() + 1);
            volume = GroupReportConst.VOLUME_40;
        } else if (GroupReportConst.HUNDRED_GE.equals(inventory.get(GroupReportConst.RINGCAPACITYTYPE))
            || GroupReportConst.GE_100.equals(inventory.get(GroupReportConst.RINGCAPACITYTYPE))
            || getAggregationVolume(inventory.get(GroupReportConst.RINGCAPACITYTYPE), inventory) != 0
            && getAggregationVolume(inventory.get(GroupReportConst.RINGCAPACITYTYPE), inventory) % INT_TEN == 0) {
            // Because && binds tighter than ||, this branch takes "100GE", "100", or a
            // getAggregationVolume result that is non-zero and divisible by ten, e.g. 50 enters
            // here while 25 or 0 go to the else branch; even for "100GE" the volume is the
            // computed value, not a fixed 100.
            groupTrafficData.setA100GringNum(groupTrafficData.getA100GringNum() + 1);
            volume = getAggregationVolume(inventory.get(GroupReportConst.RINGCAPACITYTYPE), inventory);
        } else {
            groupTrafficData.setAothersNum(groupTrafficData.getAothersNum() + 1);
            // Bandwidth property "1013" goes through getVolume and is formatted with "%.2f" in
            // English locale, so the decimal point is '.'; it is then parsed back, rounding to two
            // decimals, e.g. 1.236 becomes 1.24.
            volume = Double.parseDouble(String.format(Locale.ENGLISH,
                GroupReportConst.FORMAT, getVolume(inventory.get(GroupReportConst.BANDWIDTH))));
        }

        // Indicator "10018" is turned into an Integer and added to the area's access point total,
        // so points are summed across rings, not de-duplicated.
        Integer accessPoints = getIntegerByDouble(perfData.get("10018"));
        groupTrafficData.setAaccessPointNum(groupTrafficData.getAaccessPointNum() + accessPoints);
        groupTrafficData.setAaccessVolumeTotal(groupTrafficData.getAaccessVolumeTotal() + volume);
    }

    /**
     * Package-level entry point: requests ring type "ASG" over the given window and period with a
     * single fetch; a ServiceException is logged and leaves reportDataMap unchanged.
     */
    void handleAggrTrafficData(Map<String, GroupTrafficData> reportDataMap, long startTime, long endTime, int period) {
        HistoryDataReq asgReq = generateReq(period, startTime, endTime, GroupReportConst.AGGREGATE_RING_TYPE);
        try {
            HistoryDataRsp asgRsp = groupReportRestService.getHistoryDataOnce(asgReq);
            setAsgData(reportDataMap, asgRsp);
        } catch (ServiceException e) {
            LOGGER.error("get aggr data error: {}", e.getMessage());
        }
    }
}
