/*
 * Stand-in for the report framework's SameCompareReqDto: the query of a same-period compare,
 * an analysis query with a current and a previous time range.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SameCompareReqDto extends AnalyzeDataReqDto {
    private long curDateFrom;

    private long curDateTo;

    private long preDateFrom;

    private long preDateTo;
}
