package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * The instance ids created for a wall; dashletInfo starts empty and is filled in place.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstanceRsp {
    private String wallId;

    private List<DashletRsp> dashletInfo = new ArrayList<>();
}
