/*
 * Serves summary-table, OLAP export and capacity-prediction dashboard requests by forwarding them
 * to SummaryDataResource. String requests are parsed from JSON, mostly into OlapTableComReq, and
 * the results are either serialized back to JSON or, for exports, returned as the resource's own
 * String. The dashboard and trend queries take typed arguments and return typed responses without
 * any JSON step. The HTTP context reaches the resource only for exportReportsOfOLAPCommon,
 * exportCluster and export.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.delegate.SummaryDataServiceDelegate;
import com.huawei.clouddragon.utrafficreportservice.model.ClusterExpansionInfoRsp;
import com.huawei.clouddragon.utrafficreportservice.model.ClusterExportReq;
import com.huawei.clouddragon.utrafficreportservice.model.ExpandedTblsRsp;
import com.huawei.clouddragon.utrafficreportservice.model.ExpansionTblReq;
import com.huawei.clouddragon.utrafficreportservice.model.PredictionClusterDashboardDetailRsp;
import com.huawei.clouddragon.utrafficreportservice.model.PredictionClusterDashboardRsp;
import com.huawei.clouddragon.utrafficreportservice.model.PredictionLinkDashboardRsp;
import com.huawei.clouddragon.utrafficreportservice.model.PredictionTrendRsp;
import com.misara.app.report.model.historydata.FileStatus;
import com.misara.app.report.model.historydata.common.OlapTableComReq;
import com.misara.app.report.model.summary.SummaryPropertiesCfgInfoDataRsp;
import com.misara.app.report.model.summary.SummaryTableDataRsp;
import com.misara.app.report.resource.SummaryDataResource;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.website.app.report.service.check.ParameterCheckUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * <pre>
 * Title: SummaryDataServiceDelegateImpl
 * 描述: 汇总表数据层委托类
 * description
 */
@Component
public class SummaryDataServiceDelegateImpl implements SummaryDataServiceDelegate
{
    
    /**
     * Records the entry and raw input of the string-based methods; the typed dashboard methods do
     * not log.
     */
    private static final MisaRaLogger LOGGER =
        MisaRaLoggerFactory.getLogger(SummaryDataServiceDelegateImpl.class);
    
    /**
     * Injected by Spring; every method here is a thin adapter around this resource.
     */
    @Autowired
    private SummaryDataResource summaryDataResource;
    
    /**
     * Parses the body into OlapTableComReq and returns the resource's export result as given.
     */
    @Override
    public String exportOLAPCommon(HttpContext context, String req)
        throws ServiceException
    {
        LOGGER.info("[Begin]: exportReportsOfOLAPCommon req {}", req);
        OlapTableComReq reqObj = JsonUtil.fromJson(req, OlapTableComReq.class);
        return summaryDataResource.exportOLAPCommon(reqObj);
    }
    
    /**
     * 导出OLAP报表
     * 
     * @param context
     * @param filename
     * @return
     */
    @Override
    public String exportReportsOfOLAPCommon(HttpContext context, String filename) {
        // Takes a file name rather than a query and passes the context along, so the resource can
        // use the current request; the FileStatus it returns is serialized to JSON.
        LOGGER.info("[Begin]: exportReportsOfOLAPCommon filename {}", filename);
        FileStatus result = summaryDataResource.exportReportsOfOLAPCommon(filename, context);
        return JsonUtil.toJson(result);
    }
    
    /**
     * 获取汇总表的数据(随着锚点选择变化而变化的数据)
     * 
     * @param context
     * @param req OlapTableComReq
     * @return String
     */
    @Override
    public String getTableDataRsp(HttpContext context, String req)
    {
        // Parse, query and serialize, with OlapTableComReq in and SummaryTableDataRsp out.
        LOGGER.info("[Begin]: getTableDataRsp req {}", req);
        OlapTableComReq reqObj = JsonUtil.fromJson(req, OlapTableComReq.class);
        SummaryTableDataRsp rsp = summaryDataResource.getTableDataRsp(reqObj);
        return JsonUtil.toJson(rsp);
    }
    
    /**
     * 容量预测相关接口：导出模型预测仪表盘-数据列表内的簇数据
     * 
     * @param context
     * @param queryCondition
     * @return String
     */
    @Override
    public String exportCluster(HttpContext context, ClusterExportReq queryCondition)
    {
        // The request arrives as a typed ClusterExportReq, so no JSON parsing happens here; the
        // context is passed on with it.
        return summaryDataResource.exportCluster(queryCondition, context);
    }
    
    /**
     * 容量预测相关接口：模型预测仪表盘中查询数据列表的簇数据
     * 
     * @param context
     * @param pageSize
     * @param pageNum
     * @param timeWindow
     * @return PredictionClusterDashboardDetailRsp
     */
    @Override
    public PredictionClusterDashboardDetailRsp queryClusterDashboardDetail(HttpContext context,
            int pageSize, int pageNum, String timeWindow) throws ServiceException
    {
        // The page arguments keep their order, pageSize then pageNum, in the call to the resource;
        // swapping them would return the wrong page.
        return summaryDataResource.queryClusterDashboardDetail(pageSize, pageNum, timeWindow);
    }
    
    /**
     * 容量预测相关接口：
     * 查询模型预测仪表盘的簇数据
     * @param context
     * @return PredictionClusterDashboardRsp
     */
    public PredictionClusterDashboardRsp queryClusterDashboardData(HttpContext context)
        throws ServiceException
    {
        // Takes no filter; the context is ignored and the resource decides what dashboard data to
        // return.
        return summaryDataResource.queryClusterDashboardData();
    }
    
    @Override
    public ClusterExpansionInfoRsp queryClusterExpansionInfo(HttpContext context,
        long clusterLongId, String period)
        throws ServiceException {
        
        // Forwards the numeric cluster ID and the period string unchanged and returns the typed
        // response.
        return summaryDataResource.queryClusterExpansionInfo(clusterLongId, period);
    }

    /**
     * 链路扩容仪表盘数据列表中链路数据查询
     * @param context 上下文
     * @param pageSize 每页容量
     * @param pageNum 第几页
     * @param timeWindow 时间窗口
     * @return ExpandedTblsRsp
     */
    @Override
    public ExpandedTblsRsp queryLinkDashboardDetail(HttpContext context, int pageSize,
            int pageNum, String timeWindow) {
        // Same paging order as queryClusterDashboardDetail, but for links, and returns
        // ExpandedTblsRsp.
        return summaryDataResource.queryLinkDashboardDetail(pageSize, pageNum, timeWindow);
    }

    @Override
    public PredictionLinkDashboardRsp queryLinkDashboardData(HttpContext context)
            throws ServiceException {
        // Link counterpart of queryClusterDashboardData, with no arguments passed down.
        return summaryDataResource.queryLinkDashboardData();
    }

    /**
     * getSummaryPropertiesCfgInfoData(查看汇总表详情)
     *
     * @param context HttpContext
     * @param docName 文档名称
     * @param tableId 表id
     * @return String
     * @throws ServiceException
     */
    @Override
    public String getSummaryPropertiesCfgInfoData(HttpContext context, String docName, String tableId)
            throws ServiceException
    {
        // Both identifiers are logged, then passed in the same order, docName then tableId.
        LOGGER.info("[Begin]: getSummaryPropertiesCfgInfoData docName {} tableId {}", docName, tableId);
        SummaryPropertiesCfgInfoDataRsp rsp = summaryDataResource.getSummaryPropertiesCfgInfoData(docName, tableId);
        return JsonUtil.toJson(rsp);
    }
    
    @Override
    public String getIntervalCountData(HttpContext context, String req)
    {
        LOGGER.info("[Begin]: getIntervalCountData req {}", req);
        // Uses the same request and response types as getTableDataRsp but asks the resource for
        // interval counts.
        OlapTableComReq reqObj = JsonUtil.fromJson(req, OlapTableComReq.class);
        SummaryTableDataRsp rsp = summaryDataResource.getIntervalCountData(reqObj);
        return JsonUtil.toJson(rsp);
    }
    
    /**
     * 跨维度-列表数据(筛选和排序)
     * @param context
     * @param req OlapTableComReq 请求参数对象
     * @return
     */
    @Override
    public String getTableListRsp(HttpContext context, String req)
        throws ServiceException
    {
        LOGGER.info("[Begin]: getTableListRsp req {}", req);
        OlapTableComReq reqObj = JsonUtil.fromJson(req, OlapTableComReq.class);
        // The character check runs between parsing and the query, so whatever it enforces applies
        // before the resource sees the request; only this method among the OLAP calls runs it.
        ParameterCheckUtil.checkSpecialCharacters(reqObj);
        List<SummaryTableDataRsp> rsp = summaryDataResource.getTableListRsp(reqObj);
        return JsonUtil.toJson(rsp);
    }
    
    @Override
    public String exportFormatDataListRsp(HttpContext context, String req)
    {
        // Same input type as the other OLAP calls; the export String from the resource is returned
        // directly.
        LOGGER.info("[Begin]: exportFormatDataListRsp req {}", req);
        OlapTableComReq reqObj = JsonUtil.fromJson(req, OlapTableComReq.class);
        return summaryDataResource.exportFormatDataListRsp(reqObj);
    }
    
    /**
     * 容量预测相关接口：
     * 扩容仪表盘数据列表数据导出
     * @param context
     * @param queryCondition 前端传递的导出条件
     * @return String
     */
    @Override
    public String export(HttpContext context, ExpansionTblReq queryCondition)
    {
        // Typed export request plus context, with the resource's String returned as is.
        return summaryDataResource.export(queryCondition, context);
    }
    
    /**
     * 容量预测相关接口：模型预测仪表盘中查询数据列表的扩容表数据
     * 
     * @param context
     * @param queryCondition
     * @return ExpandedTblsRsp 扩容表数据列表
     */
    @Override
    public ExpandedTblsRsp queryTables(HttpContext context, ExpansionTblReq queryCondition)
        throws ServiceException
    {
        // The resource method is named queryTbls, so the names differ across this boundary.
        return summaryDataResource.queryTbls(queryCondition);
    }
    
    /**
     * 容量预测相关接口：
     * 查询模型预测仪表盘扩容图的利用率和拥塞率、业务流量曲线数据
     * @param rowId：扩容表参数 里面的行id
     * @param period：预测周期参数
     * @param queryTime：查询的时间
     * @param reportId：扩容表id
     * @return PredictionTrendRsp
     */
    public PredictionTrendRsp queryTrend(HttpContext context, String rowId,
        String period, long queryTime, String reportId)
        throws ServiceException
    {
        // Passes all four trend parameters in declared order; the context is not forwarded.
        return summaryDataResource.queryTrend(rowId, period, queryTime, reportId);
    }
    
}
