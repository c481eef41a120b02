package com.misara.app.report.model.group;

/**
 * One group report: its report id, display name and the dimension written into export file
 * names. Set once through the constructor.
 */
public class GroupReportModel {

    private final String reportId;

    private final String reportName;

    private final String dimension;

    public GroupReportModel(String reportId, String reportName, String dimension) {
        this.reportId = reportId;
        this.reportName = reportName;
        this.dimension = dimension;
    }

    public String getReportId() {
        return reportId;
    }

    public String getReportName() {
        return reportName;
    }

    public String getDimension() {
        return dimension;
    }
}
