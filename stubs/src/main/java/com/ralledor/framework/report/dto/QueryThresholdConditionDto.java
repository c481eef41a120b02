/*
 * Stand-in for the report framework's QueryThresholdConditionDto: which thresholds to read, the
 * indicators of one object of a resource type.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryThresholdConditionDto {
    private String resTypeID;

    private String objID;

    private List<String> indicators;
}
