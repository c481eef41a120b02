/*
 * Stand-in for the OLAP service's answer: the total count, the paging iterator and the results
 * by time.
 */
package com.misara.cbb.olap.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class MapDataResp {
    private long total;

    private String endItr;

    private List<MapResult> resultSet;
}
