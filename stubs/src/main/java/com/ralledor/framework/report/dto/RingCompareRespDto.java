/*
 * Stand-in for the report framework's RingCompareRespDto: the answer of a ring compare, the
 * queried rows and each point compared with the one before it.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class RingCompareRespDto {
    private List<QueryResultDto> queryResult;

    private List<CompareDto> result;
}
