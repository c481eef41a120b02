package com.huawei.clouddragon.utrafficreportservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.model.GroupBySourceReq;
import com.huawei.clouddragon.utrafficreportservice.model.ResGroup;

/**
 * 资源组服务接口，用户ID取自请求头userId
 */
@Path("/utrafficreportservice/v1/group")
public interface ResGroupSrvResourceDelegate {
    /**
     * 删除资源组
     *
     * @param context 调用上下文
     * @param groupID 资源组ID
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/deleteResGroup")
    void deleteResGroup(HttpContext context, @QueryParam("groupID") String groupID) throws ServiceException;

    /**
     * 查询资源组汇聚数据
     *
     * @param context 调用上下文
     * @param requeststring 查询请求（JSON）
     * @return 汇聚数据（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/getAggregateDate")
    @Produces("application/json")
    String getAggregateDate(HttpContext context, @QueryParam("requeststring") String requeststring)
        throws ServiceException;

    /**
     * 分页查询资源组
     *
     * @param context 调用上下文
     * @param page 页号
     * @param size 每页大小
     * @param requeststring 资源ID列表（JSON）
     * @return 资源组数据（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/getAllGroup")
    @Produces("application/json")
    String getAllGroup(HttpContext context, @QueryParam("page") int page, @QueryParam("size") int size,
        @QueryParam("requeststring") String requeststring) throws ServiceException;

    /**
     * 按数据源分页查询资源组
     *
     * @param context 调用上下文
     * @param groupBySourceReq 按数据源查询资源组的请求
     * @return 资源组数据（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/getGroupBySource")
    @Consumes("application/json")
    @Produces("application/json")
    String getGroupBySource(HttpContext context, GroupBySourceReq groupBySourceReq) throws ServiceException;

    /**
     * 按ID查询资源组
     *
     * @param context 调用上下文
     * @param groupID 资源组ID
     * @return 资源组（JSON）
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/getResGroup")
    @Produces("application/json")
    String getResGroup(HttpContext context, @QueryParam("groupID") String groupID) throws ServiceException;

    /**
     * 按名称查询资源组
     *
     * @param context 调用上下文
     * @param groupName 资源组名称
     * @param resID 资源ID
     * @return 资源组（JSON）
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/getResGroupByName")
    @Produces("application/json")
    String getResGroupByName(HttpContext context, @QueryParam("groupName") String groupName,
        @QueryParam("resID") String resID) throws ServiceException;

    /**
     * 查询资源树对象
     *
     * @param context 调用上下文
     * @param requeststring 查询请求（JSON）
     * @return 资源树对象（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/getTreeObjectList")
    @Produces("application/json")
    String getTreeObjectList(HttpContext context, @QueryParam("requeststring") String requeststring)
        throws ServiceException;

    /**
     * 保存或更新资源组
     *
     * @param context 调用上下文
     * @param resGroup 资源组
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/saveOrUpdateResGroup")
    @Consumes("application/json")
    void saveOrUpdateResGroup(HttpContext context, ResGroup resGroup) throws ServiceException;
}
