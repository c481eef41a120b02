package com.huawei.clouddragon.utrafficreportservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.model.ClusterExpansionInfoRsp;
import com.huawei.clouddragon.utrafficreportservice.model.ClusterExportReq;
import com.huawei.clouddragon.utrafficreportservice.model.ExpandedTblsRsp;
import com.huawei.clouddragon.utrafficreportservice.model.ExpansionTblReq;
import com.huawei.clouddragon.utrafficreportservice.model.PredictionClusterDashboardDetailRsp;
import com.huawei.clouddragon.utrafficreportservice.model.PredictionClusterDashboardRsp;
import com.huawei.clouddragon.utrafficreportservice.model.PredictionLinkDashboardRsp;
import com.huawei.clouddragon.utrafficreportservice.model.PredictionTrendRsp;

/**
 * RTN汇总数据与流量预测界面接口，转发到汇总数据服务
 */
@Path("/utrafficreportservice/v1/web/rtnsummary")
public interface SummaryDataWebsiteResourceDelegate {
    /**
     * 导出汇总数据
     *
     * @param context 调用上下文
     * @param req 请求参数（JSON）
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/exportsummarydata")
    @Consumes("application/json")
    @Produces("application/json")
    String exportOLAPCommon(HttpContext context, String req) throws ServiceException;

    /**
     * 查询汇总数据导出文件状态
     *
     * @param context 调用上下文
     * @param filename 导出文件名
     * @return 文件状态（JSON）
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/exportsummarydata/filestatus")
    @Produces("application/json")
    String exportReportsOfOLAPCommon(HttpContext context, @QueryParam("filename") String filename)
        throws ServiceException;

    /**
     * 查询格式化表数据
     *
     * @param context 调用上下文
     * @param req 请求参数（JSON）
     * @return 表数据（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/getformatdatarsp")
    @Consumes("application/json")
    @Produces("application/json")
    String getTableDataRsp(HttpContext context, String req) throws ServiceException;

    /**
     * 查询汇总属性配置数据
     *
     * @param context 调用上下文
     * @param docName 配置文档名
     * @param tableId 表ID
     * @return 属性配置数据（JSON）
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/propertiescfgdata")
    @Produces("application/json")
    String getSummaryPropertiesCfgInfoData(HttpContext context, @QueryParam("docName") String docName,
        @QueryParam("tableId") String tableId) throws ServiceException;

    /**
     * 查询区间统计数据
     *
     * @param context 调用上下文
     * @param req 请求参数（JSON）
     * @return 表数据（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/tabledata")
    @Consumes("application/json")
    @Produces("application/json")
    String getIntervalCountData(HttpContext context, String req) throws ServiceException;

    /**
     * 查询格式化表数据列表
     *
     * @param context 调用上下文
     * @param req 请求参数（JSON）
     * @return 表数据列表（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/getformatdatalistrsp")
    @Consumes("application/json")
    @Produces("application/json")
    String getTableListRsp(HttpContext context, String req) throws ServiceException;

    /**
     * 导出格式化表数据列表
     *
     * @param context 调用上下文
     * @param req 请求参数（JSON）
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/exportformatdatalistrsp")
    @Consumes("application/json")
    @Produces("application/json")
    String exportFormatDataListRsp(HttpContext context, String req) throws ServiceException;

    /**
     * 查询扩容预测表
     *
     * @param context 调用上下文
     * @param queryCondition 查询条件
     * @return 扩容预测表
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/prediction/expansion/tables")
    @Consumes("application/json")
    @Produces("application/json")
    ExpandedTblsRsp queryTables(HttpContext context, ExpansionTblReq queryCondition) throws ServiceException;

    /**
     * 查询预测趋势
     *
     * @param context 调用上下文
     * @param rowId 行ID
     * @param period 周期
     * @param queryTime 查询时间（毫秒）
     * @param reportId 报表ID
     * @return 预测趋势
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/prediction/expansion/trend")
    @Produces("application/json")
    PredictionTrendRsp queryTrend(HttpContext context, @QueryParam("rowId") String rowId,
        @QueryParam("period") String period, @QueryParam("queryTime") long queryTime,
        @QueryParam("reportId") String reportId) throws ServiceException;

    /**
     * 导出扩容预测表
     *
     * @param context 调用上下文
     * @param queryCondition 查询条件
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/prediction/export")
    @Consumes("application/json")
    @Produces("application/json")
    String export(HttpContext context, ExpansionTblReq queryCondition) throws ServiceException;

    /**
     * 查询基站簇扩容汇总
     *
     * @param context 调用上下文
     * @return 基站簇扩容汇总
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/prediction/expansion/cluster-dashboard-summary")
    @Produces("application/json")
    PredictionClusterDashboardRsp queryClusterDashboardData(HttpContext context) throws ServiceException;

    /**
     * 查询链路扩容汇总
     *
     * @param context 调用上下文
     * @return 链路扩容汇总
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/prediction/expansion/link-dashboard-summary")
    @Produces("application/json")
    PredictionLinkDashboardRsp queryLinkDashboardData(HttpContext context) throws ServiceException;

    /**
     * 分页查询基站簇扩容详情
     *
     * @param context 调用上下文
     * @param timeWindow 扩容时间段
     * @param pageSize 每页大小
     * @param pageNum 页号
     * @return 基站簇扩容详情
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/prediction/expansion/cluster-dashboard-detail")
    @Produces("application/json")
    PredictionClusterDashboardDetailRsp queryClusterDashboardDetail(HttpContext context,
        @QueryParam("timeWindow") String timeWindow, @QueryParam("pageSize") int pageSize,
        @QueryParam("pageNum") int pageNum) throws ServiceException;

    /**
     * 分页查询链路扩容详情
     *
     * @param context 调用上下文
     * @param pageSize 每页大小
     * @param pageNum 页号
     * @param timeWindow 扩容时间段
     * @return 链路扩容详情
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/prediction/expansion/link-dashboard-detail")
    @Produces("application/json")
    ExpandedTblsRsp queryLinkDashboardDetail(HttpContext context, @QueryParam("pageSize") int pageSize,
        @QueryParam("pageNum") int pageNum, @QueryParam("timeWindow") String timeWindow) throws ServiceException;

    /**
     * 查询基站簇扩容信息
     *
     * @param context 调用上下文
     * @param clusterLongId 基站簇ID
     * @param period 周期
     * @return 基站簇扩容信息
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/prediction/expansion/cluster-expansion-info")
    @Produces("application/json")
    ClusterExpansionInfoRsp queryClusterExpansionInfo(HttpContext context,
        @QueryParam("clusterLongId") long clusterLongId, @QueryParam("period") String period) throws ServiceException;

    /**
     * 导出基站簇预测报表
     *
     * @param context 调用上下文
     * @param queryCondition 查询条件
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/prediction/cluster-report")
    @Consumes("application/json")
    @Produces("application/json")
    String exportCluster(HttpContext context, ClusterExportReq queryCondition) throws ServiceException;
}
