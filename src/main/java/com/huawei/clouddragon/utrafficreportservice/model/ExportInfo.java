package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * Name, file type (for example "xlsx") and language of an export.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExportInfo {
    private String reportName;

    private String fileType;

    private String i18n;
}
