/*
 * Stand-in for the report framework's analysis export writer: writes the table of an export
 * (titles and rows) as <exportDirPath>/<fileName> in the export's file type (xls, xlsx, csv or
 * pdf) and answers the export's file status: 1 when written, -1 when not.
 */
package com.ralledor.framework.report.util;

import java.io.File;
import java.util.Locale;

import com.ralledor.framework.report.dto.ExportReportDto;
import com.ralledor.framework.report.service.ExportFileOpHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ExportReportUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExportReportUtil.class);

    private static final int DONE = 1;

    private static final int FAILED = -1;

    private ExportReportUtil() {
    }

    public static int exportReport(ExportReportDto exportReportDto) {
        String fileName = exportReportDto.getFileName();
        if (ExportReportFileUtils.isInvalidFileName(fileName) || exportReportDto.getExportDirPath() == null) {
            LOGGER.error("invalid export file {}", fileName);
            return FAILED;
        }
        String fileType = exportReportDto.getFileType();
        if (fileType == null) {
            fileType = fileName.substring(fileName.lastIndexOf('.') + 1);
        }
        String path = new File(exportReportDto.getExportDirPath(), fileName).getPath();
        try {
            new ExportFileOpHandler(fileType.toLowerCase(Locale.US), path, ExportReportFileUtils.getPreffix(fileName),
                    exportReportDto.getTitles(), exportReportDto.getRows(), null, null).exportFileOut();
            return DONE;
        } catch (RuntimeException e) {
            LOGGER.error("analysis export {} failed", path, e);
            return FAILED;
        }
    }
}
