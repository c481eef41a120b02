/*
 * Creates, queries, updates and deletes report export tasks and their send tasks, each operation
 * delegating to the injected IAutoExportSendService. Combined creation runs in a fixed order: the
 * export task is created first, its task id is written into the send-task JSON, and only then is
 * the send task created; if that second step fails, the export task is deleted again. Updates
 * first compare the incoming JSON with the stored task and refuse changes to locked fields,
 * reporting the outcome through the error code of one ExportResultInfo passed between the checks.
 * Deletion removes the export task and then the send task under the same task id.
 */
package com.misara.app.report.resource;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.misara.app.report.handler.autoexporttask.bean.ExportReportInfo;
import com.misara.app.report.handler.autoexporttask.bean.SendReportInfo;
import com.misara.app.report.service.inf.IAutoExportSendService;
import com.misara.app.report.util.ExportResultInfo;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * AutoExportSendResource
 *
 */
@Service
public class AutoExportSendResource {

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(AutoExportSendResource.class);
    /**
     * Injected by Spring using the bean name autoExportSendServiceImpl; the setter below can
     * replace it, for example with a test double.
     */
    @Autowired
    @Qualifier("autoExportSendServiceImpl")
    private IAutoExportSendService autoExportSendService;

    /**
     * getResUri
     *
     * @return String
     */
    public String getResUri() {
        // Fixed relative path under which this resource's operations are grouped.
        return "misara/report/autoexportsend";
    }

    /**
     * createExportTask
     *
     * @param viewConfInfo viewConfInfo
     * @param httpContext  httpContext
     * @return ExportResultInfo
     * @throws ServiceException ServiceException
     */
    public ExportResultInfo createExportTask(String viewConfInfo, HttpContext httpContext) throws ServiceException {
        // 创建导出任务
        LOGGER.warn("[Commoninfo]: int createExporttask");
        // Takes the export task as a JSON string and returns the service's result unchanged,
        // including its error code and new task id.
        return autoExportSendService.createExportReportTask(viewConfInfo, httpContext);
    }

    /**
     * createExportTaskByGet
     *
     * @param viewConfInfo viewConfInfo
     * @param httpContext  httpContext
     * @return ExportResultInfo
     * @throws ServiceException ServiceException
     */
    public ExportResultInfo createExportTaskByGet(String viewConfInfo, HttpContext httpContext) throws ServiceException {
        // 创建导出任务
        LOGGER.warn("[Commoninfo]: int createExporttask");
        // Makes the same service call as createExportTask; only the entry point differs.
        return autoExportSendService.createExportReportTask(viewConfInfo, httpContext);
    }


    /**
     * createExportSendTaskByGet
     *
     * @param exportTask  exportTask
     * @param sendTask    sendTask
     * @param httpContext httpContext
     * @return ExportResultInfo
     * @throws ServiceException ServiceException
     */
    public ExportResultInfo createExportSendTaskByGet(String exportTask, String sendTask, HttpContext httpContext) throws ServiceException {
        // 创建导出任务
        LOGGER.warn("[Commoninfo]: int createExporttask");
        ExportResultInfo exportResultInfo;
        // The export task must exist before the send task, because the send task is keyed by the
        // export task's id.
        ExportResultInfo exportResultInfoOfExportTask = autoExportSendService.createExportReportTask(exportTask,
                httpContext);
        // Any non-zero error code means the export task was not created, so no send task is
        // attempted and the export failure goes back to the caller.
        if (exportResultInfoOfExportTask.getErrorCode() != 0) {
            return exportResultInfoOfExportTask;
        }
        SendReportInfo sendReportInfo = JsonUtil.fromJson(sendTask, SendReportInfo.class);
        // Links the send task to the export task by overwriting whatever taskid the caller put in
        // the send JSON.
        sendReportInfo.setTaskid(exportResultInfoOfExportTask.getTaskId());
        String reportJson = JsonUtil.toJson(sendReportInfo);
        // The send JSON is re-serialized after the task id is set, so the service sees the linked
        // id rather than the caller's original text.
        exportResultInfo = autoExportSendService.createSendReportTask(reportJson, httpContext);
        if (exportResultInfo.getErrorCode() != 0) {
            // delete task;
            LOGGER.warn("[Commoninfo]: delete export task");
            // Compensating step: without this delete, a failed send creation would leave an export
            // task with no matching send task. The send failure, not the delete result, is what is
            // returned.
            autoExportSendService.deleteExportTask(exportResultInfoOfExportTask.getTaskId(), httpContext);
        }
        return exportResultInfo;
    }

    /**
     * createSendTask
     *
     * @param viewConfInfo viewConfInfo
     * @param httpContext  httpContext
     * @return ExportResultInfo
     * @throws ServiceException ServiceException
     */
    public ExportResultInfo createSendTask(String viewConfInfo, HttpContext httpContext) throws ServiceException {
        // Passes the send-task JSON straight to the service; no task id linking or validation
        // happens here.
        return autoExportSendService.createSendReportTask(viewConfInfo, httpContext);
    }

    /**
     * createSendTaskByGet
     *
     * @param viewConfInfo viewConfInfo
     * @param httpContext  httpContext
     * @return ExportResultInfo
     * @throws ServiceException ServiceException
     */
    public ExportResultInfo createSendTaskByGet(String viewConfInfo, HttpContext httpContext) throws ServiceException {
        // Makes the same service call as createSendTask.
        return autoExportSendService.createSendReportTask(viewConfInfo, httpContext);
    }

    /**
     * queryExportTask
     *
     * @param taskId      taskId
     * @param httpContext httpContext
     * @return List<ExportReportInfo>
     * @throws ServiceException ServiceException
     */
    public List<ExportReportInfo> queryExportTask(Long taskId, HttpContext httpContext) throws ServiceException {
        LOGGER.warn("[Commoninfo]: AutoExportSendResource queryExportTask taskId is {}", taskId);
        // Looks the export task up by id; the list is returned as the service gives it, possibly
        // empty.
        return autoExportSendService.getExportReportInfoById(taskId);
    }

    /**
     * queryExportTaskByTime
     *
     * @param time        time
     * @param httpContext httpContext
     * @return List<ExportReportInfo>
     * @throws ServiceException ServiceException
     */
    public List<ExportReportInfo> queryExportTaskByTime(Long time, HttpContext httpContext) throws ServiceException {
        LOGGER.warn("[Commoninfo]: AutoExportSendResource queryExportTask taskId is {}", time);
        // Selects export tasks by a time value instead of by id.
        return autoExportSendService.getExportReportInfoByTime(time);
    }

    /**
     * querySendTask
     *
     * @param taskId      taskId
     * @param httpContext httpContext
     * @return List<SendReportInfo>
     * @throws ServiceException ServiceException
     */
    public List<SendReportInfo> querySendTask(Long taskId, HttpContext httpContext) throws ServiceException {
        LOGGER.warn("[Commoninfo]: AutoExportSendResource queryExportTask taskId is {}", taskId);
        // Send tasks are stored under the id of the export task they belong to, so this id is the
        // export task id.
        return autoExportSendService.getSendReportInfoById(taskId);
    }

    /**
     * createExportSendTask
     *
     * @param taskInfo    taskInfo
     * @param httpContext httpContext
     * @return ExportResultInfo
     * @throws ServiceException ServiceException
     */
    public ExportResultInfo createExportSendTask(Map<String, Object> taskInfo, HttpContext httpContext) throws ServiceException {
        LOGGER.warn("[Begin], AutoExportSendResource createExportSendTask start");
        // The exportTaskInfo entry arrives as a generic object from the map and is turned back
        // into JSON so the service receives the same string form as createExportTask.
        String viewExportTaskInfo = JsonUtil.toJson(taskInfo.get("exportTaskInfo"));
        ExportResultInfo exportResultInfo = autoExportSendService.createExportReportTask(viewExportTaskInfo, httpContext);
        if (exportResultInfo.getErrorCode() != 0) {
            LOGGER.warn("[Commoninfo]: AutoExportSendResource createExportSendTask createExportTask failed beacuse {}",
                    exportResultInfo.getErrorCode());
            return exportResultInfo;
        }

        // The sendTaskInfo entry is serialized, parsed into SendReportInfo, given the export task
        // id and serialized again before use.
        String viewSendTaskInfo = JsonUtil.toJson(taskInfo.get("sendTaskInfo"));
        SendReportInfo sendReportInfo = JsonUtil.fromJson(viewSendTaskInfo, SendReportInfo.class);
        // Kept in a local because exportResultInfo is overwritten by the send result below, yet
        // the rollback still needs this id.
        long exportTaskId = exportResultInfo.getTaskId();
        sendReportInfo.setTaskid(exportTaskId);
        viewSendTaskInfo = JsonUtil.toJson(sendReportInfo);
        exportResultInfo = autoExportSendService.createSendReportTask(viewSendTaskInfo, httpContext);
        if (exportResultInfo.getErrorCode() != 0) {
            // delete task;
            LOGGER.warn("[Commoninfo]: AutoExportSendResource createExportSendTask createSendTask failed beacuse {}",
                    exportResultInfo.getErrorCode());
            // Rolls back the export task created above so a failed send step does not leave it
            // behind; the send failure result is returned.
            autoExportSendService.deleteExportTask(exportTaskId, httpContext);
        }
        return exportResultInfo;
    }

    /**
     * deleteTask
     *
     * @param taskId      taskId
     * @param httpContext httpContext
     * @return ExportResultInfo
     * @throws ServiceException ServiceException
     */
    public ExportResultInfo deleteTask(Long taskId, HttpContext httpContext) throws ServiceException {
        String taskName;
        ExportResultInfo exportResultInfoOfExportTask;
        // Read before deletion, because once the export task is gone its name can no longer be
        // looked up.
        List<ExportReportInfo> exportResultInfoOfExportTask1 = autoExportSendService.getExportReportInfoById(taskId);
        // An empty list, a null list or a null first entry all fall back to an empty task name.
        if (exportResultInfoOfExportTask1 != null && !exportResultInfoOfExportTask1.isEmpty()
                && exportResultInfoOfExportTask1.get(0) != null) {
            taskName = exportResultInfoOfExportTask1.get(0).getTaskName();
        } else {
            taskName = "";
        }
        LOGGER.warn("delete Task the taskName is {}", taskName);
        // Export task is deleted first; its result decides which result the caller gets.
        exportResultInfoOfExportTask = autoExportSendService.deleteExportTask(taskId, httpContext);
        if (exportResultInfoOfExportTask != null && exportResultInfoOfExportTask.getErrorCode() == 0) {
            // On a successful export delete, the send task result is returned with the task name
            // copied in so the caller learns which task was removed.
            ExportResultInfo exportResultInfoOfSendTask = autoExportSendService.deleteSendTask(taskId, httpContext);
            exportResultInfoOfSendTask.setTaskName(taskName);
            return exportResultInfoOfSendTask;
        }
        // The send task is still deleted when the export delete failed or returned null, but the
        // caller gets the export delete result, which may be null.
        autoExportSendService.deleteSendTask(taskId, httpContext);
        return exportResultInfoOfExportTask;
    }

    /**
     * queryExportSendTask
     *
     * @param taskId      taskId
     * @param httpContext httpContext
     * @return Map<String, Object>
     * @throws ServiceException ServiceException
     */
    public Map<String, Object> queryExportSendTask(Long taskId, HttpContext httpContext) throws ServiceException {
        LOGGER.info("AutoExportSendResource queryExportSendTask taskId is {}", taskId);
        // Both lookups use the same id, since a send task shares its export task's id.
        List<ExportReportInfo> exportReportInfos = autoExportSendService.getExportReportInfoById(taskId);
        List<SendReportInfo> sendReportInfos = autoExportSendService.getSendReportInfoById(taskId);
        // The keys exportTaskInfo and sendTaskInfo match the keys createExportSendTask and
        // updateExportSendTask read from their input map.
        Map<String, Object> result = new HashMap<>();
        result.put("exportTaskInfo", exportReportInfos);
        result.put("sendTaskInfo", sendReportInfos);
        return result;
    }

    /**
     * updateExportSendTask
     *
     * @param taskInfo    taskInfo
     * @param httpContext httpContext
     * @return ExportResultInfo
     * @throws ServiceException ServiceException
     */
    public ExportResultInfo updateExportSendTask(Map<String, Object> taskInfo, HttpContext httpContext) throws ServiceException {
        LOGGER.warn("[Begin], AutoExportSendResource updateExportSendTask start");
        String viewExportTaskInfo = JsonUtil.toJson(taskInfo.get("exportTaskInfo"));
        ExportResultInfo exportResultInfo = new ExportResultInfo();
        // Default result: error code 10000 marks success here, so when both map entries are absent
        // this unchanged object is returned as a successful no-op.
        exportResultInfo.setErrorCode(10000);
        exportResultInfo.setFinished(false);
        exportResultInfo.setSessionId("");
        exportResultInfo.setTaskId(0L);
        exportResultInfo.setTaskName("");
        // A missing exportTaskInfo entry serializes to the text null rather than to Java null, so
        // both forms skip the export update.
        if (null != viewExportTaskInfo && !"null".equals(viewExportTaskInfo)) {
            // The check writes its verdict into exportResultInfo: error code 1 on refusal, 10000
            // when allowed, and a refusal stops the update before any write.
            if (!preValidExportTaskInfo(viewExportTaskInfo, exportResultInfo)) {
                return exportResultInfo;
            }
            // The service result replaces the default object, so from here the error code comes
            // from the actual export update.
            exportResultInfo = autoExportSendService.updateExportTask(viewExportTaskInfo);
            if (exportResultInfo.getErrorCode() != 0) {
                LOGGER.warn("[Commoninfo]: AutoExportSendResource updateExportSendTask updaetExport failed beacuse {}",
                        exportResultInfo.getErrorCode());
                return exportResultInfo;
            }
        }

        // The send part is handled independently, so a request may update only the export task,
        // only the send task, or both.
        String viewSendTaskInfo = JsonUtil.toJson(taskInfo.get("sendTaskInfo"));
        if (null != viewSendTaskInfo && !"null".equals(viewSendTaskInfo)) {
            // Reuses the current result object; a refusal sets its error code to 1 and returns
            // before the send update.
            if (!preValidSendTaskInfo(viewSendTaskInfo, exportResultInfo)) {
                return exportResultInfo;
            }
            // A send update failure is only logged; its result is still returned as the final
            // outcome.
            exportResultInfo = autoExportSendService.updateSendTask(viewSendTaskInfo, httpContext);
            if (exportResultInfo.getErrorCode() != 0) {
                LOGGER.warn("[Commoninfo]: AutoExportSendResource updateExportSendTask updaetSend failed beacuse {}",
                        exportResultInfo.getErrorCode());
            }
        }
        LOGGER.warn("[End], AutoExportSendResource updateExportSendTask end");
        return exportResultInfo;
    }

    /**
     * preValidSendTaskInfo
     *
     * @param viewSendTaskInfo  viewSendTaskInfo
     * @param exportResultInfo1 exportResultInfo1
     * @return boolean
     */
    private boolean preValidSendTaskInfo(String viewSendTaskInfo, ExportResultInfo exportResultInfo1) {
        // Error code 1 is set before any check, so every refusal path below, including a failed
        // lookup, leaves the caller with code 1.
        SendReportInfo sendReportInfo = JsonUtil.fromJson(viewSendTaskInfo, SendReportInfo.class);
        exportResultInfo1.setErrorCode(1);
        try {
            // The stored send task is looked up by the taskid carried in the incoming JSON.
            List<SendReportInfo> sendReportInfos = autoExportSendService.getSendReportInfoById(sendReportInfo.getTaskid());
            // No stored send task means there is nothing to update, so the request is refused.
            if (CollectionUtils.isEmpty(sendReportInfos)) {
                return false;
            }
            SendReportInfo oriTask = sendReportInfos.get(0);
            // The send method itself is locked; switching a task, for example from smtp to sftp,
            // is refused.
            if (!oriTask.getSendmethod().equals(sendReportInfo.getSendmethod())) {
                LOGGER.warn("try to modify not editable properties of send task is not allowed!");
                return false;
            }
            // Each send method has its own set of fields that may not appear in an update; any
            // other method is refused.
            if ("smtp".equals(oriTask.getSendmethod())) {
                return preValidSMTPSendTaskInfo(sendReportInfo, exportResultInfo1);
            } else if ("sftp".equals(oriTask.getSendmethod())) {
                return preValidSFTPSendTaskInfo(sendReportInfo, exportResultInfo1);
            } else if ("local".equals(oriTask.getSendmethod())) {
                return preValidLocalSendTaskInfo(sendReportInfo, exportResultInfo1);
            } else {
                LOGGER.warn("such send task is not supported! {}", viewSendTaskInfo);
                return false;
            }
        } catch (ServiceException e) {
            // A lookup failure is treated as a refusal rather than passed on, so the update method
            // never sees the exception.
            LOGGER.warn("get original export task info failed, task id {}", sendReportInfo.getTaskid());
            return false;

        }
    }

    /**
     * preValidLocalSendTaskInfo
     *
     * @param sendReportInfo    sendReportInfo
     * @param exportResultInfo1 exportResultInfo1
     * @return boolean
     */
    private boolean preValidLocalSendTaskInfo(SendReportInfo sendReportInfo, ExportResultInfo exportResultInfo1) {
        // A local task must carry no SFTP address, port, password or user, and no email password,
        // recipient or user; any non-empty one refuses the update.
        boolean sftpFlag = StringUtils.isNotEmpty(sendReportInfo.getSftpIp())
                || StringUtils.isNotEmpty(sendReportInfo.getSftpport()) || StringUtils.isNotEmpty(sendReportInfo.getSftppwd())
                || StringUtils.isNotEmpty(sendReportInfo.getSftpuser());
        boolean emailFlag = StringUtils.isNotEmpty(sendReportInfo.getEmailpwd())
                || StringUtils.isNotEmpty(sendReportInfo.getEmailto()) || StringUtils.isNotEmpty(sendReportInfo.getEmailuser());
        // The SFTP directory is also locked; for example a local task update with sftpcatlg set
        // returns false and keeps error code 1.
        if (StringUtils.isNotEmpty(sendReportInfo.getSftpcatlg()) || sftpFlag || emailFlag) {
            LOGGER.warn("try to modify not editable properties of local send task is not allowed!");
            return false;
        }

        // Resets the shared error code from 1 to 10000 to signal that the update may proceed.
        exportResultInfo1.setErrorCode(10000);
        return true;
    }

    /**
     * preValidSMTPSendTaskInfo
     *
     * @param sendReportInfo    sendReportInfo
     * @param exportResultInfo1 exportResultInfo1
     * @return boolean
     */
    private boolean preValidSMTPSendTaskInfo(SendReportInfo sendReportInfo, ExportResultInfo exportResultInfo1) {

        // An SMTP task update may not carry a local path or any SFTP directory, address, port,
        // password or user.
        boolean flag = StringUtils.isNotEmpty(sendReportInfo.getLocalpath())
                || StringUtils.isNotEmpty(sendReportInfo.getSftpcatlg()) || StringUtils.isNotEmpty(sendReportInfo.getSftpIp())
                || StringUtils.isNotEmpty(sendReportInfo.getSftpport());
        if (flag || StringUtils.isNotEmpty(sendReportInfo.getSftppwd()) || StringUtils.isNotEmpty(sendReportInfo.getSftpuser())) {
            LOGGER.warn("try to modify not editable properties of smtp send task is not allowed!");
            return false;
        }

        // Marks the SMTP update as allowed by restoring error code 10000.
        exportResultInfo1.setErrorCode(10000);
        return true;
    }

    /**
     * preValidSFTPSendTaskInfo
     *
     * @param sendReportInfo    sendReportInfo
     * @param exportResultInfo1 exportResultInfo1
     * @return boolean
     */
    private boolean preValidSFTPSendTaskInfo(SendReportInfo sendReportInfo, ExportResultInfo exportResultInfo1) {
        // An SFTP task update may not carry a local path, email password, recipient or user, or an
        // SFTP port; for example sftpport 22 is refused with error code 1.
        if (StringUtils.isNotEmpty(sendReportInfo.getLocalpath()) || StringUtils.isNotEmpty(sendReportInfo.getEmailpwd())
                || StringUtils.isNotEmpty(sendReportInfo.getEmailto()) || StringUtils.isNotEmpty(sendReportInfo.getEmailuser())
                || StringUtils.isNotEmpty(sendReportInfo.getSftpport())) {
            LOGGER.warn("try to modify not editable properties of sftp send task is not allowed!");
            return false;
        }

        // Marks the SFTP update as allowed by restoring error code 10000.
        exportResultInfo1.setErrorCode(10000);
        return true;
    }

    /**
     * preValidExportTaskInfo
     *
     * @param viewExportTaskInfo viewExportTaskInfo
     * @param exportResultInfo1  exportResultInfo1
     * @return boolean
     */
    private boolean preValidExportTaskInfo(String viewExportTaskInfo, ExportResultInfo exportResultInfo1) {
        ExportReportInfo exportReportInfo = JsonUtil.fromJson(viewExportTaskInfo, ExportReportInfo.class);
        // As in preValidSendTaskInfo, code 1 stays unless every check passes.
        exportResultInfo1.setErrorCode(1);
        try {
            // The stored export task is looked up by the task id inside the incoming JSON.
            List<ExportReportInfo> exportReportInfos = autoExportSendService.getExportReportInfoById(exportReportInfo.getTaskId());
            if (exportReportInfos.isEmpty()) {
                return false;
            }
            ExportReportInfo oriTask = exportReportInfos.get(0);
            // Zip flag, export-time-in-name flag, start and end time, export type, period, report
            // framework id, send method and task name must all match the stored task; a single
            // difference refuses the whole update.
            if (oriTask.isNeedZip() != exportReportInfo.isNeedZip()
                    || oriTask.isReportNameExportTimeFlag() != exportReportInfo.isReportNameExportTimeFlag()
                    || oriTask.getEndTime() != exportReportInfo.getEndTime()
                    || !oriTask.getExportType().equals(exportReportInfo.getExportType())
                    || !oriTask.getPeriod().equals(exportReportInfo.getPeriod())
                    || !oriTask.getReportFrameworkId().equals(exportReportInfo.getReportFrameworkId())
                    || !oriTask.getSendMethod().equals(exportReportInfo.getSendMethod())
                    || oriTask.getStartTime() != exportReportInfo.getStartTime()
                    || !oriTask.getTaskName().equals(exportReportInfo.getTaskName())) {
                LOGGER.warn("try to modify not editable properties of export task is not allowed!");
                return false;
            }

            // Only when all locked fields match does the error code return to 10000.
            exportResultInfo1.setErrorCode(10000);
            return true;

        } catch (ServiceException e) {
            // A lookup failure counts as a refusal with error code 1.
            LOGGER.warn("get original export task info failed, task id {}", exportReportInfo.getTaskId());
            return false;
        }
    }

    /**
     * showTaskList
     *
     * @param dataSource dataSource
     * @return List<ExportReportInfo>
     * @throws ServiceException ServiceException
     */
    public List<ExportReportInfo> showTaskList(String dataSource) throws ServiceException {
        LOGGER.warn("[Begin], AutoExportSendResource updateExportSendTask start");
        // Lists the export tasks the service returns for the given data source.
        return autoExportSendService.showTaskList(dataSource);
    }

    /**
     * testConnectInfo
     *
     * @param sftpInfo    sftpInfo
     * @param httpContext httpContext
     * @return String
     * @throws ServiceException ServiceException
     */
    public String testConnectInfo(Map<String, String> sftpInfo, HttpContext httpContext) throws ServiceException {
        // Forwards the connection details map to the service and returns its text result
        // unchanged.
        return autoExportSendService.testConnectInfo(sftpInfo, httpContext);
    }

    /**
     * getAutoExportSendService
     *
     * @return IAutoExportSendService
     */
    public IAutoExportSendService getAutoExportSendService() {
        return autoExportSendService;
    }

    /**
     * setAutoExportSendService
     *
     * @param autoExportSendService autoExportSendService
     */
    public void setAutoExportSendService(IAutoExportSendService autoExportSendService) {
        this.autoExportSendService = autoExportSendService;
    }
}
