/*
 * Stand-in for the performance inventory SDK's PerfInvService: reads the instances of a resource
 * specification from the inventory analysis service.
 *
 * GET /rest/perfinvolapanlyservice/v1/invdata/solutiontype/-1/resspec/{resSpecName}, with the
 * query parameters that are given: "filter" (JSON object, field name to the value it must equal),
 * "fields" (JSON array of the field names wanted), "pageToken" (the uuid after which the page
 * starts, instances in uuid order) and "pageSize". The answer is {"data": {id: {field: value}}}.
 */
package com.misara.cbb.sdk.perfinv;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.biz.rest.RestAdapter;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PerfInvService {
    private static final String INV_DATA_URL = "/rest/perfinvolapanlyservice/v1/invdata/solutiontype/-1/resspec/";

    static final ObjectMapper MAPPER = new ObjectMapper();

    private PerfInvService() {
    }

    /**
     * The instances of the specification that match the filter, with the fields asked for (all
     * when fields is null). A failed call or an error status throws.
     */
    public static PerfInvDatas queryInventory(String resSpecName, Map<String, Object> filter, List<String> fields,
        String pageToken, Integer pageSize) throws ServiceException {
        RestfulParametes params = new RestfulParametes();
        putJson(params, "filter", filter);
        putJson(params, "fields", fields);
        params.put("pageToken", pageToken);
        params.put("pageSize", pageSize == null ? null : pageSize.toString());
        PerfInvDatas result = new PerfInvDatas();
        result.setDatas(getData(INV_DATA_URL + resSpecName, params));
        return result;
    }

    /**
     * Adds the value as a JSON query parameter; a null value is left out.
     */
    static void putJson(RestfulParametes params, String name, Object value) throws ServiceException {
        if (value == null) {
            return;
        }
        try {
            params.put(name, MAPPER.writeValueAsString(value));
        } catch (JsonProcessingException e) {
            throw new ServiceException("cannot write " + name + ": " + e.getMessage(), e);
        }
    }

    /**
     * GETs the URL and gives the "data" object of the answer (empty when it has none).
     */
    static Map<String, Map<String, Object>> getData(String url, RestfulParametes params) throws ServiceException {
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(url, params);
        if (response.getStatus() / 100 != 2) {
            throw new ServiceException("GET " + url + " answered " + response.getStatus(), response.getStatus());
        }
        try {
            JsonNode data = MAPPER.readTree(response.getResponseContent()).path("data");
            if (!data.isObject()) {
                return new LinkedHashMap<>();
            }
            return MAPPER.convertValue(data, new TypeReference<LinkedHashMap<String, Map<String, Object>>>() {
            });
        } catch (JsonProcessingException | IllegalArgumentException e) {
            throw new ServiceException("GET " + url + " gave an unreadable answer: " + e.getMessage(), e);
        }
    }
}
