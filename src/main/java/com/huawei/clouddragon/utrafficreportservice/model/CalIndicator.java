package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * An indicator and the aggregate applied to it, for example "avg".
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class CalIndicator {
    private String indicator;

    private String calMethod;
}
