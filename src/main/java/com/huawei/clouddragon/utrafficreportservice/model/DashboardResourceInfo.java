package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * A resource type offered to dashboards of a solution.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class DashboardResourceInfo {
    private String resType;

    private String resName;
}
