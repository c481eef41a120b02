package com.huawei.clouddragon.reportframeworkservice.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * A resource group selected for a report.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupIdInfo {
    private String groupID;

    private String groupName;
}
