/*
 * Stand-in for the report framework's SameCompareRespDto: the answer of a same-period compare,
 * the rows of both ranges and the compared points.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class SameCompareRespDto {
    private List<QueryResultDto> curResult;

    private List<QueryResultDto> perResult;

    private List<CompareDto> result;
}
