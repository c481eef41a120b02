/*
 * Stand-in for the report framework's ExportReportTemplate: an export request, the reports to
 * export from one data source into one file type.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExportReportTemplate {
    private String reportID;

    private String reportsName;

    private String dsName;

    /**
     * e.g. "COMMON".
     */
    private String type;

    /**
     * "xls", "xlsx", "csv" or "pdf".
     */
    private String exportFileType;

    private String periodLabel;

    private String timeZong;

    private String custom;

    private List<ExportReportContent> exportReportContents;
}
