/*
 * Stand-in for one row of an OLAP answer: indicator (statistic) values and property values.
 */
package com.misara.cbb.olap.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class MapDataItem {
    private Map<String, Double> data;

    private Map<String, String> inventory;
}
