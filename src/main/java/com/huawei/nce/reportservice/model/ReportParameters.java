/*
 * Immutable set of export inputs: a template, start and end times, a period label and an export
 * type, all fixed at construction and read through getters.
 */
package com.huawei.nce.reportservice.model;

import com.ralledor.framework.report.dto.ExportReportTemplate;

public class ReportParameters {

    private final ExportReportTemplate exportReportTemplate;

    private final long startTime;

    private final long endTime;

    /**
     * Period is kept as a string here, unlike the numeric period in QueryBO.
     */
    private final String period;

    private final String exportType;

    /**
     * Stores arguments as given without checks, so a null template or strings, or an end before
     * the start, pass through unchanged.
     */
    public ReportParameters(ExportReportTemplate exportReportTemplate, long startTime, long endTime, String period,
            String exportType) {
        this.exportReportTemplate = exportReportTemplate;
        this.startTime = startTime;
        this.endTime = endTime;
        this.period = period;
        this.exportType = exportType;
    }

    public ExportReportTemplate getExportReportTemplate() {
        return exportReportTemplate;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getPeriod() {
        return period;
    }

    public String getExportType() {
        return exportType;
    }
}
