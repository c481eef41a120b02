package com.huawei.clouddragon.utrafficreportservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.common.HttpContext;

/**
 * 微服务健康检查接口
 */
@Path("/utrafficreportservice/v1")
public interface UtrafficReportServiceHealthDelegate {
    /**
     * 健康检查
     *
     * @param context 调用上下文
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/health")
    void healthCheck(HttpContext context) throws ServiceException;
}
