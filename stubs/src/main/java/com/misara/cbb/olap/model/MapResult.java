/*
 * Stand-in for one time point of an OLAP answer: the time (ms, as text) and its rows.
 */
package com.misara.cbb.olap.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class MapResult {
    private String time;

    private List<MapDataItem> rows;
}
