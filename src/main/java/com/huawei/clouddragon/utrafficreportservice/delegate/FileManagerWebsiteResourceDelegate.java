package com.huawei.clouddragon.utrafficreportservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;

/**
 * 导出文件管理界面接口，转发到导出文件管理服务
 */
@Path("/utrafficreportservice/v1/web/export")
public interface FileManagerWebsiteResourceDelegate {
    /**
     * 查询导出文件状态
     *
     * @param context 调用上下文
     * @param fileName 导出文件名
     * @return 文件状态
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/filestatus")
    @Produces("application/json")
    String getFileStatus(HttpContext context, @QueryParam("fileName") String fileName) throws ServiceException;
}
