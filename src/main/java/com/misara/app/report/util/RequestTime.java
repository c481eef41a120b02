package com.misara.app.report.util;

import java.util.Calendar;
import java.util.Date;

public class RequestTime {

    // day of month of the Monday of the week containing the day before the given date
    private static int getNowWeekMonday(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, -1);
        // Which Monday this gives depends on the default locale's first day of week.
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Get the start time point of the specified data granularity
     *
     * @param endTime end time
     * @param period  original data granularity
     * @return start time point in milliseconds
     */
    public long getTimePonit(long endTime, int period) {
        // period is in seconds: 60, 3600, 86400, 604800 and 2592000 become 1, 60, 1440, 10080 and
        // 43200 minutes.
        int unitNum = period / 60;
        Date date = new Date(endTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(endTime);
        // Periods not listed below leave cal at the current time.
        Calendar cal = Calendar.getInstance();
        // Day and week periods both start at the Monday found by getNowWeekMonday, at 00:00.
        if (unitNum == 24 * 60 || unitNum == 7 * 24 * 60) {
            cal.setTime(date);
            cal.add(Calendar.DATE, -1);
            cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
        } else if (unitNum == 30 * 24 * 60) {
            // Lenient Calendar turns day 0 into the last day of the previous month; an endTime in
            // March gives the last day of February at 00:00.
            cal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 0, 0, 0, 0);
            cal.set(Calendar.MILLISECOND, 0);
        } else if (unitNum == 60) {
            cal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            cal.set(Calendar.MILLISECOND, 0);
        } else if (unitNum == 1) {
            cal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), 0, 0);
            cal.set(Calendar.MILLISECOND, 0);
        }
        return cal.getTimeInMillis();
    }
}
