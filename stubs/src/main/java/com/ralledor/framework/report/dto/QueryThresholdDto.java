/*
 * Stand-in for the report framework's QueryThresholdDto: the thresholds of one object, the
 * threshold values per indicator.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryThresholdDto {
    private String resTypeID;

    private String objID;

    private Map<String, List<Object>> indicators;
}
