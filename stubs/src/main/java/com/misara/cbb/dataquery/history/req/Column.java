/*
 * Stand-in for the query engine's order column: its name (id) and type ("data" or "inventory").
 */
package com.misara.cbb.dataquery.history.req;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Column {
    private String name;

    private String type;
}
