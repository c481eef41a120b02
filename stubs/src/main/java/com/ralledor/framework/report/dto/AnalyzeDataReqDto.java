/*
 * Stand-in for the report framework's AnalyzeDataReqDto: the query of an analysis (top N,
 * group, compare, ring compare): a report query plus the group-by columns and the resource type.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AnalyzeDataReqDto extends QueryConditionDto {
    private List<String> groupBy;

    private String resType;
}
