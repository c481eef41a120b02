package com.huawei.clouddragon.utrafficreportservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;

/**
 * 自动导出发送界面接口，校验后转发到自动导出发送服务
 */
@Path("/utrafficreportservice/v1/web/autoexportsend")
public interface AutoExportSendWebsiteResourceDelegate {
    /**
     * 创建自动导出发送任务
     *
     * @param context 调用上下文
     * @param taskInfo 任务信息（JSON）
     * @return 创建结果（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/createexportsendtask")
    @Consumes("application/json")
    @Produces("application/json")
    String createExportSendTask(HttpContext context, String taskInfo) throws ServiceException;

    /**
     * 删除任务
     *
     * @param context 调用上下文
     * @param taskId 任务ID
     * @return 删除结果（JSON）
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/deletetask")
    @Produces("application/json")
    String deleteTask(HttpContext context, @QueryParam("taskId") long taskId) throws ServiceException;

    /**
     * 更新自动导出发送任务
     *
     * @param context 调用上下文
     * @param taskInfo 任务信息（JSON）
     * @return 更新结果（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/modifyexporttask")
    @Consumes("application/json")
    @Produces("application/json")
    String updateExportSendTask(HttpContext context, String taskInfo) throws ServiceException;

    /**
     * 查询自动导出发送任务
     *
     * @param context 调用上下文
     * @param taskId 任务ID
     * @return 任务信息（JSON）
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/queryexportsendtask")
    @Produces("application/json")
    String queryExportSendTask(HttpContext context, @QueryParam("taskId") long taskId) throws ServiceException;

    /**
     * 展示所有导出任务
     *
     * @param context 调用上下文
     * @param dataSource 数据源
     * @return 导出任务列表（JSON）
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/showtasklist")
    @Produces("application/json")
    String showTaskList(HttpContext context, @QueryParam("dataSource") String dataSource) throws ServiceException;

    /**
     * 测试SFTP连接
     *
     * @param context 调用上下文
     * @param taskInfo 任务信息（JSON）
     * @return 测试结果（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/testconnect")
    @Consumes("application/json")
    @Produces("application/json")
    String testConnectInfo(HttpContext context, String taskInfo) throws ServiceException;
}
