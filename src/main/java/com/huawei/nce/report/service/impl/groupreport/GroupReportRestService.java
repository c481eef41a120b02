/*
 * Fetches one report's history data over REST. The request first gets an empty-city condition from
 * AreaUtil. It is then serialized into a single "request" query parameter and sent with a GET to
 * the history service, with a 120-second timeout. The JSON body is mapped onto HistoryDataRsp with
 * Jackson. Service failures are logged and rethrown. Body-mapping failures are logged and yield
 * null.
 */
package com.huawei.nce.report.service.impl.groupreport;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.biz.rest.RestAdapter;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.misara.app.report.util.AreaUtil;
import com.misara.app.report.util.RestTransferUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryDataRsp;

import java.io.IOException;

/**
 * GroupReportRestService
 */
public class GroupReportRestService {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(GroupReportRestService.class);

    /**
     * getHistoryDataOnce
     *
     * @param req - param req
     * @return - HistoryDataRsp obj
     * @throws ServiceException - ServiceException
     */
    HistoryDataRsp getHistoryDataOnce(HistoryDataReq req) throws ServiceException {
        // Passes the request straight through, so callers must handle both a thrown
        // ServiceException and a null result when the body cannot be mapped.
        return getHistoryData(req);
    }

    private HistoryDataRsp getHistoryData(HistoryDataReq request) throws ServiceException {
        LOGGER.info("add empty city condtion before: {}", JsonUtil.toJson(request));
        // From here on only the rewritten req is used; the caller's request is logged but not
        // sent.
        HistoryDataReq req = AreaUtil.addEmptyCityCondition(request);
        LOGGER.info("add empty city condtion later: {}", JsonUtil.toJson(req));
        // Stays null when readValue throws, because the IOException branch below does not rethrow.
        HistoryDataRsp rsp = null;
        try {
            String reqJSON = RestTransferUtil.tansferRequest(req);
            RestfulParametes restfulParametes = new RestfulParametes();
            // The whole serialized request travels as one query parameter named "request".
            restfulParametes.put("request", reqJSON);
            RestfulOptions restfulOptions = new RestfulOptions();
            LOGGER.info("[Commoninfo]:get history data, request: {}", JSON.toJSONString(restfulParametes));
            // The timeout is 120000 ms, which is 120 seconds.
            restfulOptions.setRestTimeout(120000);
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
                    .get("/rest/misara/svc-history/v1/datas/report", restfulParametes, restfulOptions);
            LOGGER.info("[Commoninfo]: get history data from service, response content: {}",
                    response.getResponseContent());
            ObjectMapper mapper = new ObjectMapper();
            // A default ObjectMapper throws on unknown JSON fields, and that exception is an
            // IOException subclass, so such bodies end in the null-return path.
            rsp = mapper.readValue(response.getResponseContent(), HistoryDataRsp.class);
            LOGGER.warn("[Commoninfo]:get history data by req, total records: {}",
                    null != rsp.getResultSet() ? rsp.getResultSet().size() : "-1");
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: get historydata from srv failed, exp is {}", e.getMessage());
            // Rethrown after logging, so network and service errors reach the caller unlike
            // mapping errors.
            throw e;
        } catch (IOException e) {
            LOGGER.error("[ServiceException]: transfter string to historyrsp json failed, exp is {}", e.getMessage());
        }
        return rsp;
    }
}
