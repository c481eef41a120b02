/*
 * Lombok data holder for a report template's listing fields, read from JSON with unknown
 * properties skipped.
 */
package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * A report template without its content.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportBasicInfo {
    private String templateId;

    private String name;

    private String author;

    private String datasource;

    private String pathId;

    /**
     * Primitive long, so a template whose JSON lacks this field reads as 0.
     */
    private long createTime;

    private long updateTime;
}
