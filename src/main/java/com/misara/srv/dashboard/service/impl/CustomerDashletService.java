/*
 * Customer-scene dashlet service: it keeps the base class's mapper lookup and supplies a
 * preFilterDashlets that only logs.
 */
package com.misara.srv.dashboard.service.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.clouddragon.utrafficreportservice.model.Dashlet;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.srv.dashboard.setting.SolutionType;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 操作[客户定制]场景
 */
@Service
public class CustomerDashletService extends AbstractDashletService {
    // 仪表板日志记录器
    protected static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(CustomerDashletService.class);

    /**
     * The list is returned exactly as the mapper produced it, with no entries removed or changed.
     */
    @Override
    public void preFilterDashlets(SolutionType appType, List<Dashlet> dashlets) throws ServiceException {
        // 该场景下暂无预处理
        LOGGER.info("customer scene, nothing to do!");
    }
}
