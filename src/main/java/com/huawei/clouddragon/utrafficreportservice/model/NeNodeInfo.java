package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * An NE in the resource tree; parentId is its subnet.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class NeNodeInfo {
    private String dsrcResId;

    private String name;

    private String parentId;
}
