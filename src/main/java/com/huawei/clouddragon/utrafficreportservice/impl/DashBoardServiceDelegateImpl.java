/*
 * Forwards dashboard operations to the dashboard, instance and solution-dashlet services and
 * returns their results unconverted. Unlike the resource delegate, callers pass the user ID in
 * explicitly; none of these methods reads the HttpContext. shareTabPage is the only method that
 * unpacks its argument, splitting a ShareVO into source user, target users and wall before calling
 * the service.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.delegate.DashBoardServiceDelegate;
import com.huawei.clouddragon.utrafficreportservice.model.DashboardResourceInfo;
import com.huawei.clouddragon.utrafficreportservice.model.Dashlet;
import com.huawei.clouddragon.utrafficreportservice.model.DashletGroup;
import com.huawei.clouddragon.utrafficreportservice.model.InstanceReq;
import com.huawei.clouddragon.utrafficreportservice.model.InstanceRsp;
import com.huawei.clouddragon.utrafficreportservice.model.Portal;
import com.huawei.clouddragon.utrafficreportservice.model.ShareVO;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.srv.dashboard.service.inf.IDashboardService;
import com.misara.srv.dashboard.service.inf.IDashletService;
import com.misara.srv.dashboard.service.inf.IInstanceService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * DashBoardServiceDelegate impl
 *
 */
@Component
public class DashBoardServiceDelegateImpl implements DashBoardServiceDelegate {
    
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(DashBoardResourceDelegateImpl.class);
    
    @Autowired
    private IDashboardService dashboardService;

    @Autowired
    private IInstanceService instanceService;

    /**
     * Picks the IDashletService bean registered under this name, so this delegate is always bound
     * to that implementation whatever others exist.
     */
    @Autowired
    @Qualifier("solutionDashletService")
    private IDashletService solutionDashletService;
    
    
    
	public Portal getPortal(HttpContext context, String solutionID, String userid)
			throws ServiceException {
		// The service takes solutionID first and userid second, in the same order as this method's
		// parameters.
		return dashboardService.getPortal(solutionID, userid);
	}


	public String savePortal(HttpContext context, String solutionID, String userid, String operation, String portalId,
			Portal portal) throws ServiceException {
		// updatePortal takes userid before solutionID, the reverse of getPortal, so check the
		// order when changing either call.
		return dashboardService.updatePortal(userid, solutionID, portal, operation, portalId);
	}


	public List<DashletGroup> queryDashletgroups(HttpContext context, String solutionID) throws ServiceException {
		 LOGGER.info("queryDashletgroups solutionID {}", solutionID);
		
		return dashboardService.getDashletGroups(solutionID);
	}


	public String updateDashletgroups(HttpContext context) throws ServiceException {
		LOGGER.warn("updateDashBoardFile");
		// Takes no input; whatever the service returns is passed straight back to the caller.
		return dashboardService.updateSupportDashlets();
	}


	public InstanceRsp creatMultiInstance(HttpContext context, InstanceReq req) throws ServiceException {
		// The request is serialised to JSON only for logging; the original object is what goes to
		// the service.
		LOGGER.info("creatMultiInstance req {}", JsonUtil.toJson(req));
        return instanceService.createMultiIntance(req);
	}


	public Dashlet getDashletContent(HttpContext context, String solutionId, String dashletId) throws ServiceException {
		LOGGER.warn("getDashletContent solutionId {} dashletId {}", solutionId, dashletId);
		return solutionDashletService.getDashletContent(solutionId, dashletId);
	}

	public List<DashboardResourceInfo> getResourceinfo(HttpContext context, String solutionId) throws ServiceException {
		LOGGER.warn("getResourceinfo solutionId {}",solutionId);
		return dashboardService.getResourceinfo(solutionId);
	}

	public void shareTabPage(HttpContext context, ShareVO shareVO) throws ServiceException {
		// A null shareVO throws NullPointerException here, before anything is logged or shared.
		String srcUserId = shareVO.getSrcUserId();
		List<String> dstUserIds = shareVO.getDstUserIds();
		String wallId = shareVO.getWallId();
		
		LOGGER.warn("shareTabPage srcUserId {} dstUserIds {} wallId {}", srcUserId, dstUserIds, wallId);
		// Returns nothing; a failed share can only be reported through an exception from the
		// service.
		dashboardService.shareTabPage(srcUserId, dstUserIds, wallId);
	}
}
