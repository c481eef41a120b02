/*
 * Serves ring-report queries and exports by parsing each JSON request string into its typed
 * request, logging it, and calling the matching method on RingDataResource. Query methods
 * re-serialize the typed response to JSON, while export methods return the resource's String
 * result directly. The HTTP context is accepted for the interface but never read. Traffic-trend
 * and tidal-effect queries share HistoryDataReq, and three of the exports share ExportHisDataReq,
 * so a change to either class affects several endpoints.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.delegate.RingDataServiceDelegate;
import com.misara.app.report.model.historydata.ExportHisDataReq;
import com.misara.app.report.model.historydata.ringdata.ExportLoadPeakDataReq;
import com.misara.app.report.model.historydata.ringdata.ExptConvgencyRingReportDataReq;
import com.misara.app.report.model.historydata.ringdata.GetConvergenceProportionReq;
import com.misara.app.report.model.historydata.ringdata.GetConvergenceProportionRsp;
import com.misara.app.report.model.historydata.ringdata.GetRingReportDataReq;
import com.misara.app.report.model.historydata.ringdata.GetRingReportDataRsp;
import com.misara.app.report.model.historydata.ringdata.PeakUtilizationOfASGReq;
import com.misara.app.report.model.historydata.ringdata.PeakUtilizationOfASGRsp;
import com.misara.app.report.model.historydata.ringdata.RingLoadPeakTopNDataReq;
import com.misara.app.report.model.historydata.ringdata.RingLoadPeakTopNDataRsp;
import com.misara.app.report.model.historydata.ringdata.RingTrafficTrandDataRsp;
import com.misara.app.report.model.historydata.ringdata.TidalEffectDataRsp;
import com.misara.app.report.resource.RingDataResource;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.data.history.HistoryDataReq;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * <pre>
 * Title: RingDataServiceDelegateImpl
 * 描述: 环形数据委托类
 * description
 */
@Component
public class RingDataServiceDelegateImpl implements RingDataServiceDelegate
{
    /**
     * Shared by all methods to record the raw request string at entry.
     */
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(RingDataServiceDelegateImpl.class);
    
    /**
     * Injected by Spring; holds all ring-data logic and does the work for every method here.
     */
    @Autowired
    private RingDataResource ringDataResource;
    
    /**
     * 导出环形汇聚产品数据
     * @param context
     * @return String
     * @throws ServiceException
     */
    @Override
    public String exportRingReportData(HttpContext context, String req) throws ServiceException
    {
        // The raw string is logged before parsing, so a malformed request is still recorded even
        // if parsing fails.
        LOGGER.info("[Begin]: exportRingReportData req {}", req);
        // The parsed request goes to the resource, whose String result is returned as is without
        // another JSON conversion.
        ExptConvgencyRingReportDataReq reqObj = JsonUtil.fromJson(req, ExptConvgencyRingReportDataReq.class);
        return ringDataResource.exportRingReportData(reqObj);
    }

    /**
     * 环汇聚比例
     * @param context
     * @return String
     * @throws ServiceException
     */
    @Override
    public String getConvergenceProportion(HttpContext context, String req) throws ServiceException
    {
        LOGGER.info("[Begin]: getConvergenceProportion req {}", req);
        
        // Parses into GetConvergenceProportionReq; the typed response is converted back to JSON
        // for the caller.
        GetConvergenceProportionReq reqObj = JsonUtil.fromJson(req, GetConvergenceProportionReq.class);
        GetConvergenceProportionRsp rsp = ringDataResource.getConvergenceProportion(reqObj);
        return JsonUtil.toJson(rsp);
    }

    /**
     * 环形数据 获取站点相关数据
     * @param context
     * @return String
     * @throws ServiceException
     */
    @Override
    public String getRingReportData(HttpContext context, String req) throws ServiceException
    {
        LOGGER.info("[Begin]: getRingReportData req {}", req);
        
        // Parse, query and serialize, the same three steps as getConvergenceProportion, with the
        // GetRingReportData types.
        GetRingReportDataReq reqObj = JsonUtil.fromJson(req, GetRingReportDataReq.class);
        GetRingReportDataRsp rsp = ringDataResource.getRingReportData(reqObj);
        return JsonUtil.toJson(rsp);
    }

    /**
     * 客户自定义的Top N接口
     * @param context
     * @return String
     * @throws ServiceException
     */
    @Override
    public String getLoadPeakTonNData(HttpContext context, String req) throws ServiceException
    {
        LOGGER.info("[Begin]: getLoadPeakTonNData req {}", req);
        
        // The method name is used as it stands; it must match both the delegate interface and
        // RingDataResource.
        RingLoadPeakTopNDataReq reqObj = JsonUtil.fromJson(req, RingLoadPeakTopNDataReq.class);
        RingLoadPeakTopNDataRsp rsp = ringDataResource.getLoadPeakTonNData(reqObj);
        return JsonUtil.toJson(rsp);
    }

    /**
     * 环形数据：导出环上ASG负荷峰值Top N
     * @param context
     * @return String
     * @throws ServiceException
     */
    @Override
    public String exportLoadPeakData(HttpContext context, String req) throws ServiceException
    {
        LOGGER.info("[Begin]: exportLoadPeakData req {}", req);
        
        // Export path: parses into ExportLoadPeakDataReq and returns the resource's String
        // unchanged.
        ExportLoadPeakDataReq reqObj = JsonUtil.fromJson(req, ExportLoadPeakDataReq.class);
        return ringDataResource.exportLoadPeakData(reqObj);
    }

    /**
     * ASG上带宽峰值利用率
     * @param context
     * @return String
     * @throws ServiceException
     */
    @Override
    public String peakUtilizationOfASG(HttpContext context, String req) throws ServiceException
    {
        LOGGER.info("[Begin]: peakUtilizationOfASG req {}", req);
        // The request and response types are specific to this query and are not shared with other
        // endpoints.
        PeakUtilizationOfASGReq reqObj = JsonUtil.fromJson(req, PeakUtilizationOfASGReq.class);
        PeakUtilizationOfASGRsp rsp = ringDataResource.peakUtilizationOfASG(reqObj);
        return JsonUtil.toJson(rsp);
    }

    /**
     * 导出峰值峰值利用率
     * @param context
     * @return String
     * @throws ServiceException
     */
    @Override
    public String exportPeakUtilizationOfASG(HttpContext context, String req) throws ServiceException
    {
        LOGGER.info("[Begin]: exportPeakUtilizationOfASG req {}", req);
        // Uses the generic ExportHisDataReq, the same type as exportTrafficTrand and
        // exportTidalEffectData.
        ExportHisDataReq reqObj = JsonUtil.fromJson(req, ExportHisDataReq.class);
        return ringDataResource.exportPeakUtilizationOfASG(reqObj);
    }

    /**
     * 获取环流量走势曲线
     * @param context
     * @return String
     * @throws ServiceException
     */
    @Override
    public String getTrafficTrand(HttpContext context, String req) throws ServiceException
    {
        LOGGER.info("[Begin]: getTrafficTrand req {}", req);
        // HistoryDataReq is also used by getTidalEffectData, so both queries accept the same JSON
        // shape.
        HistoryDataReq reqObj = JsonUtil.fromJson(req, HistoryDataReq.class);
        RingTrafficTrandDataRsp rsp = ringDataResource.getTrafficTrand(reqObj);
        return JsonUtil.toJson(rsp);
    }

    /**
     * 导出环流量走势曲线
     * @param context
     * @return String
     * @throws ServiceException
     */
    @Override
    public String exportTrafficTrand(HttpContext context, String req) throws ServiceException
    {
        LOGGER.info("[Begin]: exportTrafficTrand req {}", req);
        // Parses into the shared ExportHisDataReq and returns the resource's String result
        // directly.
        ExportHisDataReq reqObj = JsonUtil.fromJson(req, ExportHisDataReq.class);
        return ringDataResource.exportTrafficTrand(reqObj);
    }

    /**
     * 获取环路线波动
     * @param context
     * @return String
     * @throws ServiceException
     */
    @Override
    public String getTidalEffectData(HttpContext context, String req) throws ServiceException
    {
        LOGGER.info("[Begin]: getTidalEffectData req {}", req);
        // Same request type as getTrafficTrand, but the resource returns TidalEffectDataRsp, which
        // is serialized to JSON.
        HistoryDataReq reqObj = JsonUtil.fromJson(req, HistoryDataReq.class);
        TidalEffectDataRsp rsp = ringDataResource.getTidalEffectData(reqObj);
        return JsonUtil.toJson(rsp);
    }

    /**
     * 导出环路线波动
     * @param context
     * @return String
     * @throws ServiceException
     */
    @Override
    public String exportTidalEffectData(HttpContext context, String req) throws ServiceException
    {
        LOGGER.info("[Begin]: exportTidalEffectData req {}", req);
        // The last of the three exports built on ExportHisDataReq; the String comes straight from
        // the resource.
        ExportHisDataReq reqObj = JsonUtil.fromJson(req, ExportHisDataReq.class);
        return ringDataResource.exportTidalEffectData(reqObj);
    }
}
