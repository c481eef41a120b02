/*
 * Stand-in for the OLAP service's order: direction ("asc" or "desc") and the column.
 */
package com.misara.cbb.olap.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class MapOrder {
    private String type;

    private MapColumn column;
}
