package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

/**
 * The clusters that cross the threshold in one time window.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PredictionClusterDashboardDetailRsp {
    private int total;

    private List<String> clusterUuidList;
}
