/*
 * Lombok @Data bean, so getters, setters, equals, hashCode and toString are generated over all
 * eleven fields: the period and time window, filter, resType, indicator, properties, groupBy,
 * order, range and stat formulas.
 */
package com.misara.app.report.model.summary;

import com.misara.cbb.dataquery.history.req.Filter;
import com.misara.cbb.dataquery.history.req.Order;
import com.misara.cbb.dataquery.history.req.Range;
import com.misara.cbb.dataquery.history.req.StatFormula;

import lombok.Data;

import java.util.List;

@Data
public class OlapReqInfo {
    private int periodTime;
    private long startTime;
    private long endTime;
    private Filter filter;
    private String resType;
    private List<String> indicator;
    private List<String> properties;
    private List<String> groupBy;
    private Order order;
    private Range range;
    private List<StatFormula> stat;

}
