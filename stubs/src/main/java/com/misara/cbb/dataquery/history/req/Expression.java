/*
 * Stand-in for the query engine's filter expression: an id that criteria strings refer to, the
 * column name (property or indicator id), an operator and the value text.
 */
package com.misara.cbb.dataquery.history.req;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Expression {
    private String id;

    private String name;

    private String operator;

    private String value;
}
