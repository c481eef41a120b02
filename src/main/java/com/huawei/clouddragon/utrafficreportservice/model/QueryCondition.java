package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

/**
 * The query condition of a report template: its property conditions and its periods.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryCondition {
    @JsonProperty("pCondition")
    private List<Condition> pCondition;

    private List<String> period;
}
