/*
 * Stand-in for the report framework's OCondition: one user-defined column of a report query
 * (the oCondition list): a formula over named base and custom values, with an optional filter.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class OCondition {
    private String name;

    private String value;

    private boolean visible = true;

    private ConditionDto condition;

    private Map<String, Bases> bases;

    private Map<String, Customes> customs;
}
