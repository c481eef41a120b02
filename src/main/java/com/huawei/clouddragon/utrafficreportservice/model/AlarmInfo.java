package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * An alarm as the alarm service sends it; userData holds comma-separated key=value pairs.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class AlarmInfo {
    private long eventTime;

    private String neDN;

    private String neType;

    private String moName;

    private String objectInstance;

    private String additionalInformation;

    private String userData;
}
