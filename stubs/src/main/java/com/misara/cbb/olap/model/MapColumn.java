/*
 * Stand-in for the OLAP service's order column: its name (id) and type ("data" or "inventory").
 */
package com.misara.cbb.olap.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class MapColumn {
    private String name;

    private String type;
}
