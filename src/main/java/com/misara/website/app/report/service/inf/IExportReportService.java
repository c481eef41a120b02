/*
 * Declares report export operations: starting an export from a request body, counting the records
 * for a data source and query condition, and reading export task counts as a TaskNumResp.
 */
package com.misara.website.app.report.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.model.TaskNumResp;

import org.springframework.stereotype.Service;

@Service
public interface IExportReportService {
    String exportCommonReport(HttpContext context, String body) throws ServiceException;
    String getTotalRecords(HttpContext context, String dsName, String queryCondition) throws ServiceException;
    /**
     * The only method here that takes no context and declares no ServiceException.
     */
    TaskNumResp getExportTaskNum();
}
