/*
 * Adapts the export delegate interface to ExportReportResource: each method takes JSON text from
 * the caller, deserializes it into the resource's DTO with JsonUtil, logs the call and forwards
 * the DTO together with the HttpContext. The class holds no state beyond the injected resource,
 * and the resource's return value is handed back unchanged.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.delegate.ExportReportServiceDelegate;
import com.ralledor.framework.report.dto.ExportReportTemplate;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.misara.app.report.resource.ExportReportResource;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 
 * 报表导出委托接口实现类
 * 
 */
@Component
public class ExportReportServiceDelegateImpl implements ExportReportServiceDelegate {

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ExportReportServiceDelegateImpl.class);

    @Autowired
    private ExportReportResource exportReportResource;

    @Override
    public String exportCommonReport(HttpContext context, String exportReportTemplate)
            throws ServiceException {
        LOGGER.info("[Begin]: exportCommonReport exportReportTemplate {}", exportReportTemplate);
        // The template arrives as a JSON string and is logged raw before parsing, so the log shows
        // exactly what the caller sent.
        ExportReportTemplate exportReportTemplateObj = JsonUtil.fromJson(exportReportTemplate,
                ExportReportTemplate.class);
        return exportReportResource.exportCommonReport(exportReportTemplateObj, context);
    }

    @Override
    public Integer getTotalRecords(HttpContext context, String dsName, String queryCondition)
            throws ServiceException {
        // Here the condition is parsed first because the log line below prints the parsed DTO's
        // toString rather than the raw JSON.
        QueryConditionDto queryConditionDtoObj = JsonUtil.fromJson(queryCondition,
                QueryConditionDto.class);
        LOGGER.info("[Begin]: getTotalRecords  dsName {} queryCondition {}", dsName,
                queryConditionDtoObj.toString());
        return exportReportResource.getTotalRecords(dsName, queryConditionDtoObj, context);
    }

}
