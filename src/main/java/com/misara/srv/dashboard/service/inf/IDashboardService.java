/*
 * Declares the dashboard contract: refreshing supported dashlets, listing dashlet groups for a
 * solution, reading and updating a user's portal per app and wall, listing resource info for a
 * solution type, and sharing a tab page from one user to several users, each able to fail with
 * ServiceException.
 */
package com.misara.srv.dashboard.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.clouddragon.utrafficreportservice.model.DashboardResourceInfo;
import com.huawei.clouddragon.utrafficreportservice.model.DashletGroup;
import com.huawei.clouddragon.utrafficreportservice.model.Portal;

import java.util.List;

public interface IDashboardService {

    public String updateSupportDashlets() throws ServiceException;

    public List<DashletGroup> getDashletGroups(String solution) throws ServiceException;

    public Portal getPortal(String appId, String userId) throws ServiceException;

    public String updatePortal(String userId, String appId, Portal portal, String operation, String wallId)
            throws ServiceException;

    public List<DashboardResourceInfo> getResourceinfo(String solutionType) throws ServiceException;

    public String shareTabPage(String srcUserId, List<String> dstUserIds, String wallId) throws ServiceException;

}
