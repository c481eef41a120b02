/*
 * Pins a query's time range to the latest data timestamp known for its period, using the injected
 * time data source. resetQueryTime changes the passed QueryBO in place.
 */
package com.huawei.nce.reportservice.plugins.util;

import com.huawei.nce.reportservice.model.QueryBO;
import com.misara.app.report.datasource.Period;
import com.misara.app.report.datasource.TimeDataSource;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class ResetQueryTimeUtil {
    /**
     * the log
     */
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ResetQueryTimeUtil.class);

    /**
     * 时间数据源
     */
    @Resource(name = "timeDataSource")
    private TimeDataSource timeDataSource;

    /**
     * 当表中最新数据时间存在且不晚于查询结束时间时，将起止时间都设置为表中最新的时间
     */
    public void resetQueryTime(QueryBO queryParam) {
        Period periodObj = CommonUtil.getPeriod(queryParam);
        long endTimeMs = queryParam.getEndTime();
        // A return value of -1 from the data source means no latest time is known.
        long lastDataTime = timeDataSource.getLatestDateTime("2030", periodObj.getFlag());


        // The query is left unchanged when no data time exists or the latest data lies after the
        // requested end. Otherwise start and end both become that one timestamp; for example, end
        // 5000 and latest 3000 give start = end = 3000.
        if (lastDataTime == -1 || lastDataTime > endTimeMs) {
            return;
        }

        queryParam.setStartTime(lastDataTime);
        queryParam.setEndTime(lastDataTime);
        LOGGER.warn("reset query time, current query time:{}", lastDataTime);

    }
}
