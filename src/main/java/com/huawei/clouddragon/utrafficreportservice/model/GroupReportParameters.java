package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * Query of a group report: time range in milliseconds and the period in seconds.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupReportParameters {
    private long startTime;

    private long endTime;

    private int period;
}
