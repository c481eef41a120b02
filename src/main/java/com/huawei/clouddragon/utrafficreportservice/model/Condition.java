package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * A property condition of a report template. isVisible is kept as text, so "false" and a JSON
 * false both read as "false".
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Condition {
    private String id;

    private String isVisible;
}
