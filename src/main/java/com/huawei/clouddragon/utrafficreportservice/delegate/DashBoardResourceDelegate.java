package com.huawei.clouddragon.utrafficreportservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.model.DashboardResourceInfo;
import com.huawei.clouddragon.utrafficreportservice.model.DashletGroup;
import com.huawei.clouddragon.utrafficreportservice.model.InstanceReq;
import com.huawei.clouddragon.utrafficreportservice.model.InstanceRsp;
import com.huawei.clouddragon.utrafficreportservice.model.Portal;

import java.util.List;

/**
 * 仪表盘界面接口，转发到仪表盘服务
 */
@Path("/reportframework/v1/dashboard")
public interface DashBoardResourceDelegate {
    /**
     * 查询当前用户门户
     *
     * @param context 调用上下文
     * @param solutionId 解决方案ID
     * @return 门户信息
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/portal")
    @Produces("application/json")
    Portal getPortal(HttpContext context, @QueryParam("solutionId") String solutionId) throws ServiceException;

    /**
     * 保存当前用户门户
     *
     * @param context 调用上下文
     * @param operation 操作类型
     * @param portalId 门户页签ID
     * @param appID 解决方案ID
     * @param portal 门户信息
     * @return 保存时间戳
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/portal")
    @Consumes("application/json")
    @Produces("application/json")
    String savePortal(HttpContext context, @QueryParam("operation") String operation,
        @QueryParam("portalId") String portalId, @QueryParam("solutionId") String appID, Portal portal)
        throws ServiceException;

    /**
     * 查询Dashlet分组
     *
     * @param context 调用上下文
     * @param solutionId 解决方案ID
     * @return Dashlet分组列表
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/dashletgroups")
    @Produces("application/json")
    List<DashletGroup> getDashletGroups(HttpContext context, @QueryParam("solutionId") String solutionId)
        throws ServiceException;

    /**
     * 批量创建实例
     *
     * @param context 调用上下文
     * @param req 实例请求
     * @return 实例响应
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/instances")
    @Consumes("application/json")
    @Produces("application/json")
    InstanceRsp creatMultiInstance(HttpContext context, InstanceReq req) throws ServiceException;

    /**
     * 查询仪表盘资源信息
     *
     * @param context 调用上下文
     * @param solutionId 解决方案ID
     * @param modelType 模型类型
     * @param resTypeId 资源类型ID
     * @param dsname 数据源名称
     * @return 资源信息列表
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/resourceinfo")
    @Produces("application/json")
    List<DashboardResourceInfo> getResourceinfo(HttpContext context, @QueryParam("solutionId") String solutionId,
        @QueryParam("modelType") String modelType, @QueryParam("resTypeId") String resTypeId,
        @QueryParam("dsname") String dsname) throws ServiceException;
}
