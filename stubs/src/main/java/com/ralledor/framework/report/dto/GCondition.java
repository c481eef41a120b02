/*
 * Stand-in for the report framework's GCondition: one group-level column of a report query (the
 * gCondition list), with its optional filter.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class GCondition {
    private String id;

    private String name;

    private String resTypeID;

    private String datatype;

    private String dataunit;

    private String formula;

    private boolean visible = true;

    private ConditionDto condition;
}
