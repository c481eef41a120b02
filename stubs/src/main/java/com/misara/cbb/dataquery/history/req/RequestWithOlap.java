/*
 * Stand-in for the query engine's OLAP request: a history query with group-by columns and
 * statistics formulas.
 */
package com.misara.cbb.dataquery.history.req;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestWithOlap {
    private String type;

    private int period;

    private long startTime;

    private long endTime;

    private List<String> indicators;

    private List<String> properties;

    private List<String> groupBy;

    private List<StatFormula> stat;

    private Filter filter;

    private Order order;

    private Range range;
}
