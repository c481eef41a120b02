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
     * @param userid
     * @param appID
     * @return portal
     * @throws ServiceException
     */
    Portal getPortal(String userid, String appID)
            throws ServiceException;
   

    /**
     * save portal
     * 
     * @return
     * @throws ServiceException 
     */
    String savePortal(String operation, String portalId, Portal newPortal,
            String appID, HttpContext httpContext)
            throws ServiceException;
    

    
    /**
     * get portal config
     * 
     * @return dashlet groups
     * @throws ServiceException
     */
    public List<DashletGroup> getPortalConfig(String appID)
                throws ServiceException;



    /**
     * get resource info
     * 
     * @return resourceInfo
     * @throws ServiceException 
     */
     public List<DashboardResourceInfo> getResourceinfo(String solutionId, String modelType,
                                     String resTypeId, String dsname) throws ServiceException;


}
