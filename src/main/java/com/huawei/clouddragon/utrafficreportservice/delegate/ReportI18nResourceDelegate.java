package com.huawei.clouddragon.utrafficreportservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;

/**
 * 报表国际化资源服务接口
 */
@Path("/utrafficreportservice/v1/report/pub")
public interface ReportI18nResourceDelegate {
    /**
     * 按语言和数据源查询报表国际化资源
     *
     * @param context 调用上下文
     * @param languageKey 语言（en或zh）
     * @param dsName 数据源名称
     * @return 国际化资源（JSON）
     */
    @GET
    @Path("/i18n")
    @Produces("application/json")
    String getI18nResource(HttpContext context, @QueryParam("languageKey") String languageKey,
        @QueryParam("dsName") String dsName);
}
