/*
 * Stand-in for the OLAP service's filter: property and indicator conditions joined by operator.
 */
package com.misara.cbb.olap.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class MapFilter {
    private String operator;

    private MapInvFilter invFilter;

    private MapDataFilter dataFilter;
}
