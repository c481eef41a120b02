/*
 * Holds the fixed codes, ordered indicator lists, time spans and lookup maps shared by the
 * bandwidth and expansion prediction reporting code. Indicator codes for the two link directions
 * sit in parallel blocks: the upstream current value and twelve predicted cycles are 11001 to
 * 11013, and the downstream ones are 11016 to 11028. A given downstream code is therefore its
 * upstream code plus 15. The lists and maps are Guava immutable collections, so callers can share
 * and iterate them, but any add, remove or put throws UnsupportedOperationException.
 */
package com.huawei.nce.rtnreport.trafficprediction.service.constant;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

/**
 * 带宽预测使用的常量类
 *
 */
public final class PredictionConsts {
    /**
     * 时间的字段
     */
    public static final String TIME_ID = "time";

    /**
     * 报告中使用的时间类型:周
     */
    public static final String WEEK = "week";

    /**
      * NE节能指标查询使用的rsType
      */
    public static final String NE_ENERGY_SAVING_RSTYPE = "60011";

    /**
     * 链路扩容预测查询使用的rstype
     */
    public static final String LINK_EXPANSION_PREDICTION_RSTYPE = "60071";

    /**
     * 簇扩容预测查询使用的rstype
     */
    public static final String CLUSTER_EXPANSION_PREDICTION_RSTYPE = "6025";


    /**
     * 簇的资源类型6025与其对应的预测类型60251
     */
    public static final String RES_TYPE_CLUSTER = "6025";

    /**
     * Holds the value of RES_TYPE_CLUSTER with a 1 appended ("6025" + "1").
     * CLUSTER_EXPANSION_PREDICTION_RSTYPE also holds "6025", so the two cluster resource constants
     * are equal by value.
     */
    public static final String RES_TYPE_CLUSTER_PREDICTION = "60251";

    /**
     * 当前KPI（上下行都可能）, 1周期, 2周期, 3周期, 4周期, 5周期, 6周期, 7周期, 8周期, 9周期, 10周期, 11周期, 12周期，
     */
    public static final String INDICATOR_CURRENT_SRC_TO_SINK = "11001";

    /**
     * Predicted upstream codes step by one per cycle from the current value 11001, so cycle n uses
     * 11001 + n. For example, the third cycle is 11004.
     */
    public static final String INDICATOR_PREDICTED_ONE_CYCLE_SRC_TO_SINK = "11002";

    public static final String INDICATOR_PREDICTED_TWO_CYCLE_SRC_TO_SINK = "11003";

    public static final String INDICATOR_PREDICTED_THREE_CYCLE_SRC_TO_SINK = "11004";

    public static final String INDICATOR_PREDICTED_FOUR_CYCLE_SRC_TO_SINK = "11005";

    public static final String INDICATOR_PREDICTED_FIVE_CYCLE_SRC_TO_SINK = "11006";

    public static final String INDICATOR_PREDICTED_SIX_CYCLE_SRC_TO_SINK = "11007";

    public static final String INDICATOR_PREDICTED_SEVEN_CYCLE_SRC_TO_SINK = "11008";

    public static final String INDICATOR_PREDICTED_EIGHT_CYCLE_SRC_TO_SINK = "11009";

    public static final String INDICATOR_PREDICTED_NINE_CYCLE_SRC_TO_SINK = "11010";

    public static final String INDICATOR_PREDICTED_TEN_CYCLE_SRC_TO_SINK = "11011";

    public static final String INDICATOR_PREDICTED_ELEVEN_CYCLE_SRC_TO_SINK = "11012";

    public static final String INDICATOR_PREDICTED_TWELVE_CYCLE_SRC_TO_SINK = "11013";

    /**
     * The downstream block starts 15 above the upstream one (11001 + 15 = 11016), and the same
     * offset holds for every cycle. For example, cycle three is 11004 + 15 = 11019.
     */
    public static final String INDICATOR_CURRENT_SINK_TO_SRC = "11016";

    public static final String INDICATOR_PREDICTED_ONE_CYCLE_SINK_TO_SRC = "11017";

    public static final String INDICATOR_PREDICTED_TWO_CYCLE_SINK_TO_SRC = "11018";

    public static final String INDICATOR_PREDICTED_THREE_CYCLE_SINK_TO_SRC = "11019";

    public static final String INDICATOR_PREDICTED_FOUR_CYCLE_SINK_TO_SRC = "11020";

    public static final String INDICATOR_PREDICTED_FIVE_CYCLE_SINK_TO_SRC = "11021";

    public static final String INDICATOR_PREDICTED_SIX_CYCLE_SINK_TO_SRC = "11022";

    public static final String INDICATOR_PREDICTED_SEVEN_CYCLE_SINK_TO_SRC = "11023";

    public static final String INDICATOR_PREDICTED_EIGHT_CYCLE_SINK_TO_SRC = "11024";

    public static final String INDICATOR_PREDICTED_NINE_CYCLE_SINK_TO_SRC = "11025";

    public static final String INDICATOR_PREDICTED_TEN_CYCLE_SINK_TO_SRC = "11026";

    public static final String INDICATOR_PREDICTED_ELEVEN_CYCLE_SINK_TO_SRC = "11027";

    public static final String INDICATOR_PREDICTED_TWELVE_CYCLE_SINK_TO_SRC = "11028";

    /**
     * <预测指标的顺序>
     */
    public static final List<String> EXPANSION_PREDICTION_TREND_INDICATOR_SOURCE_TO_SINK = ImmutableList
            .of(
                    INDICATOR_PREDICTED_ONE_CYCLE_SRC_TO_SINK,
                    INDICATOR_PREDICTED_TWO_CYCLE_SRC_TO_SINK,
                    INDICATOR_PREDICTED_THREE_CYCLE_SRC_TO_SINK,
                    INDICATOR_PREDICTED_FOUR_CYCLE_SRC_TO_SINK,
                    INDICATOR_PREDICTED_FIVE_CYCLE_SRC_TO_SINK,
                    INDICATOR_PREDICTED_SIX_CYCLE_SRC_TO_SINK,
                    INDICATOR_PREDICTED_SEVEN_CYCLE_SRC_TO_SINK,
                    INDICATOR_PREDICTED_EIGHT_CYCLE_SRC_TO_SINK,
                    INDICATOR_PREDICTED_NINE_CYCLE_SRC_TO_SINK,
                    INDICATOR_PREDICTED_TEN_CYCLE_SRC_TO_SINK,
                    INDICATOR_PREDICTED_ELEVEN_CYCLE_SRC_TO_SINK,
                    INDICATOR_PREDICTED_TWELVE_CYCLE_SRC_TO_SINK);

    /**
     * Downstream counterpart of the list above, kept in the same cycle order, so index i in either
     * list refers to cycle i + 1 for its direction. Neither list contains the current-value code.
     */
    public static final List<String> EXPANSION_PREDICTION_TREND_INDICATOR_SINK_TO_SOURCE = ImmutableList
            .of(
                    INDICATOR_PREDICTED_ONE_CYCLE_SINK_TO_SRC,
                    INDICATOR_PREDICTED_TWO_CYCLE_SINK_TO_SRC,
                    INDICATOR_PREDICTED_THREE_CYCLE_SINK_TO_SRC,
                    INDICATOR_PREDICTED_FOUR_CYCLE_SINK_TO_SRC,
                    INDICATOR_PREDICTED_FIVE_CYCLE_SINK_TO_SRC,
                    INDICATOR_PREDICTED_SIX_CYCLE_SINK_TO_SRC,
                    INDICATOR_PREDICTED_SEVEN_CYCLE_SINK_TO_SRC,
                    INDICATOR_PREDICTED_EIGHT_CYCLE_SINK_TO_SRC,
                    INDICATOR_PREDICTED_NINE_CYCLE_SINK_TO_SRC,
                    INDICATOR_PREDICTED_TEN_CYCLE_SINK_TO_SRC,
                    INDICATOR_PREDICTED_ELEVEN_CYCLE_SINK_TO_SRC,
                    INDICATOR_PREDICTED_TWELVE_CYCLE_SINK_TO_SRC);

    /**
     * 上行(src -> sink)第一次穿过阈值周期数
     */
    public static final String SOURCE_TO_SINK_FIRST_THRESHOLD = "r60071_i11014";

    /**
     * 下行(sink -> src)第一次穿过阈值周期数
     */
    public static final String SINK_TO_SOURCE_FIRST_THRESHOLD = "r60071_i11029";

    /**
     * 簇的阈值属性
     */
    public static final String PROP_CLUSTER_THRESHOLD = "1008";

    /**
     * 阈值类型最大5个
     */
    public static final int THRESHOLD_LEVEL_NUM = 5;

    /**
     * 业务指标的uuid
     */
    public static final String PROP_UUID = "1004";

    /**
     * <上行source->sink:maxBwUtilSourceToSink>
     */
    public static final int MAX_BW_UTIL_SOURCE_TO_SINK = 10083;

    /**
     * <下行sink->source:maxBwUtilSinkToSource>
     */
    public static final int MAX_BW_UTIL_SINK_TO_SOURCE = 10085;

    /**
     * NE节能指标
     */
    public static final List<String> NE_ENERGY_SAVING_INDICATOR = ImmutableList.of(INDICATOR_CURRENT_SRC_TO_SINK,
            INDICATOR_PREDICTED_ONE_CYCLE_SRC_TO_SINK, INDICATOR_PREDICTED_TWO_CYCLE_SRC_TO_SINK,
            INDICATOR_PREDICTED_THREE_CYCLE_SRC_TO_SINK, INDICATOR_PREDICTED_TWELVE_CYCLE_SRC_TO_SINK);

    /**
     * 带宽预测的指标
     */
    public static final List<String> LINK_EXPANSION_PREDICTION_INDICATOR = ImmutableList
            .of(
                    INDICATOR_CURRENT_SRC_TO_SINK,
                    INDICATOR_PREDICTED_ONE_CYCLE_SRC_TO_SINK,
                    INDICATOR_PREDICTED_TWO_CYCLE_SRC_TO_SINK,
                    INDICATOR_PREDICTED_THREE_CYCLE_SRC_TO_SINK,
                    INDICATOR_PREDICTED_FOUR_CYCLE_SRC_TO_SINK,
                    INDICATOR_PREDICTED_FIVE_CYCLE_SRC_TO_SINK,
                    INDICATOR_PREDICTED_SIX_CYCLE_SRC_TO_SINK,
                    INDICATOR_PREDICTED_SEVEN_CYCLE_SRC_TO_SINK,
                    INDICATOR_PREDICTED_EIGHT_CYCLE_SRC_TO_SINK,
                    INDICATOR_PREDICTED_NINE_CYCLE_SRC_TO_SINK,
                    INDICATOR_PREDICTED_TEN_CYCLE_SRC_TO_SINK,
                    INDICATOR_PREDICTED_ELEVEN_CYCLE_SRC_TO_SINK,
                    INDICATOR_PREDICTED_TWELVE_CYCLE_SRC_TO_SINK,
                    INDICATOR_CURRENT_SINK_TO_SRC,
                    INDICATOR_PREDICTED_ONE_CYCLE_SINK_TO_SRC,
                    INDICATOR_PREDICTED_TWO_CYCLE_SINK_TO_SRC,
                    INDICATOR_PREDICTED_THREE_CYCLE_SINK_TO_SRC,
                    INDICATOR_PREDICTED_FOUR_CYCLE_SINK_TO_SRC,
                    INDICATOR_PREDICTED_FIVE_CYCLE_SINK_TO_SRC,
                    INDICATOR_PREDICTED_SIX_CYCLE_SINK_TO_SRC,
                    INDICATOR_PREDICTED_SEVEN_CYCLE_SINK_TO_SRC,
                    INDICATOR_PREDICTED_EIGHT_CYCLE_SINK_TO_SRC,
                    INDICATOR_PREDICTED_NINE_CYCLE_SINK_TO_SRC,
                    INDICATOR_PREDICTED_TEN_CYCLE_SINK_TO_SRC,
                    INDICATOR_PREDICTED_ELEVEN_CYCLE_SINK_TO_SRC,
                    INDICATOR_PREDICTED_TWELVE_CYCLE_SINK_TO_SRC);

    /**
     * 簇扩容预测的指标
     */
    public static final List<String> CLUSTER_EXPANSION_PREDICTION_INDICATOR = ImmutableList
            .of(
                    "10001",
                    "10002",
                    "10003",
                    "10004");

    /**
     * 扩容仪表盘
     */
    public static final List<String> EXPANSION_PREDICTION_DASHBOARD_PROPERTIES = ImmutableList.of("res_ins_id");

    /**
     * Padded with spaces on both sides so it can go directly between two criteria strings. For
     * example, "a=1" + CRITERIA_AND + "b=2" gives "a=1 and b=2".
     */
    public static final String CRITERIA_AND = " and ";

    /**
     * Seconds in a 30-day month: 30 × 86400 = 2592000.
     */
    public static final int MONTH_PERID = 2592000;

    /**
     * Seconds in one week: 7 × 86400 = 604800.
     */
    public static final int WEEK_PERID = 604800;

    /**
     * Fifteen minutes in seconds (15 × 60 = 900). FIFTEEN_MINS gives the same span in minutes, so
     * use the constant that matches the unit the caller expects.
     */
    public static final int FIFTEEN_MINS_PERID = 900;

    public static final int FIFTEEN_MINS = 15;

    /**
     * Property keys requested for expansion prediction rows. The first entry is the same single
     * key that EXPANSION_PREDICTION_DASHBOARD_PROPERTIES holds.
     */
    public static final List<String> EXPANSION_PREDICTION_PROPERTIES = ImmutableList.of(
            "res_ins_id",
            "1002",
            "1107",
            "1108",
            "1014",
            "1023",
            "1015",
            "1201",
            "1202");

    /**
     * 利用率分布情况对象的索引: 1, 9, 11, 12
     */
    public static final List<Integer> EXPANSION_DISTRIBUTION_INDEX = ImmutableList.of(12, 11, 9, 1);

    /**
     * The four-character text "null", not a null reference, used for comparing string values
     * spelled that way.
     */
    public static final String STRING_NULL = "null";

    /**
     * The upstream first-crossing code follows directly after the twelfth upstream prediction
     * (11013 + 1). SOURCE_TO_SINK_FIRST_THRESHOLD contains these digits together with the digits
     * of LINK_EXPANSION_PREDICTION_RSTYPE.
     */
    public static final String SOURCE_TO_SINK_FIRST_CROSSING_TIME = "11014";

    /**
     * The downstream first-crossing code likewise follows the twelfth downstream prediction (11028
     * + 1), and again differs from the upstream code by 15. SINK_TO_SOURCE_FIRST_THRESHOLD
     * contains these digits.
     */
    public static final String SINK_TO_SOURCE_FIRST_CROSSING_TIME = "11029";

    public static final String THRES_STATUS = "thresStatus";

    /**
     * 报告等级(高/中/低)的国际化maps
     */
    public static final Map<String, String> REPORT_MODEL_MAP = new ImmutableMap.Builder<String, String>()
            .put("zh_cn_GOOD", "高")
            .put("zh_cn_MIDDLE", "中")
            .put("zh_cn_BAD", "低")
            .put("en_us_GOOD", "good")
            .put("en_us_MIDDLE", "middle")
            .put("en_us_BAD", "bad").build();

    /**
     * Keys are the period followed by the locale; for example, "week_en_us" yields "Week". This is
     * the reverse of REPORT_MODEL_MAP, where the locale comes first, as in "en_us_GOOD". The
     * period part matches the WEEK constant's value. ImmutableMap.Builder rejects duplicate keys
     * when build runs, so any added entry needs a new key.
     */
    public static final Map<String, String> REPORT_PERIOD_I18N_MAP = new ImmutableMap.Builder<String, String>()
            // week
            .put("week_zh_cn", "每周")
            .put("week_en_us", "Week")
            // month
            .put("month_zh_cn", "每月")
            .put("month_en_us", "Month").build();

    /**
     * Private so the holder is never instantiated; every member is static.
     */
    private PredictionConsts() {
    }
}
