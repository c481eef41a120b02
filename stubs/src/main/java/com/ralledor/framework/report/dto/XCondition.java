/*
 * Stand-in for the report framework's XCondition: one indicator (iCondition) or property
 * (pCondition) column of a report query, with its optional filter.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class XCondition {
    private String id;

    private String name;

    private String resTypeID;

    private String dataunit;

    private String formula;

    /**
     * Digits shown after the decimal point; null when the column has none.
     */
    private Integer precision;

    /**
     * A column that the template does not mark is shown.
     */
    private boolean visible = true;

    /**
     * True for a resource-group condition, whose id is a group key rather than a number.
     */
    private boolean isgroup;

    private ConditionDto condition;
}
