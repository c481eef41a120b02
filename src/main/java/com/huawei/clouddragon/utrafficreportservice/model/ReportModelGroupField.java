package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * The group fields of one resource type of a report model.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportModelGroupField {
    private String modelId;

    private String resTypeId;

    private String resTypeName;

    private String groupField;

    private String period;
}
