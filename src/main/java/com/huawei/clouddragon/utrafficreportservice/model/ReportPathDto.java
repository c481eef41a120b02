package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * A node of the report menu tree.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportPathDto {
    private String menuId;

    private String domain;

    private String pathId;

    private String menuIndex;
}
