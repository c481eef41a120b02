package com.huawei.clouddragon.utrafficreportservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.model.ReportRegionDataRsp;

/**
 * 报表区域配置界面接口，校验后转发到报表区域配置服务
 */
@Path("/utrafficreportservice/v1/web/xmlconfiginfo")
public interface RegionXmlConfigInfoWebsiteResourceDelegate {
    /**
     * 查询报表区域配置数据
     *
     * @param context 调用上下文
     * @param scene 场景
     * @param featureId 特性ID
     * @param domainType 域类型
     * @param regionType 区域类型
     * @return 区域配置数据
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/regiondata")
    @Produces("application/json")
    ReportRegionDataRsp getReportRegionData(HttpContext context, @QueryParam("scene") String scene,
        @QueryParam("featureId") String featureId, @QueryParam("domainType") String domainType,
        @QueryParam("regionType") String regionType) throws ServiceException;
}
