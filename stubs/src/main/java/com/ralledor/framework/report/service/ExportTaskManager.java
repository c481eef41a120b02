/*
 * Stand-in for the report framework's export task manager: checks the parameters with the given
 * handler, takes the file name it makes, and runs the export on a pool thread; the task is counted
 * in ExportTaskNumMgmt until it ends, and a new task is refused (null) while maxTaskNum are counted.
 * A Spring bean, "exportTaskManager" in the Spring XML (no properties).
 */
package com.ralledor.framework.report.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.ralledor.framework.report.service.inf.IExportReportHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportTaskManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExportTaskManager.class);

    private static final int DEFAULT_MAX_TASK_NUM = 50;

    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "report-export");
        thread.setDaemon(true);
        return thread;
    });

    public String add(Object params, IExportReportHandler handler) {
        return add(params, handler, DEFAULT_MAX_TASK_NUM);
    }

    /**
     * The export file name, or null when the parameters are refused, no name is made or
     * maxTaskNum tasks are running.
     */
    public String add(Object params, IExportReportHandler handler, int maxTaskNum) {
        if (params == null || handler == null) {
            LOGGER.error("no export parameters or handler");
            return null;
        }
        if (!handler.checkParams(params)) {
            LOGGER.error("export parameters refused by {}", handler.getClass().getSimpleName());
            return null;
        }
        if (!ExportTaskNumMgmt.getInstance().tryAddTask(maxTaskNum)) {
            LOGGER.error("export refused: {} tasks are running", maxTaskNum);
            return null;
        }
        String fileName;
        try {
            fileName = handler.generateFileName(params);
        } catch (RuntimeException e) {
            ExportTaskNumMgmt.getInstance().removeTask();
            throw e;
        }
        if (fileName == null) {
            ExportTaskNumMgmt.getInstance().removeTask();
            LOGGER.error("no export file name");
            return null;
        }
        executor.execute(() -> run(fileName, params, handler));
        return fileName;
    }

    private void run(String fileName, Object params, IExportReportHandler handler) {
        try {
            handler.exportReportData(fileName, params);
        } catch (RuntimeException e) {
            LOGGER.error("export of {} failed", fileName, e);
        } finally {
            ExportTaskNumMgmt.getInstance().removeTask();
        }
    }
}
