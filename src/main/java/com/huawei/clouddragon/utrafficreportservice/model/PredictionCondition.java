package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

/**
 * A filter condition: criteria combines the expressions by their ids, for example "a and b".
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PredictionCondition {
    private String criteria;

    private List<PredictionExpression> condList;
}
