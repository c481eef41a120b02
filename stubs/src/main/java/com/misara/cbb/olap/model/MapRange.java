/*
 * Stand-in for the OLAP service's record range: rows start to end, counted from 1.
 */
package com.misara.cbb.olap.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class MapRange {
    private int start;

    private int end;
}
