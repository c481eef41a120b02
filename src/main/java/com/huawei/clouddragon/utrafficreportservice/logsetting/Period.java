/*
 * Enumerates data periods with a short flag, label, interval in seconds, history point count,
 * numeric value and name. Lookup by flag is case-sensitive and exact: getPeriod falls back to
 * MINUTE_15 when nothing matches, and isSupport tells a real match from that fallback.
 */
package com.huawei.clouddragon.utrafficreportservice.logsetting;

/**
 * 数据周期
 */
public enum Period {
    /**
     * MINUTE_0 has value 0 but an interval of 86400 seconds and 288 history points.
     */
    MINUTE_0("0m", "NoPeriod", 86400L, 288, 0, "0"),
    /**
     * History points here equal one day divided by the interval, e.g. 86400 / 30 = 2880 for
     * SECOND_30 and 86400 / 300 = 288 for MINUTE_5.
     */
    SECOND_30("0.5m", "min0.5", 30L, 24 * 60 * 60 / 30, 30, "30s"),
    MINUTE_5("5m", "min5", 300L, 24 * 60 * 60 / 300, 300, "5"),
    /**
     * The flag for 15 minutes is "m" while MONTH uses "M"; the match is case-sensitive, so
     * getPeriod("M") returns MONTH and getPeriod("m") returns MINUTE_15.
     */
    MINUTE_15("m", "min15", 900L, 24 * 60 * 60 / 900, 900, "15"),
    MINUTE_30("30m", "min30", 1800L, 24 * 60 * 60 / 1800, 1800, "30"),
    HOUR("h", "hour", 60 * 60L, 24, 3600, "60"), DAY("d", "day", 24 * 60 * 60L, 30, 24 * 60 * 60, "1440"),
    WEEK("w", "week", 7 * 24 * 60 * 60L, 4, 7 * 24 * 60 * 60, "10080"),
    MONTH("M", "month", 30 * 24 * 60 * 60L, 12, 30 * 24 * 60 * 60, "43200"),
    YEAR("y", "year", 365 * 24 * 60 * 60L, 4, 365 * 24 * 60 * 60, "525600");

    private String periodFlag;
    private String label;
    private long interval;
    private int periodValue;
    private int historyPointNum;
    private String periodName;

    /**
     * Note the order: historyPointNum is the fourth argument and periodValue the fifth, e.g. HOUR
     * passes 24 points and value 3600.
     */
    private Period(String period, String label, long interval, int historyPointNum, int periodValue, String periodName) {
        this.periodFlag = period;
        this.label = label;
        this.interval = interval;
        this.historyPointNum = historyPointNum;
        this.periodValue = periodValue;
        this.periodName = periodName;
    }

    /**
     * 根据周期标识判断Period类型，未匹配时返回MINUTE_15
     *
     * @param flag 周期标识
     * @return Period类型
     */
    public static Period getPeriod(String flag) {
        Period[] periodValues = Period.values();
        for (Period periodItem : periodValues) {
            // The constant's flag is the receiver, so a null flag matches nothing and, like any
            // unknown flag, yields MINUTE_15.
            if (periodItem.getFlag().equals(flag)) {
                return periodItem;
            }
        }
        return MINUTE_15;
    }

    /**
     * 判断是否在支持的Period范围
     *
     * @param flag 周期标识
     * @return 是否支持
     */
    protected static boolean isSupport(String flag) {
        // Needed because getPeriod cannot show whether "m" was really given or the fallback was
        // used.
        Period[] periodValues = Period.values();
        for (Period periodItem : periodValues) {
            if (periodItem.getFlag().equals(flag)) {
                return true;
            }
        }
        return false;
    }

    public String getFlag() {
        return periodFlag;
    }

    public int getValue() {
        return periodValue;
    }

    public String getLabel() {
        return label;
    }

    public long getInterval() {
        return interval;
    }

    public int getHistoryPointNum() {
        return historyPointNum;
    }

    public String getPeriodName() {
        return periodName;
    }
}
