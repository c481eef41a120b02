/*
 * Enumerates report periods, each with a short flag, a label, an interval in seconds and a number
 * of history points. The static lookups search the constants in declaration order and fall back to
 * MINUTE_15 when nothing matches.
 */
package com.misara.app.report.datasource;

public enum NewModelPeriod {
    SECOND_30("0.5m", "SEC30", 30L, 2880),
    MINUTE_1("1m", "MIN1", 60L, 1440),
    MINUTE_5("5m", "MIN5", 300L, 288),
    MINUTE_15("m", "MIN15", 900L, 96),
    MINUTE_30("30m", "MIN30", 1800L, 48),
    HOUR("h", "HOUR", 3600L, 24),
    DAY("d", "DAY", 86400L, 30),
    WEEK("w", "WEEK", 604800L, 4),
    MONTH("M", "MONTH", 2592000L, 12),
    YEAR("y", "YEAR", 31536000L, 4);

    private String periodFlag;
    private String label;
    private long interval;
    /**
     * For sub-day periods the point count times the interval covers one day, e.g. 288 × 300 s =
     * 86400 s for MINUTE_5.
     */
    private int historyPointNum;

    /**
     * A null or unknown flag matches nothing and gives MINUTE_15.
     */
    public static NewModelPeriod getNewModelPeriod(String periodFlag) {
        NewModelPeriod[] periods = values();
        int length = periods.length;

        for(int i = 0; i < length; ++i) {
            NewModelPeriod period = periods[i];
            if (period.getPeriodFlag().equals(periodFlag)) {
                return period;
            }
        }

        return MINUTE_15;
    }

    /**
     * Matches the interval in seconds exactly, e.g. 300 gives MINUTE_5 while 120 gives MINUTE_15.
     */
    public static NewModelPeriod getNewModelPeriodByInterval(int interval) {
        NewModelPeriod[] periods = values();
        int length = periods.length;

        for(int i = 0; i < length; ++i) {
            NewModelPeriod period = periods[i];
            if (period.getInterval() == (long)interval) {
                return period;
            }
        }

        return MINUTE_15;
    }

    private NewModelPeriod(String periodFlag, String label, long interval, int historyPointNum) {
        this.periodFlag = periodFlag;
        this.label = label;
        this.interval = interval;
        this.historyPointNum = historyPointNum;
    }

    public String getPeriodFlag() {
        return this.periodFlag;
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
}
