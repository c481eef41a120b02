package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * A dashlet of a solution. region lists the region types it supports; null or empty means all.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Dashlet {
    private String id;

    private String name;

    private String region;

    private String licenseKey;

    private String sign;

    private String content;
}
