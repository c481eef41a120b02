/*
 * Stand-in for the report framework's Customes: one custom value of a user-defined
 * (oCondition) column, a formula text with its optional filter.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Customes {
    private String value;

    private ConditionDto condition;
}
