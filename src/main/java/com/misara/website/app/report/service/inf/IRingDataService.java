package com.misara.website.app.report.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;

import org.springframework.stereotype.Service;

/**
 * Ring 接口层
 *
 */
@Service
public interface IRingDataService {

    /**
     * Ring 查询请求
     */
    String getRingReportData(HttpContext ctx, String req) throws ServiceException;

    /**
     * 导出Ring 数据
     */
    String exportRingReportData(HttpContext ctx, String req) throws ServiceException;

    /**
     * 流量入环带宽查询接口
     */
    String getConvergenceProportion(HttpContext ctx, String req) throws ServiceException;

    /**
     * 资源利用率峰值TOPN查询接口
     */
    String getLoadPeakTonNData(HttpContext ctx, String req) throws ServiceException;

    /**
     * 资源利用率峰值TOPN导出接口
     */
    String exportLoadPeakData(HttpContext ctx, String req) throws ServiceException;

    /**
     * ASG 资源利用率峰值查询接口
     */
    String peakUtilizationOfASG(HttpContext ctx, String req) throws ServiceException;

    /**
     * ASG 资源利用率峰值导出接口
     */
    String exportPeakUtilizationOfASG(HttpContext ctx, String req) throws ServiceException;

    /**
     * 流量趋势查询接口
     */
    String getTrafficTrand(HttpContext ctx, String req) throws ServiceException;

    /**
     * 流量趋势导出接口
     */
    String exportTrafficTrand(HttpContext ctx, String req) throws ServiceException;

    /**
     * 潮汐效应查询接口
     */
    String getTidalEffectData(HttpContext ctx, String req) throws ServiceException;

    /**
     * 潮汐效应导出接口
     */
    String exportTidalEffectData(HttpContext ctx, String req) throws ServiceException;


}
