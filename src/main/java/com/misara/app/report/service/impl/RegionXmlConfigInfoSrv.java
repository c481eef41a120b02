/*
 * Serves report region data by forwarding each request to the shared ReportRegionXmlInfoHandler
 * instance, keeping no state of its own.
 */
package com.misara.app.report.service.impl;

import com.huawei.clouddragon.utrafficreportservice.model.ReportRegionDataRsp;
import com.misara.app.report.handler.ReportRegionXmlInfoHandler;
import com.misara.app.report.model.regionxmlconfig.ReportRegionDataReq;
import com.misara.app.report.service.inf.IRegionXmlConfigInfoSrv;

import org.springframework.stereotype.Component;

/**
 * Provide query service for report.
 */
@Component("regionXmlConfigInfoSrv")
public class RegionXmlConfigInfoSrv implements IRegionXmlConfigInfoSrv {

    @Override
    public ReportRegionDataRsp getReportRegionData(ReportRegionDataReq reportRegionDataReq) {
        // The handler is fetched through getInstance on every call rather than held in a field.
        return ReportRegionXmlInfoHandler.getInstance().getReportRegionData(reportRegionDataReq);
    }
}
