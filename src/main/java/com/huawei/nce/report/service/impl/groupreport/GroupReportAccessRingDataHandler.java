/*
 * Builds per-group access ring/link traffic totals for the group report from two history-data
 * queries, CSG and ACC_CHAIN, run in that order. Both responses pass through getCsgData, which
 * copies the running map and adds each row's capacity counts to the entry keyed by the two
 * inventory fields. Busy-hour speed and utilisation are added only for rows marked monitored,
 * taking maxima and ring-count-based averages. A failed query is logged and skipped, so the other
 * query's results are still returned.
 */
package com.huawei.nce.report.service.impl.groupreport;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.misara.app.report.model.historydata.GroupTrafficData;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryDataRsp;
import com.misara.cbb.data.history.Result;
import com.misara.cbb.data.history.Row;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 集团报表接入环数据处理
 */
public class GroupReportAccessRingDataHandler extends GroupReportRingDataHandler {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(
        GroupReportAccessRingDataHandler.class);

    /**
     * Capacity added to the volume total for each 10GE ring or link; 1GE adds 1.
     */
    private static final double DEFAULT_VOLUME_FLOAT_TEN = 10.0;

    /**
     * Returns a new map seeded with the incoming entries, so the caller's map object is not
     * modified. The entry objects are shared by reference, though, so updates to existing groups
     * reach them as well.
     */
    private Map<String, GroupTrafficData> getCsgData(Map<String, GroupTrafficData> groupTrafficDataMap,
        HistoryDataRsp csgRsp, Map<String, Map<String, Integer>> recordCountMap) {
        // On an empty response the incoming map is returned as is, not a copy.
        if (isResponseEmpty(csgRsp)) {
            return groupTrafficDataMap;
        }

        // Rows from all result sets are merged so that they are handled in one pass.
        List<Row> rows = new LinkedList<>();
        for (Result result : csgRsp.getResultSet()) {
            rows.addAll(result.getRows());
        }
        Map<String, GroupTrafficData> dataMap = new HashMap<>();
        if (null != groupTrafficDataMap) {
            dataMap.putAll(groupTrafficDataMap);
        }

        for (Row row : rows) {
            try {
                Map<String, String> inventory = row.getInventory();
                Map<String, Double> perfData = row.getData();
                // A missing field is concatenated as "null", e.g. only "1100" = "A" gives key
                // "A-null".
                String key = inventory.get("1100") + "-" + inventory.get("1101");
                GroupTrafficData groupTrafficData = getGroupTrafficData(dataMap, inventory, key);
                // Counts and volume are added for every row, monitored or not; only the
                // performance figures below depend on the monitored flag.
                setInventoryData(groupTrafficData, inventory, perfData);

                // 仅对已监控的记录统计性能数据
                if (!("1".equals(inventory.get("1005")))) {
                    continue;
                }

                int monitoredRingNum = getMonitoredRingNum(recordCountMap, key);
                setPerfData(groupTrafficData, perfData, monitoredRingNum);
            } catch (NumberFormatException e) {
                LOGGER.error("[getCsgData]: error occurs when stastics traffic data", e);
            }
        }

        return dataMap;
    }

    /**
     * Maxima come from GroupReportDataUtil.getIndiMaxValue; the averages also take the monitored
     * ring count for the key.
     */
    private void setPerfData(GroupTrafficData groupTrafficData, Map<String, Double> perfData, int monitoredRingNum) {
        setDayBusyAvgSpeed(groupTrafficData, perfData, monitoredRingNum);
        setDayMaxSpeed(groupTrafficData, perfData);
        setDayBusyAvgUtilisation(groupTrafficData, perfData, monitoredRingNum);
        seDayMaxUtilisation(groupTrafficData, perfData);
    }

    /**
     * Keeps the larger of the stored busy-hour max utilisation and this row's value "10038".
     */
    private void seDayMaxUtilisation(GroupTrafficData groupTrafficData, Map<String, Double> perfData) {
        // 忙时最大利用率
        Double caccessDayBusyMaxUtilisation = perfData.get("10038");
        groupTrafficData
            .setCaccessDayBusyMaxUtilisation(
                GroupReportDataUtil.getIndiMaxValue(groupTrafficData.getCaccessDayBusyMaxUtilisation(),
                    caccessDayBusyMaxUtilisation));
    }

    /**
     * Keeps the larger of the stored busy-hour max speed and this row's value "10033".
     */
    private void setDayMaxSpeed(GroupTrafficData groupTrafficData, Map<String, Double> perfData) {
        // 忙时最大吞吐量
        Double caccessDayBusyMaxSpeed = perfData.get("10033");
        groupTrafficData
            .setCaccessDayBusyMaxSpeed(GroupReportDataUtil.getIndiMaxValue(groupTrafficData.getCaccessDayBusyMaxSpeed(),
                caccessDayBusyMaxSpeed));
    }

    /**
     * Folds this row's busy-hour average speed "10034" into the stored value through
     * getIndiAvgValue with the monitored ring count.
     */
    private void setDayBusyAvgSpeed(GroupTrafficData groupTrafficData, Map<String, Double> perfData,
        int monitoredRingNum) {
        // 忙时平均吞吐量
        Double caccessDayBusyAvgSpeed = perfData.get("10034");
        groupTrafficData
            .setCaccessDayBusyAvgSpeed(getIndiAvgValue(groupTrafficData.getCaccessDayBusyAvgSpeed(), monitoredRingNum,
                caccessDayBusyAvgSpeed));
    }

    /**
     * Same averaging as setDayBusyAvgSpeed, applied to utilisation "10039".
     */
    private void setDayBusyAvgUtilisation(GroupTrafficData groupTrafficData, Map<String, Double> perfData,
        int monitoredRingNum) {
        // 忙时平均利用率
        Double caccessDayBusyAvgUtilisation = perfData.get("10039");
        groupTrafficData.setCaccessDayBusyAvgUtilisation(
            getIndiAvgValue(groupTrafficData.getCaccessDayBusyAvgUtilisation(), monitoredRingNum,
                caccessDayBusyAvgUtilisation));
    }

    private void setInventoryData(GroupTrafficData groupTrafficData, Map<String, String> inventory,
        Map<String, Double> perfData) {
        Double volume = Double.valueOf(0);
        // Rate field "1214" may be the text "1GE"/"10GE" or the bare number "1"/"10"; both forms
        // are counted in the same bucket.
        if ("1GE".equals(inventory.get("1214"))
            || "1".equals(inventory.get("1214"))) {
            groupTrafficData.setCGERingorLinkNum(groupTrafficData.getCGERingorLinkNum() + 1);
            volume = Double.valueOf(1);
        } else if ("10GE".equals(inventory.get("1214"))
            || "10".equals(inventory.get("1214"))) {
            groupTrafficData.setC10GERingorLinkNum(groupTrafficData.getC10GERingorLinkNum() + 1);
            volume = DEFAULT_VOLUME_FLOAT_TEN;
        } else {
            groupTrafficData.setCothersNum(groupTrafficData.getCothersNum() + 1);
            // Any other rate falls into the others count; its volume comes from field "1013" and
            // is rounded to two decimals, e.g. 2.456 becomes 2.46. Locale.ENGLISH keeps a dot
            // separator so parseDouble can read it.
            volume = Double.parseDouble(
                String.format(Locale.ENGLISH, "%.2f", getVolume(inventory.get("1013"))));
        }

        // Access point count "10018" is added for every row, as an integer.
        Integer accessPoints = getIntegerByDouble(perfData.get("10018"));
        groupTrafficData.setCaccessPointNum(groupTrafficData.getCaccessPointNum() + accessPoints);
        groupTrafficData.setCaccessVolumeTotal(groupTrafficData.getCaccessVolumeTotal() + volume);
    }

    /**
     * 获取接入环链流量数据
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param period    周期
     * @return 接入流量数据
     */
    Map<String, GroupTrafficData> getGroupAccessTrafficData(long startTime, long endTime, int period) {
        Map<String, GroupTrafficData> reportDataMap = new HashMap<>();
        // Created empty and passed to both getCsgData calls, so both responses use the same
        // ring-count map.
        Map<String, Map<String, Integer>> recordCountMap = new HashMap<>();
        // CSG rows are handled first; ACC_CHAIN rows are then added to the same group entries.
        HistoryDataReq csgReq = generateReq(period, startTime, endTime, "CSG");
        try {
            HistoryDataRsp csgRsp = groupReportRestService.getHistoryDataOnce(csgReq);
            // If this request throws, reportDataMap stays empty and the ACC_CHAIN request below
            // still runs.
            reportDataMap = getCsgData(reportDataMap, csgRsp, recordCountMap);
        } catch (ServiceException e) {
            LOGGER.error("get csg data error", e);
        }

        HistoryDataReq accChainReq = generateReq(period, startTime, endTime, "ACC_CHAIN");

        try {
            HistoryDataRsp accChainRsp = groupReportRestService.getHistoryDataOnce(accChainReq);
            // The CSG totals are the seed here, so a group present in both responses collects
            // counts from both.
            reportDataMap = getCsgData(reportDataMap, accChainRsp, recordCountMap);
        } catch (ServiceException e) {
            LOGGER.error("get accChainReq data error", e);
        }

        return reportDataMap;
    }
}
