package com.huawei.clouddragon.utrafficreportservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;

/**
 * 报表国际化资源界面接口，转发到报表国际化资源服务
 */
@Path("/utrafficreportservice/v1/pub/report")
public interface ReportI18nWebResourceDelegate {
    /**
     * 按语言和数据源查询报表国际化资源
     *
     * @param httpContext 调用上下文
     * @param languageKey 语言（en或zh）
     * @param dsName 数据源名称
     * @return 国际化资源（JSON）
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/i18n")
    @Produces("application/json")
    String getReportI18n(HttpContext httpContext, @QueryParam("languageKey") String languageKey,
        @QueryParam("dsName") String dsName) throws ServiceException;
}
