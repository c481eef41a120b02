/*
 * Describes one report export by language, time range, period and export type, all final; the
 * template is the only mutable field and is attached after construction through its setter.
 */
package com.huawei.nce.reportservice.model;

import com.ralledor.framework.report.dto.SingleReportTemplate;

public class SingleReport {
    /**
     * Not final and not set by the constructor, so it stays null until setSingleReportTemplate is
     * called.
     */
    private SingleReportTemplate singleReportTemplate;

    private final String lang;

    private final long startTime;

    private final long endTime;

    private final String period;

    private final String exportType;

    /**
     * Leaves the template unset; callers must call the setter before reading it.
     */
    public SingleReport(String lang, long startTime, long endTime, String period, String exportType) {
        this.lang = lang;
        this.startTime = startTime;
        this.endTime = endTime;
        this.period = period;
        this.exportType = exportType;
    }

    public SingleReportTemplate getSingleReportTemplate() {
        return this.singleReportTemplate;
    }

    public String getLang() {
        return this.lang;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public String getPeriod() {
        return this.period;
    }

    public String getExportType() {
        return this.exportType;
    }

    /**
     * Can be called more than once; each call replaces the previous template.
     */
    public void setSingleReportTemplate(SingleReportTemplate singleReportTemplate) {
        this.singleReportTemplate = singleReportTemplate;
    }
}
