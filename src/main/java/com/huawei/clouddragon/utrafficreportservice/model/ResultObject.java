package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * Outcome of a request; a new one means success (code 0).
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultObject {
    private int resultCode;

    private String resultDesc;
}
