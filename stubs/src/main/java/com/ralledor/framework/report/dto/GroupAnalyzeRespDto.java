/*
 * Stand-in for the report framework's GroupAnalyzeRespDto: the answer of a group analysis.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupAnalyzeRespDto {
    private List<QueryResultDto> result;
}
