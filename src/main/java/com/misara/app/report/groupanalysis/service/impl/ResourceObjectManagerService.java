/*
 * Spring component that answers a request for resource information by returning whatever the
 * injected report object manager's getNeInfo yields, logging the filter and the result as JSON at
 * warn level.
 */
package com.misara.app.report.groupanalysis.service.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.clouddragon.utrafficreportservice.model.NeListInfo;
import com.huawei.clouddragon.utrafficreportservice.model.ResourceResponse;
import com.misara.app.report.groupanalysis.service.inf.IResourceObjectManagerService;
import com.misara.app.report.service.tasks.ReportObjectManager;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ResourceObjectManagerService implements IResourceObjectManagerService {

    private static final MisaRaLogger LOGGER =
            MisaRaLoggerFactory.getLogger(ResourceObjectManagerService.class);

    @Autowired
    private ReportObjectManager reportObjectManager;

    @Override
    public ResourceResponse getResourceInfoByNe(NeListInfo neListFilter) throws ServiceException
    {
    	// The filter is only logged and not passed on, so each call returns the full NE
    	// information; null values are logged as null instead of being serialized.
    	LOGGER.warn("begin to get All ResourceInfo : {}",neListFilter == null?null:JsonUtil.toJson(neListFilter));
        ResourceResponse respose = reportObjectManager.getNeInfo();
        LOGGER.warn("end to get All ResourceInfo : {}",respose == null?null:JsonUtil.toJson(respose));
        return respose;
    }
}
