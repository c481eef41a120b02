package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * A member of a resource group: refObjectID is the member's id in the field refObjectItem
 * (by default "res_ins_id").
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupObject {
    private String objectID;

    private String groupID;

    private String refObjectID;

    private String refObjectItem;

    private String objectName;
}
