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
 * 历史数据服务接口
 */
@Path("/utrafficreportservice/v1/history")
public interface HistoryDataServiceDelegate {
    /**
     * 查询接入健康度报表数据
     *
     * @param httpContext 调用上下文
     * @param req 请求参数（JSON）
     * @return 查询结果（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/accesshealthdata")
    @Consumes("application/json")
    @Produces("application/json")
    String getAccessHealthReportData(HttpContext httpContext, String req) throws ServiceException;

    /**
     * 查询忙闲时数据
     *
     * @param httpContext 调用上下文
     * @param req 请求参数（JSON）
     * @return 查询结果（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/busyidledata")
    @Consumes("application/json")
    @Produces("application/json")
    String getDayBusyIdleData(HttpContext httpContext, String req) throws ServiceException;

    /**
     * 导出忙闲时数据
     *
     * @param httpContext 调用上下文
     * @param req 请求参数（JSON）
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/busyidledataexport")
    @Consumes("application/json")
    @Produces("application/json")
    String exportBusyIdleData(HttpContext httpContext, String req) throws ServiceException;

    /**
     * 查询历史数据
     *
     * @param httpContext 调用上下文
     * @param req 请求参数（JSON）
     * @return 查询结果（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/datas")
    @Consumes("application/json")
    @Produces("application/json")
    String getHistoryData(HttpContext httpContext, String req) throws ServiceException;

    /**
     * 导出历史数据
     *
     * @param httpContext 调用上下文
     * @param req 请求参数（JSON）
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/export")
    @Consumes("application/json")
    @Produces("application/json")
    String exportHistoryData(HttpContext httpContext, String req) throws ServiceException;

    /**
     * 导出接入健康度数据
     *
     * @param httpContext 调用上下文
     * @param req 请求参数（JSON）
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/exportaccesshealthdata/export")
    @Consumes("application/json")
    @Produces("application/json")
    String exportAccessHealthData(HttpContext httpContext, String req) throws ServiceException;

    /**
     * 导出集团客户TopN利用率数据
     *
     * @param httpContext 调用上下文
     * @param req 请求参数（JSON）
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/exportgroupcustomer")
    @Consumes("application/json")
    @Produces("application/json")
    String exportTopGroupCustomer(HttpContext httpContext, String req) throws ServiceException;

    /**
     * 导出分组报表
     *
     * @param httpContext 调用上下文
     * @param req 请求参数（JSON）
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/exportgroupreports")
    @Consumes("application/json")
    @Produces("application/json")
    String exportGroupReports(HttpContext httpContext, String req) throws ServiceException;

    /**
     * 导出LTE基站流量数据
     *
     * @param httpContext 调用上下文
     * @param req 请求参数（JSON）
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/exportltebasestationtraffic")
    @Consumes("application/json")
    @Produces("application/json")
    String exportLTEBaseStationTraffic(HttpContext httpContext, String req) throws ServiceException;

    /**
     * 导出微波链路信息
     *
     * @param httpContext 调用上下文
     * @param req 请求参数（JSON）
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/exportmicrowavelinkinfo")
    @Consumes("application/json")
    @Produces("application/json")
    String exportMicrowavelinkInfo(HttpContext httpContext, String req) throws ServiceException;

    /**
     * 查询微波链路信息导出文件状态
     *
     * @param httpContext 调用上下文
     * @param req 导出文件名
     * @return 文件状态（JSON）
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/exportmicrowavelinkinfo/filestatus")
    @Produces("application/json")
    String exportMicrowavelinkInfoStatus(HttpContext httpContext, @QueryParam("filename") String req)
        throws ServiceException;

    /**
     * 导出OLAP通用报表
     *
     * @param httpContext 调用上下文
     * @param req 请求参数（JSON）
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/exportolapcommon/export")
    @Consumes("application/json")
    @Produces("application/json")
    String exportOLAPCommon(HttpContext httpContext, String req) throws ServiceException;

    /**
     * 导出OLT业务流量数据
     *
     * @param httpContext 调用上下文
     * @param req 请求参数（JSON）
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/exportoltservicetraffic")
    @Consumes("application/json")
    @Produces("application/json")
    String exportOLTServiceTraffic(HttpContext httpContext, String req) throws ServiceException;

    /**
     * 导出PW路径最高速率数据
     *
     * @param httpContext 调用上下文
     * @param req 请求参数（JSON）
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/exportpwtrailtopspeed")
    @Consumes("application/json")
    @Produces("application/json")
    String exportPWTrailTopSpeed(HttpContext httpContext, String req) throws ServiceException;

    /**
     * 导出物理在位报表
     *
     * @param httpContext 调用上下文
     * @param req 请求参数（JSON）
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/exportreportsofphysicalpresence")
    @Consumes("application/json")
    @Produces("application/json")
    String exportReportsOfPhysicalPresence(HttpContext httpContext, String req) throws ServiceException;

    /**
     * 查询物理在位报表导出文件状态
     *
     * @param httpContext 调用上下文
     * @param req 导出文件名
     * @return 文件状态（JSON）
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/exportreportsofphysicalpresence/filestatus")
    @Produces("application/json")
    String exportReportsOfPhysicalPresenceStatus(HttpContext httpContext, @QueryParam("filename") String req)
        throws ServiceException;

    /**
     * 查询接入的LTE数据
     *
     * @param httpContext 调用上下文
     * @param req 请求参数（JSON）
     * @return 查询结果（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/getacessedlte")
    @Consumes("application/json")
    @Produces("application/json")
    String getAcessedLTE(HttpContext httpContext, String req) throws ServiceException;

    /**
     * 查询微波链路信息
     *
     * @param httpContext 调用上下文
     * @param req 请求参数（JSON）
     * @return 查询结果（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/getmicrowavelinkinfo")
    @Consumes("application/json")
    @Produces("application/json")
    String getMicrowavelinkInfo(HttpContext httpContext, String req) throws ServiceException;

    /**
     * 查询OLT业务流量数据
     *
     * @param httpContext 调用上下文
     * @param req 请求参数（JSON）
     * @return 查询结果（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/getoltservicetraffic")
    @Consumes("application/json")
    @Produces("application/json")
    String getOLTServiceTraffic(HttpContext httpContext, String req) throws ServiceException;

    /**
     * 查询物理在位报表
     *
     * @param httpContext 调用上下文
     * @param req 请求参数（JSON）
     * @return 查询结果（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/getreportsofphysicalpresence")
    @Consumes("application/json")
    @Produces("application/json")
    String getReportsOfPhysicalPresence(HttpContext httpContext, String req) throws ServiceException;

    /**
     * 查询LTE基站流量数据
     *
     * @param httpContext 调用上下文
     * @param req 请求参数（JSON）
     * @return 查询结果（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/ltebasestationtraffic")
    @Consumes("application/json")
    @Produces("application/json")
    String getLTEBaseStationTraffic(HttpContext httpContext, String req) throws ServiceException;

    /**
     * 导出环端口数据
     *
     * @param httpContext 调用上下文
     * @param req 请求参数（JSON）
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/ringdataexport")
    @Consumes("application/json")
    @Produces("application/json")
    String exportRingPortData(HttpContext httpContext, String req) throws ServiceException;

    /**
     * 查询环端口数据
     *
     * @param httpContext 调用上下文
     * @param req 请求参数（JSON）
     * @return 查询结果（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/ringdatas")
    @Consumes("application/json")
    @Produces("application/json")
    String getRingPortData(HttpContext httpContext, String req) throws ServiceException;

    /**
     * 查询集团客户TopN利用率数据
     *
     * @param httpContext 调用上下文
     * @param req 请求参数（JSON）
     * @return 查询结果（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/topgroupcustomer")
    @Consumes("application/json")
    @Produces("application/json")
    String getTopGroupCustomer(HttpContext httpContext, String req) throws ServiceException;

    /**
     * 查询TopN数据
     *
     * @param httpContext 调用上下文
     * @param req 请求参数（JSON）
     * @return 查询结果（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/topndata")
    @Consumes("application/json")
    @Produces("application/json")
    String getDayTopData(HttpContext httpContext, String req) throws ServiceException;

    /**
     * 导出TopN数据
     *
     * @param httpContext 调用上下文
     * @param req 请求参数（JSON）
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/topndataexport")
    @Consumes("application/json")
    @Produces("application/json")
    String exportTopNData(HttpContext httpContext, String req) throws ServiceException;

    /**
     * 查询PW路径最高速率数据
     *
     * @param httpContext 调用上下文
     * @param req 请求参数（JSON）
     * @return 查询结果（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/topspeedltesite")
    @Consumes("application/json")
    @Produces("application/json")
    String getPWTrailTopSpeed(HttpContext httpContext, String req) throws ServiceException;
}
