package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A report model of a data source, with its resource types and group fields (both start empty
 * and are filled in place).
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportModelInfo {
    private String modelId;

    private String dataSource;

    private String modelName;

    private List<ReportModelResource> resourceList = new ArrayList<>();

    private List<ReportModelGroupField> groupFieldList = new ArrayList<>();
}
