/*
 * Serves group report queries and exports through GroupReportResource, first handing the HTTP
 * request to the region service in every method. Query methods receive a JsonNode from the
 * resource and serialize it to a JSON string with JsonUtil, while export methods return the
 * resource's String as is. The request is the only per-call input given to the region service; the
 * resource itself never sees the HttpContext.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.delegate.GroupReportServiceDelegate;
import com.huawei.clouddragon.utrafficreportservice.model.GroupReportExportParameters;
import com.huawei.clouddragon.utrafficreportservice.model.GroupReportParameters;
import com.misara.app.report.resource.GroupReportResource;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.website.app.report.service.inf.IRegionService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class GroupReportServiceDelegateImpl implements GroupReportServiceDelegate {

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(GroupReportServiceDelegateImpl.class);

    @Autowired
    private GroupReportResource groupReportResource;

    /**
     * Package-private field injected by type; it is the only collaborator here that receives the
     * incoming request.
     */
    @Autowired
    IRegionService regionService;
    
    @Override
    public String getReportData(HttpContext context, GroupReportParameters gpParameters)
            throws ServiceException {
        
        // Must run before the resource call: the resource methods take only the parameter object,
        // so this is the one point where the request reaches the region service.
        regionService.setCityNameThreadLocal(context.getHttpServletRequest());
        
        String jsonStr = null;
        JsonNode result = groupReportResource.getReportData(gpParameters);
        // The null initializer above is always replaced here; the JsonNode is turned into its JSON
        // text for the response.
        jsonStr = JsonUtil.toJson(result);
        return jsonStr;
    }

    @Override
    public String exports(HttpContext context, GroupReportExportParameters gpeParameters)
            throws ServiceException {
        
        regionService.setCityNameThreadLocal(context.getHttpServletRequest());
        
        return groupReportResource.exports(gpeParameters);
    }

    @Override
    public String getServiceMisaraDatas(HttpContext context, GroupReportParameters gpParameters)
            throws ServiceException {
        
        regionService.setCityNameThreadLocal(context.getHttpServletRequest());

        String jsonStr = null;
        JsonNode result = groupReportResource.getServiceMisaraDatas(gpParameters);
        jsonStr = JsonUtil.toJson(result);
        return jsonStr;
    }

    @Override
    public String exportServiceMisaraDatas(HttpContext context,
            GroupReportExportParameters gpeParameters) throws ServiceException {
        
        regionService.setCityNameThreadLocal(context.getHttpServletRequest());
        
        return groupReportResource.exportServiceMisaraDatas(gpeParameters);
    }

}
