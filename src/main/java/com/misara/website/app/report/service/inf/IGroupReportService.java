/*
 * Declares two query-and-export pairs for group and customer reports. The getReportData/exports
 * pair and the getServiceMisaraDatas/exportServiceMisaraDatas pair each take GroupReportParameters
 * for queries and GroupReportExportParameters for exports, and return strings. The final modifiers
 * on the parameters do not bind implementations.
 */
package com.misara.website.app.report.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.model.GroupReportExportParameters;
import com.huawei.clouddragon.utrafficreportservice.model.GroupReportParameters;

import org.springframework.stereotype.Service;

/**
 * 集团/客户分析和资源报表-接口类
 *
 */
@Service
public interface IGroupReportService {

    /**
     * Query side of the first pair; its export counterpart is exports.
     */
    String getReportData(HttpContext context, final GroupReportParameters body) throws ServiceException;

    String exports(HttpContext context, final GroupReportExportParameters reqParams) throws ServiceException;

    /**
     * Query side of the second pair; its export counterpart is exportServiceMisaraDatas.
     */
    String getServiceMisaraDatas(HttpContext context, final GroupReportParameters body) throws ServiceException;

    String exportServiceMisaraDatas(HttpContext context, final GroupReportExportParameters reqParams) throws ServiceException;
}
