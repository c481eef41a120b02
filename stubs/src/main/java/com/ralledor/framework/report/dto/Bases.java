/*
 * Stand-in for the report framework's Bases: one base value of a user-defined (oCondition)
 * column, a property of a resource type with its optional filter.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Bases {
    private String id;

    private String name;

    private String label;

    private String resTypeID;

    private ConditionDto condition;
}
