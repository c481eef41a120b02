/*
 * Adapts calls whose body arrives as a JSON string into typed calls on HistoryDataResource. Each
 * handler uses convertReq to parse the string into a request model and hands it to the resource.
 * Export handlers return the resource's String as is, and query handlers turn the response object
 * back into JSON with JsonUtil.toJson. Only four handlers use the HttpContext: exportGroupReports
 * and getAcessedLTE store the city name in the region service's thread-local, and the two status
 * handlers pass the context with the raw string to the resource. Apart from the two injected
 * beans, no state is kept between calls.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.delegate.HistoryDataServiceDelegate;
import com.misara.app.report.model.historydata.ExportBusyIdleDataReq;
import com.misara.app.report.model.historydata.ExportGroupReportsReq;
import com.misara.app.report.model.historydata.ExportHisDataReq;
import com.misara.app.report.model.historydata.ExportReportTopNDataReq;
import com.misara.app.report.model.historydata.FileStatus;
import com.misara.app.report.model.historydata.LTEBaseStationTrafficReq;
import com.misara.app.report.model.historydata.LTEBaseStationTrafficRsp;
import com.misara.app.report.model.historydata.MicrowavelinkInfoReq;
import com.misara.app.report.model.historydata.MicrowavelinkInfoRsp;
import com.misara.app.report.model.historydata.PWTrailOfTopSpeedReq;
import com.misara.app.report.model.historydata.PWTrailOfTopSpeedRsp;
import com.misara.app.report.model.historydata.ReportsOfPhysicalPresenceRsp;
import com.misara.app.report.model.historydata.TopUtilizationGroupCustomerReq;
import com.misara.app.report.model.historydata.TopUtilizationGroupCustomerRsp;
import com.misara.app.report.model.historydata.TopnRsp;
import com.misara.app.report.model.historydata.common.OlapTableComReq;
import com.misara.app.report.model.historydata.common.OlapTableComRsp;
import com.misara.app.report.model.historydata.ringdata.PeakUtilizationOfASGReq;
import com.misara.app.report.resource.HistoryDataResource;
import com.misara.app.report.util.ExportGroupReprotUtil;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.data.history.BusyIdleDataRsp;
import com.misara.cbb.data.history.HistoryBusyIdleReq;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryDataRsp;
import com.misara.cbb.data.history.HistoryTopDataReq;
import com.misara.website.app.report.service.inf.IRegionService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring creates one shared instance for all requests, so anything per request must stay in locals
 * or in the thread-local set through regionService, never in fields.
 */
@Component
public class HistoryDataServiceDelegateImpl implements HistoryDataServiceDelegate {

    /**
     * Used only to store the city name of the current HTTP request before the group-report export
     * and the accessed-LTE query run.
     */
    @Autowired
    private IRegionService regionService;

    /**
     * Does the real work for every handler; this class only converts between JSON text and the
     * resource's model types.
     */
    @Autowired
    private HistoryDataResource historyDataResource;

    @Override
    public String getAccessHealthReportData(HttpContext httpContext, String req) throws ServiceException {
        // A null body leaves the request null, and that null goes to the resource without parsing;
        // every other handler sends req through convertReq whether or not it is null.
        OlapTableComReq olapTableComReq = null;
        if (req != null) {
            olapTableComReq = convertReq(req, OlapTableComReq.class);
        }
        // Query handlers serialise the typed response back to JSON, so the caller always gets a
        // String.
        OlapTableComRsp olapTableComRsp = historyDataResource.getAccessHealthReportData(olapTableComReq);
        return JsonUtil.toJson(olapTableComRsp);
    }

    @Override
    public String getDayBusyIdleData(HttpContext httpContext, String req) throws ServiceException {
        HistoryBusyIdleReq historyBusyIdleReq = convertReq(req, HistoryBusyIdleReq.class);
        BusyIdleDataRsp busyIdleDataRsp = historyDataResource.getDayBusyIdleData(historyBusyIdleReq);
        return JsonUtil.toJson(busyIdleDataRsp);
    }

    @Override
    public String exportBusyIdleData(HttpContext httpContext, String req) throws ServiceException {
        ExportBusyIdleDataReq exportBusyIdleDataReq = convertReq(req, ExportBusyIdleDataReq.class);
        // Export handlers return the resource's String unchanged, without parsing or wrapping it.
        return historyDataResource.exportBusyIdleData(exportBusyIdleDataReq);
    }

    @Override
    public String getHistoryData(HttpContext httpContext, String req) throws ServiceException {
        HistoryDataReq historyDataReq = convertReq(req, HistoryDataReq.class);
        HistoryDataRsp historyDataRsp = historyDataResource.getHistoryData(historyDataReq);
        return JsonUtil.toJson(historyDataRsp);
    }

    @Override
    public String exportHistoryData(HttpContext httpContext, String req) throws ServiceException {
        ExportHisDataReq exportHisDataReq = convertReq(req, ExportHisDataReq.class);
        return historyDataResource.exportHistoryData(exportHisDataReq);
    }
    @Override
    public String exportAccessHealthData(HttpContext httpContext, String req) throws ServiceException {
        OlapTableComReq olapTableComReq = convertReq(req, OlapTableComReq.class);
        return historyDataResource.exportAccessHealthData(olapTableComReq);
    }

    @Override
    public String exportTopGroupCustomer(HttpContext httpContext, String req) throws ServiceException {
        // Several exports (top group customer, LTE, OLT, PW trail, physical presence, ring port)
        // share ExportHisDataReq, so the resource method chosen decides which report is built, not
        // the request type.
        ExportHisDataReq exportHisDataReq = convertReq(req, ExportHisDataReq.class);
        return historyDataResource.exportTopGroupCustomer(exportHisDataReq);
    }

    @Override
    public String exportGroupReports(HttpContext httpContext, String req) throws ServiceException {
        ExportGroupReportsReq exportGroupReportsReq = convertReq(req, ExportGroupReportsReq.class);
        // The city name is put in the thread-local first, so it is already set when the area
        // filter is added and the export runs on this thread.
        regionService.setCityNameThreadLocal(httpContext.getHttpServletRequest());
        // Adds an area filter, taken from the HttpContext, to the parsed request before the
        // resource sees it, so the filter is part of the request object passed on.
        ExportGroupReprotUtil.addAreaFilter(exportGroupReportsReq, httpContext);
        return historyDataResource.exportGroupReports(exportGroupReportsReq);
    }

    @Override
    public String exportLTEBaseStationTraffic(HttpContext httpContext, String req) throws ServiceException {
        ExportHisDataReq exportHisDataReq = convertReq(req, ExportHisDataReq.class);
        return historyDataResource.exportLTEBaseStationTraffic(exportHisDataReq);
    }

    @Override
    public String exportMicrowavelinkInfo(HttpContext httpContext, String req) throws ServiceException {
        MicrowavelinkInfoReq microwavelinkInfoReq = convertReq(req, MicrowavelinkInfoReq.class);
        return historyDataResource.exportMicrowavelinkInfo(microwavelinkInfoReq);
    }

    @Override
    public String exportMicrowavelinkInfoStatus(HttpContext httpContext, String req) throws ServiceException {
        // The raw req string is passed without parsing, together with the HttpContext, and the
        // FileStatus that comes back is serialised to JSON.
        FileStatus fileStatus = historyDataResource.exportMicrowavelinkInfoStatus(req, httpContext);
        return JsonUtil.toJson(fileStatus);
    }

    @Override
    public String exportOLAPCommon(HttpContext httpContext, String req) throws ServiceException {
        OlapTableComReq olapTableComReq = convertReq(req, OlapTableComReq.class);
        return historyDataResource.exportOLAPCommon(olapTableComReq);
    }

    @Override
    public String exportOLTServiceTraffic(HttpContext httpContext, String req) throws ServiceException {
        ExportHisDataReq exportHisDataReq = convertReq(req, ExportHisDataReq.class);
        return historyDataResource.exportOLTServiceTraffic(exportHisDataReq);
    }

    @Override
    public String exportPWTrailTopSpeed(HttpContext httpContext, String req) throws ServiceException {
        ExportHisDataReq exportHisDataReq = convertReq(req, ExportHisDataReq.class);
        return historyDataResource.exportPWTrailTopSpeed(exportHisDataReq);
    }

    @Override
    public String exportReportsOfPhysicalPresence(HttpContext httpContext, String req) throws ServiceException {
        ExportHisDataReq exportHisDataReq = convertReq(req, ExportHisDataReq.class);
        return historyDataResource.exportReportsOfPhysicalPresence(exportHisDataReq);
    }

    @Override
    public String exportReportsOfPhysicalPresenceStatus(HttpContext httpContext, String req) throws ServiceException {
        // Same pattern as exportMicrowavelinkInfoStatus: unparsed string plus context in,
        // serialised FileStatus out.
        FileStatus fileStatus = historyDataResource.exportReportsOfPhysicalPresenceStatus(req, httpContext);
        return JsonUtil.toJson(fileStatus);
    }

    @Override
    public String getAcessedLTE(HttpContext httpContext, String req) throws ServiceException {
        // Here the city name is stored before the body is parsed, unlike exportGroupReports, so it
        // is already set if convertReq then throws.
        regionService.setCityNameThreadLocal(httpContext.getHttpServletRequest());
        OlapTableComReq olapTableComReq = convertReq(req, OlapTableComReq.class);
        OlapTableComRsp olapTableComRsp = historyDataResource.getAcessedLTE(olapTableComReq);
        return JsonUtil.toJson(olapTableComRsp);
    }

    @Override
    public String getMicrowavelinkInfo(HttpContext httpContext, String req) throws ServiceException {
        MicrowavelinkInfoReq microwavelinkInfoReq = convertReq(req, MicrowavelinkInfoReq.class);
        MicrowavelinkInfoRsp microwavelinkInfoRsp = historyDataResource.getMicrowavelinkInfo(microwavelinkInfoReq);
        return JsonUtil.toJson(microwavelinkInfoRsp);
    }

    @Override
    public String getOLTServiceTraffic(HttpContext httpContext, String req) throws ServiceException {
        // The OLT query reuses the LTE base-station request and response types, so a change to
        // those models affects both getOLTServiceTraffic and getLTEBaseStationTraffic.
        LTEBaseStationTrafficReq lteBaseStationTrafficReq = convertReq(req, LTEBaseStationTrafficReq.class);
        LTEBaseStationTrafficRsp lteBaseStationTrafficRsp = historyDataResource.getOLTServiceTraffic(lteBaseStationTrafficReq);
        return JsonUtil.toJson(lteBaseStationTrafficRsp);
    }

    @Override
    public String getReportsOfPhysicalPresence(HttpContext httpContext, String req) throws ServiceException {
        // The physical-presence query parses its body into PeakUtilizationOfASGReq from the
        // ring-data models, not into a request type named after the report.
        PeakUtilizationOfASGReq peakUtilizationOfASGReq = convertReq(req, PeakUtilizationOfASGReq.class);
        ReportsOfPhysicalPresenceRsp reportsOfPhysicalPresenceRsp = historyDataResource.getReportsOfPhysicalPresence(peakUtilizationOfASGReq);
        return JsonUtil.toJson(reportsOfPhysicalPresenceRsp);
    }

    @Override
    public String getLTEBaseStationTraffic(HttpContext httpContext, String req) throws ServiceException {
        LTEBaseStationTrafficReq lteBaseStationTrafficReq = convertReq(req, LTEBaseStationTrafficReq.class);
        LTEBaseStationTrafficRsp lteBaseStationTrafficRsp = historyDataResource.getLTEBaseStationTraffic(lteBaseStationTrafficReq);
        return JsonUtil.toJson(lteBaseStationTrafficRsp);
    }

    @Override
    public String exportRingPortData(HttpContext httpContext, String req) throws ServiceException {
        ExportHisDataReq exportHisDataReq = convertReq(req, ExportHisDataReq.class);
        return historyDataResource.exportRingPortData(exportHisDataReq);
    }

    @Override
    public String getRingPortData(HttpContext httpContext, String req) throws ServiceException {
        HistoryDataReq historyDataReq = convertReq(req, HistoryDataReq.class);
        HistoryDataRsp historyDataRsp = historyDataResource.getRingPortData(historyDataReq);
        return JsonUtil.toJson(historyDataRsp);
    }

    @Override
    public String getTopGroupCustomer(HttpContext httpContext, String req) throws ServiceException {
        TopUtilizationGroupCustomerReq topUtilizationGroupCustomerReq = convertReq(req, TopUtilizationGroupCustomerReq.class);
        TopUtilizationGroupCustomerRsp topUtilizationGroupCustomerRsp = historyDataResource.getTopGroupCustomer(topUtilizationGroupCustomerReq);
        return JsonUtil.toJson(topUtilizationGroupCustomerRsp);
    }

    @Override
    public String getDayTopData(HttpContext httpContext, String req) throws ServiceException {
        // The day top-N query reads a HistoryTopDataReq and returns a TopnRsp, while its export
        // counterpart exportTopNData parses an ExportReportTopNDataReq instead.
        HistoryTopDataReq historyTopDataReq = convertReq(req, HistoryTopDataReq.class);
        TopnRsp topnRsp = historyDataResource.getDayTopData(historyTopDataReq);
        return JsonUtil.toJson(topnRsp);
    }

    @Override
    public String exportTopNData(HttpContext httpContext, String req) throws ServiceException {
        ExportReportTopNDataReq exportReportTopNDataReq = convertReq(req, ExportReportTopNDataReq.class);
        return historyDataResource.exportTopNData(exportReportTopNDataReq);
    }

    @Override
    public String getPWTrailTopSpeed(HttpContext httpContext, String req) throws ServiceException {
        PWTrailOfTopSpeedReq pwTrailOfTopSpeedReq = convertReq(req, PWTrailOfTopSpeedReq.class);
        PWTrailOfTopSpeedRsp pwTrailOfTopSpeedRsp = historyDataResource.getPWTrailTopSpeed(pwTrailOfTopSpeedReq);
        return JsonUtil.toJson(pwTrailOfTopSpeedRsp);
    }

    /**
     * Generic parser shared by the handlers; for example, convertReq(body, HistoryDataReq.class)
     * returns a HistoryDataReq built by JsonUtil.fromJson from body.
     */
    private <T> T convertReq(String req, Class<T> cls) throws ServiceException {
        T t;
        try {
            // What happens on null or empty input is up to JsonUtil.fromJson; this method adds no
            // check of its own.
            t = JsonUtil.fromJson(req, cls);
        } catch (IllegalArgumentException e) {
            throw new ServiceException("ConvertReq failed!");
        }
        return t;
    }
}
