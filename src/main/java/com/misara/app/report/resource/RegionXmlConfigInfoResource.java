/*
 * Answers region-data queries for report XML configuration. The four string inputs are copied into
 * a ReportRegionDataReq and handed to the injected IRegionXmlConfigInfoSrv, whose response is
 * returned unchanged. getResUri supplies the URI prefix and logs each call. The service reaches
 * the class by Spring field injection, and a getter and setter let it be read or replaced.
 */
package com.misara.app.report.resource;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.clouddragon.utrafficreportservice.model.ReportRegionDataRsp;
import com.misara.app.report.model.regionxmlconfig.ReportRegionDataReq;
import com.misara.app.report.service.inf.IRegionXmlConfigInfoSrv;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 *
 * RegionXmlConfigInfoResource
 */
@Service
public class RegionXmlConfigInfoResource {
    /**
     * Returned unchanged by getResUri.
     */
    private static final String URI_PREFIX = "misara/report/xmlconfiginfo";

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(RegionXmlConfigInfoResource.class);

    /**
     * Stays null if the class is created with new and setRegionXmlConfigInfoSrv is never called,
     * in which case getReportRegionData throws NullPointerException.
     */
    @Autowired
    private IRegionXmlConfigInfoSrv regionXmlConfigInfoSrv;

    /**
     * Get resource uri
     *
     * @return uri
     */
    public String getResUri() {
        // Logged at warn level on every call, so each lookup of the prefix leaves a line in the
        // log.
        LOGGER.warn("[Commoninfo]: URI is registered for Resource Model");
        return URI_PREFIX;
    }

    /**
     * GET:getReportRegionData
     *
     * @param scene      the scene
     * @param featureId  the featureId
     * @param domainType the domainType
     * @param regionType the regionType
     * @return ReportRegionDataRsp ReportRegionDataRsp
     * @throws ServiceException ServiceException
     */
    public ReportRegionDataRsp getReportRegionData(String scene,
                                                   String featureId,
                                                   String domainType,
                                                   String regionType) throws ServiceException {
        // All four inputs are logged before use, null ones included; nothing here validates them.
        LOGGER.warn("[Commoninfo]: /rest/misara/report/xmlconfiginfo/regiondata getReportRegionData, " +
                        "scene: {},featureId: {},domainType: {},regionType: {}", scene, featureId,
                domainType, regionType);

        // A fresh request object is built per call, so concurrent calls share no request state.
        ReportRegionDataReq reportRegionDataReq = new ReportRegionDataReq();

        reportRegionDataReq.setScene(scene);
        reportRegionDataReq.setFeatureId(featureId);
        reportRegionDataReq.setDomainType(domainType);
        reportRegionDataReq.setRegionType(regionType);
        // The result is passed straight to the caller, whether it is null or the service throws a
        // ServiceException.
        return regionXmlConfigInfoSrv.getReportRegionData(reportRegionDataReq);
    }

    /**
     * Get getRegionXmlConfigInfoSrv
     *
     * @return regionXmlConfigInfoSrv
     */
    public IRegionXmlConfigInfoSrv getRegionXmlConfigInfoSrv() {
        return regionXmlConfigInfoSrv;
    }

    /**
     * set regionXmlConfigInfoSrv
     *
     * @param regionXmlConfigInfoSrv regionXmlConfigInfoSrv
     */
    public void setRegionXmlConfigInfoSrv(IRegionXmlConfigInfoSrv regionXmlConfigInfoSrv) {
        // Replaces the injected service; later getReportRegionData calls use the new one.
        this.regionXmlConfigInfoSrv = regionXmlConfigInfoSrv;
    }
}
