/*
 * Stand-in for the query engine's history request (what a history query is converted to before
 * it is sent to the query engine).
 */
package com.misara.cbb.dataquery.history.req;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class HistoryDQRequest {
    private String type;

    private int period;

    private long startTime;

    private long endTime;

    private List<String> indicators;

    private List<String> properties;

    private Filter filter;

    private Order order;

    private Range range;
}
