package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * A link of a report template: its text key and its url.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Link {
    private String text;

    private String url;
}
