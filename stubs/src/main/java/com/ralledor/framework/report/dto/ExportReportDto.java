/*
 * Stand-in for the report framework's ExportReportDto: the content of one export file, where to
 * write it, its type, the column titles and the rows.
 */
package com.ralledor.framework.report.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ExportReportDto {
    private String exportDirPath;

    private String fileName;

    /**
     * "xls", "xlsx", "csv" or "pdf".
     */
    private String fileType;

    private List<String> titles = new ArrayList<>();

    private List<List<Object>> rows = new ArrayList<>();
}
