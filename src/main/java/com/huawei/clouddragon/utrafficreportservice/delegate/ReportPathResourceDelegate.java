package com.huawei.clouddragon.utrafficreportservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.model.ReportPathDto;

import java.util.List;

/**
 * 报表路径界面接口，转发到报表路径服务
 */
@Path("/reportframework/v1/report")
public interface ReportPathResourceDelegate {
    /**
     * 查询报表路径
     *
     * @param context 调用上下文
     * @param name 名称
     * @return 报表路径列表
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/ReportPath")
    @Produces("application/json")
    List<ReportPathDto> getReportPaths(HttpContext context, @QueryParam("name") String name) throws ServiceException;
}
