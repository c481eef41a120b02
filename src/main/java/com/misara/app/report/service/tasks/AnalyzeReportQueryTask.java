/*
 * Wraps one ranged fetch of export CSV records as a Callable so it can be submitted to an
 * executor. call forwards the stored task id and the start and end bounds to the export service
 * and returns its response unchanged, with no checks of its own.
 */
package com.misara.app.report.service.tasks;

import com.misara.app.report.resource.pojo.HistoryDataCSVRsp;
import com.misara.app.report.service.inf.IHistoryDataExportService;

import java.util.concurrent.Callable;

import org.springframework.beans.factory.annotation.Autowired;

public class AnalyzeReportQueryTask implements Callable<HistoryDataCSVRsp> {

    @Autowired
    private final IHistoryDataExportService historyDataExportService;
    private final int start;
    private final int end;
    private final String taskId;

    @Override
    public HistoryDataCSVRsp call() {
        return historyDataExportService.getExportReportCSVRecords(taskId, start, end);
    }

    public AnalyzeReportQueryTask(IHistoryDataExportService historyDataExportService, int start, int end, String taskId) {
        this.historyDataExportService = historyDataExportService;
        this.start = start;
        this.end = end;
        this.taskId = taskId;
    }
}
