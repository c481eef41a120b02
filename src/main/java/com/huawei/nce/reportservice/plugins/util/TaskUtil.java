/*
 * Tracks export task status and output file names in two process-wide concurrent maps keyed by
 * task ID. Status is stored as the TaskStatusEnum id. clearFile removes both entries for the task
 * whose file name matches.
 */
package com.huawei.nce.reportservice.plugins.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 集团客户报表任务队列状态
 */
public class TaskUtil {

    private TaskUtil() {
    }

    /**
     * 导出任务状态：Key 文件名 或 exportId 包括（下载，查询导出任务）
     */
    private static final Map<String, Integer> EXPORT_TASK_STATUS = new ConcurrentHashMap<>();

    /**
     * 下载文件：exportId 对应关系
     */
    private static final Map<String, String> FILE_MAP = new ConcurrentHashMap<>();


    /**
     * A task with no stored status counts as not running. INIT and RUNNING count as running;
     * FINISHED and FAILED do not.
     */
    public static boolean isTaskRunning(String taskId) {
        Integer value = EXPORT_TASK_STATUS.get(taskId);
        if (value == null) {
            return false;
        }
        TaskStatusEnum taskEnum = TaskStatusEnum.getTaskEnum(value);
        return !(TaskStatusEnum.FINISHED.equals(taskEnum) || TaskStatusEnum.FAILED.equals(taskEnum));
    }

    public static void setTaskStatus(String taskId, TaskStatusEnum taskStatusEnum) {
        EXPORT_TASK_STATUS.put(taskId, taskStatusEnum.getId());
    }


    public static void setFileName(String taskId, String fileName) {
        FILE_MAP.put(taskId, fileName);
    }

    public static String getFileName(String taskId) {
        return FILE_MAP.get(taskId);
    }

    /**
     * 根据文件名 清除任务队列
     *
     * @param fileName 文件名
     */
    public static void clearFile(String fileName) {
        // ConcurrentHashMap rejects null values, so getValue() here is never null. Only the first
        // task found with this file name is removed, and the loop returns right after; other tasks
        // with the same name stay.
        for (Map.Entry<String, String> entry : FILE_MAP.entrySet()) {
            if (entry.getValue().equals(fileName)) {
                String key = entry.getKey();
                FILE_MAP.remove(key);
                EXPORT_TASK_STATUS.remove(key);
                return;
            }
        }
    }

}
