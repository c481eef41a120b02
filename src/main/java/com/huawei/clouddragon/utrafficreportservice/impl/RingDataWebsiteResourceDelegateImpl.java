package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.delegate.RingDataWebsiteResourceDelegate;
import com.misara.app.report.util.AreaUtil;
import com.misara.website.app.report.service.inf.IRingDataService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * <pre>
 * Title: RingDataWebsiteResourceDelegateImpl
 * 描述:  对外的首页REST接口实现类
 * description
 */
@Component
public class RingDataWebsiteResourceDelegateImpl implements RingDataWebsiteResourceDelegate
{

    private static final Logger LOGGER = OssLogFactory.getLogger(RingDataWebsiteResourceDelegateImpl.class);

    /**
     * 资源对象：IRingDataService
     */
    @Autowired
    @Qualifier(value = "ringDataWebsiteService")
    private IRingDataService ringDataService;

    /**
     * 导出环汇聚比的数据
     * @param context
     * @param req 请求参数（ExptConvgencyRingReportDataReq）
     * @return String
     * @throws ServiceException
     */
    @Override
    public String exportRingReportData(HttpContext context, String req) throws ServiceException
    {
        LOGGER.info("[Begin]: exportRingReportData");
        return ringDataService.exportRingReportData(context, req);
    }

    /**
     * 环汇聚比接口
     * @param context
     * @param req 请求参数（GetConvergenceProportionReq）
     * @return String
     * @throws ServiceException
     */
    @Override
    public String getConvergenceProportion(HttpContext context, String req) throws ServiceException
    {
        LOGGER.info("[Begin]: getConvergenceProportion");
        return ringDataService.getConvergenceProportion(context, req);
    }

    /**
     * 根据入参中的站点名称获取与之相关的数据
     * @param context
     * @param req 请求参数（GetRingReportDataReq）
     * @return String
     * @throws ServiceException
     */
    @Override
    public String getRingReportData(HttpContext context, String req) throws ServiceException
    {
        LOGGER.info("[Begin]: getRingReportData");
        return ringDataService.getRingReportData(context, req);
    }

    /**
     * 客户自定义的Top N接口
     * @param context
     * @param req
     * @return String
     * @throws ServiceException
     */
    @Override
    public String getLoadPeakTonNData(HttpContext context, String req) throws ServiceException
    {
        LOGGER.info("[Begin]: getLoadPeakTonNData");
        return ringDataService.getLoadPeakTonNData(context, req);
    }

    /**
     * 根据导出条件导出TopN数据
     * @param context
     * @param req
     * @return String
     * @throws ServiceException
     */
    @Override
    public String exportLoadPeakData(HttpContext context, String req) throws ServiceException
    {
        LOGGER.info("[Begin]: exportLoadPeakData");
        return ringDataService.exportLoadPeakData(context, req);
    }

    /**
     * ASG上带宽峰值利用率
     * @param context
     * @param req PeakUtilizationOfASGReq
     * @return String
     * @throws ServiceException
     */
    @Override
    public String peakUtilizationOfASG(HttpContext context, String req) throws ServiceException
    {
        LOGGER.info("[Begin]: peakUtilizationOfASG");
        return ringDataService.peakUtilizationOfASG(context,
                AreaUtil.addAreaFilterInQueryReq(context, req, "1101"));
    }

    /**
     * 导出峰值峰值利用率
     * @param context
     * @param req 导出条件 ExportHisDataReq
     * @return String
     * @throws ServiceException
     */
    @Override
    public String exportPeakUtilizationOfASG(HttpContext context, String req) throws ServiceException
    {
        LOGGER.info("[Begin]: exportPeakUtilizationOfASG");
        return ringDataService.exportPeakUtilizationOfASG(context,
                AreaUtil.addAreaFilterInQueryReq(context, req, "1101"));
    }

    /**
     * 获取环流量走势曲线
     * @param context
     * @param req 请求参数 HistoryDataReq
     * @return String
     * @throws ServiceException
     */
    @Override
    public String getTrafficTrand(HttpContext context, String req) throws ServiceException
    {
        LOGGER.info("[Begin]: getTrafficTrand");
        return ringDataService.getTrafficTrand(context,
                AreaUtil.addAreaFilterInQueryReq(context, req, "1101"));
    }

    /**
     * 导出环流量走势曲线
     * @param context
     * @param req 请求参数 ExportHisDataReq
     * @return String
     * @throws ServiceException
     */
    @Override
    public String exportTrafficTrand(HttpContext context, String req) throws ServiceException
    {
        LOGGER.info("[Begin]: exportTrafficTrand");
        return ringDataService.exportTrafficTrand(context,
                AreaUtil.addAreaFilterInQueryReq(context, req, "1101"));
    }

    /**
     * 获取环路线波动
     * @param context
     * @param req 请求参数 HistoryDataReq
     * @return String
     * @throws ServiceException
     */
    @Override
    public String getTidalEffectData(HttpContext context, String req) throws ServiceException
    {
        LOGGER.info("[Begin]: getTidalEffectData");
        return ringDataService.getTidalEffectData(context, req);
    }

    /**
     * 导出环路线波动
     * @param context
     * @param req 导出参数 ExportHisDataReq
     * @return String
     * @throws ServiceException
     */
    @Override
    public String exportTidalEffectData(HttpContext context, String req) throws ServiceException
    {
        LOGGER.info("[Begin]: exportTidalEffectData");
        return ringDataService.exportTidalEffectData(context, req);
    }
}
