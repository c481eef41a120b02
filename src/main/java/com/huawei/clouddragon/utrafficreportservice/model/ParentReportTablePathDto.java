package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

/**
 * The reports of one domain in the report menu tree.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParentReportTablePathDto {
    private String domain;

    private List<ReportTablePathDto> reporttables;
}
