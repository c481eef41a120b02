/*
 * Forwards history-data requests to the website IHistoryDataService, passing each JSON body on as
 * a string without parsing it and logging it at info level first. Ten of the handlers first
 * rewrite the body with AreaUtil.addAreaFilterInQueryReq, using the HttpContext and AREA_ID, and
 * send the rewritten string to the service. The rest pass req as received, except
 * exportGroupReports, which stores the city name in the region service's thread-local before
 * delegating. The service's string result is returned unchanged. Unlike the typed delegate, this
 * class has no access-health query handler.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.delegate.HistoryDataWebsiteResourceDelegate;
import com.misara.app.report.util.AreaUtil;
import com.misara.website.app.report.service.inf.IHistoryDataService;
import com.misara.website.app.report.service.inf.IRegionService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class HistoryDataWebsiteResourceDelegateImpl implements HistoryDataWebsiteResourceDelegate {
    /**
     * Passed as the third argument to every addAreaFilterInQueryReq call in this class; it is
     * public, so code outside this class can read the same value.
     */
    public static final String AREA_ID = "1101";
    private static final Logger LOGGER = OssLogFactory.getLogger(HistoryDataWebsiteResourceDelegateImpl.class);

    @Autowired
    private IRegionService regionService;

    /**
     * The qualifier picks the bean named historyDataServiceWebsiteImpl, so Spring can choose one
     * when more than one IHistoryDataService implementation exists.
     */
    @Autowired
    @Qualifier("historyDataServiceWebsiteImpl")
    private IHistoryDataService historyDataService;

    @Override
    public String getDayBusyIdleData(HttpContext httpContext, String req) throws ServiceException {
        // Every handler logs the raw body at info level before doing anything else, so the log
        // shows the request as received, before any area filter is added.
        LOGGER.info("[Begin]: getDayBusyIdleData req {}", req);
        return historyDataService.getDayBusyIdleData(req);
    }

    @Override
    public String exportBusyIdleData(HttpContext httpContext, String req) throws ServiceException {
        LOGGER.info("[Begin]: exportBusyIdleData req {}", req);
        return historyDataService.exportBusyIdleData(req);
    }

    @Override
    public String getHistoryData(HttpContext httpContext, String req) throws ServiceException {
        LOGGER.info("[Begin]: getHistoryData req {}", req);
        return historyDataService.getHistoryData(req);
    }

    @Override
    public String exportHistoryData(HttpContext httpContext, String req) throws ServiceException {
        LOGGER.info("[Begin]: exportHistoryData req {}", req);
        return historyDataService.exportHistoryData(req);
    }
    @Override
    public String exportAccessHealthData(HttpContext httpContext, String req) throws ServiceException {
        LOGGER.info("[Begin]: exportAccessHealthData req {}", req);
        return historyDataService.exportAccessHealthData(req);
    }

    @Override
    public String exportTopGroupCustomer(HttpContext httpContext, String req) throws ServiceException {
        LOGGER.info("[Begin]: exportTopGroupCustomer req {}", req);
        // The service receives the string returned by addAreaFilterInQueryReq, not the original
        // req.
        return historyDataService.exportTopGroupCustomer(AreaUtil.addAreaFilterInQueryReq(httpContext, req, AREA_ID));
    }

    @Override
    public String exportGroupReports(HttpContext httpContext, String req) throws ServiceException {
        LOGGER.info("[Begin]: exportGroupReports req {}", req);
        // Only this handler sets the city-name thread-local, and it does so before delegating so
        // the value is in place for the service call on this thread; the body itself is passed
        // unchanged.
        regionService.setCityNameThreadLocal(httpContext.getHttpServletRequest());
        return historyDataService.exportGroupReports(req);
    }

    @Override
    public String exportLTEBaseStationTraffic(HttpContext httpContext, String req) throws ServiceException {
        LOGGER.info("[Begin]: exportLTEBaseStationTraffic req {}", req);
        return historyDataService.exportLTEBaseStationTraffic(AreaUtil.addAreaFilterInQueryReq(httpContext, req, AREA_ID));
    }

    @Override
    public String exportMicrowavelinkInfo(HttpContext httpContext, String req) throws ServiceException {
        LOGGER.info("[Begin]: exportMicrowavelinkInfo req {}", req);
        return historyDataService.exportMicrowavelinkInfo(req);
    }

    @Override
    public String exportMicrowavelinkInfoStatus(HttpContext httpContext, String req) throws ServiceException {
        // For status calls req is logged as a filename and passed unchanged to the service.
        LOGGER.info("[Begin]: exportMicrowavelinkInfoStatus filename {}", req);
        return historyDataService.exportMicrowavelinkInfoStatus(req);
    }

    @Override
    public String exportOLAPCommon(HttpContext httpContext, String req) throws ServiceException {
        LOGGER.info("[Begin]: exportOLAPCommon req {}", req);
        return historyDataService.exportOLAPCommon(AreaUtil.addAreaFilterInQueryReq(httpContext, req, AREA_ID));
    }

    @Override
    public String exportOLTServiceTraffic(HttpContext httpContext, String req) throws ServiceException {
        LOGGER.info("[Begin]: exportOLTServiceTraffic req {}", req);
        return historyDataService.exportOLTServiceTraffic(AreaUtil.addAreaFilterInQueryReq(httpContext, req, AREA_ID));
    }

    @Override
    public String exportPWTrailTopSpeed(HttpContext httpContext, String req) throws ServiceException {
        LOGGER.info("[Begin]: exportPWTrailTopSpeed req {}", req);
        return historyDataService.exportPWTrailTopSpeed(AreaUtil.addAreaFilterInQueryReq(httpContext, req, AREA_ID));
    }

    @Override
    public String exportReportsOfPhysicalPresence(HttpContext httpContext, String req) throws ServiceException {
        LOGGER.info("[Begin]: exportReportsOfPhysicalPresence req {}", req);
        return historyDataService.exportReportsOfPhysicalPresence(req);
    }

    @Override
    public String exportReportsOfPhysicalPresenceStatus(HttpContext httpContext, String req) throws ServiceException {
        LOGGER.info("[Begin]: exportReportsOfPhysicalPresenceStatus filename {}", req);
        return historyDataService.exportReportsOfPhysicalPresenceStatus(req);
    }

    @Override
    public String getAcessedLTE(HttpContext httpContext, String req) throws ServiceException {
        LOGGER.info("[Begin]: getAcessedLTE req {}", req);
        // The filtered string is built here for the error-level log and built again on the next
        // line for the service call, so AreaUtil runs twice for each request.
        LOGGER.error(AreaUtil.addAreaFilterInQueryReq(httpContext, req, AREA_ID));
        return historyDataService.getAcessedLTE(AreaUtil.addAreaFilterInQueryReq(httpContext, req, AREA_ID));
    }

    @Override
    public String getMicrowavelinkInfo(HttpContext httpContext, String req) throws ServiceException {
        LOGGER.info("[Begin]: getMicrowavelinkInfo req {}", req);
        return historyDataService.getMicrowavelinkInfo(req);
    }

    @Override
    public String getOLTServiceTraffic(HttpContext httpContext, String req) throws ServiceException {
        LOGGER.info("[Begin]: getOLTServiceTraffic req {}", req);
        // Same double call as getAcessedLTE: once for the log line, once for the service.
        LOGGER.error(AreaUtil.addAreaFilterInQueryReq(httpContext, req, AREA_ID));
        return historyDataService.getOLTServiceTraffic(AreaUtil.addAreaFilterInQueryReq(httpContext, req, AREA_ID));
    }

    @Override
    public String getReportsOfPhysicalPresence(HttpContext httpContext, String req) throws ServiceException {
        LOGGER.info("[Begin]: getReportsOfPhysicalPresence req {}", req);
        return historyDataService.getReportsOfPhysicalPresence(req);
    }

    @Override
    public String getLTEBaseStationTraffic(HttpContext httpContext, String req) throws ServiceException {
        LOGGER.info("[Begin]: getLTEBaseStationTraffic req {}", req);
        // Same double call as getAcessedLTE: once for the log line, once for the service.
        LOGGER.error(AreaUtil.addAreaFilterInQueryReq(httpContext, req, AREA_ID));
        return historyDataService.getLTEBaseStationTraffic(AreaUtil.addAreaFilterInQueryReq(httpContext, req, AREA_ID));
    }

    @Override
    public String exportRingPortData(HttpContext httpContext, String req) throws ServiceException {
        LOGGER.info("[Begin]: exportRingPortData req {}", req);
        return historyDataService.exportRingPortData(req);
    }

    @Override
    public String getRingPortData(HttpContext httpContext, String req) throws ServiceException {
        LOGGER.info("[Begin]: getRingPortData req {}", req);
        return historyDataService.getRingPortData(req);
    }

    @Override
    public String getTopGroupCustomer(HttpContext httpContext, String req) throws ServiceException {
        LOGGER.info("[Begin]: getTopGroupCustomer req {}", req);
        // Filtered like its export counterpart exportTopGroupCustomer.
        return historyDataService.getTopGroupCustomer(AreaUtil.addAreaFilterInQueryReq(httpContext, req, AREA_ID));
    }

    @Override
    public String getDayTopData(HttpContext httpContext, String req) throws ServiceException {
        LOGGER.info("[Begin]: getDayTopData req {}", req);
        // The day top-N query and its export exportTopNData both pass req through without an area
        // filter.
        return historyDataService.getDayTopData(req);
    }

    @Override
    public String exportTopNData(HttpContext httpContext, String req) throws ServiceException {
        LOGGER.info("[Begin]: exportTopNData req {}", req);
        return historyDataService.exportTopNData(req);
    }

    @Override
    public String getPWTrailTopSpeed(HttpContext httpContext, String req) throws ServiceException {
        LOGGER.info("[Begin]: getPWTrailTopSpeed req {}", req);
        return historyDataService.getPWTrailTopSpeed(AreaUtil.addAreaFilterInQueryReq(httpContext, req, AREA_ID));
    }
}
