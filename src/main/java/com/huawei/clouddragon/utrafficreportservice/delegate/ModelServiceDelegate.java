package com.huawei.clouddragon.utrafficreportservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.model.GroupConditionReq;
import com.huawei.clouddragon.utrafficreportservice.model.ReportModelInfo;
import com.misara.app.report.model.iweb.HistoryDataIwebRsp;

import java.util.List;

/**
 * 报表模型服务接口
 */
@Path("/utrafficreportservice/v1/reportmodel")
public interface ModelServiceDelegate {
    /**
     * 按数据源查询模型信息
     *
     * @param httpContext 调用上下文
     * @param dsName 数据源名称
     * @return 模型信息列表
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/models")
    @Produces("application/json")
    List<ReportModelInfo> getModelInfo(HttpContext httpContext, @QueryParam("dsName") String dsName)
        throws ServiceException;

    /**
     * 查询模型字段信息
     *
     * @param httpContext 调用上下文
     * @param dsName 数据源名称
     * @param id 模型名称
     * @param fieldCondition 字段条件（资源类型ID）
     * @return 字段信息（JSON）
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/fieldinfo")
    @Produces("application/json")
    String getFieldInfo(HttpContext httpContext, @QueryParam("dsName") String dsName, @QueryParam("id") String id,
        @QueryParam("fieldCondition") String fieldCondition) throws ServiceException;

    /**
     * 查询分组条件
     *
     * @param httpContext 调用上下文
     * @param groupConditionReq 分组条件请求
     * @return 分组条件
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/groupconditions")
    @Consumes("application/json")
    @Produces("application/json")
    HistoryDataIwebRsp getGroupConditions(HttpContext httpContext, GroupConditionReq groupConditionReq)
        throws ServiceException;

    /**
     * 查询模型分组字段
     *
     * @param httpContext 调用上下文
     * @param dsName 数据源名称
     * @param id 模型名称
     * @param groupCondition 分组条件（资源类型ID）
     * @return 分组字段（JSON）
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/groupfield")
    @Produces("application/json")
    String getGroupField(HttpContext httpContext, @QueryParam("dsName") String dsName, @QueryParam("id") String id,
        @QueryParam("groupCondition") String groupCondition) throws ServiceException;

    /**
     * 查询可分组的资源类型
     *
     * @param httpContext 调用上下文
     * @param dsName 数据源名称
     * @param modelPath 模型名称
     * @return 模型信息列表
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/groupresourcetypes")
    @Produces("application/json")
    List<ReportModelInfo> getGroupResType(HttpContext httpContext, @QueryParam("dsName") String dsName,
        @QueryParam("modelPath") String modelPath) throws ServiceException;
}
