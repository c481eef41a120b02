package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * Filter of a prediction query, with the same fields as the query engine's filter.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryFilter {
    private String operator;

    private PredictionCondition invFilter;

    private PredictionCondition dataFilter;

    private PredictionCondition extFilter;
}
