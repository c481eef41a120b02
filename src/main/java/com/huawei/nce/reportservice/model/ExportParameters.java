/*
 * Parameter object for one report export task: file name, language, start and end time and export
 * info are fixed at construction, while the report ID and export type stay mutable and are filled
 * in afterwards through setters.
 */
package com.huawei.nce.reportservice.model;

import com.misara.app.report.handler.autoexporttask.bean.ExportReportInfo;

/**
 * 导出bi报表任务参数
 */
public class ExportParameters {
    /**
     * 文件名
     */
    private final String fileName;

    /**
     * 报表ID
     */
    private String reportN;

    /**
     * 报表导出类型
     */
    private String exportType;

    /**
     * 语种
     */
    private final String lang;
    /**
     * 查询报表开始时间
     */
    private final Long startTime;
    /**
     * 查询报表结束时间
     */
    private final Long endTime;
    /**
     * 导出报表所需信息
     */
    private final ExportReportInfo exportReportInfo;

    /**
     * Leaves reportN and exportType null; callers must set them separately before reading them.
     */
    public ExportParameters(String fileName, String lang, Long startTime, Long endTime,
        ExportReportInfo exportReportInfo) {
        this.fileName = fileName;
        this.lang = lang;
        this.startTime = startTime;
        this.endTime = endTime;
        this.exportReportInfo = exportReportInfo;
    }

    public String getReportN() {
        return reportN;
    }

    public String getExportType() {
        return exportType;
    }

    public String getFileName() {
        return fileName;
    }

    public String getLang() {
        return lang;
    }

    /**
     * Boxed Long, so this returns null when the constructor received null, and unboxing that value
     * throws a NullPointerException.
     */
    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public ExportReportInfo getExportReportInfo() {
        return exportReportInfo;
    }

    /**
     * Together with setExportType, this is one of only two ways to change an instance after
     * construction.
     */
    public void setReportN(String reportN) {
        this.reportN = reportN;
    }

    public void setExportType(String exportType) {
        this.exportType = exportType;
    }
}
