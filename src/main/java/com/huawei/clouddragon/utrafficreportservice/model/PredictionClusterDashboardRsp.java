package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

/**
 * Number of clusters that need expansion, per time window.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PredictionClusterDashboardRsp {
    private List<Integer> clusterExpansionDistribution;
}
