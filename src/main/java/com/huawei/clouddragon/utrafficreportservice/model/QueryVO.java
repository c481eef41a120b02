package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * Query of a group report. extraCondition is a JSON object as text.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryVO {
    private String reportName;

    private long period;

    private long startTime;

    private long endTime;

    private String extraCondition;
}
