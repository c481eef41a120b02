/*
 * Export task callback that writes one report file for one set of export parameters through an
 * AbstractHandler and records the outcome. The task id is the SHA-256 of the parameters' toString,
 * cached in the taskId field by whichever of generateFileName or exportReportData runs first.
 * TaskUtil maps that id to a status and a finished file name, so identical parameters reuse an
 * existing file instead of exporting again. The download service gets a file status of 0 when a
 * new name is generated, 1 on success or reuse, and -1 on failure.
 */
package com.huawei.nce.reportservice.handler;

import com.huawei.nce.reportservice.model.ExportBO;
import com.huawei.nce.reportservice.plugins.util.GroupReportI18nUtil;
import com.huawei.nce.reportservice.plugins.util.SHAUtil;
import com.huawei.nce.reportservice.plugins.util.TaskStatusEnum;
import com.huawei.nce.reportservice.plugins.util.TaskUtil;
import com.ralledor.framework.report.service.ExportReportDownLoadService;
import com.ralledor.framework.report.service.inf.IExportReportHandler;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type Group export handler.
 */
public class GroupExportHandler implements IExportReportHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(GroupExportHandler.class);

    private ExportReportDownLoadService downLoadService;

    private AbstractHandler handler;

    private String taskId;

    GroupExportHandler(ExportReportDownLoadService downLoadService, AbstractHandler handler) {
        this.downLoadService = downLoadService;
        this.handler = handler;
    }

    @Override
    public void exportReportData(String fileName, Object o) {
        ExportBO exportParam = (ExportBO) o;
        taskId = getTaskId(exportParam);
        String taskFileName = TaskUtil.getFileName(taskId);
        // A file recorded for this task id that still exists on disk is reused: the new file name
        // is marked 1 and nothing is exported, and the task status is left unchanged.
        if (StringUtils.isNotEmpty(taskFileName)) {
            String taskFileAllPath = downLoadService.getExportDir() + File.separator + taskFileName;
            File taskFile = new File(taskFileAllPath);
            if (taskFile.exists()) {
                LOGGER.warn("the file [ {} ] has exists, param is {}", TaskUtil.getFileName(taskId),
                    exportParam);
                downLoadService.setFileStatus(fileName, 1);
                return;
            }
        }
        String exportType = exportParam.getExportType();
        boolean success = false;
        try {
            // Export types are matched case-insensitively; any type other than CSV or XLS leaves
            // success false and ends in the failure branch.
            if ("CSV".equalsIgnoreCase(exportType)) {
                success = handler.exportToCsv(fileName, exportParam);
            } else if ("XLS".equalsIgnoreCase(exportType)) {
                success = handler.exportToExcel(fileName, exportParam);
            }
        } catch (Exception e) {
            TaskUtil.setTaskStatus(taskId, TaskStatusEnum.FAILED);
            LOGGER.error("export report data error", e);
        }
        if (!success) {
            downLoadService.setFileStatus(fileName, -1);
            TaskUtil.setTaskStatus(taskId, TaskStatusEnum.FAILED);
        } else {
            downLoadService.setFileStatus(fileName, 1);
            TaskUtil.setTaskStatus(taskId, TaskStatusEnum.FINISHED);
            // Recording the file name lets a later generateFileName call with the same parameters
            // return this name.
            TaskUtil.setFileName(taskId, fileName);
        }
    }

    @Override
    public String generateFileName(Object o) {
        taskId = getTaskId((ExportBO) o);
        String fileName = TaskUtil.getFileName(taskId);
        // A name already recorded for the same task id is returned without resetting its file
        // status.
        if (StringUtils.isNotEmpty(fileName)) {
            return fileName;
        }
        fileName = getFileName((ExportBO) o);
        downLoadService.setFileStatus(fileName, 0);
        return fileName;
    }

    @Override
    public boolean checkParams(Object o) {
        return true;
    }

    private String getTaskId(ExportBO exportParam) {
        if (taskId != null) {
            return taskId;
        } else {
            // 根据导出参数生成taskId
            taskId = SHAUtil.getSha256Str(exportParam.toString());
            return taskId;
        }
    }

    private String getFileName(ExportBO exportParam) {
        return GroupReportI18nUtil.getExportFileName(exportParam.getReportName(), exportParam);
    }
}
