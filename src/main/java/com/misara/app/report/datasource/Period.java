/*
 * Defines the supported periods, each with a flag, a label, an interval in seconds, a history
 * point count, a value and a period name. Lookups by flag, name or value scan the constants in
 * declaration order and fall back to MINUTE_15, while isSupport reports whether a flag matches at
 * all.
 */
package com.misara.app.report.datasource;

public enum Period {
    MINUTE_0("0m", "NoPeriod", 86400L, 288, 0, "0"),
    SECOND_1("1s", "sec1", 1L, 60, 1, "1s"),
    SECOND_30("0.5m", "min0.5", 30L, 2880, 30, "30s"),
    MINUTE_1("1m", "min1", 60L, 60, 60, "1"),
    MINUTE_5("5m", "min5", 300L, 288, 5 * 60, "5"),
    MINUTE_15("m", "min15", 900L, 96, 15 * 60, "15"),
    MINUTE_30("30m", "min30", 1800L, 48, 30 * 60, "30"),
    HOUR("h", "hour", 3600L, 24, 60 * 60, "60"),
    DAY("d", "day", 86400L, 30, 24 * 60 * 60, "1440"),
    WEEK("w", "week", 604800L, 4, 7 * 24 * 60 * 60, "10080"),
    MONTH("M", "month", 2592000L, 12, 30 * 24 * 60 * 60, "43200"),
    YEAR("y", "year", 31536000L, 4, 365 * 24 * 60 * 60, "525600"),
    USERDEFINE("userDefine", "userDefineRange", 100000000L, 100000000, 100000000, "100000"),
    FREESELECT("freeSelect", "freeSelectRange", 100000000L, 100000000, 100000000, "-1");

    private String periodFlag;
    private String label;
    private long interval;
    /**
     * Mostly the interval in seconds, but MINUTE_0 has 0 although its interval is 86400.
     */
    private int periodValue;
    private int historyPointNum;
    /**
     * For minute-level and longer periods this is the length in minutes as text, e.g. "60" for
     * HOUR and "1440" for DAY.
     */
    private String periodName;

    public static Period getPeriod(String flag) {
        Period[] periods = values();
        int length = periods.length;

        for(int i = 0; i < length; ++i) {
            Period period = periods[i];
            if (period.getFlag().equals(flag)) {
                return period;
            }
        }

        return MINUTE_15;
    }

    public static Period getPeriodByPeriodName(String periodName) {
        Period[] periods = values();
        int length = periods.length;

        for(int i = 0; i < length; ++i) {
            Period period = periods[i];
            if (period.periodName.equals(periodName)) {
                return period;
            }
        }

        return MINUTE_15;
    }

    /**
     * USERDEFINE and FREESELECT share the value 100000000, so that value always gives USERDEFINE,
     * the first one declared.
     */
    public static Period getPeriodByPeriodValue(int periodValue) {
        Period[] periods = values();
        int length = periods.length;

        for(int i = 0; i < length; ++i) {
            Period period = periods[i];
            if (period.periodValue == periodValue) {
                return period;
            }
        }

        return MINUTE_15;
    }

    /**
     * Unlike getPeriod, there is no fallback: an unknown or null flag gives false.
     */
    protected static boolean isSupport(String periodFlag) {
        Period[] periods = values();
        int length = periods.length;

        for(int i = 0; i < length; ++i) {
            Period period = periods[i];
            if (period.getFlag().equals(periodFlag)) {
                return true;
            }
        }

        return false;
    }

    private Period(String periodFlag, String label, long interval, int historyPointNum, int periodValue, String periodName) {
        this.periodFlag = periodFlag;
        this.label = label;
        this.interval = interval;
        this.historyPointNum = historyPointNum;
        this.periodValue = periodValue;
        this.periodName = periodName;
    }

    public String getFlag() {
        return this.periodFlag;
    }

    public int getValue() {
        return this.periodValue;
    }

    public String getLabel() {
        return this.label;
    }

    public long getInterval() {
        return this.interval;
    }

    public int getHistoryPointNum() {
        return this.historyPointNum;
    }

    public String getPeriodName() {
        return this.periodName;
    }
}
