/*
 * Stand-in for the report framework's IndicatorCompRespDto: the answer of an indicator compare, one result per time point of the range.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class IndicatorCompRespDto {
    private List<QueryResultDto> result;
}
