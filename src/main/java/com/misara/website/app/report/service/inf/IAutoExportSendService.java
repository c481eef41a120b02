/*
 * Declares the operations for export-and-send tasks: creating them from a body or from GET-style
 * parameters, updating, deleting, querying by task id or by time, listing by data source, and
 * testing connection information. Every method returns its result as a string and may throw
 * ServiceException.
 */
package com.misara.website.app.report.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;

import org.springframework.stereotype.Service;

@Service
public interface IAutoExportSendService {
    /**
     * The task definition arrives as a single body string, not as a typed model.
     */
    String createExportSendTask(HttpContext context, String body) throws ServiceException;

    /**
     * Takes the send task alongside the export task.
     */
    String createExportSendTaskByGet(HttpContext context, String exportTask, String sendTask) throws ServiceException;

    String createExportTaskByGet(HttpContext context, String viewConfInfo) throws ServiceException;

    String createSendTaskByGet(HttpContext context, String viewConfInfo) throws ServiceException;

    /**
     * Tasks are identified by a long id, as in the query methods below.
     */
    String deleteTask(HttpContext context, long taskId) throws ServiceException;

    String updateExportSendTask(HttpContext context, String body) throws ServiceException;

    String queryExportSendTask(HttpContext context, long taskId) throws ServiceException;

    String queryExportTask(HttpContext context, long taskId) throws ServiceException;

    /**
     * Looks tasks up by a long time value instead of a task id.
     */
    String queryExportTaskByTime(HttpContext context, long time) throws ServiceException;

    String querySendTask(HttpContext context, long taskId) throws ServiceException;

    String showTaskList(HttpContext context, String dataSource) throws ServiceException;

    /**
     * Connection details to test are passed as a body string.
     */
    String testConnectInfo(HttpContext context, String body) throws ServiceException;
}
