/*
 * Thin pass-through from the group report delegate interface to the IGroupReportService bean named
 * groupReportWebsiteService. Each of the four methods logs its name on entry and forwards the
 * HttpContext and parameter object unchanged, returning the service's String; unlike
 * GroupReportServiceDelegateImpl, no region setup or JSON conversion happens in this class.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.delegate.GroupReportWebsiteResourceDelegate;
import com.huawei.clouddragon.utrafficreportservice.model.GroupReportExportParameters;
import com.huawei.clouddragon.utrafficreportservice.model.GroupReportParameters;
import com.misara.website.app.report.service.inf.IGroupReportService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class GroupReportWebsiteResourceDelegateImpl implements
        GroupReportWebsiteResourceDelegate {

    private static final Logger LOGGER = OssLogFactory
            .getLogger(GroupReportWebsiteResourceDelegateImpl.class);

    /**
     * The qualifier binds to groupReportWebsiteService; the field name groupReportService does not
     * decide which bean is injected.
     */
    @Autowired
    @Qualifier("groupReportWebsiteService")
    private IGroupReportService groupReportService;

    @Override
    public String getReportData(HttpContext context,
            GroupReportParameters gpParameters) throws ServiceException {
        LOGGER.info("[Begin]: getReportData");
        return groupReportService.getReportData(context, gpParameters);
    }

    @Override
    public String exports(HttpContext context,
            GroupReportExportParameters gpeParameters) throws ServiceException {
        LOGGER.info("[Begin]: exports");
        return groupReportService.exports(context, gpeParameters);
    }

    /**
     * Same shape as getReportData; the Misara data query and its export below differ only in the
     * service method called.
     */
    @Override
    public String getServiceMisaraDatas(HttpContext context,
            GroupReportParameters gpParameters) throws ServiceException {
        LOGGER.info("[Begin]: getServiceMisaraDatas");
        return groupReportService.getServiceMisaraDatas(context, gpParameters);
    }

    @Override
    public String exportServiceMisaraDatas(HttpContext context,
            GroupReportExportParameters gpeParameters) throws ServiceException {
        LOGGER.info("[Begin]: exportServiceMisaraDatas");
        return groupReportService.exportServiceMisaraDatas(context, gpeParameters);
    }

}
