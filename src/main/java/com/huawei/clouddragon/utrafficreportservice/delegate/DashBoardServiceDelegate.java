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
import com.huawei.clouddragon.utrafficreportservice.model.Dashlet;
import com.huawei.clouddragon.utrafficreportservice.model.DashletGroup;
import com.huawei.clouddragon.utrafficreportservice.model.InstanceReq;
import com.huawei.clouddragon.utrafficreportservice.model.InstanceRsp;
import com.huawei.clouddragon.utrafficreportservice.model.Portal;
import com.huawei.clouddragon.utrafficreportservice.model.ShareVO;

import java.util.List;

/**
 * 仪表盘服务接口
 */
@Path("/reportframeworkservice/v1/dashboard")
public interface DashBoardServiceDelegate {
    /**
     * 查询用户门户
     *
     * @param context 调用上下文
     * @param solutionID 解决方案ID
     * @param userid 用户ID
     * @return 门户信息
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/portal")
    @Produces("application/json")
    Portal getPortal(HttpContext context, @QueryParam("solutionId") String solutionID,
        @QueryParam("userid") String userid) throws ServiceException;

    /**
     * 保存用户门户
     *
     * @param context 调用上下文
     * @param solutionID 解决方案ID
     * @param userid 用户ID
     * @param operation 操作类型
     * @param portalId 门户页签ID
     * @param portal 门户信息
     * @return success或fail
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/portal")
    @Consumes("application/json")
    @Produces("text/plain")
    String savePortal(HttpContext context, @QueryParam("solutionId") String solutionID,
        @QueryParam("userid") String userid, @QueryParam("operation") String operation,
        @QueryParam("portalId") String portalId, Portal portal) throws ServiceException;

    /**
     * 查询Dashlet分组
     *
     * @param context 调用上下文
     * @param solutionID 解决方案ID
     * @return Dashlet分组列表
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/dashletgroups")
    @Produces("application/json")
    List<DashletGroup> queryDashletgroups(HttpContext context, @QueryParam("solutionId") String solutionID)
        throws ServiceException;

    /**
     * 更新支持的Dashlet
     *
     * @param context 调用上下文
     * @return 更新结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/dashletgroups")
    @Produces("text/plain")
    String updateDashletgroups(HttpContext context) throws ServiceException;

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
     * 查询Dashlet内容
     *
     * @param context 调用上下文
     * @param solutionId 解决方案ID
     * @param dashletId Dashlet ID
     * @return Dashlet内容
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/dashlet")
    @Produces("application/json")
    Dashlet getDashletContent(HttpContext context, @QueryParam("solutionId") String solutionId,
        @QueryParam("dashletId") String dashletId) throws ServiceException;

    /**
     * 查询仪表盘资源信息
     *
     * @param context 调用上下文
     * @param solutionId 解决方案ID
     * @return 资源信息列表
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/resourceinfo")
    @Produces("application/json")
    List<DashboardResourceInfo> getResourceinfo(HttpContext context, @QueryParam("solutionId") String solutionId)
        throws ServiceException;

    /**
     * 共享门户页签
     *
     * @param context 调用上下文
     * @param shareVO 共享信息
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/sharetabpage")
    @Consumes("application/json")
    void shareTabPage(HttpContext context, ShareVO shareVO) throws ServiceException;
}
