package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

/**
 * The keys configured for a scene, feature, domain and region type.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportRegionDataRsp {
    private String solutionTypeId;

    private String featureId;

    private String domain;

    private String regionType;

    private List<String> data;
}
