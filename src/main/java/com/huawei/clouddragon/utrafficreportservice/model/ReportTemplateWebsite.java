package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * An entry of a report directory listing; type 0 marks a directory.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportTemplateWebsite {
    private String path;

    private String name;

    private int type;
}
