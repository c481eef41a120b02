/*
 * Passes dashboard portal requests to the portal and instance services and logs each entry. Only
 * getPortal takes anything from the request context: it reads the user ID from it, so that portals
 * are looked up by user and solution. savePortal hands the whole context on to the portal service,
 * and the other methods do not use it.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.delegate.DashBoardResourceDelegate;
import com.huawei.clouddragon.utrafficreportservice.model.DashboardResourceInfo;
import com.huawei.clouddragon.utrafficreportservice.model.DashletGroup;
import com.huawei.clouddragon.utrafficreportservice.model.InstanceReq;
import com.huawei.clouddragon.utrafficreportservice.model.InstanceRsp;
import com.huawei.clouddragon.utrafficreportservice.model.Portal;
import com.ralledor.app.dashboard.service.inf.IInstanceService;
import com.ralledor.app.dashboard.service.inf.IPortalService;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.HttpContextUtil;
import com.misara.cbb.common.util.JsonUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * DashBoardResourceDelegate impl
 *
 */
@Component
public class DashBoardResourceDelegateImpl implements DashBoardResourceDelegate {
    
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ReportTemplateResourceDelegateImpl.class);
    
    @Autowired
    private IPortalService portalService;

    @Autowired
    private IInstanceService instanceService;

    public Portal getPortal(HttpContext context, String solutionId) throws ServiceException {
        LOGGER.info("[Begin]: getPortal solutionId {}",solutionId);

        // The user is taken from the request context rather than from a parameter, so callers
        // cannot ask for another user's portal.
        String userid = HttpContextUtil.getUserID(context);
        return portalService.getPortal(userid,solutionId);
    }

    public String savePortal(HttpContext context, String operation, String portalId, String appID, Portal portal) throws ServiceException {
        LOGGER.info("[Begin]: savePortal operation {}",operation);


        // The service expects the portal before appID, so the arguments are put in a different
        // order here than in this method's signature.
        return portalService.savePortal(operation,portalId,portal,appID,context);
    }


    public List<DashletGroup> getDashletGroups(HttpContext context, String solutionId) throws ServiceException {
        LOGGER.info("[Begin]: getPortal solutionId {}",solutionId);
        // Returns the service's dashlet group configuration for the solution unchanged, with no
        // user filtering.
        return portalService.getPortalConfig(solutionId);
    }


    public InstanceRsp creatMultiInstance(HttpContext context, InstanceReq req) throws ServiceException {
        // The request is turned into JSON only for this log line.
        LOGGER.info("[Begin]: getPortal InstanceReq {}", JsonUtil.toJson(req));
        return instanceService.createMultiIntance(req);
    }

	public List<DashboardResourceInfo> getResourceinfo(HttpContext context, String solutionId, String modelType,
			String resTypeId, String dsname) throws ServiceException {
		LOGGER.info("[Begin]: getResourceinfo solutionId {}",solutionId);
		// All four filters are passed through as given; any checking is left to the portal
		// service.
		return portalService.getResourceinfo(solutionId, modelType,resTypeId,dsname);
	}
}
