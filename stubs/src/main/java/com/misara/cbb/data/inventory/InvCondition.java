/*
 * Stand-in for the inventory service's query condition: an id that criteria strings refer to, the
 * resource specification, the property, whether text compares case-sensitively, an operator and
 * the values.
 */
package com.misara.cbb.data.inventory;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class InvCondition {
    private String id;

    private String resSpecID;

    private String invProperty;

    private boolean caseSensitive;

    private String operator;

    private List<String> values;
}
