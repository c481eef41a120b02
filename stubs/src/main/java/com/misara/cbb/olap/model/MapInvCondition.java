/*
 * Stand-in for the OLAP service's property condition: an id that criteria strings refer to,
 * the property id, an operator and the value text.
 */
package com.misara.cbb.olap.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class MapInvCondition {
    private String id;

    private String name;

    private String operator;

    private String value;
}
