/*
 * Spring component for the report service health delegate; the check does no work and returns
 * normally, so a health call succeeds unless the framework itself fails.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.delegate.UtrafficReportServiceHealthDelegate;

import org.springframework.stereotype.Component;

@Component
public class MisaraReportServiceHealthDelegateImpl implements UtrafficReportServiceHealthDelegate {
    /**
     * 健康检查
     *
     * @param context 调用上下文
     */
    @Override
    public void healthCheck(HttpContext context) throws ServiceException {
    }
}
