/*
 * Answers report region-data requests by logging the start of each call and forwarding all five
 * arguments, including the HTTP context, unchanged to an injected region configuration service,
 * whose result or ServiceException goes straight back to the caller.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.delegate.RegionXmlConfigInfoWebsiteResourceDelegate;
import com.huawei.clouddragon.utrafficreportservice.model.ReportRegionDataRsp;
import com.misara.website.app.report.service.inf.IRegionXmlConfigInfoService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * 报表获取预定义的地区信息
 */
@Component
public class RegionXmlConfigInfoWebsiteResourceDelegateImpl
    implements RegionXmlConfigInfoWebsiteResourceDelegate
{
    private static final Logger LOGGER =
        OssLogFactory.getLogger(RegionXmlConfigInfoWebsiteResourceDelegateImpl.class);
    
    /**
     * The qualifier selects the bean named regionXmlConfigInfoWebsiteService among implementations
     * of the interface, so a bean with that name must exist for injection to succeed.
     */
    @Autowired
    @Qualifier("regionXmlConfigInfoWebsiteService")
    private IRegionXmlConfigInfoService regionXmlConfigInfoService;
    
    /**
     * <简述>获取预定义的地区信息</简述>
     * <详细描述>
     * 报表获取预定义的地区信息
     * 
     * @param context http上下文
     * @param scene 报表场景
     * @param featureId 报表ID
     * @param domainType  地域分类
     * @param regionType   地区类型
     * @return ReportRegionDataRsp 返回地区信息查询结果
     * @throws ServiceException
     */
    @Override
    public ReportRegionDataRsp getReportRegionData(HttpContext context, String scene, String featureId,
        String domainType, String regionType)
        throws ServiceException
    {
        // Only entry is logged; the returned data and any failure are not logged here.
        LOGGER.info("[Begin]: getReportRegionData");
        return regionXmlConfigInfoService.getReportRegionData(context, scene, featureId, domainType, regionType);
    }
}
