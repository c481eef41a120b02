package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

/**
 * Number of radio links that need expansion, per time window.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PredictionLinkDashboardRsp {
    private List<Integer> linkExpansionDistribution;
}
