/*
 * Passes export requests straight through to the IExportReportService bean named
 * exportReportWebsiteService, logging only the method name on entry. Nothing is converted here:
 * template and query strings go to the service as raw text, and the service's results come back as
 * they are.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.delegate.ExportReportWebsiteResourceDelegate;
import com.huawei.clouddragon.utrafficreportservice.model.TaskNumResp;
import com.misara.website.app.report.service.inf.IExportReportService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class ExportReportWebsiteResourceDelegateImpl implements ExportReportWebsiteResourceDelegate {

    private static final Logger LOGGER = OssLogFactory
            .getLogger(ExportReportWebsiteResourceDelegateImpl.class);

    /**
     * The qualifier picks the bean named exportReportWebsiteService among IExportReportService
     * implementations, so renaming that bean makes this required injection fail at startup.
     */
    @Autowired
    @Qualifier("exportReportWebsiteService")
    private IExportReportService exportReportService;

    @Override
    public String exportCommonReport(HttpContext context, String exportReportTemplate)
            throws ServiceException {
        LOGGER.info("[Begin]: exportCommonReport");
        return exportReportService.exportCommonReport(context, exportReportTemplate);

    }

    @Override
    public TaskNumResp getExportTaskNum(HttpContext context) throws ServiceException {
        LOGGER.info("[Begin]: getExportTaskNum");
        // The HttpContext is received but not forwarded; the service is called with no arguments.
        return exportReportService.getExportTaskNum();

    }

    @Override
    public String getTotalRecords(HttpContext context, String dsName, String queryCondition)
            throws ServiceException {
        LOGGER.info("[Begin]: getTotalRecords");
        return exportReportService.getTotalRecords(context, dsName, queryCondition);
    }

}
