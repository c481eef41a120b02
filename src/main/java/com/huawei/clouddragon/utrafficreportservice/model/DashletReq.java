package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * Asks for count new instance ids of one dashlet.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class DashletReq {
    private String dashletId;

    private int count;
}
