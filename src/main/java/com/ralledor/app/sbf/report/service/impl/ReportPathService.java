/*
 * Calls the report framework's REST endpoints for report paths and report table paths, building a
 * new RestAdapter on the shared backend proxy for each call. The two queries parse a 200
 * response's JSON body into a list and return an empty list for any other status or a null
 * response. Update and create return true only on status 200. They log and return false on any
 * other status, and also when the call throws a ServiceException.
 */
package com.ralledor.app.sbf.report.service.impl;

import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.clouddragon.utrafficreportservice.model.ParentReportTablePathDto;
import com.huawei.clouddragon.utrafficreportservice.model.ReportPathDto;
import com.huawei.clouddragon.utrafficreportservice.model.ReportTablePathDto;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.ralledor.app.sbf.report.service.inf.IReportPathService;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ReportPathService implements IReportPathService {
	
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ReportPathService.class);
	
    @Override
    public List<ReportPathDto> queryReportPaths() throws ServiceException {
        RestfulParametes param = new RestfulParametes();
        String url = "/rest/reportframeworkservice/v1/report/ReportPath";
        // Unlike update and create, the queries do not catch ServiceException, so a failed call
        // reaches the caller as an exception rather than as an empty list.
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(url, param);
        // Only status 200 counts as success, so a 201 or 204 response would also produce an empty
        // list.
        if (null != response && response.getStatus() == 200) {
            return JsonUtil.jsonToList(response.getResponseContent(), ReportPathDto.class);
        }
        return new ArrayList<ReportPathDto>();
    }

    @Override
    public List<ParentReportTablePathDto> queryReportTablePaths() throws ServiceException {
        RestfulParametes param = new RestfulParametes();
        String url = "/rest/reportframeworkservice/v1/report/ReportTablePath";
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(url, param);
        if (null != response && response.getStatus() == 200) {
            return JsonUtil.jsonToList(response.getResponseContent(), ParentReportTablePathDto.class);
        }
        return new ArrayList<ParentReportTablePathDto>();
    }

    @Override
    public boolean updateReportTablePath(String menuId, String domain, String reportId, String menuIndex)
            throws ServiceException {
        try {
            RestfulParametes param = new RestfulParametes();
            String url = "/rest/reportframeworkservice/v1/report/ReportTablePath";
            // The four values travel as request parameters of a PUT to the same resource that the
            // query reads.
            param.put("menuId", menuId);
            param.put("domain", domain);
            param.put("reportId", reportId);
            param.put("menuIndex", menuIndex);
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).put(url, param);
            if (null != response && response.getStatus() == 200) {
                return true;
            } else {
                LOGGER.error("[Response] : response of updateReportTablePath Error.");
                return false;
            }
        } catch (ServiceException e) {
            LOGGER.error("[Response] : response of updateReportTablePath Error.");
            return false;
        }
    }

    @Override
    public boolean createReportTablePath(String menuId, String domain, String reportId, String menuIndex, String pathid,
            String solutionType, String region) throws ServiceException {
        try {
            ReportTablePathDto report = new ReportTablePathDto();
            report.setDomain(domain);
            report.setMenuId(menuId);
            report.setMenuIndex(menuIndex);
            report.setPathid(pathid);
            report.setRegion(region);
            report.setReportId(reportId);
            report.setSolutionType(solutionType);

            RestfulParametes restfulParametes = new RestfulParametes();
            // The same seven fields are sent twice: as a JSON body here, and again as query
            // parameters in the URL built below.
            restfulParametes.setRawData(JsonUtil.toJson(report));
            // Values are URL-encoded, so a null argument appears as the text "null".
            String url = "/rest/reportframeworkservice/v1/report/ReportTablePath?" + "domain=" + encode(domain) + "&" + "menuId="
                    + encode(menuId) + "&" + "menuIndex=" + encode(menuIndex) + "&" + "pathid=" + encode(pathid) + "&" + "region=" + encode(region) + "&"
                    + "reportId=" + encode(reportId) + "&" + "solutionType=" + encode(solutionType);
            // A POST goes to the same resource path used by the query and the PUT.
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).post(url, restfulParametes);
            if (null != response && response.getStatus() == 200) {
                return true;
            } else {
                LOGGER.error("[Response] : response of createReportTablePath Error.");
                return false;
            }
        } catch (ServiceException e) {
            LOGGER.error("[Response] : response of createReportTablePath Error.");
            return false;
        }
    }

    /**
     * Encodes a query value as UTF-8 form text: for example "a b&c" becomes "a+b%26c". Every JVM
     * supports UTF-8, so the catch only turns the checked exception into an unchecked one.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

}
