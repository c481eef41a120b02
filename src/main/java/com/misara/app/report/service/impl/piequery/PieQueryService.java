/*
 * Base class for pie queries that holds the condition, the time range and the effective period,
 * which subclasses read directly. The constructor falls back to the condition's default period
 * when the given one is null or empty. getPeriodTime converts a single-letter unit to a length in
 * seconds for the OLAP request.
 */
package com.misara.app.report.service.impl.piequery;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.ralledor.framework.report.dto.PieQueryCondition;
import com.ralledor.framework.report.dto.QueryResultDto;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class PieQueryService {
    /**
     * Subclass log entries that use this field appear under PieQueryDelegate's name.
     */
    protected static final OssLog LOGGER = OssLogFactory.getLogger(PieQueryDelegate.class);

    //几种时间单位对应的周期值
    private final static int PERIOD_YEAR = 365 * 24 * 3600;
    private final static int PERIOD_MONTH = 30 * 24 * 3600;
    private final static int PERIOD_WEEK = 7 * 24 * 3600;
    private final static int PERIOD_DAY = 24 * 3600;
    private final static int PERIOD_HOUR = 60 * 60;
    /**
     * The minute unit maps to 900 seconds, a 15-minute step, not 60.
     */
    private final static int PERIOD_MINUTE = 15 * 60;

    protected PieQueryCondition pieQueryCondition;
    protected long startTime;
    protected long endTime;
    protected String period;

    public PieQueryService(PieQueryCondition pieCondition, long startTime, long endTime, String period) {
        this.pieQueryCondition = pieCondition;
        this.startTime = startTime;
        this.endTime = endTime;
        // pieCondition must be non-null, since its default period is read whenever the given
        // period is empty.
        if (StringUtils.isEmpty(period)) {
            this.period = pieCondition.getDefaultPeriod();
        } else {
            this.period = period;
        }

    }

    public abstract List<QueryResultDto> query();

    /**
     * Matching is case-sensitive: "M" means 30 days (2,592,000 s) and "m" means 900 s. Any
     * unrecognised letter also yields 900 s.
     */
    public int getPeriodTime(String period) {
        int searchPeriod = PERIOD_MINUTE;
        switch (period) {
            case "y":
                searchPeriod = PERIOD_YEAR;
                break;
            case "M":
                searchPeriod = PERIOD_MONTH;
                break;
            case "w":
                searchPeriod = PERIOD_WEEK;
                break;
            case "d":
                searchPeriod = PERIOD_DAY;
                break;
            case "h":
                searchPeriod = PERIOD_HOUR;
                break;
            case "m":
                searchPeriod = PERIOD_MINUTE;
                break;
            default:
                searchPeriod = PERIOD_MINUTE;
                break;
        }
        return searchPeriod;
    }
}
