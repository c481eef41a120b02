/*
 * Loads the dashlets supported by a solution type from the dashlet mapper, then lets each subclass
 * adjust them through preFilterDashlets before returning them. getSupportDashlets delegates to
 * getAndCachDashlets and reports an IllegalArgumentException as a ServiceException.
 * getDashletContent reads a single dashlet by solution and dashlet ID.
 */
package com.misara.srv.dashboard.service.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.clouddragon.reportframeworkservice.dao.AbstractDao;
import com.huawei.clouddragon.utrafficreportservice.model.Dashlet;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.srv.dashboard.mapper.DashletMapper;
import com.misara.srv.dashboard.service.inf.IDashletService;
import com.misara.srv.dashboard.setting.SolutionType;

import java.util.Collections;
import java.util.List;

public abstract class AbstractDashletService extends AbstractDao implements IDashletService {
    // 仪表板日志记录器
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(AbstractDashletService.class);

    @Override
    public List<Dashlet> getSupportDashlets(SolutionType appType) throws ServiceException {
        try {
            return getAndCachDashlets(appType);
        } catch (IllegalArgumentException e) {
            LOGGER.error("[ServiceException]: convert failed! {}", e.getMessage());
            throw new ServiceException("convert failed!");
        }
    }

    @Override
    public List<Dashlet> getAndCachDashlets(SolutionType appType) throws ServiceException {
        DashletMapper mapper = getMapper(DashletMapper.class);
        // Dashlets are selected by the type's flag, not by its value.
        List<Dashlet> dashlets = mapper.getDashletByAppId(appType.getFlag());
        // A null mapper result becomes an immutable empty list, so preFilterDashlets is never
        // called with null.
        if (dashlets == null) {
            return Collections.emptyList();
        }
        // The subclass may change the list in place, and the changed list is what callers get.
        preFilterDashlets(appType, dashlets);
        return dashlets;
    }

    @Override
    public Dashlet getDashletContent(String solutionId, String dashletId) throws ServiceException {
        DashletMapper mapper = getMapper(DashletMapper.class);
        return mapper.getDashletContent(solutionId, dashletId);
    }

}
