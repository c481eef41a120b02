/*
 * Stand-in for the history data server's user-defined query request: like a history query, but
 * each indicator carries its aggregation type, the columns to show last are listed apart, and an
 * optional having clause filters the aggregated rows.
 */
package com.misara.cbb.data.history;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.misara.cbb.dataquery.history.req.Filter;
import com.misara.cbb.dataquery.history.req.Order;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class HistoryUserDefineDataReq {
    private String type;

    private int period;

    private Long startTime;

    private Long endTime;

    private List<Indicator> indicators;

    private List<String> properties;

    private List<String> lastColumns;

    private Filter filter;

    private Order order;

    private RecordRange range;

    private String having;
}
