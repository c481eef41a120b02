/*
 * Declares dashlet lookups keyed by SolutionType plus a pre-filter; SolutionDashletService
 * implements that filter by removing entries from the given list in place, so callers should pass
 * a modifiable list.
 */
package com.misara.srv.dashboard.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.clouddragon.utrafficreportservice.model.Dashlet;
import com.misara.srv.dashboard.setting.SolutionType;

import java.util.List;

public interface IDashletService {
    public List<Dashlet> getSupportDashlets(SolutionType appType) throws ServiceException;

    public List<Dashlet> getAndCachDashlets(SolutionType appType) throws ServiceException;

    public void preFilterDashlets(SolutionType appType, List<Dashlet> dashlets) throws ServiceException; // NOSONAR

    public Dashlet getDashletContent(String solutionId, String dashletId) throws ServiceException;
}
