/*
 * Stand-in for the report framework's base of analysis export handlers: the export itself is the
 * subclass's exportReportData; this base gives the file-name check the subclasses use.
 */
package com.ralledor.framework.report.service;

import com.ralledor.framework.report.service.inf.IExportAnalyzeDataHandler;
import com.ralledor.framework.report.util.ExportReportFileUtils;

public abstract class AnalyzeExportHandler implements IExportAnalyzeDataHandler {
    /**
     * True for a blank name and for one holding "..", a path, quote or shell character.
     */
    protected boolean isInvalidFileName(String fileName) {
        return ExportReportFileUtils.isInvalidFileName(fileName);
    }
}
