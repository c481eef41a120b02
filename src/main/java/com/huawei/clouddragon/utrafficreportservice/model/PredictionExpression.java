package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * One expression of a condition: name operator value, named in the criteria by id.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PredictionExpression {
    private String id;

    private String name;

    private String operator;

    private String value;
}
