/*
 * Stand-in for the report framework's request conversion: a history data request as the query
 * engine's history query request (same fields; no times give 0).
 */
package com.ralledor.framework.report.util;

import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.RecordRange;
import com.misara.cbb.dataquery.history.req.HistoryDQRequest;
import com.misara.cbb.dataquery.history.req.Range;

public final class HistoryDQConvertUtil {
    private HistoryDQConvertUtil() {
    }

    public static HistoryDQRequest convertRequest(HistoryDataReq req) {
        HistoryDQRequest request = new HistoryDQRequest();
        request.setType(req.getType());
        request.setPeriod(req.getPeriod());
        request.setStartTime(req.getStartTime() == null ? 0L : req.getStartTime());
        request.setEndTime(req.getEndTime() == null ? 0L : req.getEndTime());
        request.setIndicators(req.getIndicators());
        request.setProperties(req.getProperties());
        request.setFilter(req.getFilter());
        request.setOrder(req.getOrder());
        RecordRange recordRange = req.getRange();
        if (recordRange != null) {
            Range range = new Range();
            range.setStart((int) recordRange.getStart());
            range.setEnd((int) recordRange.getEnd());
            request.setRange(range);
        }
        return request;
    }
}
