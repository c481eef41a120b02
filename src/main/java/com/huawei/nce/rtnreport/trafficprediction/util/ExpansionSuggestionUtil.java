/*
 * Scans a report row's predicted bandwidth-utilization values for both link directions against the
 * row's threshold, and writes the result back into the same row map. The scan records, per
 * direction, the time of the first period that reaches the threshold. It also finds the longest
 * run of consecutive periods in which either direction reaches it. Those results and the link
 * bandwidth are packed into a ThresholdCrossingInfo, which selects and fills a localized
 * suggestion template. The row map is the only shared state and is changed in place.
 */
package com.huawei.nce.rtnreport.trafficprediction.util;

import com.huawei.nce.rtnreport.trafficprediction.service.constant.PredictionConsts;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public final class ExpansionSuggestionUtil {
    private final static String TIME_ID = "time";

    /**
     * Compared against the run's 1-based start plus its length, to tell a run that continues past
     * the twelfth predicted period from an intermittent one.
     */
    private static final int NUM_OF_MONTH_PER_YEAR = 12;

    /**
     * Every template takes the start month name and the bandwidth gap, and the potential-risk
     * templates take the run length before those two, so the argument order in
     * generateExpansionSuggestion must match.
     */
    private static final String SUGGESTION_TEMPLATE_CONTINUOUSLY_CROSSING_EN_US =
            "Expansion is suggested before %s. Predicted link bandwidth gap is about %.2f Mb/s";
    private static final String SUGGESTION_TEMPLATE_CONTINUOUSLY_CROSSING_ZH_CN =
            "建议在%s前执行扩容动作。预测需要扩容带宽为%.2f Mb/s。";
    private static final String SUGGESTION_TEMPLATE_POTENTIAL_RISK_EN_US =
            "Intermittent threshold crossing detected, further observation" +
                    " is recommended."+
                    " Maximum threshold crossing months: %d, started from %s, bandwidth may need to be expanded: %.2f Mb/s.";
    private static final String SUGGESTION_TEMPLATE_POTENTIAL_RISK_ZH_CN =
            "存在间歇性带宽利用率越限，建议持续观察流量增长情况。" +
            "最大持续越限时间%d，开始于%s，可能需要扩容%.2f Mb/s。";

    private ExpansionSuggestionUtil() {
    }

    /**
     * The threshold comes from "r60251_p1007". A null or empty threshold leaves the row untouched.
     * Any other value must parse as a double, and "time" (the row's time_id) must parse as a long
     * once a crossing is found. The result is always written to "suggestion", with an empty string when nothing
     * crosses.
     */
    public static void addCrossingThresholdTimeAndSuggestion(Map<String, String> row, String period, String i18n) {
        String threshold = row.get("r60251_p1007");
        if (StringUtils.isEmpty(threshold)) {
            return;
        }

        double thresholdValue = Double.parseDouble(threshold);
        String time = row.get(TIME_ID);
        double maxBwUtil = 0;
        // crossingStartMonth is the 1-based offset of the currently open run, with 0 meaning no
        // run is open; the max pair keeps the longest run closed so far.
        int crossingStartMonth = 0;
        int continuousCrossingMonth = 0;
        int maxCrossingStartMonth = 0;
        int maxContinuousCrossingMonth = 0;

        int i = 0;
        // The index range comes from the source list while the sink list is read at the same
        // index, so the sink list must have at least as many entries.
        for (; i < PredictionConsts.EXPANSION_PREDICTION_TREND_INDICATOR_SOURCE_TO_SINK.size(); i++) {
            double srcBwUtil = getClusterSrcDirectionBwUtil(row, i);

            maxBwUtil = Math.max(srcBwUtil, maxBwUtil);
            // containsKey decides, not a null check, so a key already put with null by
            // getClusterSrcDirectionBwUtil for a missing earlier value also stops a later crossing
            // from being recorded.
            if (!row.containsKey(PredictionConsts.SOURCE_TO_SINK_FIRST_THRESHOLD) && srcBwUtil >= thresholdValue) {
                // Index 0 is the first period after the row's time, so the offset is i + 1.
                row.put(PredictionConsts.SOURCE_TO_SINK_FIRST_THRESHOLD,
                        PredictionDataConvertor.coverDate(Long.parseLong(time), period, i + 1));
            }

            double sinkBwUtil = getClusterSinkDirectionBwUtil(row, i);

            maxBwUtil = Math.max(sinkBwUtil, maxBwUtil);
            if (!row.containsKey(PredictionConsts.SINK_TO_SOURCE_FIRST_THRESHOLD) && sinkBwUtil >= thresholdValue) {
                row.put(PredictionConsts.SINK_TO_SOURCE_FIRST_THRESHOLD,
                        PredictionDataConvertor.coverDate(Long.parseLong(time), period, i + 1));
            }

            // A period counts as crossing when either direction reaches the threshold. With
            // threshold 0.8 and per-index peaks 0.5, 0.9, 0.95, 0.4, 0.9, a run opens at offset 2
            // and closes at index 3 with length 2. The final one-period run does not beat it, so
            // the result is start 2, length 2.
            if (srcBwUtil >= thresholdValue || sinkBwUtil >= thresholdValue) {
                if (crossingStartMonth == 0) {
                    crossingStartMonth = i + 1;
                }
                continuousCrossingMonth++;
            } else {
                if (crossingStartMonth != 0) {
                    // The strict comparison keeps the earlier run when two runs have equal length.
                    if (continuousCrossingMonth > maxContinuousCrossingMonth) {
                        maxCrossingStartMonth = crossingStartMonth;
                        maxContinuousCrossingMonth = continuousCrossingMonth;
                    }
                }
                crossingStartMonth = 0;
                continuousCrossingMonth = 0;
            }
        }
        // a crossing run that lasts until the last month is not closed inside the loop
        if (crossingStartMonth != 0 && continuousCrossingMonth > maxContinuousCrossingMonth) {
            maxCrossingStartMonth = crossingStartMonth;
            maxContinuousCrossingMonth = continuousCrossingMonth;
        }
        // The month-of-year field stays 0 when no run exists, because generateExpansionSuggestion
        // returns before reading it.
        ThresholdCrossingInfo thresholdCrossingInfo = getThresholdCrossingInfo(row, i18n,
                maxBwUtil, maxCrossingStartMonth, maxContinuousCrossingMonth);
        if (maxContinuousCrossingMonth != 0) {
            Calendar crossingStart = Calendar.getInstance();
            crossingStart.setTimeInMillis(Long.parseLong(
                    PredictionDataConvertor.coverDate(Long.parseLong(time), period, maxCrossingStartMonth)));
            // Calendar.MONTH is 0-based, which matches the index into
            // DateFormatSymbols.getMonths().
            thresholdCrossingInfo.crossingStartMonthOfYear = crossingStart.get(Calendar.MONTH);
        }
        String suggestion = generateExpansionSuggestion(thresholdCrossingInfo);
        row.put("suggestion", suggestion);
    }

    private static double getClusterSinkDirectionBwUtil(Map<String, String> row, int i) {
        String dstBwId = PredictionConsts.EXPANSION_PREDICTION_TREND_INDICATOR_SINK_TO_SOURCE.get(i);
        dstBwId = "r60251_i" + dstBwId;
        String dstBwValue = row.get(dstBwId);
        if (dstBwValue == null || dstBwValue.equals("null")) {
            // Puts the first-threshold key with null if it is absent. The value -1 keeps a missing
            // period below any non-negative threshold.
            row.putIfAbsent(PredictionConsts.SINK_TO_SOURCE_FIRST_THRESHOLD, null);
            dstBwValue = "-1";
        }
        return Double.parseDouble(dstBwValue);
    }

    private static double getClusterSrcDirectionBwUtil(Map<String, String> row, int index) {
        String srcBwId = PredictionConsts.EXPANSION_PREDICTION_TREND_INDICATOR_SOURCE_TO_SINK.get(index);
        srcBwId = "r60251_i" + srcBwId;
        String srcBwValue = row.get(srcBwId);
        if (srcBwValue == null || srcBwValue.equals("null")) {
            row.putIfAbsent(PredictionConsts.SOURCE_TO_SINK_FIRST_THRESHOLD, null);
            srcBwValue = "-1";
        }
        return Double.parseDouble(srcBwValue);
    }

    /**
     * A missing or "null" link bandwidth becomes 0, which makes the reported gap 0; the threshold
     * is parsed again from the row.
     */
    private static ThresholdCrossingInfo getThresholdCrossingInfo(Map<String, String> row, String i18n,
                                                                  double maxBwUtil, int maxCrossingStartMonth,
                                                                  int maxContinuousCrossingMonth) {
        ThresholdCrossingInfo thresholdCrossingInfo = new ThresholdCrossingInfo();
        thresholdCrossingInfo.i18n = i18n;
        String linkBwStr = row.get("r60251_p1023");
        if (linkBwStr == null || linkBwStr.equals("null")) {
            thresholdCrossingInfo.linkBw = 0;
        } else {
            thresholdCrossingInfo.linkBw = Double.parseDouble(linkBwStr);
        }
        thresholdCrossingInfo.longestCrossingStartMonth = maxCrossingStartMonth;
        thresholdCrossingInfo.maxContinuousCrossingMonth = maxContinuousCrossingMonth;
        thresholdCrossingInfo.maxBwUtil = maxBwUtil;
        String threshold = row.get("r60251_p1007");
        double thresholdValue = Double.parseDouble(threshold) ;
        thresholdCrossingInfo.thresholdValue = thresholdValue;
        return thresholdCrossingInfo;
    }

    private static String generateExpansionSuggestion(ThresholdCrossingInfo thresholdCrossingInfo) {
        String suggestionTemplate;
        if (thresholdCrossingInfo.maxContinuousCrossingMonth == 0) {
            return "";
        }

        // Scales the peak's excess over the threshold by the link bandwidth: a peak of 0.95, a
        // threshold of 0.8 and a link of 1000 give (0.95 - 0.8) * 1000 = 150.00 Mb/s.
        double bwGap = (thresholdCrossingInfo.maxBwUtil - thresholdCrossingInfo.thresholdValue) * thresholdCrossingInfo.linkBw;
        // Start 10 with length 3 gives 13 > 12 and selects the continuous-crossing text, while
        // start 2 with length 2 gives 4 and selects the intermittent text.
        if (thresholdCrossingInfo.longestCrossingStartMonth + thresholdCrossingInfo.maxContinuousCrossingMonth > NUM_OF_MONTH_PER_YEAR) {
            // Locale.CHINA.toString() is "zh_CN" and is compared ignoring case, so any other i18n
            // value, or null, gets English.
            suggestionTemplate = Locale.CHINA.toString().equalsIgnoreCase(thresholdCrossingInfo.i18n)
                    ? SUGGESTION_TEMPLATE_CONTINUOUSLY_CROSSING_ZH_CN
                    : SUGGESTION_TEMPLATE_CONTINUOUSLY_CROSSING_EN_US;
            // The month name is that of the row's time shifted by the run's start offset. Month
            // names follow the default locale, while Locale.ROOT keeps '.' as the decimal separator.
            return String.format(Locale.ROOT, suggestionTemplate,
                    new DateFormatSymbols().getMonths()[thresholdCrossingInfo.crossingStartMonthOfYear],
                    bwGap);
        } else {
            suggestionTemplate = Locale.CHINA.toString().equalsIgnoreCase(thresholdCrossingInfo.i18n)
                    ? SUGGESTION_TEMPLATE_POTENTIAL_RISK_ZH_CN
                    : SUGGESTION_TEMPLATE_POTENTIAL_RISK_EN_US;
            return String.format(Locale.ROOT, suggestionTemplate,
                    thresholdCrossingInfo.maxContinuousCrossingMonth,
                    new DateFormatSymbols().getMonths()[thresholdCrossingInfo.crossingStartMonthOfYear],
                    bwGap);
        }
    }

    /**
     * longestCrossingStartMonth is a 1-based period offset, while crossingStartMonthOfYear is a
     * 0-based calendar month used only for the month name.
     */
    private static class ThresholdCrossingInfo {
        String i18n;
        double linkBw;
        int longestCrossingStartMonth;
        int maxContinuousCrossingMonth;
        int crossingStartMonthOfYear;
        double maxBwUtil;
        double thresholdValue;
    }
}
