/*
 * Stand-in for the report framework's analysis export contract: one analysis export, written by
 * exportReportData on the thread that ExportReportManager gives it.
 */
package com.ralledor.framework.report.service.inf;

public interface IExportAnalyzeDataHandler {
    void exportReportData();
}
