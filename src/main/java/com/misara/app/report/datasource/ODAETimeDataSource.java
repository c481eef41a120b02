/*
 * Gets the latest time id from ODAETimeIdQueryUtil, converting the period flag into whole minutes
 * first.
 */
package com.misara.app.report.datasource;

import com.misara.app.report.util.ODAETimeIdQueryUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

public class ODAETimeDataSource extends TimeDataSource {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(TimeDataSource.class);
    private static final int SECONDS_OF_MINUTE = 60;

    public ODAETimeDataSource() {
    }

    @Override
    public long getLatestDateTime(String resSpecid, String peirodMinutes) {
        try {
            int resId = Integer.parseInt(resSpecid);
            // Integer division, e.g. "5m" is 300 / 60 = 5, "0.5m" gives 0, and an unknown flag
            // falls back to MINUTE_15, giving 15.
            int peirod = (int)(Period.getPeriod(peirodMinutes).getInterval() / SECONDS_OF_MINUTE);
            return ODAETimeIdQueryUtil.getMaxTimeId(resId, peirod);
        } catch (NumberFormatException e) {
            LOGGER.error("[ODAE]parse getmaxtimeid params error");
            return -1L;
        }
    }
}
