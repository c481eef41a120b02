/*
 * Extends the query object with an export type and the export report info, and prints both
 * alongside the inherited query state.
 */
package com.huawei.nce.reportservice.model;

import com.misara.app.report.handler.autoexporttask.bean.ExportReportInfo;
import com.misara.cbb.common.util.JsonUtil;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * callSuper = false makes equals and hashCode compare only exportType and exportReportInfo, so two
 * instances with different inherited query fields still count as equal.
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class ExportBO extends QueryBO {
    private String exportType;
    private ExportReportInfo exportReportInfo;

    /**
     * Replaces the Lombok toString so the report info is rendered as JSON through JsonUtil, and
     * the parent's own toString is nested at the end.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ExportBO{");
        sb.append("exportType='").append(exportType).append('\'');
        sb.append(", exportReportInfo='").append(JsonUtil.toJson(exportReportInfo)).append('\'');
        sb.append(", QueryBO=").append(super.toString());
        sb.append('}');
        return sb.toString();
    }

    public String getExportType() {
        return exportType;
    }

    public ExportReportInfo getExportReportInfo() {
        return exportReportInfo;
    }

    public void setExportType(String exportType) {
        this.exportType = exportType;
    }

    public void setExportReportInfo(ExportReportInfo exportReportInfo) {
        this.exportReportInfo = exportReportInfo;
    }
}
