/*
 * Thin entry point for common report export: both methods pass their arguments and the request
 * context straight to the injected IExportReportService and return its result unchanged, adding
 * only a log line for exports.
 */
package com.misara.app.report.resource;

import com.huawei.bsp.roa.common.HttpContext;
import com.ralledor.framework.report.dto.ExportReportTemplate;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.misara.app.report.service.inf.IExportReportService;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * ExportReportResource
 *
 */
@Service
public class ExportReportResource {

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ExportReportResource.class);
    /**
     * Resolved by Spring under the bean name exportReportServiceImpl; the setter lets it be
     * replaced.
     */
    @Autowired
    @Qualifier("exportReportServiceImpl")
    private IExportReportService exportReportService;


    /**
     * exportCommonReport
     *
     * @param exportReportTemplate exportReportTemplate
     * @param httpContext          httpContext
     * @return String
     */
    public String exportCommonReport(ExportReportTemplate exportReportTemplate, HttpContext httpContext) {
        LOGGER.warn("[Commoninfo]: exportCommonReport: {}", exportReportTemplate);
        // The template is logged before the service call, so the log shows what was requested even
        // if the export later fails.
        return exportReportService.exportCommonReport(exportReportTemplate, httpContext);
    }

    /**
     * getTotalRecords
     *
     * @param dsName         dsName
     * @param queryCondition queryCondition
     * @param httpContext    httpContext
     * @return int
     */
    public int getTotalRecords(String dsName, QueryConditionDto queryCondition, HttpContext httpContext) {
        // The record count for the given data source and query condition comes entirely from the
        // service.
        return exportReportService.getTotalRecords(dsName, queryCondition, httpContext);
    }

    /**
     * setExportReportService
     *
     * @param exportReportService exportReportService
     */
    public void setExportReportService(IExportReportService exportReportService) {
        this.exportReportService = exportReportService;
    }

}
