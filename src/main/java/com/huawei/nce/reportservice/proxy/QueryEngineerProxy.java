/*
 * Sends a TQL statement as a JSON POST to the query engine and turns its CSV-style reply into a
 * list of row maps. query builds the request with getRestfulParameters, posts it through
 * RestAdapter, and passes a body to convertResponseToList only when it is non-null with status
 * 200. A ServiceException, a null response or body, or a non-200 status each yield a new empty
 * list instead of an error. In the reply's data array, the first row holds the column names and
 * each later row becomes one map.
 */
package com.huawei.nce.reportservice.proxy;

import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.clientsdk.HttpUtil;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.misara.cbb.common.util.JsonUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * proxy of query service with tql sentence
 */
public final class QueryEngineerProxy {

    private static final Logger LOGGER = LoggerFactory.getLogger(QueryEngineerProxy.class);

    private static final String URL = "/rest/odae/v1/queryengine/tql/query/bycsvstyle";

    private QueryEngineerProxy() {
        // empty with private
    }

    /**
     * call service with restful call
     * @param tql the tql sentence
     * @return the response content list convert from csv style
     */
    public static List<Map<String, Object>> query(String tql) {
        // The body is {"tql": <statement>} with a JSON Content-Type header.
        RestfulParametes restfulParametes = getRestfulParameters(tql);
        RestfulResponse rsp;
        try {
            rsp = new RestAdapter(RestfulBackendProxy.getRestful()).post(URL, restfulParametes);
        } catch (ServiceException e) {
            LOGGER.error("query error, caused by ServiceException");
            return new ArrayList<>();
        }
        if (null != rsp && rsp.getResponseContent() != null) {
            // A body with a non-200 status is dropped without logging, unlike the null case above.
            if (rsp.getStatus() != 200) {
                return new ArrayList<>();
            }
            return convertResponseToList(rsp.getResponseContent());
        } else {
            LOGGER.error("failed to query tql, get null response");
            return new ArrayList<>();
        }
    }

    /**
     * convert response to List<Map></>
     * @param responseContent the csv style data-list
     * @return the result
     */
    private static List<Map<String, Object>> convertResponseToList(String responseContent) {
        @SuppressWarnings("unchecked")
        Map<String, Object> map = JsonUtil.fromJson(responseContent, Map.class);
        List<Map<String, Object>> listMap = new ArrayList<>();
        // A reply with no data key gives an empty list.
        if (map.get("data") == null) {
            return listMap;
        }
        @SuppressWarnings("unchecked")
        List<List<String>> dataList = (List<List<String>>) map.get("data");
        // At least two rows are needed, because row 0 is the header; for example, data
        // [["a","b"],["1","2"]] gives [{a=1, b=2}], while a header alone gives no rows.
        if (dataList != null && dataList.size() > 1) {
            List<String> fields = dataList.get(0);
            for (int i = 1; i < dataList.size(); i++) {
                Map<String, Object> dataMap = new HashMap<>();
                // A row must not be longer than the header row; a shorter row leaves its missing
                // columns out of the map, and a repeated header name keeps the later column's
                // value.
                for (int j = 0; j < dataList.get(i).size(); j++) {
                    dataMap.put(fields.get(j), dataList.get(i).get(j));
                }
                listMap.add(dataMap);
            }
        }
        return listMap;
    }

    /**
     * get request parameter
     * @param tql the tql sentence
     * @return request param
     */
    private static RestfulParametes getRestfulParameters(String tql) {
        RestfulParametes restfulParametes = new RestfulParametes();
        String[] contentTypes = {"application/json"};
        String contentType = HttpUtil.selectHeaderContentType(contentTypes);
        restfulParametes.putHttpContextHeader("Content-Type", contentType);
        Map<String, String> body = new HashMap<>();
        body.put("tql", tql);
        String param = JsonUtil.toJson(body);
        // Encoding to UTF-8 bytes and decoding them back gives the same JSON text for well-formed
        // strings.
        restfulParametes.setRawData(new String(param.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8));
        return restfulParametes;
    }

}
