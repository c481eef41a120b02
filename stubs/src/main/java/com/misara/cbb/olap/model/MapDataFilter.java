/*
 * Stand-in for the OLAP service's indicator filter: its conditions and the criteria string
 * combining their ids.
 */
package com.misara.cbb.olap.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class MapDataFilter {
    private List<MapDataCondition> condList;

    private String criteria;
}
