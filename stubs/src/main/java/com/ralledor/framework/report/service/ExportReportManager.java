/*
 * Stand-in for the report framework's analysis export queue: each added handler writes its export
 * on a pool thread, counted in ExportTaskNumMgmt while it runs.
 */
package com.ralledor.framework.report.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.ralledor.framework.report.service.inf.IExportAnalyzeDataHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ExportReportManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExportReportManager.class);

    private static final ExportReportManager INSTANCE = new ExportReportManager();

    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "analyze-export");
        thread.setDaemon(true);
        return thread;
    });

    private ExportReportManager() {
    }

    public static ExportReportManager getInstance() {
        return INSTANCE;
    }

    public void addExportTask(IExportAnalyzeDataHandler handler) {
        if (handler == null) {
            return;
        }
        ExportTaskNumMgmt.getInstance().addTask();
        executor.execute(() -> {
            try {
                handler.exportReportData();
            } catch (RuntimeException e) {
                LOGGER.error("analyze export failed", e);
            } finally {
                ExportTaskNumMgmt.getInstance().removeTask();
            }
        });
    }
}
