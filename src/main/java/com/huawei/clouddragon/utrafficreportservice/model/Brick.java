package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * One dashlet placed on a dashboard wall. instance and period stay null when the portal JSON
 * leaves them out.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Brick {
    private String id;

    private String title;

    private String desc;

    private String flag;

    private String url;

    private String jumpUrl;

    private String jumpTarget;

    private String extendUrl;

    private String extendJumpUrl;

    private String filter;

    private String iconPath;

    private String reserved;

    private String width;

    private String height;

    private String instance;

    private String period;
}
