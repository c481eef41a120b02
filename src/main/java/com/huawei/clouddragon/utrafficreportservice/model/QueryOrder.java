package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * Sort of a prediction table: the indicator column and the type, "D" for descending.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryOrder {
    private String orderColumn;

    private String oderType;
}
