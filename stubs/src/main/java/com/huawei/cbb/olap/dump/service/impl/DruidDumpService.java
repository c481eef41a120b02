/*
 * Stand-in for the OLAP dump library's DruidDumpService: the client of the query engine's dump
 * (export task) service under /rest/odae/v1/dump/export.
 *
 * - createExportTask: POST /rest/odae/v1/dump/export, the task request as JSON body; the answer
 *   (JSON, {"data": {"taskId": ...}, "retCode": ...}) is given back as text.
 * - queryTask: GET /rest/odae/v1/dump/export/{taskId}?detail=true|false; the status answer
 *   (JSON, {"data": [...], "retCode": ..., "total": ...}) is given back as text.
 * - dumpData: GET /rest/odae/v1/dump/export/{taskId}/data?count=N, the next N rows of the task,
 *   read as {"total", "header", "datas", "statusInfo"}.
 *
 * A failed call or an error status throws ServiceException. Not created by the component scan: the
 * Spring XML defines it as bean "druidDumpService".
 */
package com.huawei.cbb.olap.dump.service.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.biz.rest.RestAdapter;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cbb.olap.dump.model.ReportData;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class DruidDumpService {
    private static final String DUMP_URL = "/rest/odae/v1/dump/export";

    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * Creates an export task from the JSON request, with the options' timeout (when given) and the
     * extra request headers.
     */
    public String createExportTask(String request, RestfulOptions options, Map<String, String> headers)
        throws ServiceException {
        RestfulParametes params = new RestfulParametes();
        params.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        if (headers != null) {
            headers.forEach(params::putHttpContextHeader);
        }
        params.setRawData(request);
        return check("POST", DUMP_URL, new RestAdapter(RestfulBackendProxy.getRestful())
            .post(DUMP_URL, params, options));
    }

    /**
     * The status of the task.
     */
    public String queryTask(String taskId, boolean detail) throws ServiceException {
        String url = DUMP_URL + "/" + encode(taskId);
        RestfulParametes params = new RestfulParametes();
        params.put("detail", String.valueOf(detail));
        return check("GET", url, new RestAdapter(RestfulBackendProxy.getRestful()).get(url, params));
    }

    /**
     * The next count rows of the task's result.
     */
    public ReportData dumpData(String taskId, int count) throws ServiceException {
        String url = DUMP_URL + "/" + encode(taskId) + "/data";
        RestfulParametes params = new RestfulParametes();
        params.put("count", String.valueOf(count));
        String content = check("GET", url, new RestAdapter(RestfulBackendProxy.getRestful()).get(url, params));
        try {
            return mapper.readValue(content, ReportData.class);
        } catch (JsonProcessingException e) {
            throw new ServiceException("GET " + url + " gave an unreadable answer: " + e.getMessage(), e);
        }
    }

    private static String check(String method, String url, RestfulResponse response) throws ServiceException {
        if (response.getStatus() / 100 != 2) {
            throw new ServiceException(method + " " + url + " answered " + response.getStatus(), response.getStatus());
        }
        return response.getResponseContent();
    }

    private static String encode(String taskId) {
        return URLEncoder.encode(taskId, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
