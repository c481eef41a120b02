package com.huawei.nce.reportservice.task;

/**
 * Implements Runnable so it can be handed to a thread or executor.
 */
public class FileExportTask implements Runnable {
    @Override
    public void run() {
        // empty
    }
}
