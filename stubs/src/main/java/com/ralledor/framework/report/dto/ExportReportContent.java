/*
 * Stand-in for the report framework's ExportReportContent: one report of an export request and
 * the chart image (base64 text) to put beside it, if any.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExportReportContent {
    private SingleReportTemplate singleReportTemplate;

    private String imageStr;
}
