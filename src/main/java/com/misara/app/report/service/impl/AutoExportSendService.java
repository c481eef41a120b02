/*
 * Exposes the auto export and send task operations by passing each call straight to one
 * QueryTaskInfo. The QueryTaskInfo is built by the class itself rather than injected.
 * getSendReportInfoById is the only method that changes a result: it blanks the sftp password of
 * every returned send record. All other results, and every ServiceException from QueryTaskInfo,
 * pass through unchanged.
 */
package com.misara.app.report.service.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.misara.app.report.handler.autoexportsendreport.QueryTaskInfo;
import com.misara.app.report.handler.autoexporttask.bean.ExportReportInfo;
import com.misara.app.report.handler.autoexporttask.bean.SendReportInfo;
import com.misara.app.report.service.inf.IAutoExportSendService;
import com.misara.app.report.util.ExportResultInfo;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component("autoExportSendServiceImpl")
public class AutoExportSendService implements IAutoExportSendService {
    /**
     * Created with the component rather than by Spring, so every call to this component goes
     * through this one instance.
     */
    private final QueryTaskInfo queryTaskInfo = new QueryTaskInfo();

    @Override
    public List<SendReportInfo> getSendReportInfoById(Long sendTaskId) throws ServiceException {
        // A null result is returned as null; only a non-null list is processed below.
        List<SendReportInfo> result = queryTaskInfo.querySendReportInfoById(sendTaskId);
        // 查询结果清密码
        if (null != result) {
            for (SendReportInfo sendReport : result) {
                // The password is replaced by an empty string, not null, on the returned objects
                // themselves.
                sendReport.setSftppwd("");
            }
        }
        return result;
    }

    @Override
    public List<ExportReportInfo> getExportReportInfoById(Long exportTaskId) throws ServiceException {
        return queryTaskInfo.queryExportReportInfoById(exportTaskId);
    }

    /**
     * The second argument to the time query is always null here; the same holds for showTaskList
     * below.
     */
    @Override
    public List<ExportReportInfo> getExportReportInfoByTime(Long exportTime) throws ServiceException {
        return queryTaskInfo.queryExportReportInfoByTime(exportTime, null);
    }

    @Override
    public ExportResultInfo createExportReportTask(String viewConfInfo, HttpContext httpContext) throws ServiceException {
        return queryTaskInfo.createExportReportTask(viewConfInfo, httpContext);
    }

    @Override
    public ExportResultInfo createSendReportTask(String viewConfInfo, HttpContext httpContext) throws ServiceException {
        return queryTaskInfo.createSendResportTask(viewConfInfo,httpContext);
    }

    @Override
    public ExportResultInfo deleteExportTask(Long exportTaskId,HttpContext httpContext) throws ServiceException {
        return queryTaskInfo.deleteExportTask(exportTaskId,httpContext);
    }

    @Override
    public ExportResultInfo deleteSendTask(Long sendTaskId, HttpContext httpContext) throws ServiceException {
        return queryTaskInfo.deleteSendTask(sendTaskId, httpContext);
    }

    @Override
    public ExportResultInfo updateExportTask(String viewConfInfo) throws ServiceException {
        return queryTaskInfo.updateExportReportTask(viewConfInfo);
    }

    @Override
    public ExportResultInfo updateSendTask(String viewConfInfo,HttpContext httpContext) throws ServiceException {
        return queryTaskInfo.updateSendResportTask(viewConfInfo,httpContext);
    }

    @Override
    public List<ExportReportInfo> showTaskList(String dataSource) throws ServiceException {
        return queryTaskInfo.showTaskList(dataSource, null);
    }

    /**
     * Updates the export task and its send task in one call, with both configurations passed as
     * strings.
     */
    @Override
    public ExportResultInfo updateExportSendTask(String exportInfo, String sendInfo, HttpContext httpContext) throws ServiceException {
        return queryTaskInfo.updateExportSendTask(exportInfo, sendInfo, httpContext);
    }

    /**
     * Returns whatever string QueryTaskInfo produces for the connection test, without interpreting
     * it.
     */
    @Override
    public String testConnectInfo(Map<String, String> taskInfo, HttpContext httpContext) throws ServiceException {
        return queryTaskInfo.testConnectInfo(taskInfo, httpContext);
    }

}
