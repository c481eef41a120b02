package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

/**
 * The NE and subnet tree of the network.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResourceResponse {
    private List<NeNodeInfo> neInfoList;

    private List<SubnetNodeInfo> subnetInfoList;

    private ResultObject resultObj;
}
