package com.huawei.clouddragon.utrafficreportservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;

/**
 * 微服务信息接口
 */
@Path("/utrafficreportservice/v1")
public interface UtrafficReportServiceDelegate {
    /**
     * 获取服务信息
     *
     * @param context 调用上下文
     * @return 微服务的描述信息
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/serviceinfo")
    @Produces("text/plain")
    String getServiceInfo(HttpContext context) throws ServiceException;
}
