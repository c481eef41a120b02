/*
 * Stand-in for the history data server's query request: resource type, period, time
 * window (ms), indicator and property ids, filter, order and record range.
 */
package com.misara.cbb.data.history;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.misara.cbb.dataquery.history.req.Filter;
import com.misara.cbb.dataquery.history.req.Order;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class HistoryDataReq {
    private String type;

    private int period;

    private Long startTime;

    private Long endTime;

    private List<String> indicators;

    private List<String> properties;

    private Filter filter;

    private Order order;

    private RecordRange range;

    /**
     * A new plain request with the given one's query fields (for the top-N and busy/idle requests).
     */
    static HistoryDataReq plainCopy(HistoryDataReq req) {
        HistoryDataReq copy = new HistoryDataReq();
        copy.setType(req.getType());
        copy.setPeriod(req.getPeriod());
        copy.setStartTime(req.getStartTime());
        copy.setEndTime(req.getEndTime());
        copy.setIndicators(req.getIndicators());
        copy.setProperties(req.getProperties());
        copy.setFilter(req.getFilter());
        copy.setOrder(req.getOrder());
        copy.setRange(req.getRange());
        return copy;
    }
}
