package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * A resource type of a report model and what its reports support.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportModelResource {
    private String modelId;

    private String resTypeId;

    private String resName;

    private String supportPeriod;

    private String supportChartType;

    private String delExport;

    private Integer delPeriodSelect;

    private Integer delMoreFunc;

    private String exportSizePerPage;

    private String fieldInfo;
}
