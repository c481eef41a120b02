package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * A report (leaf) in the report menu tree, under the node pathid.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportTablePathDto {
    private String reportId;

    private String menuId;

    private String menuIndex;

    private String pathid;

    private String domain;

    private String userId;

    private String appId;

    private String solutionType;

    private String region;

    private String reportPath;
}
