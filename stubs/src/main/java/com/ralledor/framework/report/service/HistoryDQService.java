/*
 * Stand-in for the report framework's history data query client: sends a history query request
 * (as JSON in the "request" parameter) to the history data server's report query,
 * GET /rest/misara/svc-history/v1/datas/report, and reads its answer.
 */
package com.ralledor.framework.report.service;

import java.io.IOException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.biz.rest.RestAdapter;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.misara.cbb.dataquery.history.req.HistoryDQRequest;
import com.misara.cbb.dataquery.history.resp.HistoryDQResponse;

public final class HistoryDQService {
    private static final String URL = "/rest/misara/svc-history/v1/datas/report";

    private static final int HTTP_OK = 200;

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private HistoryDQService() {
    }

    public static RestfulParametes buildHisdataDQParams(HistoryDQRequest request) throws ServiceException {
        RestfulParametes parameters = new RestfulParametes();
        try {
            parameters.put("request", MAPPER.writeValueAsString(request));
        } catch (IOException e) {
            throw new ServiceException("cannot write the history query request", e);
        }
        return parameters;
    }

    /**
     * A failed call, an answer other than 200 or one that is no history answer is thrown.
     */
    public static HistoryDQResponse qryHistoryData(RestfulParametes parameters, RestfulOptions options)
            throws ServiceException {
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(URL, parameters, options);
        if (response == null || response.getStatus() != HTTP_OK || response.getResponseContent() == null) {
            int status = response == null ? 500 : response.getStatus();
            throw new ServiceException("history query failed with status " + status, status);
        }
        try {
            return MAPPER.readValue(response.getResponseContent(), HistoryDQResponse.class);
        } catch (IOException e) {
            throw new ServiceException("unreadable history answer", e);
        }
    }
}
