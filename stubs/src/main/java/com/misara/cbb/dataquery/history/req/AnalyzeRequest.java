/*
 * Stand-in for the query engine's analyze request: a history query whose indicators carry their
 * aggregation type, with group-by columns and the selected resource ids.
 */
package com.misara.cbb.dataquery.history.req;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class AnalyzeRequest {
    private String type;

    private int period;

    private Long startTime;

    private Long endTime;

    private List<Indicator> indicators;

    private List<String> properties;

    private List<String> groupBys;

    private List<String> selectObjs;

    private Filter filter;

    private Order order;

    private Range range;
}
