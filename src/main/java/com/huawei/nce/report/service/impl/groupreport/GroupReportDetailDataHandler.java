/*
 * Aggregates service traffic rows into PTNServiceTrafficData entries held in dataMap, with one set
 * of methods for the group fields and a matching set for the Lte fields. For each row, callers
 * first run a perf-data method and then a CIR method. The perf-data method sums busy values, keeps
 * peak maxima and counts valid samples per key in recordCountMap. The CIR method counts QoS and
 * non-QoS services and sums the raw 1015 value. After all rows are in, the matching
 * setServiceDataForCount method scales the bandwidth sum and turns the busy sums into averages
 * using those counts. dataMap and recordCountMap are shared and changed in place across all three
 * steps.
 */
package com.huawei.nce.report.service.impl.groupreport;

import com.misara.app.report.model.historydata.PTNServiceTrafficData;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static helpers and constants, and the private constructor blocks instantiation.
 */
public final class GroupReportDetailDataHandler
{
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(GroupReportDetailDataHandler.class);

    /**
     * Multiplier applied to each summed bandwidth before GroupReportDataUtil.getSumOfBW is called;
     * for example, a summed 2.5 becomes 2500.0 before that call.
     */
    private static final int BANDWIDTH_UNIT_FACTOR = 1000;
    
    private static final int NUMBER_100 = 100;
    
    /**
     * Number of decimal places kept when averages are rounded half-up, so 3.335 becomes 3.34.
     */
    private static final int SUM_TRAFFIC_FLOAT = 2;
    
    private GroupReportDetailDataHandler()
    {
        
    }
    
    /**
     * Finishes the group fields of every entry once all rows are folded in. It scales the group
     * bandwidth sum, then divides the busy traffic and busy bandwidth sums by their valid-sample
     * counts from recordCountMap. It must run once, after the perf and CIR methods, because a
     * second run would scale and divide values that are already final.
     */
    static void setServiceDataForCount(Map<String, PTNServiceTrafficData> dataMap,
        Map<String, Map<String, Integer>> recordCountMap)
    {
        for (Map.Entry<String, PTNServiceTrafficData> entry : dataMap.entrySet())
        {
            String key = entry.getKey();
            PTNServiceTrafficData ptnServiceTrafficData = entry.getValue();

            // The bandwidth is scaled and written back before the count check, so entries without
            // counts are still converted.
            Double sumOfBW = (ptnServiceTrafficData.getGroupsumOfBW() == null) ? null
                    : (ptnServiceTrafficData.getGroupsumOfBW() * BANDWIDTH_UNIT_FACTOR);
            if (null != sumOfBW)
            {
                sumOfBW = GroupReportDataUtil.getSumOfBW(sumOfBW);
            }
            ptnServiceTrafficData.setGroupsumOfBW(sumOfBW);
            // For a key with no counts, the error is logged, the loop moves on, and that entry's
            // busy sums stay as raw totals.
            if (null == recordCountMap || null == recordCountMap.get(key))
            {
                LOGGER.error("[NULL],recordCountMap is null or the value for key {} is null.", key);
                continue;
            }
            int busyAvgSpeedCount = recordCountMap.get(key).get("busyAvgSpeedCount");
            Double sumOfBusyAverage = ptnServiceTrafficData.getGroupBusyTraffic();
            // A zero count means no valid sample arrived, so the sum is written back undivided
            // rather than divided by zero. For example, a sum of 10.0 over 3 samples gives
            // 3.3333…, which rounds to 3.33.
            if (sumOfBusyAverage != null && busyAvgSpeedCount > 0)
            {
                sumOfBusyAverage = sumOfBusyAverage / busyAvgSpeedCount;
                // The value passes through its string form so that BigDecimal rounds the printed
                // decimal, not the exact binary expansion of the double.
                sumOfBusyAverage = new BigDecimal(sumOfBusyAverage.toString())
                        .setScale(SUM_TRAFFIC_FLOAT, BigDecimal.ROUND_HALF_UP)
                        .doubleValue();
            }
            ptnServiceTrafficData.setGroupBusyTraffic(sumOfBusyAverage);

            // Busy bandwidth is averaged the same way but uses its own count, because a row can
            // carry one of the two indicators without the other.
            int busyAvgUtilisationCount = recordCountMap.get(key).get("busyAvgUtilisationCount");
            Double sumOfBusyBW = ptnServiceTrafficData.getGroupBusyBW();
            if (sumOfBusyBW != null && busyAvgUtilisationCount > 0)
            {
                sumOfBusyBW = sumOfBusyBW / busyAvgUtilisationCount;
                sumOfBusyBW = new BigDecimal(sumOfBusyBW.toString())
                        .setScale(SUM_TRAFFIC_FLOAT, BigDecimal.ROUND_HALF_UP)
                        .doubleValue();
            }
            ptnServiceTrafficData.setGroupBusyBW(sumOfBusyBW);
        }
    }
    
    /**
     * LTE counterpart of setServiceDataForCount, working on the Lte fields. Only a null
     * recordCountMap is checked here, so every key in dataMap must have an entry in
     * recordCountMap.
     */
    static void setServiceDataForCountLTE(Map<String, PTNServiceTrafficData> dataMap,
        Map<String, Map<String, Integer>> recordCountMap)
    {
        for (Map.Entry<String, PTNServiceTrafficData> entry : dataMap.entrySet())
        {
            String key = entry.getKey();
            PTNServiceTrafficData ptnServiceTrafficData = entry.getValue();
            Double sumOfBW = (ptnServiceTrafficData.getLtesumOfBW() == null) ? null
                    : (ptnServiceTrafficData.getLtesumOfBW() * BANDWIDTH_UNIT_FACTOR);
            if (null != sumOfBW)
            {
                sumOfBW = GroupReportDataUtil.getSumOfBW(sumOfBW);
            }
            ptnServiceTrafficData.setLtesumOfBW(sumOfBW);
            if (null == recordCountMap)
            {
                LOGGER.error("[NULL], recordCountMap is null.");
                continue;
            }
            int busyAvgSpeedCount = recordCountMap.get(key).get("busyAvgSpeedCount");
            Double sumOfBusyAverage = ptnServiceTrafficData.getLteBusyTraffic();
            if (sumOfBusyAverage != null && busyAvgSpeedCount > 0)
            {
                sumOfBusyAverage = sumOfBusyAverage / busyAvgSpeedCount;
                sumOfBusyAverage = new BigDecimal(sumOfBusyAverage.toString())
                        .setScale(SUM_TRAFFIC_FLOAT, BigDecimal.ROUND_HALF_UP)
                        .doubleValue();
            }
            ptnServiceTrafficData.setLteBusyTraffic(sumOfBusyAverage);

            int busyAvgUtilisationCount = recordCountMap.get(key).get("busyAvgUtilisationCount");
            Double sumOfBusyBW = ptnServiceTrafficData.getLteBusyBW();
            if (sumOfBusyBW != null && busyAvgUtilisationCount > 0)
            {
                sumOfBusyBW = sumOfBusyBW / busyAvgUtilisationCount;
                sumOfBusyBW = new BigDecimal(sumOfBusyBW.toString())
                        .setScale(SUM_TRAFFIC_FLOAT, BigDecimal.ROUND_HALF_UP)
                        .doubleValue();
            }
            ptnServiceTrafficData.setLteBusyBW(sumOfBusyBW);
        }
    }
    
    /**
     * Sets the ptn service traffic cir data.
     *
     * @param dataMap the data map数据map
     * @param inventory the inventory资源map
     * @param key the key 
     */
    static void setPtnServiceTrafficCirData(Map<String, PTNServiceTrafficData> dataMap,
        Map<String, String> inventory, String key)
    {
        // Uses a plain get, so getPtnServiceTrafficData must already have created this key's
        // entry; the callers run the perf method first for that reason.
        PTNServiceTrafficData ptnServiceTrafficData = dataMap.get(key);
        String cir = inventory.get("1015");
        if (null != cir)
        {
            // Values below 100000 count as non-QoS and all others as QoS, so 50000 adds to
            // GroupNoQosNum and 200000 adds to GroupQosNum. A non-numeric value throws
            // NumberFormatException before any counter changes.
            if (Double.parseDouble(cir) < 100000.0)
            {
                ptnServiceTrafficData.setGroupNoQosNum(ptnServiceTrafficData.getGroupNoQosNum() + 1);
            }
            else
            {
                ptnServiceTrafficData.setGroupQosNum(ptnServiceTrafficData.getGroupQosNum() + 1);
            }
            ptnServiceTrafficData.setGroupnumberOfService(ptnServiceTrafficData.getGroupnumberOfService() + 1);
        }

        if (cir != null)
        {
            // The raw value is summed here, and the ×1000 scaling happens only later in
            // setServiceDataForCount.
            ptnServiceTrafficData.setGroupsumOfBW(ptnServiceTrafficData.getGroupsumOfBW() + Double.parseDouble(cir));
        }
    }
    
    /**
     * Sets the ptn service traffic perf data.
     *
     * @param dataMap the data map数据Map
     * @param key the key数据map的key值
     * @param inventory the inventory资源map
     * @param perfData the perf data
     * @param recordCountMap 记录不能为null的个数
     */
    static void setPtnServiceTrafficPerfData(Map<String, PTNServiceTrafficData> dataMap, String key,
            Map<String, String> inventory, Map<String, Double> perfData, Map<String, Map<String, Integer>> recordCountMap)
    {
        // Each valid indicator below sets a 0/1 flag for this row. Busy values are summed for
        // later averaging, while peak values keep the running maximum returned by getIndiMaxValue.
        PTNServiceTrafficData ptnServiceTrafficData = getPtnServiceTrafficData(dataMap, key, inventory);
        
        Double busyAverage = perfData.get("10024");
        int busyAvgSpeedCount = 0;
        if (GroupReportDataUtil.isDoubleNumberValid(busyAverage))
        {
            ptnServiceTrafficData.setGroupBusyTraffic(ptnServiceTrafficData.getGroupBusyTraffic() + busyAverage);
            busyAvgSpeedCount = 1;
        }
        
        int peakSpeedCount = 0;
        Double peakSpeed = perfData.get("10025");
        if (GroupReportDataUtil.isDoubleNumberValid(peakSpeed))
        {
            ptnServiceTrafficData.setGroupPeakTraffic(GroupReportDataUtil.getIndiMaxValue(
                    ptnServiceTrafficData.getGroupPeakTraffic(), peakSpeed));
            peakSpeedCount = 1;
        }
        
        int busyAvgUtilisationCount = 0;
        Double busyBW = perfData.get("10028");
        if (GroupReportDataUtil.isDoubleNumberValid(busyBW))
        {
            ptnServiceTrafficData.setGroupBusyBW(ptnServiceTrafficData.getGroupBusyBW() + busyBW);
            busyAvgUtilisationCount = 1;
        }
        
        int peakBWCount = 0;
        Double peakBW = perfData.get("10026");
        if (GroupReportDataUtil.isDoubleNumberValid(peakBW))
        {
            ptnServiceTrafficData.setGroupPeakBW(GroupReportDataUtil.getIndiMaxValue(
                    ptnServiceTrafficData.getGroupPeakBW(), peakBW));
            peakBWCount = 1;
        }
        
        // Adds this row's flags to the key's running counters, or stores them as the first counts
        // if the key is new. For example, a key seen in two rows, the first with a valid 10024 and
        // the second without, ends with busyAvgSpeedCount 1, so its busy sum is later divided by
        // 1.
        Map<String, Integer> overZeroRecord;
        if (recordCountMap.containsKey(key))
        {
            overZeroRecord = recordCountMap.get(key);
            busyAvgSpeedCount = overZeroRecord.get("busyAvgSpeedCount") + busyAvgSpeedCount;
            busyAvgUtilisationCount = overZeroRecord.get("busyAvgUtilisationCount") + busyAvgUtilisationCount;
            peakSpeedCount = overZeroRecord.get("peakSpeedCount") + peakSpeedCount;
            peakBWCount = overZeroRecord.get("peakBWCount") + peakBWCount;
        }
        else
        {
            overZeroRecord = new HashMap<>();
            recordCountMap.put(key, overZeroRecord);
        }
        overZeroRecord.put("busyAvgSpeedCount", busyAvgSpeedCount);
        overZeroRecord.put("busyAvgUtilisationCount", busyAvgUtilisationCount);
        overZeroRecord.put("peakSpeedCount", peakSpeedCount);
        overZeroRecord.put("peakBWCount", peakBWCount);
    }

    /**
     * Returns the existing entry for key, or creates one seeded with province from 1213 and city
     * from 1101, the same two inventory values the callers join to form the key.
     */
    private static PTNServiceTrafficData getPtnServiceTrafficData(Map<String, PTNServiceTrafficData> dataMap,
            String key, Map<String, String> inventory)
    {
        PTNServiceTrafficData ptnServiceTrafficData;
        if (dataMap.containsKey(key))
        {
            ptnServiceTrafficData = dataMap.get(key);
        }
        else
        {
            ptnServiceTrafficData = new PTNServiceTrafficData();
            ptnServiceTrafficData.setProvince(inventory.get("1213"));
            ptnServiceTrafficData.setCity(inventory.get("1101"));
            dataMap.put(key, ptnServiceTrafficData);
        }
        return ptnServiceTrafficData;
    }

    /**
     * Sets the ptn service traffic cir data.
     *
     * @param dataMap the data map数据map
     * @param key the key 索引
     * @param inventory the inventory资源map
     */
    static void setPtnServiceTrafficLTECirData(Map<String, PTNServiceTrafficData> dataMap,
        String key, Map<String, String> inventory)
    {
        // Like the group variant, this relies on the perf method having created the entry for key.
        PTNServiceTrafficData ptnServiceTrafficData = dataMap.get(key);

        String cir = inventory.get("1015");
        if (null != cir)
        {
            Double cirdouble = Double.parseDouble(cir);
            // Unlike the group variant, only a value within 0.000001 of zero counts as non-QoS, so
            // "0" adds to LteNoQosNum and "0.5" adds to LteQosNum.
            if (cirdouble - 0.0 < 0.000001 && cirdouble - 0.0 > -0.000001)
            {
                ptnServiceTrafficData.setLteNoQosNum(ptnServiceTrafficData.getLteNoQosNum() + 1);
            }
            else
            {
                ptnServiceTrafficData.setLteQosNum(ptnServiceTrafficData.getLteQosNum() + 1);
            }
            ptnServiceTrafficData.setLtenumberOfService(ptnServiceTrafficData.getLtenumberOfService() + 1);
        }

        if (null != cir)
        {
            ptnServiceTrafficData.setLtesumOfBW(ptnServiceTrafficData.getLtesumOfBW() + Double.parseDouble(cir));
        }
    }
    
    /**
     * Sets the ptn service traffic lte perf data.
     *
     * @param dataMap the data map数据Map
     * @param recordCountMap 记录数据不为null的个数
     * @param key the key数据map的key值
     * @param inventory the inventory资源map
     * @param perfData the perf data性能map
     */
    static void setPtnServiceTrafficLTEPerfData(Map<String, PTNServiceTrafficData> dataMap,
        Map<String, Map<String, Integer>> recordCountMap, String key, Map<String, String> inventory,
        Map<String, Double> perfData)
    {
        // Same flow as setPtnServiceTrafficPerfData, but on the Lte fields.
        PTNServiceTrafficData ptnServiceTrafficData = getPtnServiceTrafficData(dataMap, key, inventory);

        int busyAvgSpeedCount = 0;
        Double busyAverage = perfData.get("10024");
        if (GroupReportDataUtil.isDoubleNumberValid(busyAverage))
        {
            ptnServiceTrafficData.setLteBusyTraffic(ptnServiceTrafficData.getLteBusyTraffic() + busyAverage);
            busyAvgSpeedCount = 1;
        }

        int peakSpeedCount = 0;
        Double peakSpeed = perfData.get("10025");
        if (GroupReportDataUtil.isDoubleNumberValid(peakSpeed))
        {
            ptnServiceTrafficData.setLtePeakTraffic(GroupReportDataUtil.getIndiMaxValue(
                    ptnServiceTrafficData.getLtePeakTraffic(), peakSpeed));
            peakSpeedCount = 1;
        }
        
        int busyAvgUtilisationCount = 0;
        Double busyBW = perfData.get("10028");
        if (GroupReportDataUtil.isDoubleNumberValid(busyBW))
        {
            ptnServiceTrafficData.setLteBusyBW(ptnServiceTrafficData.getLteBusyBW() + busyBW);
            busyAvgUtilisationCount = 1;
        }
        
        int peakBWCount = 0;
        Double peakBW = perfData.get("10026");
        if (GroupReportDataUtil.isDoubleNumberValid(peakBW))
        {
            ptnServiceTrafficData.setLtePeakBW(GroupReportDataUtil.getIndiMaxValue(
                    ptnServiceTrafficData.getLtePeakBW(), peakBW));
            peakBWCount = 1;
        }
        
        // The four counter names must match the names that setServiceDataForCountLTE reads later.
        Map<String, Integer> overZeroRecord;
        if (recordCountMap.containsKey(key))
        {
            overZeroRecord = recordCountMap.get(key);
            busyAvgSpeedCount = overZeroRecord.get("busyAvgSpeedCount") + busyAvgSpeedCount;
            busyAvgUtilisationCount = overZeroRecord.get("busyAvgUtilisationCount") + busyAvgUtilisationCount;
            peakSpeedCount = overZeroRecord.get("peakSpeedCount") + peakSpeedCount;
            peakBWCount = overZeroRecord.get("peakBWCount") + peakBWCount;
        }
        else
        {
            overZeroRecord = new HashMap<>();
            recordCountMap.put(key, overZeroRecord);
        }
        overZeroRecord.put("busyAvgSpeedCount", busyAvgSpeedCount);
        overZeroRecord.put("busyAvgUtilisationCount", busyAvgUtilisationCount);
        overZeroRecord.put("peakSpeedCount", peakSpeedCount);
        overZeroRecord.put("peakBWCount", peakBWCount);

    }
}
