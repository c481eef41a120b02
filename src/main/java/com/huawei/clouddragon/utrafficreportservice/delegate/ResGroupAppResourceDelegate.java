package com.huawei.clouddragon.utrafficreportservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.model.ExportQueryDataReq;
import com.huawei.clouddragon.utrafficreportservice.model.GroupBySourceReq;
import com.huawei.clouddragon.utrafficreportservice.model.GroupRequest;
import com.huawei.clouddragon.utrafficreportservice.model.GroupResponse;
import com.huawei.clouddragon.utrafficreportservice.model.ResGroup;
import com.huawei.clouddragon.utrafficreportservice.model.ResGroupData;
import com.huawei.clouddragon.utrafficreportservice.model.TreeObjectGroupRequest;

/**
 * 资源组界面接口，转发到资源组服务
 */
@Path("/utrafficreportservice/v1/web/group")
public interface ResGroupAppResourceDelegate {
    /**
     * 删除资源组
     *
     * @param context 调用上下文
     * @param groupID 资源组ID
     * @return 删除结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/deleteResGroup")
    @Produces("application/json")
    GroupResponse deleteResGroup(HttpContext context, @QueryParam("groupID") String groupID) throws ServiceException;

    /**
     * 导出资源组查询数据
     *
     * @param context 调用上下文
     * @param exportQueryDataReq 导出请求
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/exportQueryData")
    @Consumes("application/json")
    @Produces("application/json")
    String exportQueryData(HttpContext context, ExportQueryDataReq exportQueryDataReq) throws ServiceException;

    /**
     * 查询资源组汇聚数据
     *
     * @param context 调用上下文
     * @param groupRequest 查询请求
     * @return 汇聚数据
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/getAggregateDate")
    @Consumes("application/json")
    @Produces("application/json")
    GroupResponse getAggregateDate(HttpContext context, GroupRequest groupRequest) throws ServiceException;

    /**
     * 分页查询当前用户可见的资源组
     *
     * @param context 调用上下文
     * @param page 页号
     * @param size 每页大小
     * @return 资源组数据
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/getAllGroup")
    @Produces("application/json")
    ResGroupData getAllGroup(HttpContext context, @QueryParam("page") int page, @QueryParam("size") int size)
        throws ServiceException;

    /**
     * 按数据源分页查询资源组
     *
     * @param context 调用上下文
     * @param groupBySourceReq 按数据源查询资源组的请求
     * @return 资源组数据
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/getGroupBySource")
    @Consumes("application/json")
    @Produces("application/json")
    ResGroupData getGroupBySource(HttpContext context, GroupBySourceReq groupBySourceReq) throws ServiceException;

    /**
     * 按ID查询资源组
     *
     * @param context 调用上下文
     * @param groupID 资源组ID
     * @return 资源组
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/getResGroup")
    @Produces("application/json")
    ResGroup getResGroup(HttpContext context, @QueryParam("groupID") String groupID) throws ServiceException;

    /**
     * 按名称查询资源组
     *
     * @param context 调用上下文
     * @param groupName 资源组名称
     * @param resID 资源ID
     * @return 资源组
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/getResGroupByName")
    @Produces("application/json")
    ResGroup getResGroupByName(HttpContext context, @QueryParam("groupName") String groupName,
        @QueryParam("resID") String resID) throws ServiceException;

    /**
     * 查询资源树对象
     *
     * @param context 调用上下文
     * @param groupRequest 查询请求
     * @return 资源树对象
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/getTreeObjectList")
    @Consumes("application/json")
    @Produces("application/json")
    GroupResponse getTreeObjectList(HttpContext context, TreeObjectGroupRequest groupRequest) throws ServiceException;

    /**
     * 保存或更新资源组
     *
     * @param context 调用上下文
     * @param resGroup 资源组
     * @return 保存结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/saveOrUpdateResGroup")
    @Consumes("application/json")
    @Produces("application/json")
    GroupResponse saveOrUpdateResGroup(HttpContext context, ResGroup resGroup) throws ServiceException;
}
