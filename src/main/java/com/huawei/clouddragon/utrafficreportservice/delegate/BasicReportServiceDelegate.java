package com.huawei.clouddragon.utrafficreportservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;

/**
 * 基础报表服务接口
 */
@Path("/utrafficreportservice/v1/basicreport")
public interface BasicReportServiceDelegate {
    /**
     * 导出带宽分析数据
     *
     * @param context 调用上下文
     * @param dsname 数据源名称
     * @param content 请求内容（JSON）
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/ds/{dsname}/bandwidthanalyse/export")
    @Consumes("application/json")
    @Produces("application/json")
    String exportAnalyseData(HttpContext context, @PathParam("dsname") String dsname, String content)
        throws ServiceException;

    /**
     * 创建查询条件
     *
     * @param context 调用上下文
     * @param dsname 数据源名称
     * @param content 请求内容（JSON）
     * @return 查询条件
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/ds/{dsname}/data")
    @Consumes("application/json")
    @Produces("application/json")
    String createQueryCondition(HttpContext context, @PathParam("dsname") String dsname, String content)
        throws ServiceException;

    /**
     * 按查询条件查询报表数据
     *
     * @param context 调用上下文
     * @param dsname 数据源名称
     * @param condition 查询条件
     * @return 查询结果（JSON）
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/ds/{dsname}/data/{condition}")
    @Produces("application/json")
    String queryData(HttpContext context, @PathParam("dsname") String dsname, @PathParam("condition") String condition)
        throws ServiceException;

    /**
     * 按查询条件查询报表数据（非自适应）
     *
     * @param context 调用上下文
     * @param dsname 数据源名称
     * @param condition 查询条件
     * @return 查询结果（JSON）
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/ds/{dsname}/data/{condition}/notadaptive")
    @Produces("application/json")
    String queryDataNotAdaptive(HttpContext context, @PathParam("dsname") String dsname,
        @PathParam("condition") String condition) throws ServiceException;

    /**
     * 导出报表数据
     *
     * @param context 调用上下文
     * @param dsname 数据源名称
     * @param type 导出类型
     * @param content 请求内容（JSON）
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/ds/{dsname}/export/{type}")
    @Consumes("application/json")
    @Produces("application/json")
    String getExportData(HttpContext context, @PathParam("dsname") String dsname, @PathParam("type") String type,
        String content) throws ServiceException;

    /**
     * 导出4K TopN数据
     *
     * @param context 调用上下文
     * @param dsname 数据源名称
     * @param type 导出类型
     * @param sortType 排序类型
     * @param reportID 报表ID
     * @param content 请求内容（JSON）
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/ds/{dsname}/export/{type}/{sortType}/{reportID}")
    @Consumes("application/json")
    @Produces("application/json")
    String getExport4KTopnData(HttpContext context, @PathParam("dsname") String dsname, @PathParam("type") String type,
        @PathParam("sortType") String sortType, @PathParam("reportID") String reportID, String content)
        throws ServiceException;

    /**
     * 查询数据单位
     *
     * @param context 调用上下文
     * @param dsname 数据源名称
     * @return 数据单位（JSON）
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/ds/{dsname}/meta/dataunit")
    @Produces("application/json")
    String getDataUnite(HttpContext context, @PathParam("dsname") String dsname) throws ServiceException;

    /**
     * 查询数据周期
     *
     * @param context 调用上下文
     * @param dsname 数据源名称
     * @return 数据周期列表（JSON）
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/ds/{dsname}/meta/period")
    @Produces("application/json")
    String getPeriod(HttpContext context, @PathParam("dsname") String dsname) throws ServiceException;

    /**
     * 查询关联的资源类型
     *
     * @param context 调用上下文
     * @param dsname 数据源名称
     * @param restypeid 资源类型ID
     * @return 资源类型ID列表（JSON）
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/ds/{dsname}/meta/relative")
    @Produces("application/json")
    String getResRelative(HttpContext context, @PathParam("dsname") String dsname,
        @QueryParam("restypeid") String restypeid) throws ServiceException;

    /**
     * 查询资源描述列表
     *
     * @param context 调用上下文
     * @param dsname 数据源名称
     * @return 资源描述列表（JSON）
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/ds/{dsname}/meta/resources")
    @Produces("application/json")
    String getResDescList(HttpContext context, @PathParam("dsname") String dsname) throws ServiceException;

    /**
     * 按资源ID查询资源
     *
     * @param context 调用上下文
     * @param dsname 数据源名称
     * @param resourceid 资源ID
     * @param modelType 模型类型
     * @return 资源信息（JSON）
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/ds/{dsname}/meta/resources/{resourceid}")
    @Produces("application/json")
    String getResByID(HttpContext context, @PathParam("dsname") String dsname,
        @PathParam("resourceid") String resourceid, @QueryParam("modelType") String modelType) throws ServiceException;

    /**
     * 创建阈值查询条件
     *
     * @param context 调用上下文
     * @param dsname 数据源名称
     * @param content 请求内容（JSON）
     * @return 阈值查询条件
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/ds/{dsname}/threshold/condition")
    @Consumes("application/json")
    @Produces("application/json")
    String createQueryThresholdCondition(HttpContext context, @PathParam("dsname") String dsname, String content)
        throws ServiceException;

    /**
     * 查询阈值数据
     *
     * @param context 调用上下文
     * @param dsname 数据源名称
     * @param conditionid 阈值查询条件ID
     * @return 阈值数据（JSON）
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/ds/{dsname}/threshold/value/{conditionid}")
    @Produces("application/json")
    String queryThresholdData(HttpContext context, @PathParam("dsname") String dsname,
        @PathParam("conditionid") String conditionid) throws ServiceException;

    /**
     * 查询对比分析数据
     *
     * @param context 调用上下文
     * @param dsname 数据源名称
     * @param content 请求内容（JSON）
     * @return 对比分析结果（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/ds/{dsname}/analyze/compare")
    @Consumes("application/json")
    @Produces("application/json")
    String queryAnalyzeCompare(HttpContext context, @PathParam("dsname") String dsname, String content)
        throws ServiceException;

    /**
     * 导出对比分析数据
     *
     * @param context 调用上下文
     * @param dsname 数据源名称
     * @param content 请求内容（JSON）
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/ds/{dsname}/analyze/compare/export")
    @Consumes("application/json")
    @Produces("application/json")
    String exportAnalyzeCompare(HttpContext context, @PathParam("dsname") String dsname, String content)
        throws ServiceException;

    /**
     * 查询分组分析数据
     *
     * @param context 调用上下文
     * @param dsname 数据源名称
     * @param content 请求内容（JSON）
     * @return 分组分析结果（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/ds/{dsname}/analyze/group")
    @Consumes("application/json")
    @Produces("application/json")
    String queryAnalyzeGroup(HttpContext context, @PathParam("dsname") String dsname, String content)
        throws ServiceException;

    /**
     * 导出分组分析数据
     *
     * @param context 调用上下文
     * @param dsname 数据源名称
     * @param content 请求内容（JSON）
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/ds/{dsname}/analyze/group/export")
    @Consumes("application/json")
    @Produces("application/json")
    String exportAnalyzeGroup(HttpContext context, @PathParam("dsname") String dsname, String content)
        throws ServiceException;

    /**
     * 指标对比分析
     *
     * @param context 调用上下文
     * @param dsname 数据源名称
     * @param content 请求内容（JSON）
     * @return 指标对比结果（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/ds/{dsname}/analyze/indicator/compare")
    @Consumes("application/json")
    @Produces("application/json")
    String analyzeIndicatorCompare(HttpContext context, @PathParam("dsname") String dsname, String content)
        throws ServiceException;

    /**
     * 导出指标对比分析数据
     *
     * @param context 调用上下文
     * @param dsname 数据源名称
     * @param content 请求内容（JSON）
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/ds/{dsname}/analyze/indicator/compare/export")
    @Consumes("application/json")
    @Produces("application/json")
    String exportAnalyzeIndiCompare(HttpContext context, @PathParam("dsname") String dsname, String content)
        throws ServiceException;

    /**
     * 同比分析
     *
     * @param context 调用上下文
     * @param dsname 数据源名称
     * @param content 请求内容（JSON）
     * @return 同比分析结果（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/ds/{dsname}/analyze/indicator/samecompare")
    @Consumes("application/json")
    @Produces("application/json")
    String analyzeSameCompare(HttpContext context, @PathParam("dsname") String dsname, String content)
        throws ServiceException;

    /**
     * 导出同比分析数据
     *
     * @param context 调用上下文
     * @param dsname 数据源名称
     * @param content 请求内容（JSON）
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/ds/{dsname}/analyze/indicator/samecompare/export")
    @Consumes("application/json")
    @Produces("application/json")
    String exportAnalyzeSameCompare(HttpContext context, @PathParam("dsname") String dsname, String content)
        throws ServiceException;

    /**
     * 环比分析
     *
     * @param context 调用上下文
     * @param dsname 数据源名称
     * @param content 请求内容（JSON）
     * @return 环比分析结果（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/ds/{dsname}/analyze/indicator/ringcompare")
    @Consumes("application/json")
    @Produces("application/json")
    String analyzeRingCompare(HttpContext context, @PathParam("dsname") String dsname, String content)
        throws ServiceException;

    /**
     * 导出环比分析数据
     *
     * @param context 调用上下文
     * @param dsname 数据源名称
     * @param content 请求内容（JSON）
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/ds/{dsname}/analyze/indicator/ringcompare/export")
    @Consumes("application/json")
    @Produces("application/json")
    String exportAnalyzeRingCompare(HttpContext context, @PathParam("dsname") String dsname, String content)
        throws ServiceException;

    /**
     * 查询TopN分析数据
     *
     * @param context 调用上下文
     * @param dsname 数据源名称
     * @param content 请求内容（JSON）
     * @return TopN分析结果（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/ds/{dsname}/analyze/topn")
    @Consumes("application/json")
    @Produces("application/json")
    String queryAnalyzeTopN(HttpContext context, @PathParam("dsname") String dsname, String content)
        throws ServiceException;

    /**
     * 导出TopN分析数据
     *
     * @param context 调用上下文
     * @param dsname 数据源名称
     * @param content 请求内容（JSON）
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/ds/{dsname}/analyze/topn/export")
    @Consumes("application/json")
    @Produces("application/json")
    String exportAnalyzeTopN(HttpContext context, @PathParam("dsname") String dsname, String content)
        throws ServiceException;

    /**
     * 查询导出文件状态
     *
     * @param context 调用上下文
     * @param dsname 数据源名称
     * @param filename 导出文件名
     * @return 文件状态（JSON）
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/ds/{dsname}/export/filestatus")
    @Produces("application/json")
    String getFileStatus(HttpContext context, @PathParam("dsname") String dsname,
        @QueryParam("filename") String filename) throws ServiceException;
}
