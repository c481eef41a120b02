/*
 * Stand-in for the report framework's time window adapter: moves a query's time window so that it
 * ends at the newest time that holds data, keeping its number of periods. Month ("M") and year
 * ("y") windows step by calendar months and years; other periods by their interval (seconds) from
 * the period list.
 */
package com.ralledor.framework.report.service;

import java.util.Calendar;
import java.util.List;

import com.ralledor.framework.report.dto.DataPeriod;
import com.ralledor.framework.report.dto.QueryConditionDto;

public class TimeAdaptting {
    private static final long MILLIS = 1000L;

    private final long latestTime;

    private final QueryConditionDto queryCondition;

    private final List<DataPeriod> periodList;

    private long dateFrom;

    private long dateTo;

    public TimeAdaptting(long latestTime, QueryConditionDto queryCondition, List<DataPeriod> periodList) {
        this.latestTime = latestTime;
        this.queryCondition = queryCondition;
        this.periodList = periodList;
        this.dateFrom = queryCondition.getDateFrom();
        this.dateTo = queryCondition.getDateTo();
    }

    /**
     * For example a 3-month window with latest time 1 June ends on 1 June and starts on 1 March.
     */
    public void adapter() {
        String period = queryCondition.getPeriod();
        long interval = getInterval(period);
        long span = Math.abs(queryCondition.getDateTo() - queryCondition.getDateFrom());
        int count = interval > 0 ? (int) Math.max(1L, Math.round((double) span / (interval * MILLIS))) : 0;
        dateTo = latestTime;
        if ("M".equals(period) || "y".equals(period)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(latestTime);
            calendar.add("M".equals(period) ? Calendar.MONTH : Calendar.YEAR, -Math.max(count, 1));
            dateFrom = calendar.getTimeInMillis();
        } else if (count > 0) {
            dateFrom = latestTime - count * interval * MILLIS;
        } else {
            dateFrom = latestTime - span;
        }
    }

    private long getInterval(String period) {
        if (periodList != null) {
            for (DataPeriod dataPeriod : periodList) {
                if (dataPeriod != null && dataPeriod.getPeriod() != null && dataPeriod.getPeriod().equals(period)) {
                    return dataPeriod.getInterval();
                }
            }
        }
        return 0L;
    }

    public long getDate_from() {
        return dateFrom;
    }

    public long getDate_to() {
        return dateTo;
    }
}
