/*
 * Stand-in for the OLAP service's indicator condition: an id that criteria strings refer to,
 * the indicator id, an operator and the value text.
 */
package com.misara.cbb.olap.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class MapDataCondition {
    private String id;

    private String name;

    private String operator;

    private String value;
}
