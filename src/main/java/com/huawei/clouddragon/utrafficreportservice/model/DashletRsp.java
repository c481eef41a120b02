package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

/**
 * The instance ids created for one dashlet.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class DashletRsp {
    private String dashletId;

    private List<String> instances;
}
