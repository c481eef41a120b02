/*
 * Stand-in for the report framework's count of export tasks: the export managers count each task
 * from the moment it is accepted until its thread has finished.
 */
package com.ralledor.framework.report.service;

import java.util.concurrent.atomic.AtomicInteger;

public final class ExportTaskNumMgmt {
    private static final ExportTaskNumMgmt INSTANCE = new ExportTaskNumMgmt();

    private final AtomicInteger taskNum = new AtomicInteger();

    private ExportTaskNumMgmt() {
    }

    public static ExportTaskNumMgmt getInstance() {
        return INSTANCE;
    }

    public int getConcurrencyTaskNum() {
        return taskNum.get();
    }

    /**
     * Counts one more task unless maxTaskNum are already counted; false when refused.
     */
    boolean tryAddTask(int maxTaskNum) {
        while (true) {
            int current = taskNum.get();
            if (current >= maxTaskNum) {
                return false;
            }
            if (taskNum.compareAndSet(current, current + 1)) {
                return true;
            }
        }
    }

    void addTask() {
        taskNum.incrementAndGet();
    }

    void removeTask() {
        taskNum.decrementAndGet();
    }
}
