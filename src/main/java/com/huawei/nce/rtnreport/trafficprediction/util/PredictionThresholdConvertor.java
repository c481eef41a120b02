/*
 * Fills link-expansion prediction rows with the first predicted time each direction reaches its
 * bandwidth-utilization threshold, and with a JSON list of per-indicator alarm flags, then may
 * re-sort the rows by one of those times. covertThresholdCrossingData is the public entry: it
 * picks thresholds, either configured ones from RTNPredictionUtil or a single cluster value
 * wrapped by getClusterThreshold. It hands them to updateFirstCrossingTime, which passes each row
 * through updateFirstTimeLimit and getThresholdLevel. getThresholdLevel relies on
 * setThresholdValue and getThresholdInfo, which use two static lookup tables filled once at class
 * load. One table maps level keys to PredictionThresholdInfo setters, the other maps comparison
 * codes to PredictionThresholdUtil methods, and the rows are changed in place.
 */
package com.huawei.nce.rtnreport.trafficprediction.util;

import com.google.common.collect.ImmutableList;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.clouddragon.utrafficreportservice.model.ExpansionTblReq;
import com.huawei.clouddragon.utrafficreportservice.model.QueryOrder;
import com.huawei.nce.rtnreport.trafficprediction.model.PredictionThresholdInfo;
import com.huawei.nce.rtnreport.trafficprediction.service.constant.PredictionConsts;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.pubbean.threshold.IndicatorThreshold;
import com.misara.cbb.pubbean.threshold.ThresholdValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;

import org.springframework.util.StringUtils;

/**
 * 扩容预测TopN入口链路补充告警知目前列的状态
 * 
 */
public final class PredictionThresholdConvertor {
    
    private static final MisaRaLogger LOGGER =
        MisaRaLoggerFactory.getLogger(PredictionThresholdConvertor.class);
    
    /**
     * Keys 1 to 5 of an indicator's threshold-value map; each names the PredictionThresholdInfo
     * field that getThresholdInfo copies its raise value into.
     */
    private static final int PRESS_SEVERITY = 1;
    
    private static final int MAJOR_SEVERITY = 2;
    
    private static final int MINOR_SEVERITY = 3;
    
    private static final int TIP_SEVERITY = 4;
    
    private static final int CLEAR_SEVERITY = 5;
    
    /**
     * Keys 6 to 10 fill the second, D-suffixed set of levels, which setThresholdValue copies over
     * the first set for a retry under comparison logic 1.
     */
    private static final int PRESSD_SEVERITY = 6;
    
    private static final int MAJORD_SEVERITY = 7;
    
    private static final int MINORD_SEVERITY = 8;
    
    private static final int TIPD_SEVERITY = 9;
    
    private static final int CLEARD_SEVERITY = 10;
    
    /**
     * Keys of each status entry that getThresholdLevel builds for the thresStatus JSON.
     */
    private static final String ALARM_LEVEL = "alarmLevel";
    
    private static final String INDICATOR = "indicator";
    
    /**
     * Only this level result counts as crossed: it becomes alarmLevel "1", and any other result
     * becomes "0".
     */
    private static final String CRITICAL = "Critical";
    
    /**
     * Row keys read for the source-to-sink status entries; their values are compared against the
     * source-to-sink threshold.
     */
    private static final List<String> THRESHOLD_SOURCE_LINK =
        ImmutableList.of("r60071_i11001", "r60071_i11002");
    
    /**
     * Row keys for the sink-to-source status entries, compared against the sink-to-source
     * threshold, or against the source-to-sink one when the former is absent.
     */
    private static final List<String> THRESHOLD_LINK_SOURCE =
        ImmutableList.of("r60071_i11016", "r60071_i11017");
    
    /**
     * Maps a threshold level key to the setter that receives its raise value; it is filled only in
     * the static block and only read afterwards.
     */
    private static final Map<Integer, BiConsumer<PredictionThresholdInfo, Double>> SEVERITY_DELEGATE =
        new HashMap<>();
    
    /**
     * Maps an IndicatorThreshold compare-logic code to the PredictionThresholdUtil method that
     * ranks a value: 1 is >=, 2 is <=, 3 is >, 4 is <.
     */
    private static final Map<Integer, BiConsumer<Map<String, String>, PredictionThresholdInfo>>
        COMPARE_LOGIC_DELEGATE = new HashMap<>();
    
    static {
        
        SEVERITY_DELEGATE.put(PRESS_SEVERITY, PredictionThresholdInfo::setPress);
        SEVERITY_DELEGATE.put(MAJOR_SEVERITY, PredictionThresholdInfo::setMajor);
        SEVERITY_DELEGATE.put(MINOR_SEVERITY, PredictionThresholdInfo::setMinor);
        SEVERITY_DELEGATE.put(TIP_SEVERITY, PredictionThresholdInfo::setTip);
        SEVERITY_DELEGATE.put(CLEAR_SEVERITY, PredictionThresholdInfo::setClear);
        SEVERITY_DELEGATE.put(PRESSD_SEVERITY, PredictionThresholdInfo::setPressD);
        SEVERITY_DELEGATE.put(MAJORD_SEVERITY, PredictionThresholdInfo::setMajorD);
        SEVERITY_DELEGATE.put(MINORD_SEVERITY, PredictionThresholdInfo::setMinorD);
        SEVERITY_DELEGATE.put(TIPD_SEVERITY, PredictionThresholdInfo::setTipD);
        SEVERITY_DELEGATE.put(CLEARD_SEVERITY, PredictionThresholdInfo::setClearD);
        COMPARE_LOGIC_DELEGATE.put(1,
            PredictionThresholdUtil::indNotSmallThread);
        COMPARE_LOGIC_DELEGATE.put(2,
            PredictionThresholdUtil::threadNotSmallInd);
        COMPARE_LOGIC_DELEGATE.put(3,
            PredictionThresholdUtil::threadBigInd);
        COMPARE_LOGIC_DELEGATE.put(4,
            PredictionThresholdUtil::indBigThread);
    }
    
    private PredictionThresholdConvertor() {
        
    }
    
    /**
     * 根据入参判断是否需要转化第一次手动扩容时间或跨阈值状态
     */
    public static void covertThresholdCrossingData(String resType, ExpansionTblReq expansionTblReq,
        List<Map<String, String>> expandedList)
        throws ServiceException {
        
        // Rows of any other resource type are left unchanged and unsorted.
        if (PredictionConsts.LINK_EXPANSION_PREDICTION_RSTYPE.equals(resType)) {
            
            // A request without a cluster UUID uses the configured thresholds for the resource
            // type; with a UUID, the single cluster threshold serves both directions.
            List<IndicatorThreshold> thresholdList = StringUtils.isEmpty(expansionTblReq
                .getClusterUuid()) ? RTNPredictionUtil.getThreshold(resType)
                : getClusterThreshold(expansionTblReq.getClusterUuid());
                
            // With no thresholds the crossing columns and thresStatus are not written, but the
            // sort below still runs on whatever the rows already hold.
            if (!thresholdList.isEmpty()) {
                updateFirstCrossingTime(resType, expansionTblReq, expandedList, thresholdList);
            }
            
            QueryOrder queryOrder = expansionTblReq.getOrder();
            // Sorting happens only when the order column is one of the two first-crossing columns;
            // each maps to the row key that updateFirstTimeLimit fills.
            if (PredictionConsts.SOURCE_TO_SINK_FIRST_CROSSING_TIME.equals(queryOrder.getOrderColumn())) {
                sortFirstTime(expandedList, PredictionConsts.SOURCE_TO_SINK_FIRST_THRESHOLD,
                    queryOrder.getOderType());
            }
            if (PredictionConsts.SINK_TO_SOURCE_FIRST_CROSSING_TIME.equals(queryOrder.getOrderColumn())) {
                sortFirstTime(expandedList, PredictionConsts.SINK_TO_SOURCE_FIRST_THRESHOLD,
                    queryOrder.getOderType());
            }
        }
        
    }
    
    /**
     * 首次扩容时间排序，空值排在最后
     *
     */
    private static void sortFirstTime(List<Map<String, String>> expandedList, String key,
        String orderType) {
        // Sorts the list in place by the string under key, compared lexically. Rows without a
        // value go last in both directions. With orderType "D" the order is descending, and any
        // other value gives ascending. Example: values "b", null, "a" give "a", "b", null
        // ascending and "b", "a", null descending.
        Collections.sort(expandedList, (object1, object2) -> {
            
            if (object1.get(key) == null) {
                return object2.get(key) == null ? 0 : 1;
            }
            if (object2.get(key) == null) {
                return -1;
            }
            
            if ("D".equals(orderType)) {
                return object2.get(key).compareTo(object1.get(key));
            }
            else {
                return object1.get(key).compareTo(object2.get(key));
            }
            
        });
    }
    
    /**
     * 获取聚合阈值
     *
     */
    private static List<IndicatorThreshold> getClusterThreshold(String clusterUuid)
        throws ServiceException {
        // A missing cluster threshold yields an empty list, so the caller skips the crossing
        // update.
        Double threshold = RTNPredictionUtil.queryClusterThresholdByUuid(clusterUuid);
        if (threshold == null) {
            
            return new ArrayList<>();
        }
        // The one value serves as raise, clear and low value of level key 1, which
        // getThresholdInfo reads as the press level.
        ThresholdValue thresholdValue = new ThresholdValue();
        thresholdValue.setRaiseValue(threshold);
        thresholdValue.setClearValue(threshold);
        thresholdValue.setLowValue(threshold);
        
        // Both indicators share this one map instance, so a change made through one indicator is
        // seen by the other.
        Map<Integer, ThresholdValue> thresholdValues = new HashMap<>();
        thresholdValues.put(1, thresholdValue);
        
        IndicatorThreshold srcIndicator = new IndicatorThreshold();
        srcIndicator.setIndicatorId(PredictionConsts.MAX_BW_UTIL_SOURCE_TO_SINK);
        srcIndicator.setValues(thresholdValues);
        // Logic 1 means a value at or above the threshold ranks Critical.
        srcIndicator.setCompareLogic(1);
        
        IndicatorThreshold dstIndicator = new IndicatorThreshold();
        dstIndicator.setIndicatorId(PredictionConsts.MAX_BW_UTIL_SINK_TO_SOURCE);
        dstIndicator.setValues(thresholdValues);
        dstIndicator.setCompareLogic(1);
        
        List<IndicatorThreshold> clusterThresholdList = new ArrayList<>();
        clusterThresholdList.add(srcIndicator);
        clusterThresholdList.add(dstIndicator);
        
        return clusterThresholdList;
    }
    
    /**
     * 更新手动扩容的时间，和跨阈值状态
     *
     */
    private static void updateFirstCrossingTime(String resType, ExpansionTblReq expansionTblReq,
        List<Map<String, String>> expandedList, List<IndicatorThreshold> thresholdList) {
            
        IndicatorThreshold sourceToSink = null;
        IndicatorThreshold sinkToSource = null;
        
        // If an indicator id occurs more than once, its last occurrence wins.
        for (IndicatorThreshold indicatorThreshold : thresholdList) {
            int indicatorId = indicatorThreshold.getIndicatorId();
            if (indicatorId == PredictionConsts.MAX_BW_UTIL_SOURCE_TO_SINK) {
                sourceToSink = indicatorThreshold;
            }
            if (indicatorId == PredictionConsts.MAX_BW_UTIL_SINK_TO_SOURCE) {
                sinkToSource = indicatorThreshold;
            }
        }
        
        Double sourceToSinkValue = null;
        // Only the raise value of level key 1 is used as each direction's first-crossing
        // threshold, so every indicator found here must have a key-1 entry.
        if (sourceToSink != null) {
            sourceToSinkValue = sourceToSink.getValues().get(1).getRaiseValue();
        }
        Double sinkToSourceValue = null;
        if (sinkToSource != null) {
            sinkToSourceValue = sinkToSource.getValues().get(1).getRaiseValue();
        }
        
        // Each row gets both first-crossing columns set or cleared, plus a thresStatus JSON
        // string.
        for (Map<String, String> row : expandedList) {

            // 计算首次扩容时间
            updateFirstTimeLimit(resType, expansionTblReq.getPeriod(), sourceToSinkValue,
                sinkToSourceValue, row);
                
            // 更新跨阈值状态
            List<Map<String, String>> thresList = new ArrayList<>();
            // Without a source-to-sink threshold, thresStatus is an empty JSON list. A missing
            // sink-to-source threshold is replaced by the source-to-sink one.
            if (sourceToSink != null) {
                thresList.addAll(getThresholdLevel(sourceToSink,
                    sinkToSource != null ? sinkToSource : sourceToSink, row));
            }
            row.put("thresStatus", JsonUtil.toJson(thresList));
        }
        
    }
    
    /**
     * 首次扩容时间
     *
     */
    private static void updateFirstTimeLimit(String resType, String period, Double sourceToLinkValue,
        Double linkToSourceValue, Map<String, String> row) {
        // The row's base time, parsed as a long only when a crossing is found; coverDate adds the
        // step index to it.
        String time = row.get("time");
        
        if (sourceToLinkValue == null) {
            row.put(PredictionConsts.SOURCE_TO_SINK_FIRST_THRESHOLD, null);// 入口带宽利用率阈值为null
        }
        else {
            // Walks the predicted values in step order, and the first one at or above the
            // threshold sets the column to coverDate(time, period, i + 1) and stops. Example:
            // threshold 80 and steps 50, 85, 90 give i = 1, so step 2 is used. An empty or "null"
            // step clears the column but does not stop the loop, so a later crossing still
            // overwrites it. If no step crosses and none is empty, the column keeps its prior
            // value.
            for (int i = 0; i < PredictionConsts.EXPANSION_PREDICTION_TREND_INDICATOR_SOURCE_TO_SINK
                .size(); i++) {
                String id =
                    PredictionConsts.EXPANSION_PREDICTION_TREND_INDICATOR_SOURCE_TO_SINK.get(i);
                // The row key is "r" + resType + "_i" + indicator id, so resType 60071 and id 123
                // give r60071_i123.
                id = "r" + resType + "_i" + id;
                String value = row.get(id);
                
                if (StringUtils.isEmpty(value) || "null".equals(value)) {
                    row.put(PredictionConsts.SOURCE_TO_SINK_FIRST_THRESHOLD, null);// 预测值为空
                }
                else if (Double.parseDouble(value) >= sourceToLinkValue) {
                    
                    row.put(PredictionConsts.SOURCE_TO_SINK_FIRST_THRESHOLD,
                        PredictionDataConvertor.coverDate(Long.parseLong(time), period, i + 1));
                    break;
                }
            }
        }
        
        if (linkToSourceValue == null) {
            row.put(PredictionConsts.SINK_TO_SOURCE_FIRST_THRESHOLD, null);// 出口带宽利用率阈值为null
        }
        else {
            // Same walk over the sink-to-source steps; here only null or "null" clears the column.
            for (int i = 0; i < PredictionConsts.EXPANSION_PREDICTION_TREND_INDICATOR_SINK_TO_SOURCE
                .size(); i++) {
                String id =
                    PredictionConsts.EXPANSION_PREDICTION_TREND_INDICATOR_SINK_TO_SOURCE.get(i);
                id = "r" + resType + "_i" + id;
                String value = row.get(id);
                
                if (value == null || "null".equals(value)) {
                    row.put(PredictionConsts.SINK_TO_SOURCE_FIRST_THRESHOLD, null); // 预测值为空
                }
                else if (Double.parseDouble(value) >= linkToSourceValue) {
                    row.put(PredictionConsts.SINK_TO_SOURCE_FIRST_THRESHOLD,
                        PredictionDataConvertor.coverDate(Long.parseLong(time), period, i + 1));
                    break;
                }
            }
        }
        
    }
    
    /**
     * 组装告警等级
     *
     */
    private static List<Map<String, String>> getThresholdLevel(
        IndicatorThreshold sourceToLink, IndicatorThreshold linkToSource, Map<String, String> row) {
        // Returns one entry per key of THRESHOLD_SOURCE_LINK, then one per key of
        // THRESHOLD_LINK_SOURCE, four in all. Each entry holds the row key and an alarmLevel of
        // "1", "0" or null.
        List<Map<String, String>> thresList =
            new ArrayList<>(THRESHOLD_SOURCE_LINK.size() + THRESHOLD_LINK_SOURCE.size());
        Map<String, String> thresStatus = null;
        String value = null;
        String alarmLevel = null;
        // 入口带宽阈值
        
        for (String indicator : THRESHOLD_SOURCE_LINK) {
            // A fresh map for each entry, since every one is added to the list.
            thresStatus = new HashMap<>(2);
            value = row.get(indicator);
            
            // A missing or "null" row value gives alarmLevel null rather than "0".
            if (value != null && !"null".equals(value)) {
                // The string "10083.0" serves only as a map key: setThresholdValue stores its
                // verdict under it, and the next line reads it back.
                Map<String, String> thValueMap =
                    setThresholdValue(sourceToLink.getValues(), sourceToLink.getCompareLogic(),
                        Double.parseDouble(value), String.valueOf(10083.0));
                alarmLevel = thValueMap.get(String.valueOf(10083.0));
                
                thresStatus.put(INDICATOR, indicator);
                thresStatus.put(ALARM_LEVEL,
                    (alarmLevel != null && alarmLevel.equals(CRITICAL)) ? "1" : "0");
                thresList.add(thresStatus);
            }
            else {
                thresStatus.put(INDICATOR, indicator);
                thresStatus.put(ALARM_LEVEL, null);
                thresList.add(thresStatus);
            }
        }
        
        // 出口带宽阈值
        for (String indicator : THRESHOLD_LINK_SOURCE) {
            thresStatus = new HashMap<>(2);
            value = row.get(indicator);
            
            if (value != null && !"null".equals(value)) {
                // Sink-to-source values take the same steps against the second threshold, with
                // "10085.0" as the map key.
                Map<String, String> thValueMap =
                    setThresholdValue(linkToSource.getValues(), linkToSource.getCompareLogic(),
                        Double.parseDouble(value), String.valueOf(10085.0));
                alarmLevel = thValueMap.get(String.valueOf(10085.0));
                
                thresStatus.put(ALARM_LEVEL,
                    (alarmLevel != null && alarmLevel.equals(CRITICAL)) ? "1" : "0");
                thresStatus.put(INDICATOR, indicator);
                thresList.add(thresStatus);
            }
            else {
                thresStatus.put(INDICATOR, indicator);
                thresStatus.put(ALARM_LEVEL, null);
                thresList.add(thresStatus);
            }
        }
        return thresList;
    }
    
    /**
     * 设置阈值信息
     *
     */
    private static Map<String, String> setThresholdValue(Map<Integer, ThresholdValue> map, int comp,
        Double thValue, String indicator) {
        // Builds the level values from the threshold map, then stores the verdict in a one-entry
        // map keyed by the indicator.
        PredictionThresholdInfo thresholdInfo = getThresholdInfo(map);
        
        thresholdInfo.setIndicator(indicator);
        thresholdInfo.setThValue(thValue);
        
        Map<String, String> setIndMap = new HashMap<>(1);
        
        // An unknown compare code only logs a warning and leaves the map empty, which the caller
        // reads as not Critical.
        Optional.ofNullable(COMPARE_LOGIC_DELEGATE.get(comp)).orElse((t, u) -> {
            LOGGER.warn("[Commoninfo]: comp is default");
        }).accept(setIndMap, thresholdInfo);
        // 未命中时改用第二组门限（6~10）再比较一次
        if (comp == 1 && map.size()
            > PredictionConsts.THRESHOLD_LEVEL_NUM && setIndMap.get(indicator) == null) {
            // The retry needs logic 1, more than THRESHOLD_LEVEL_NUM level entries and no level
            // hit. The D levels then overwrite the first set, and the null checks skip any D level
            // still null.
            thresholdInfo.setMajor(thresholdInfo.getMajorD());
            thresholdInfo.setMinor(thresholdInfo.getMinorD());
            thresholdInfo.setTip(thresholdInfo.getTipD());
            thresholdInfo.setPress(thresholdInfo.getPressD());
            thresholdInfo.setClear(thresholdInfo.getClearD());
            PredictionThresholdUtil.indNotSmallThread(setIndMap, thresholdInfo);
        }
        
        return setIndMap;
    }
    
    /**
     * 告警等级
     *
     */
    private static PredictionThresholdInfo getThresholdInfo(Map<Integer, ThresholdValue> map) {
        
        PredictionThresholdInfo thresholdInfo = new PredictionThresholdInfo();
        
        // Each level key's raise value reaches its field through SEVERITY_DELEGATE. Keys outside 1
        // to 10 log a warning and are ignored, and levels absent from the map stay null.
        for (Map.Entry<Integer, ThresholdValue> propEntry : map.entrySet()) {
            int propKey = propEntry.getKey();
            ThresholdValue thresholdValue = propEntry.getValue();
            Double tValueTemp = thresholdValue.getRaiseValue();
            
            Optional.ofNullable(SEVERITY_DELEGATE.get(propKey)).orElse((t, u) -> {
                LOGGER.warn("[Commoninfo]: propKey is default");
            }).accept(thresholdInfo, tValueTemp);
        }
        
        return thresholdInfo;
    }
}
