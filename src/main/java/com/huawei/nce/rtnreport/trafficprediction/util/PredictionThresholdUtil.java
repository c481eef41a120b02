/*
 * Ranks a value against up to five threshold levels under four comparison rules, and narrows a
 * report query to links predicted to cross the bandwidth thresholds. The four public compare
 * methods share one shape. They test levels in the order press, major, minor, tip, clear, and the
 * first match writes Critical, Major, Minor, Warning or Clear under the info's indicator. No match
 * writes null. updateReqWithThresholdFilter reads the thresholds, asks the dashboard service for
 * link UUID lists, and merges a link filter into the request through mergeFilter.
 */
package com.huawei.nce.rtnreport.trafficprediction.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.clouddragon.utrafficreportservice.model.ExpansionTblReq;
import com.huawei.nce.rtnreport.trafficprediction.model.PredictionThresholdInfo;
import com.huawei.nce.rtnreport.trafficprediction.service.impl.PredictionDashboardService;
import com.misara.app.report.model.summary.OlapReqInfo;
import com.misara.cbb.dataquery.history.req.Filter;
import com.misara.cbb.pubbean.threshold.IndicatorThreshold;
import com.misara.cbb.pubbean.threshold.ThresholdValue;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.util.StringUtils;

/**
 * 阈值计算公共类<br>
 * 用于判断阈值结果<br>
 * 
 */
public final class PredictionThresholdUtil {
    
    private static final String CLEAR = "Clear";
    
    private static final String WARNING = "Warning";
    
    private static final String MINOR = "Minor";
    
    private static final String MAJOR = "Major";
    
    private static final String CRITICAL = "Critical";
    
    private PredictionThresholdUtil() {
        
    }
    
    /**
     * 跨阈值时长筛选
     */
    public static void updateReqWithThresholdFilter(OlapReqInfo info,
        ExpansionTblReq.ThresholdCrossingFilterEnum thresholdCrossingFilter,
        PredictionDashboardService dashboardService)
        throws ServiceException {
        
        // Thresholds for resource type 60071; ids 10083 and 10085 pick the two direction
        // indicators, and the loop stops once both are found.
        List<IndicatorThreshold> thresholds = RTNPredictionUtil.getThreshold("60071");
        IndicatorThreshold sourceToSinkThreshold = null;
        IndicatorThreshold sinkToSourceThreshold = null;
        for (IndicatorThreshold threshold : thresholds) {
            if (threshold.getIndicatorId() == 10083) {
                sourceToSinkThreshold = threshold;
            }
            if (threshold.getIndicatorId() == 10085) {
                sinkToSourceThreshold = threshold;
            }
            if (sinkToSourceThreshold != null && sourceToSinkThreshold != null) {
                break;
            }
        }
        // Each Optional step yields null when the indicator, its level map, level key 1 or its
        // raise value is missing.
        Double srcToSinkThresholdVal = Optional.ofNullable(sourceToSinkThreshold)
            .map(IndicatorThreshold::getValues)
            .map(values -> values.get(1))
            .map(ThresholdValue::getRaiseValue)
            .orElse(null);
        Double sinkToSrcThresholdVal = Optional.ofNullable(sinkToSourceThreshold)
            .map(IndicatorThreshold::getValues)
            .map(values -> values.get(1))
            .map(ThresholdValue::getRaiseValue)
            .orElse(null);
        // With neither threshold the request filter is left as it is; with only one, the service
        // receives null for the other.
        if (srcToSinkThresholdVal == null && sinkToSrcThresholdVal == null) {
            return;
        }
        // The enum ordinal picks the interval, and list index ordinal - 1 is read, so the constant
        // passed must have an ordinal of at least 1; for example, ordinal 2 reads index 1.
        int qryIntervals = thresholdCrossingFilter.ordinal();
        List<List<String>> expansionList =
            dashboardService.queryExpansionLink(srcToSinkThresholdVal, sinkToSrcThresholdVal,
                qryIntervals);
        List<String> linkUuidList = expansionList.get(qryIntervals - 1);
        Filter reqFilter = info.getFilter();
        // Only a present link filter changes the request. mergeFilter edits reqFilter itself, so
        // setFilter stores the same object back.
        RTNPredictionUtil.buildLinkUuidFilter(linkUuidList).ifPresent(thresholdFilter -> info
            .setFilter(mergeFilter(reqFilter, thresholdFilter)));
    }
    
    /**
     * 比较逻辑1：指标值不小于门限
     *
     */
    public static void indNotSmallThread(Map<String, String> setIndMap,
        PredictionThresholdInfo thresholdInfo) {
        // Logic 1 matches when the value is at or above a level. Example: press 90, major 80 and
        // value 85 fail press and match major, giving Major. getThValue must be non-null, since
        // every comparison unboxes it.
        if ((thresholdInfo.getPress() != null)
            && (thresholdInfo.getThValue() >= thresholdInfo.getPress())) {
            setIndMap.put(thresholdInfo.getIndicator(), CRITICAL);
        }
        else if ((thresholdInfo.getMajor() != null)
            && (thresholdInfo.getThValue() >= thresholdInfo.getMajor())) {
            setIndMap.put(thresholdInfo.getIndicator(), MAJOR);
        }
        else if ((thresholdInfo.getMinor() != null)
            && (thresholdInfo.getThValue() >= thresholdInfo.getMinor())) {
            setIndMap.put(thresholdInfo.getIndicator(), MINOR);
        }
        else if ((thresholdInfo.getTip() != null)
            && (thresholdInfo.getThValue() >= thresholdInfo.getTip())) {
            setIndMap.put(thresholdInfo.getIndicator(), WARNING);
        }
        else if ((thresholdInfo.getClear() != null)
            && (thresholdInfo.getThValue() >= thresholdInfo.getClear())) {
            setIndMap.put(thresholdInfo.getIndicator(), CLEAR);
        }
        else {
            // When no level matched or all levels are null, the key is still written, with a null
            // value.
            setIndMap.put(thresholdInfo.getIndicator(), null);
        }
    }
    
    /**
     * 比较逻辑4：指标值小于门限
     *
     */
    public static void indBigThread(Map<String, String> setIndMap,
        PredictionThresholdInfo thresholdInfo) {
        // Logic 4 mirrors logic 1 with strict less-than, so a value below the press level is
        // Critical. Example: press 10, major 20 and value 15 give Major.
        if ((thresholdInfo.getPress() != null)
            && (thresholdInfo.getThValue() < thresholdInfo.getPress())) {
            setIndMap.put(thresholdInfo.getIndicator(), CRITICAL);
        }
        else if ((thresholdInfo.getMajor() != null)
            && (thresholdInfo.getThValue() < thresholdInfo.getMajor())) {
            setIndMap.put(thresholdInfo.getIndicator(), MAJOR);
        }
        else if ((thresholdInfo.getMinor() != null)
            && (thresholdInfo.getThValue() < thresholdInfo.getMinor())) {
            setIndMap.put(thresholdInfo.getIndicator(), MINOR);
        }
        else if ((thresholdInfo.getTip() != null)
            && (thresholdInfo.getThValue() < thresholdInfo.getTip())) {
            setIndMap.put(thresholdInfo.getIndicator(), WARNING);
        }
        else if ((thresholdInfo.getClear() != null)
            && (thresholdInfo.getThValue() < thresholdInfo.getClear())) {
            setIndMap.put(thresholdInfo.getIndicator(), CLEAR);
        }
        else {
            setIndMap.put(thresholdInfo.getIndicator(), null);
        }
    }
    
    /**
     * 比较逻辑3：指标值大于门限
     *
     */
    public static void threadBigInd(Map<String, String> setIndMap,
        PredictionThresholdInfo thresholdInfo) {
        // Logic 3 matches only when the value is strictly above a level, so a value equal to every
        // level gives null.
        if ((thresholdInfo.getPress() != null)
            && (thresholdInfo.getThValue() > thresholdInfo.getPress())) {
            setIndMap.put(thresholdInfo.getIndicator(), CRITICAL);
        }
        else if ((thresholdInfo.getMajor() != null)
            && (thresholdInfo.getThValue() > thresholdInfo.getMajor())) {
            setIndMap.put(thresholdInfo.getIndicator(), MAJOR);
        }
        else if ((thresholdInfo.getMinor() != null)
            && (thresholdInfo.getThValue() > thresholdInfo.getMinor())) {
            setIndMap.put(thresholdInfo.getIndicator(), MINOR);
        }
        else if ((thresholdInfo.getTip() != null)
            && (thresholdInfo.getThValue() > thresholdInfo.getTip())) {
            setIndMap.put(thresholdInfo.getIndicator(), WARNING);
        }
        else if ((thresholdInfo.getClear() != null)
            && (thresholdInfo.getThValue() > thresholdInfo.getClear())) {
            setIndMap.put(thresholdInfo.getIndicator(), CLEAR);
        }
        else {
            setIndMap.put(thresholdInfo.getIndicator(), null);
        }
    }
    
    /**
     * 比较逻辑2：指标值不大于门限
     *
     */
    public static void threadNotSmallInd(Map<String, String> setIndMap,
        PredictionThresholdInfo thresholdInfo) {
        // Logic 2 matches when the value is at or below a level. Example: press 10 and value 10
        // give Critical.
        if ((thresholdInfo.getPress() != null)
            && (thresholdInfo.getThValue() <= thresholdInfo.getPress())) {
            setIndMap.put(thresholdInfo.getIndicator(), CRITICAL);
        }
        else if ((thresholdInfo.getMajor() != null)
            && (thresholdInfo.getThValue() <= thresholdInfo.getMajor())) {
            setIndMap.put(thresholdInfo.getIndicator(), MAJOR);
        }
        else if ((thresholdInfo.getMinor() != null)
            && (thresholdInfo.getThValue() <= thresholdInfo.getMinor())) {
            setIndMap.put(thresholdInfo.getIndicator(), MINOR);
        }
        else if ((thresholdInfo.getTip() != null)
            && (thresholdInfo.getThValue() <= thresholdInfo.getTip())) {
            setIndMap.put(thresholdInfo.getIndicator(), WARNING);
        }
        else if ((thresholdInfo.getClear() != null)
            && (thresholdInfo.getThValue() <= thresholdInfo.getClear())) {
            setIndMap.put(thresholdInfo.getIndicator(), CLEAR);
        }
        else {
            setIndMap.put(thresholdInfo.getIndicator(), null);
        }
    }
    
    /**
     * Mutates and returns reqFilter. Non-empty request criteria are joined with the threshold
     * criteria, so "a" and "b" give "(a) and b", and the condition lists are concatenated. Otherwise
     * the threshold part replaces it. A part the threshold filter lacks (the link filter has no
     * data part) leaves the request's part as it is.
     */
    private static Filter mergeFilter(Filter reqFilter, Filter thresholdFilter) {
        if (thresholdFilter.getDataFilter() == null) {
            // Nothing to merge: the request's data part is kept.
        } else if (reqFilter.getDataFilter() != null
            && !StringUtils.isEmpty(reqFilter.getDataFilter().getCriteria())) {
            // The request's data condition list must accept additions, since the threshold
            // conditions are added to it in place.
            String reqCriteria = reqFilter.getDataFilter().getCriteria();
            reqFilter.getDataFilter()
                .setCriteria("(" + reqCriteria + ") and " + thresholdFilter.getDataFilter().getCriteria());
            reqFilter.getDataFilter().getCondList().addAll(thresholdFilter.getDataFilter().getCondList());
        } else {
            reqFilter.setDataFilter(thresholdFilter.getDataFilter());
        }
        // Unlike the data part, this branch reads the threshold inv part without a null check, so
        // that part must be present when the request has inv criteria. With no request criteria,
        // the threshold inv part replaces the request's, even if it is null.
        if (reqFilter.getInvFilter() != null
            && !StringUtils.isEmpty(reqFilter.getInvFilter().getCriteria())) {
            String reqCriteria = reqFilter.getInvFilter().getCriteria();
            reqFilter.getInvFilter()
                .setCriteria("(" + reqCriteria + ") and " + thresholdFilter.getInvFilter().getCriteria());
            reqFilter.getInvFilter().getCondList().addAll(thresholdFilter.getInvFilter().getCondList());
        } else {
            reqFilter.setInvFilter(thresholdFilter.getInvFilter());
        }
        
        // The parts are combined with "and", replacing any operator the request had.
        reqFilter.setOperator("and");
        return reqFilter;
    }
}
