/*
 * Stand-in for the OLAP service's request: resource type, period, time window (ms),
 * filter, group-by columns, statistics (each a map with "name" and "formula") and order.
 */
package com.misara.cbb.olap.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class MapDataReq {
    private String type;

    private int period;

    private long startTime;

    private long endTime;

    private MapFilter filter;

    private List<String> groupBy;

    private List<HashMap<String, String>> stat;

    private MapOrder order;
}
