package com.ralledor.app.dashboard.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.model.DashboardResourceInfo;
import com.huawei.clouddragon.utrafficreportservice.model.DashletGroup;
import com.huawei.clouddragon.utrafficreportservice.model.Portal;

import java.util.List;

/**
 * portal service interface
 * 
 */

public interface IPortalService {

    /**
     * get portal 
     * 
     * @param tenantId
     * @param portalId
     * @return portal
     * @throws ServiceException
     */
    Portal getPortal(String tenantId, String portalId)
            throws ServiceException;
   

    /**
     * save portal
     * 
     * @return
     * @throws ServiceException 
     */
    String savePortal(String tenantId, String portalId, Portal portal,
            String userId, HttpContext httpContext)
            throws ServiceException;
    

    
    /**
     * get portal config
     * 
     * @return dashlet groups
     * @throws ServiceException
     */
    public List<DashletGroup> getPortalConfig(String dashboardNamespace)
                throws ServiceException;



    /**
     * get resource info
     * 
     * @return resourceInfo
     * @throws ServiceException 
     */
     public List<DashboardResourceInfo> getResourceinfo(String tenantId, String userId,
                                     String portalId, String dataDomain) throws ServiceException;


}
