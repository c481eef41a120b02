/*
 * Reports the status of an exported report file by name, first checking the name with
 * ExportReportParamCheckUtils and only then asking the injected ExportReportDownLoadService, so a
 * name that fails the check never reaches the service.
 */
package com.misara.app.report.resource;

import com.huawei.bsp.roa.common.HttpContext;
import com.ralledor.framework.report.service.ExportReportDownLoadService;
import com.ralledor.framework.report.util.ExportReportParamCheckUtils;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * FileManagerResource
 *
 */
@Service
public class FileManagerResource {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(FileManagerResource.class);


    /**
     * Resolved by Spring under the bean name exportReportDownLoadService.
     */
    @Autowired
    @Qualifier("exportReportDownLoadService")
    private ExportReportDownLoadService exportReportDownLoadService;

    /**
     * getFileStatus
     *
     * @param fileName    fileName
     * @param httpContext httpContext
     * @return int
     */
    public int getFileStatus(String fileName, HttpContext httpContext) {
        LOGGER.warn("[Commoninfo]: query file status: {}", fileName);

        // A name that fails the check is answered with -1 without calling the service, so callers
        // must treat -1 as a rejected name.
        if (ExportReportParamCheckUtils.isInvalidQueryName(fileName)) {
            return -1;
        }

        // For a name that passes the check, the status value is whatever the download service
        // reports.
        return exportReportDownLoadService.getFileStatus(fileName);
    }

    /**
     * setExportReportDownLoadService
     *
     * @param exportReportDownLoadService exportReportDownLoadService
     */
    public void setExportReportDownLoadService(ExportReportDownLoadService exportReportDownLoadService) {
        this.exportReportDownLoadService = exportReportDownLoadService;
    }

}
