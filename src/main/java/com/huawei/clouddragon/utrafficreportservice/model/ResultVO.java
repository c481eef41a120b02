package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * Result of a group report query: the rows as JSON text, the total and the time queried.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultVO {
    private int total;

    private long queryDataTime;

    private String data;
}
