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
 * 自动导出发送服务接口
 */
@Path("/utrafficreportservice/v1/autoexportsend")
public interface AutoExportSendServiceDelegate {
    /**
     * 创建发送任务
     *
     * @param context 调用上下文
     * @param viewConfInfo 任务配置信息（JSON）
     * @return 创建结果（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/createsendtask")
    @Consumes("application/json")
    @Produces("application/json")
    String createSendTask(HttpContext context, String viewConfInfo) throws ServiceException;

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
     * 通过GET请求创建导出发送任务
     *
     * @param context 调用上下文
     * @param exportTask 导出任务信息（JSON）
     * @param sendTask 发送任务信息（JSON）
     * @return 创建结果（JSON）
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/createexportsendtaskget")
    @Produces("application/json")
    String createExportSendTaskByGet(HttpContext context, @QueryParam("exportTask") String exportTask,
        @QueryParam("sendTask") String sendTask) throws ServiceException;

    /**
     * 创建导出任务
     *
     * @param context 调用上下文
     * @param viewConfInfo 任务配置信息（JSON）
     * @return 创建结果（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/createexporttask")
    @Consumes("application/json")
    @Produces("application/json")
    String createExportTask(HttpContext context, String viewConfInfo) throws ServiceException;

    /**
     * 通过GET请求创建导出任务
     *
     * @param context 调用上下文
     * @param viewConfInfo 任务配置信息（JSON）
     * @return 创建结果（JSON）
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/createexporttaskget")
    @Produces("application/json")
    String createExportTaskByGet(HttpContext context, @QueryParam("viewConfInfo") String viewConfInfo)
        throws ServiceException;

    /**
     * 通过GET请求创建发送任务
     *
     * @param context 调用上下文
     * @param viewConfInfo 任务配置信息（JSON）
     * @return 创建结果（JSON）
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/createsendtaskget")
    @Produces("application/json")
    String createSendTaskByGet(HttpContext context, @QueryParam("viewConfInfo") String viewConfInfo)
        throws ServiceException;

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
     * 查询任务导出的报表文件
     *
     * @param context 调用上下文
     * @param taskId 任务ID
     * @return 报表文件列表（JSON）
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/queryexporttask")
    @Produces("application/json")
    String queryExportTask(HttpContext context, @QueryParam("taskId") long taskId) throws ServiceException;

    /**
     * 按时间查询导出任务
     *
     * @param context 调用上下文
     * @param time 查询时间（毫秒）
     * @return 报表文件列表（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/queryexporttaskbytime")
    @Produces("application/json")
    String queryExportTaskByTime(HttpContext context, @QueryParam("time") long time) throws ServiceException;

    /**
     * 查询任务发送到服务器的文件
     *
     * @param context 调用上下文
     * @param taskId 任务ID
     * @return 发送文件列表（JSON）
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/querysendtask")
    @Produces("application/json")
    String querySendTask(HttpContext context, @QueryParam("taskId") long taskId) throws ServiceException;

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
