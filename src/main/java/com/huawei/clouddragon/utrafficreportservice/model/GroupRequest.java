package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

/**
 * Statistics of a resource group: the indicators and how to aggregate them over a time range
 * (milliseconds) at a period (minutes, as text).
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupRequest {
    private String groupID;

    private String resourceID;

    private String period;

    private String searchKey;

    private String groupBy;

    private List<CalIndicator> calIndicators;

    private Order order;

    private long startTime;

    private long endTime;

    private int begin;

    private int pageSize;
}
