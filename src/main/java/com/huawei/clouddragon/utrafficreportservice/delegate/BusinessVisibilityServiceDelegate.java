package com.huawei.clouddragon.utrafficreportservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;

/**
 * 业务可视化跳转接口
 */
@Path("/utrafficreportservice/v1/businessvisibility")
public interface BusinessVisibilityServiceDelegate {
    /**
     * 校验并跳转到第三方系统
     *
     * @param context 调用上下文
     * @param type 第三方系统类型（sig或misaRa）
     * @return 第三方系统返回的令牌
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/redirect")
    @Produces("text/plain")
    String verifyAndRedirect2OtherSystem(HttpContext context, @QueryParam("type") String type) throws ServiceException;
}
