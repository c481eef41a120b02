/*
 * Stand-in for the report framework's CompAnalyzeRespDto: the answer of a compare analysis, the
 * queried rows and one chart per indicator id.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class CompAnalyzeRespDto {
    private List<QueryResultDto> result;

    private Map<String, CompAnalyzeChart> chartData = new LinkedHashMap<>();

    public void putChartDataToMap(String indicatorId, CompAnalyzeChart chart) {
        chartData.put(indicatorId, chart);
    }
}
