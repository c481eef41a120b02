package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

/**
 * Asks for new dashlet instance ids on a wall.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstanceReq {
    private String wallId;

    private List<DashletReq> dashletInfo;
}
