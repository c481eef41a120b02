/*
 * Stand-in for the query engine's order: direction ("asc" or "desc") and the column.
 */
package com.misara.cbb.dataquery.history.req;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Order {
    private String type;

    private Column column;
}
