/*
 * Creates an offline history-data export task and blocks the calling thread until the task reports
 * success or failure, or a polling limit is reached, returning the task id only on success. The
 * request goes to IHistoryDataExportService.sendExportTask, and status is then read through
 * getTaskStatus about once per second for at most 3600 requests.
 */
package com.misara.app.report.service.impl;

import com.misara.app.report.model.historydata.HistoryDataExportTaskReq;
import com.misara.app.report.model.historydata.HistoryDataExportTaskResp;
import com.misara.app.report.model.historydata.HistoryDataExportTaskStatusResp;
import com.misara.app.report.service.inf.IHistoryDataExportService;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 导出报表服务类
 */
public class NewModelExportService {

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(NewModelExportService.class);

    /**
     * Key of the task id in both the create-response data and each status entry.
     */
    private static final String TASK_ID_KEY = "exportId";

    /**
     * Return code meaning the task was created.
     */
    private static final int TASK_CREATE_SUCCESS_CODE = 0;

    /**
     * Status values compared against the first status entry; any other value keeps polling.
     */
    private static final String TASK_STATUS_KEY = "status";

    private static final String TASK_STATUS_SUCCESS = "success";

    private static final String TASK_STATUS_RUNNING = "running";

    private static final String TASK_STATUS_FAIL = "failed";

    private static final String TASK_STATUS_INFO_KEY = "statusInfo";

    /**
     * 3600 polls with a 1000 ms sleep each bound the wait to about 3600000 ms, that is 60 minutes,
     * matching the timeout log message.
     */
    private static final int MAX_LOOP_COUNT = 3600;

    private static final int SLEEPTIME = 1000;


    @Autowired
    private IHistoryDataExportService historyDataExportService;


    /**
     * 创建导出任务并轮询任务状态，成功时返回taskId
     */
    public String sendAndGetExportReportTaskId(HistoryDataExportTaskReq sendTaskRequest) {
        LOGGER.warn("create report export task starts");
        HistoryDataExportTaskResp sendTaskRespoonse = historyDataExportService.sendExportTask(sendTaskRequest);
        LOGGER.warn("create report export task ends");
        String taskId = null;
        // An id is taken only when the response, its data and the exportId entry are all non-null
        // and the return code is 0; the cast requires the id to be a String.
        if (null != sendTaskRespoonse) {
            if (null != sendTaskRespoonse.getData() && null != sendTaskRespoonse.getData().get(TASK_ID_KEY)) {
                if (TASK_CREATE_SUCCESS_CODE == sendTaskRespoonse.getRetCode()) {
                    taskId = (String) sendTaskRespoonse.getData().get(TASK_ID_KEY);
                    LOGGER.warn("create export task success, taskId is {}", taskId);
                } else {
                    LOGGER.warn("create export task failed, return info : {}", sendTaskRespoonse.getRetInfo());
                }
            }
        }

        // Both a missing and an empty id end here without any polling.
        if (StringUtils.isEmpty(taskId)) {
            return null;
        }

        HistoryDataExportTaskStatusResp statusResponse;

        boolean taskStatusFail = false;
        boolean taskStatusSuccess = false;
        // Counts status requests; the loop stops after the 3600th, on success or failure, or when
        // a response is null or reports a total of 0 or less.
        int loopCount = 0;

        LOGGER.warn("query report export task {} status starts", taskId);
        do {

            // Each status request is followed by a one-second sleep, including the last one. An
            // interrupt is logged, the interrupt flag is restored and polling stops with null.
            statusResponse = historyDataExportService.getTaskStatus(taskId);
            LOGGER.warn("statusResponse {}", JsonUtil.toJson(statusResponse));
            try {
                Thread.sleep(SLEEPTIME);
            } catch (InterruptedException e) {
                LOGGER.warn("query task status is interrupted, exception info : {}", e.getMessage());
                Thread.currentThread().interrupt();
                return null;
            }

            if (null != statusResponse) {
                List<Map<String, Object>> datas = statusResponse.getData();
                LOGGER.warn("datas: {}",JsonUtil.toJson(datas));
                if (null != datas && !datas.isEmpty()) {
                    // Only the first status entry is examined, and only when its exportId equals
                    // this task's id; a different id or an unknown status keeps polling.
                    Map<String, Object> taskInfoMap = datas.get(0);
                    LOGGER.warn("taskInfoMap: {}",JsonUtil.toJson(taskInfoMap));
                    if (null != taskInfoMap && taskId.equals(taskInfoMap.get(TASK_ID_KEY))) {
                        if (TASK_STATUS_SUCCESS.equals(taskInfoMap.get(TASK_STATUS_KEY))) {
                            LOGGER.warn("task id {} can get report data now", taskId);
                            taskStatusSuccess = true;
                        } else if (TASK_STATUS_FAIL.equals(taskInfoMap.get(TASK_STATUS_KEY))) {
                            LOGGER.error("task {} failed, status info : {}", taskId, taskInfoMap.get(TASK_STATUS_INFO_KEY));
                            taskStatusFail = true;
                        } else if (TASK_STATUS_RUNNING.equals(taskInfoMap.get(TASK_STATUS_KEY))) {
                            LOGGER.warn("task {} is running", taskId);
                        }
                    }
                }
            }
        } while (++loopCount < MAX_LOOP_COUNT && !taskStatusFail && !taskStatusSuccess && null != statusResponse
                && statusResponse.getTotal() > 0);

        LOGGER.warn("query report export task {} status ends", taskId);
        // A null response, a zero total, a failed or an unfinished task all return null instead of the id.
        if (null == statusResponse || statusResponse.getTotal() == 0 || !taskStatusSuccess) {
            // These branches only choose the log message; each returns null.
            if (null == statusResponse) { // 返回 null 则可能因长时间数据生成
                LOGGER.warn("export task {} data generation time exceeds 60 minutes or encountered task execution error, returns null as taskId", taskId);
            } else if (statusResponse.getTotal() == 0) {
                LOGGER.warn("export task {}, total is zero, returns null as taskId", taskId);
            } else if (taskStatusFail) {
                LOGGER.error("export task {} failed, returns null as taskId", taskId);
            } else {
                LOGGER.warn("export task {} did not finish in time, returns null as taskId", taskId);
            }

            return null;
        }

        // Reached only when the last response was non-null with a non-zero total and its first
        // entry reported success.
        return taskId;
    }

}
