package com.huawei.clouddragon.utrafficreportservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;

/**
 * 环数据界面接口，校验后转发到环数据服务
 */
@Path("/utrafficreportservice/v1/web/ringdataqry")
public interface RingDataWebsiteResourceDelegate {
    /**
     * 导出环汇聚报表数据
     *
     * @param context 调用上下文
     * @param req 请求参数（JSON）
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/exportringconvgencyreportdata")
    @Consumes("application/json")
    @Produces("application/json")
    String exportRingReportData(HttpContext context, String req) throws ServiceException;

    /**
     * 查询汇聚比
     *
     * @param context 调用上下文
     * @param req 请求参数（JSON）
     * @return 查询结果（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/getconvenceproportion")
    @Consumes("application/json")
    @Produces("application/json")
    String getConvergenceProportion(HttpContext context, String req) throws ServiceException;

    /**
     * 查询环报表数据
     *
     * @param context 调用上下文
     * @param req 请求参数（JSON）
     * @return 查询结果（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/getringreportdata")
    @Consumes("application/json")
    @Produces("application/json")
    String getRingReportData(HttpContext context, String req) throws ServiceException;

    /**
     * 查询负载峰值TopN数据
     *
     * @param context 调用上下文
     * @param req 请求参数（JSON）
     * @return 查询结果（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/loadpeakdatatopn")
    @Consumes("application/json")
    @Produces("application/json")
    String getLoadPeakTonNData(HttpContext context, String req) throws ServiceException;

    /**
     * 导出负载峰值TopN数据
     *
     * @param context 调用上下文
     * @param req 请求参数（JSON）
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/loadpeakdatatopn/export")
    @Consumes("application/json")
    @Produces("application/json")
    String exportLoadPeakData(HttpContext context, String req) throws ServiceException;

    /**
     * 查询ASG峰值利用率
     *
     * @param context 调用上下文
     * @param req 请求参数（JSON）
     * @return 查询结果（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/peakUtilizationofasg")
    @Consumes("application/json")
    @Produces("application/json")
    String peakUtilizationOfASG(HttpContext context, String req) throws ServiceException;

    /**
     * 导出ASG峰值利用率
     *
     * @param context 调用上下文
     * @param req 请求参数（JSON）
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/peakutilizationofasg/export")
    @Consumes("application/json")
    @Produces("application/json")
    String exportPeakUtilizationOfASG(HttpContext context, String req) throws ServiceException;

    /**
     * 查询环流量变化趋势
     *
     * @param context 调用上下文
     * @param req 请求参数（JSON）
     * @return 查询结果（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/ringtrafficvarytrend")
    @Consumes("application/json")
    @Produces("application/json")
    String getTrafficTrand(HttpContext context, String req) throws ServiceException;

    /**
     * 导出环流量变化趋势
     *
     * @param context 调用上下文
     * @param req 请求参数（JSON）
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/ringtrafficvarytrend/export")
    @Consumes("application/json")
    @Produces("application/json")
    String exportTrafficTrand(HttpContext context, String req) throws ServiceException;

    /**
     * 查询潮汐效应数据
     *
     * @param context 调用上下文
     * @param req 请求参数（JSON）
     * @return 查询结果（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/tidaleffect")
    @Consumes("application/json")
    @Produces("application/json")
    String getTidalEffectData(HttpContext context, String req) throws ServiceException;

    /**
     * 导出潮汐效应数据
     *
     * @param context 调用上下文
     * @param req 请求参数（JSON）
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/tidaleffect/export")
    @Consumes("application/json")
    @Produces("application/json")
    String exportTidalEffectData(HttpContext context, String req) throws ServiceException;
}
