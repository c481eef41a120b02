package com.huawei.clouddragon.utrafficreportservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.model.NeListInfo;
import com.huawei.clouddragon.utrafficreportservice.model.ResourceResponse;

/**
 * 资源对象管理服务接口
 */
@Path("/utrafficreportservice/v1/resource")
public interface ResourceManageServiceDelegate {
    /**
     * 按网元过滤条件查询资源
     *
     * @param context 调用上下文
     * @param neListFilter 网元过滤条件
     * @return 资源信息
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/filter")
    @Consumes("application/json")
    @Produces("application/json")
    ResourceResponse getResourcesByFilter(HttpContext context, NeListInfo neListFilter) throws ServiceException;
}
