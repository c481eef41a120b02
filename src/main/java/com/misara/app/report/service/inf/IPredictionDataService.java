package com.misara.app.report.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.clouddragon.utrafficreportservice.model.ExpandedTblsRsp;
import com.huawei.clouddragon.utrafficreportservice.model.ExpansionTblReq;
import com.huawei.clouddragon.utrafficreportservice.model.PredictionTrendRsp;

import org.springframework.stereotype.Service;

/**
 * 
 * 预测数据服务接口(包括预测数据和两边数据)
 * 
 */
@Service
public interface IPredictionDataService {
    /**
     * 根据请求参数获取节能报表的网元列表数据
     *
     * @param param 请求参数对象
     * @return 节能报表的网元列表数据
     * @throws ServiceException getDataFail
     */
    ExpandedTblsRsp getNeEnergySavingTblData(ExpansionTblReq param) throws ServiceException;

    /**
     * 根据请求参数获取扩容分析报表的网元列表数据
     *
     * @param param 请求体
     * @return 扩容分析报表的网元列表数据
     * @throws ServiceException getDataFail
     */
    ExpandedTblsRsp getExpansionPredictionTblData(ExpansionTblReq param) throws ServiceException;

    /**
     * 根据请求参数获取节能报表预测详情信息
     *
     * @param resId 单个网元资源ID
     * @param indicatorId 指标ID
     * @param reportTime 报表数据时间
     * @return 预测详情信息
     * @throws ServiceException getDataFail
     */
    PredictionTrendRsp getNeEnergySavingTrendData(String resId, String indicatorId, long reportTime)
            throws ServiceException;

    /**
     * 根据请求参数获取扩容分析报表预测详情信息
     *
     * @param resId 单个网元资源ID
     * @param indicatorId 指标ID
     * @param reportTime 报表数据时间
     * @return 预测详情信息
     * @throws ServiceException getDataFail
     */
    PredictionTrendRsp getExpansionPredictionTrendData(String resId, String indicatorId, long reportTime)
            throws ServiceException;
}
