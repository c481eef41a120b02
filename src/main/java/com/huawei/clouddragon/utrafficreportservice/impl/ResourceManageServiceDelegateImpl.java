/*
 * Forwards a network-element filter to IResourceObjectManagerService and returns that service's
 * ResourceResponse unchanged; the HTTP context is not used.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.delegate.ResourceManageServiceDelegate;
import com.huawei.clouddragon.utrafficreportservice.model.NeListInfo;
import com.huawei.clouddragon.utrafficreportservice.model.ResourceResponse;
import com.misara.app.report.groupanalysis.service.inf.IResourceObjectManagerService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * ResourceManageService的实现类
 *
 */
@Component
public class ResourceManageServiceDelegateImpl implements ResourceManageServiceDelegate
{
    /**
     * Injected by Spring and used as the sole source of results.
     */
    @Autowired
    private IResourceObjectManagerService iResourceObjectManagerService;
    
    /**
     * 根据过滤条件返回结果
     * @return ResourceResponse
     *
     */
    @Override
    public ResourceResponse getResourcesByFilter(HttpContext context, NeListInfo neListFilter) throws ServiceException
    {
        // No input check or conversion is done here, so a null filter goes straight to the
        // service.
        return iResourceObjectManagerService.getResourceInfoByNe(neListFilter);
    }

}
