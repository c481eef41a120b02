/*
 * Validates history report requests and forwards them to utrafficreportservice. Each public method
 * first parses the JSON string into a request model with validReq, then checks the fields its
 * endpoint needs and throws 400 "bad request" if any is missing. Some methods also run
 * ParameterCheckUtil.checkSpecialCharacters on the parsed object. The original string, not the
 * parsed object, then goes to the POST transferReq, which checks it again, adds the thread-local
 * city name and posts it. The two file-status methods instead send a filename as a GET parameter
 * through the three-argument transferReq.
 */
package com.misara.website.app.report.service.impl;

import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.misara.app.report.model.historydata.ExportBusyIdleDataReq;
import com.misara.app.report.model.historydata.ExportGroupReportsReq;
import com.misara.app.report.model.historydata.ExportHisDataReq;
import com.misara.app.report.model.historydata.ExportReportTopNDataReq;
import com.misara.app.report.model.historydata.LTEBaseStationTrafficReq;
import com.misara.app.report.model.historydata.MicrowavelinkInfoReq;
import com.misara.app.report.model.historydata.PWTrailOfTopSpeedReq;
import com.misara.app.report.model.historydata.TopUtilizationGroupCustomerReq;
import com.misara.app.report.model.historydata.common.OlapTableComReq;
import com.misara.app.report.model.historydata.ringdata.PeakUtilizationOfASGReq;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.data.history.HistoryBusyIdleReq;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryTopDataReq;
import com.misara.website.app.report.service.check.ParameterCheckUtil;
import com.misara.website.app.report.service.common.ParamCheck;
import com.misara.website.app.report.service.inf.IHistoryDataService;
import com.misara.website.app.report.service.inf.IRegionService;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("historyDataServiceWebsiteImpl")
public class HistoryDataService implements IHistoryDataService {
    /**
     * Error code for empty, unparsable or rejected raw input, always paired with HTTP 400.
     */
    public static final String ERRORCODE_PARA_ERR = "1000006";
    
    /**
     * Message for input that parses but lacks a field the endpoint needs, also sent with HTTP 400.
     */
    public static final String BAD_REQUEST_MSG = "bad request";

    public static final int HTTP_CODE_400 = 400;

    private static final Logger LOGGER = OssLogFactory.getLogger(HistoryDataService.class);

    /**
     * Used only for the thread-local city name, which must have been set earlier on the same
     * thread for cityName to be sent.
     */
    @Autowired
    IRegionService regionService;

    /**
     * POST variant. The raw string, less the double quotes of its JSON, is checked with
     * checkParaInvalid before anything is sent, and a rejected body raises 400. Returns null when no
     * response object comes back; a non-null response is returned whatever its status.
     */
    private String transferReq(String req, String targetURI) throws ServiceException {
        // Every double quote is stripped before the check, so {"type":"day"} is tested as
        // {type:day}; the unstripped text is what gets sent.
        if (ParamCheck.checkParaInvalid(StringUtils.remove(req, '"'))) {
            LOGGER.warn("[NULL]param is invalid {}", req);
            throw new ServiceException(ERRORCODE_PARA_ERR, HTTP_CODE_400);
        }
        RestfulParametes rp = new RestfulParametes();
        rp.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        rp.setRawData(req);
        // Unlike GroupReportService, the city comes from a thread-local value and the parameter is
        // left out when that value is null or empty.
        String cityName = regionService.getCityNameThreadLocal();
        if (StringUtils.isNotEmpty(cityName)) {
            rp.getParamMap().put("cityName", cityName);
        }
        LOGGER.warn("[Commoninfo]: transfer {} to: {}", req, targetURI);
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).post(targetURI, rp);
        if (response != null) {
            return response.getResponseContent();
        } else {
            LOGGER.error("Remote exception!");
        }
        return null;
    }

    /**
     * GET variant: the value is checked as given and sent as a single request parameter under key,
     * with no body and no content-type header; unlike the POST variant it logs the response body.
     */
    private String transferReq(String key, String value, String targetURI) throws ServiceException {
        if (ParamCheck.checkParaInvalid(value)) {
            LOGGER.warn("[NULL]param is invalid {}", value);
            throw new ServiceException(ERRORCODE_PARA_ERR, HTTP_CODE_400);
        }
        RestfulParametes rp = new RestfulParametes();
        rp.put(key, value);

        LOGGER.warn("[Commoninfo]: transfer {} : {}", key, value);
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(targetURI, rp);
        if (response != null) {
            LOGGER.warn("[Commoninfo]: look flow data by resp: {}", response.getResponseContent());
            return response.getResponseContent();
        } else {
            LOGGER.error("Remote exception!");
        }
        return null;
    }

    @Override
    public String getHistoryData(String req) throws ServiceException {
        // Parsing serves only for validation: the forwarded body is req itself rather than a
        // re-serialized object, so the backend receives the text as the client sent it.
        HistoryDataReq requst = validReq(req, HistoryDataReq.class);
        if (null == requst || null == requst.getType()) {
            throw new ServiceException(BAD_REQUEST_MSG, HTTP_CODE_400);
        }
        return transferReq(req, "/rest/utrafficreportservice/v1/history/datas");
    }

    @Override
    public String exportHistoryData(String req) throws ServiceException {
        ExportHisDataReq request = validReq(req, ExportHisDataReq.class);
        // Export requests wrap the query in queryReq, so the type is required one level down.
        if (null == request || null == request.getQueryReq() || null == request.getQueryReq().getType()) {
            throw new ServiceException(BAD_REQUEST_MSG, HTTP_CODE_400);
        }
        return transferReq(req, "/rest/utrafficreportservice/v1/history/export");
    }

    @Override
    public String getDayTopData(String req) throws ServiceException {
        // The parsed result is discarded: only empty or unparsable input is rejected, and no field
        // is required.
        validReq(req, HistoryTopDataReq.class);
        return transferReq(req, "/rest/utrafficreportservice/v1/history/topndata");
    }

    @Override
    public String getDayBusyIdleData(String req) throws ServiceException {
        // Like getDayTopData, only the parse itself is checked.
        validReq(req, HistoryBusyIdleReq.class);
        return transferReq(req, "/rest/utrafficreportservice/v1/history/busyidledata");
    }

    @Override
    public String exportBusyIdleData(String req) throws ServiceException {
        ExportBusyIdleDataReq request = validReq(req, ExportBusyIdleDataReq.class);
        // Busy-idle export requires both nested requests but no type field.
        if (null == request || null == request.getQueryReq() || null == request.getHistoryDataReq()) {
            throw new ServiceException(BAD_REQUEST_MSG, HTTP_CODE_400);
        }
        return transferReq(req, "/rest/utrafficreportservice/v1/history/busyidledataexport");
    }

    @Override
    public String exportTopNData(String req) throws ServiceException {
        ExportReportTopNDataReq request = validReq(req, ExportReportTopNDataReq.class);
        if (null == request || null == request.getQueryReq() || null == request.getQueryReq().getType()) {
            throw new ServiceException(BAD_REQUEST_MSG, HTTP_CODE_400);
        }
        return transferReq(req, "/rest/utrafficreportservice/v1/history/topndataexport");
    }

    @Override
    public String getRingPortData(String req) throws ServiceException {
        // Ring port queries use the same model and checks as getHistoryData and differ only in
        // target path.
        HistoryDataReq request = validReq(req, HistoryDataReq.class);
        if (null == request || null == request.getType()) {
            throw new ServiceException(BAD_REQUEST_MSG, HTTP_CODE_400);
        }
        return transferReq(req, "/rest/utrafficreportservice/v1/history/ringdatas");
    }

    @Override
    public String exportRingPortData(String req) throws ServiceException {
        ExportHisDataReq request = validReq(req, ExportHisDataReq.class);
        if (null == request || null == request.getQueryReq() || null == request.getQueryReq().getType()) {
            throw new ServiceException(BAD_REQUEST_MSG, HTTP_CODE_400);
        }
        return transferReq(req, "/rest/utrafficreportservice/v1/history/ringdataexport");
    }

    @Override
    public String getPWTrailTopSpeed(String req) throws ServiceException {
        PWTrailOfTopSpeedReq request = validReq(req, PWTrailOfTopSpeedReq.class);
        // The special-character check runs on the parsed object before the type check.
        ParameterCheckUtil.checkSpecialCharacters(request);
        if (null == request || null == request.getType()) {
            throw new ServiceException(BAD_REQUEST_MSG, HTTP_CODE_400);
        }
        return transferReq(req, "/rest/utrafficreportservice/v1/history/topspeedltesite");
    }

    @Override
    public String exportPWTrailTopSpeed(String req) throws ServiceException {
        ExportHisDataReq request = validReq(req, ExportHisDataReq.class);
        if (null == request || null == request.getQueryReq() || null == request.getQueryReq().getType()) {
            throw new ServiceException(BAD_REQUEST_MSG, HTTP_CODE_400);
        }
        return transferReq(req, "/rest/utrafficreportservice/v1/history/exportpwtrailtopspeed");
    }

    @Override
    public String getReportsOfPhysicalPresence(String req) throws ServiceException {
        PeakUtilizationOfASGReq request = validReq(req, PeakUtilizationOfASGReq.class);
        if (null == request || null == request.getType()) {
            throw new ServiceException(BAD_REQUEST_MSG, HTTP_CODE_400);
        }
        return transferReq(req, "/rest/utrafficreportservice/v1/history/getreportsofphysicalpresence");
    }

    @Override
    public String exportReportsOfPhysicalPresence(String req) throws ServiceException {
        ExportHisDataReq request = validReq(req, ExportHisDataReq.class);
        if (null == request || null == request.getQueryReq() || null == request.getQueryReq().getType()) {
            throw new ServiceException(BAD_REQUEST_MSG, HTTP_CODE_400);
        }
        return transferReq(req, "/rest/utrafficreportservice/v1/history/exportreportsofphysicalpresence");
    }

    @Override
    public String exportReportsOfPhysicalPresenceStatus(String fileName) throws ServiceException {
        // The filename must pass checkFileNameValid, which fails with code 3000030 instead of
        // 1000006; transferReq then applies checkParaInvalid to it as well.
        if (!ParamCheck.checkFileNameValid(fileName)) {
            LOGGER.warn("[NULL]filename is invalid");
            throw new ServiceException("3000030", HTTP_CODE_400);
        }
        // Sent as a GET with the filename under the parameter name filename.
        return transferReq("filename", fileName, "/rest/utrafficreportservice/v1/history/exportreportsofphysicalpresence/filestatus");
    }

    @Override
    public String getAcessedLTE(String req) throws ServiceException {
        OlapTableComReq request = validReq(req, OlapTableComReq.class);
        // This query requires a filter rather than a type, although it uses the same model as the
        // OLAP export below.
        if (null == request || null == request.getFilter()) {
            throw new ServiceException(BAD_REQUEST_MSG, HTTP_CODE_400);
        }
        return transferReq(req, "/rest/utrafficreportservice/v1/history/getacessedlte");
    }

    @Override
    public String exportOLAPCommon(String req) throws ServiceException {
        OlapTableComReq request = validReq(req, OlapTableComReq.class);
        // Same model as getAcessedLTE, but here type is required and filter is not.
        if (null == request || null == request.getType()) {
            throw new ServiceException(BAD_REQUEST_MSG, HTTP_CODE_400);
        }
        return transferReq(req, "/rest/utrafficreportservice/v1/history/exportolapcommon/export");
    }

    @Override
    public String getMicrowavelinkInfo(String req) throws ServiceException {
        MicrowavelinkInfoReq request = validReq(req, MicrowavelinkInfoReq.class);
        if (null == request || null == request.getType()) {
            throw new ServiceException(BAD_REQUEST_MSG, HTTP_CODE_400);
        }
        return transferReq(req, "/rest/utrafficreportservice/v1/history/getmicrowavelinkinfo");
    }

    @Override
    public String exportMicrowavelinkInfo(String req) throws ServiceException {
        // Unlike the other exports, this one uses the unwrapped query model, so type is checked at
        // the top level.
        MicrowavelinkInfoReq request = validReq(req, MicrowavelinkInfoReq.class);
        if (null == request || null == request.getType()) {
            throw new ServiceException(BAD_REQUEST_MSG, HTTP_CODE_400);
        }
        return transferReq(req, "/rest/utrafficreportservice/v1/history/exportmicrowavelinkinfo");
    }

    @Override
    public String exportMicrowavelinkInfoStatus(String filename) throws ServiceException {
        // No checkFileNameValid call here: the filename is checked only by checkParaInvalid inside
        // transferReq.
        return transferReq("filename", filename, "/rest/utrafficreportservice/v1/history/exportmicrowavelinkinfo/filestatus");
    }

    @Override
    public String exportGroupReports(String req) throws ServiceException {
        ExportGroupReportsReq request = validReq(req, ExportGroupReportsReq.class);
        // At least one entry is required, so {"reqList":[]} is rejected with 400 just as a missing
        // list is.
        if (null == request || null == request.getReqList() || request.getReqList().isEmpty()) {
            throw new ServiceException(BAD_REQUEST_MSG, HTTP_CODE_400);
        }
        return transferReq(req, "/rest/utrafficreportservice/v1/history/exportgroupreports");
    }

    @Override
    public String exportAccessHealthData(String req) throws ServiceException {
        OlapTableComReq request = validReq(req, OlapTableComReq.class);
        if (null == request || null == request.getType()) {
            throw new ServiceException(BAD_REQUEST_MSG, HTTP_CODE_400);
        }
        return transferReq(req, "/rest/utrafficreportservice/v1/history/exportaccesshealthdata/export");
    }

    @Override
    public String getLTEBaseStationTraffic(String req) throws ServiceException {
        // LTE base-station queries check special characters on the parsed request before requiring
        // a type.
        LTEBaseStationTrafficReq request = validReq(req, LTEBaseStationTrafficReq.class);
        ParameterCheckUtil.checkSpecialCharacters(request);
        if (null == request || null == request.getType()) {
            throw new ServiceException(BAD_REQUEST_MSG, HTTP_CODE_400);
        }
        return transferReq(req, "/rest/utrafficreportservice/v1/history/ltebasestationtraffic");
    }

    @Override
    public String exportLTEBaseStationTraffic(String req) throws ServiceException {
        ExportHisDataReq request = validReq(req, ExportHisDataReq.class);
        // This export runs the special-character check on its wrapper, which most other
        // ExportHisDataReq exports in this class do not.
        ParameterCheckUtil.checkSpecialCharacters(request);
        if (null == request || null == request.getQueryReq() || null == request.getQueryReq().getType()) {
            throw new ServiceException(BAD_REQUEST_MSG, HTTP_CODE_400);
        }
        return transferReq(req, "/rest/utrafficreportservice/v1/history/exportltebasestationtraffic");
    }

    @Override
    public String getOLTServiceTraffic(String req) throws ServiceException {
        // OLT service traffic reuses the LTE base-station request model and checks, with a
        // different target path.
        LTEBaseStationTrafficReq request = validReq(req, LTEBaseStationTrafficReq.class);
        ParameterCheckUtil.checkSpecialCharacters(request);
        if (null == request || null == request.getType()) {
            throw new ServiceException(BAD_REQUEST_MSG, HTTP_CODE_400);
        }
        return transferReq(req, "/rest/utrafficreportservice/v1/history/getoltservicetraffic");
    }

    @Override
    public String exportOLTServiceTraffic(String req) throws ServiceException {
        // Same wrapper checks as the other history exports, without a special-character check.
        ExportHisDataReq request = validReq(req, ExportHisDataReq.class);
        if (null == request || null == request.getQueryReq() || null == request.getQueryReq().getType()) {
            throw new ServiceException(BAD_REQUEST_MSG, HTTP_CODE_400);
        }
        return transferReq(req, "/rest/utrafficreportservice/v1/history/exportoltservicetraffic");
    }

    @Override
    public String getTopGroupCustomer(String req) throws ServiceException {
        // Special characters are checked on the customer request before the type check, as in the
        // other query methods that call checkSpecialCharacters.
        TopUtilizationGroupCustomerReq request = validReq(req, TopUtilizationGroupCustomerReq.class);
        ParameterCheckUtil.checkSpecialCharacters(request);
        if (null == request || null == request.getType()) {
            throw new ServiceException(BAD_REQUEST_MSG, HTTP_CODE_400);
        }
        return transferReq(req, "/rest/utrafficreportservice/v1/history/topgroupcustomer");
    }

    @Override
    public String exportTopGroupCustomer(String req) throws ServiceException {
        // Group customer export follows the plain ExportHisDataReq pattern with a nested type
        // required.
        ExportHisDataReq request = validReq(req, ExportHisDataReq.class);
        if (null == request || null == request.getQueryReq() || null == request.getQueryReq().getType()) {
            throw new ServiceException(BAD_REQUEST_MSG, HTTP_CODE_400);
        }
        return transferReq(req, "/rest/utrafficreportservice/v1/history/exportgroupcustomer");
    }

    /**
     * Null or "" is rejected with 1000006 and 400 before parsing; a whitespace-only string passes
     * this test and goes to the parser. Only an IllegalArgumentException from JsonUtil becomes a
     * 400; any other exception from parsing propagates unchanged.
     */
    private <T> T validReq(String req, Class<T> cls) throws ServiceException {
        if (null == req || req.isEmpty()) {
            LOGGER.error("invalid param");
            throw new ServiceException(ERRORCODE_PARA_ERR, HTTP_CODE_400);
        }
        try {
            return JsonUtil.fromJson(req, cls);
        } catch (IllegalArgumentException e) {
            LOGGER.error("invalid param");
            throw new ServiceException(ERRORCODE_PARA_ERR, HTTP_CODE_400);
        }
    }
}
