/*
 * Serves region data for reports by logging the four query parameters at info level and passing
 * them, in the same order, to RegionXmlConfigInfoResource. The ReportRegionDataRsp it returns goes
 * back to the caller unchanged, and the HttpContext is not used.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.delegate.RegionXmlConfigInfoServiceDelegate;
import com.huawei.clouddragon.utrafficreportservice.model.ReportRegionDataRsp;
import com.misara.app.report.resource.RegionXmlConfigInfoResource;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RegionXmlConfigInfoServiceDelegateImpl implements RegionXmlConfigInfoServiceDelegate {
    private static final MisaRaLogger LOGGER =
            MisaRaLoggerFactory.getLogger(RegionXmlConfigInfoServiceDelegateImpl.class);

    @Autowired
    private RegionXmlConfigInfoResource regionXmlConfigInfoResource;

    @Override
    public ReportRegionDataRsp getReportRegionData(HttpContext httpContext, String scene, String featureId,
            String domainType, String regionType) throws ServiceException {
        LOGGER.info("[Begin]: getReportRegionData scene {} featureId {} domainType {} regionType {}", scene, featureId,
                domainType, regionType);
        // The parameter order scene, featureId, domainType, regionType must match the resource
        // method, since all four are plain strings and a swap would still compile.
        return regionXmlConfigInfoResource.getReportRegionData(scene, featureId, domainType, regionType);
    }
}
