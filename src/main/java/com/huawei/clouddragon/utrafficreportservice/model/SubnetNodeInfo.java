package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

/**
 * A subnet in the resource tree, with its NEs and child subnets.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubnetNodeInfo {
    private String dsrcResId;

    private String name;

    private String parentId;

    private List<NeNodeInfo> neInfoList;

    private List<SubnetNodeInfo> subnetInfoList;
}
