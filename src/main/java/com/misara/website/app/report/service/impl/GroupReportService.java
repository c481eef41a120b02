/*
 * Forwards group report queries and exports to the utrafficreportservice REST backend and returns
 * its reply as text. Each of the four methods serializes its parameter object to JSON as the POST
 * body and sets a JSON content type. It looks up the caller's city name through regionService from
 * the current servlet request and adds it as the cityName parameter. It then posts to a fixed
 * backend path and returns the response body. The methods share no mutable state; they differ only
 * in parameter type and target path.
 */
package com.misara.website.app.report.service.impl;

import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.clouddragon.utrafficreportservice.model.GroupReportExportParameters;
import com.huawei.clouddragon.utrafficreportservice.model.GroupReportParameters;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.website.app.report.service.inf.IGroupReportService;
import com.misara.website.app.report.service.inf.IRegionService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("groupReportWebsiteService")
public class GroupReportService implements IGroupReportService {

    /**
     * Parameter name under which every request carries the caller's city name to the backend.
     */
    public static final String CITY_NAME_KEY = "cityName";

    private static final Logger LOGGER = OssLogFactory.getLogger(GroupReportService.class);

    private static final String HEADER_CONTENT = "Content-Type";

    private static final String DATA_CODE_TYPE = "application/json;charset=UTF-8";

    /**
     * Injected by Spring and used by all four methods, so it must be wired before any call.
     */
    @Autowired
    IRegionService regionService;

    @Override
    public String getReportData(HttpContext context, GroupReportParameters gpParameters) throws ServiceException {
        RestfulParametes rp = new RestfulParametes();
        rp.putHttpContextHeader(HEADER_CONTENT, DATA_CODE_TYPE);
        rp.setRawData(JsonUtil.toJson(gpParameters));
        // The city comes from the HTTP request of this call, so the context must hold a servlet
        // request; it is added even when null or empty.
        String cityName = regionService.getUserCityName(context.getHttpServletRequest());
        rp.getParamMap().put(CITY_NAME_KEY, cityName);
        // A new adapter is built on each call around the shared backend proxy, so nothing is
        // cached between requests.
        RestfulResponse remote = new RestAdapter(RestfulBackendProxy.getRestful())
                .post("/rest/utrafficreportservice/v1/groupdataqry/datas", rp);
        // The response status is not inspected: an error body comes back the same way as a
        // successful one, and null means only that no response object came back.
        if (remote != null) {
            // The whole response body is written to the log at warn level on every call.
            LOGGER.warn("[Commoninfo]: look flow data by resp: {}", remote.getResponseContent());
            return remote.getResponseContent();
        }
        return null;
    }

    @Override
    public String exports(HttpContext context, GroupReportExportParameters gpeParameters)
            throws ServiceException {
        // Same flow as getReportData, with the export parameter model as body and the export path
        // as target.
        RestfulParametes rp = new RestfulParametes();
        rp.putHttpContextHeader(HEADER_CONTENT, DATA_CODE_TYPE);
        rp.setRawData(JsonUtil.toJson(gpeParameters));
        String cityName = regionService.getUserCityName(context.getHttpServletRequest());
        rp.getParamMap().put(CITY_NAME_KEY, cityName);
        RestfulResponse remote = new RestAdapter(RestfulBackendProxy.getRestful())
                .post("/rest/utrafficreportservice/v1/groupdataqry/export", rp);
        if (remote != null) {
            LOGGER.warn("[Commoninfo]: look flow data by resp: {}", remote.getResponseContent());
            return remote.getResponseContent();
        }
        return null;
    }

    @Override
    public String getServiceMisaraDatas(HttpContext context, GroupReportParameters gpParameters)
            throws ServiceException {
        // Same flow as getReportData, sent to the service-data query path.
        RestfulParametes rp = new RestfulParametes();
        rp.putHttpContextHeader(HEADER_CONTENT, DATA_CODE_TYPE);
        rp.setRawData(JsonUtil.toJson(gpParameters));
        String cityName = regionService.getUserCityName(context.getHttpServletRequest());
        rp.getParamMap().put(CITY_NAME_KEY, cityName);
        RestfulResponse remote = new RestAdapter(RestfulBackendProxy.getRestful())
                .post("/rest/utrafficreportservice/v1/groupdataqry/getserviceutrafficdatas", rp);
        if (remote != null) {
            LOGGER.warn("[Commoninfo]: look flow data by resp: {}", remote.getResponseContent());
            return remote.getResponseContent();
        }
        return null;
    }

    @Override
    public String exportServiceMisaraDatas(HttpContext context, GroupReportExportParameters gpeParameters)
            throws ServiceException {
        // Same flow as exports, sent to the service-data export path.
        RestfulParametes rp = new RestfulParametes();
        rp.putHttpContextHeader(HEADER_CONTENT, DATA_CODE_TYPE);
        rp.setRawData(JsonUtil.toJson(gpeParameters));
        String cityName = regionService.getUserCityName(context.getHttpServletRequest());
        rp.getParamMap().put(CITY_NAME_KEY, cityName);
        RestfulResponse remote = new RestAdapter(RestfulBackendProxy.getRestful())
                .post("/rest/utrafficreportservice/v1/groupdataqry/exportserviceutrafficdatas", rp);
        if (remote != null) {
            LOGGER.warn("[Commoninfo]: look flow data by resp: {}", remote.getResponseContent());
            return remote.getResponseContent();
        }
        return null;
    }

}
