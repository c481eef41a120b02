package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * Rows start to end of a result, counted from 1.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Range {
    private int start;

    private int end;
}
