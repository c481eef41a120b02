/*
 * Reports a fixed description string for the report microservice through the delegate interface,
 * as a Spring component; the call context is not read.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.delegate.UtrafficReportServiceDelegate;

import org.springframework.stereotype.Component;

@Component
public class MisaraReportServiceDelegateImpl implements UtrafficReportServiceDelegate {
    /**
     * 获取服务信息
     *
     * @param context 调用上下文
     * @return 该参数返回微服务的描述信息
     * @throws ServiceException 调用异常
     */
    @Override
    public String getServiceInfo(HttpContext context) throws ServiceException {
        // The same literal is returned on every call, whatever the context holds.
        return "MisaraReportService";
    }
}
