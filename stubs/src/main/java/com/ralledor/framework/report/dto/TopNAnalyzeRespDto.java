/*
 * Stand-in for the report framework's TopNAnalyzeRespDto: the answer of a top-N analysis.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class TopNAnalyzeRespDto {
    private List<QueryResultDto> result;
}
