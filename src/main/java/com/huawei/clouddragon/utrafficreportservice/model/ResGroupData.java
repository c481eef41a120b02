package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

/**
 * One page of resource groups and the total count (as text).
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResGroupData {
    private String total;

    private List<ResGroup> data;
}
