package com.misara.website.app.report.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.model.ReportRegionDataRsp;

import org.springframework.stereotype.Service;

/**
 * 地市数据模块维护配置文件
 *
 */
@Service
public interface IRegionXmlConfigInfoService {
    /**
     * 引进有规则的配置文件
     *
     * @param scene       场景
     * @param featureId   特性ID
     * @param domainType  领域类型
     * @param regionType  区域类型
     */
    ReportRegionDataRsp getReportRegionData(HttpContext context, String scene, String featureId, String domainType, String regionType) throws ServiceException;
}
