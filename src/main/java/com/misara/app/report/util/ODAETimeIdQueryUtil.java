/*
 * Finds the largest time_id stored in a per-resource, per-period table by sending a TQL query over
 * REST and reading the single value in the JSON reply. getMaxTimeId builds the query with parseTQL
 * and posts it through query. Only when the reply differs from the "-1" sentinel does it pass the
 * reply to parseLong, which relies on parseDatas and the shared ObjectMapper helpers parse and
 * stringify. Transport failures give -1, while a reply that arrives but cannot be read gives 0.
 */
package com.misara.app.report.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.clientsdk.HttpUtil;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.util.StringUtils;

/**
 * 查询odae时间id获得maxtimeid
 *
 */
public final class ODAETimeIdQueryUtil {
    private static final Logger LOGGER = OssLogFactory.getLogger(ODAETimeIdQueryUtil.class);

    /**
     * Returned by query on every failure path; isQuerySuccess compares the reply text against it.
     */
    private static final String ERROR_RESPONSE = "-1";

    private static final int ERROR_MAXTIME_ID = -1;

    private static final String QUERY_URL = "/rest/odae/v1/queryengine/tql/query/bycsvstyle";

    private static ObjectMapper mapper = new ObjectMapper();

    private ODAETimeIdQueryUtil() {

    }

    /**
     * 获取指定周期表中的最大的timeid
     *
     * @param resId 周期表id
     * @param period 采集周期,单位:秒
     * @return 周期表中最大的timeid,
     */
    public static Long getMaxTimeId(int resId, int period) {
        // Stays -1 when query fails; if the query succeeds but parsing fails, parseLong yields 0
        // instead, so the two cases give different values.
        long result = ERROR_MAXTIME_ID;
        String tql = parseTQL(resId, period);
        String response = query(tql);
        if (isQuerySuccess(response)) {
            result = parseLong(response);
        }
        LOGGER.warn("get maxtimdid value:[{}] for resId:[{}], period:[{}]", result, resId, period);
        return result;
    }

    private static String query(final String tql) {
        RestfulParametes restfulParametes = new RestfulParametes();

        try {
            String[] acceptArray = {"application/json"};
            String contentType = HttpUtil.selectHeaderContentType(acceptArray);
            restfulParametes.putHttpContextHeader("Content-Type", contentType);
            // The TQL is wrapped in a JSON object by string concatenation; parseTQL output
            // contains no double quotes or backslashes, so the body is valid JSON.
            restfulParametes.setRawData("{\"tql\":\"" + tql + "\"}");
            LOGGER.info("start send message to odae");
            RestfulResponse response =  new RestAdapter(RestfulBackendProxy.getRestful())
                    .post(QUERY_URL, restfulParametes);
            LOGGER.info("finish send message to odae");
            if(null == response){
                LOGGER.error("failed to query tql, get null response by tql:[{}]", tql);
                return ERROR_RESPONSE;
            }

            // Any status other than 200, including other 2xx codes, counts as a failure.
            if(200 != response.getStatus()){
                LOGGER.error("failed to query tql:[{}], get error status [{}],expected 200,detail response:[{}]", tql,
                        response.getStatus(), response.getResponseContent());
                return ERROR_RESPONSE;
            }
            String responseContent = response.getResponseContent();
            if(null != responseContent){
                return responseContent;
            }
            LOGGER.error("failed to query tql:[{}], get null reponse content.", tql);
            return ERROR_RESPONSE;
        }
        catch (ServiceException e) {
            LOGGER.error("failed to query tql,  tql:[{}],serviceexception:", tql, e.getMessage());
        }

        return ERROR_RESPONSE;
    }

    private static String parseTQL(int resId, int period) {
        StringBuilder tql = new StringBuilder();
        // Example: resId 5 and period 300 give select max(time_id) as maxtime from
        // tbl_data_res_5_300['datasource'='rdb'].
        tql.append("select max(time_id) as maxtime from tbl_data_res_").append(resId).append('_').append(period).append("['datasource'='rdb']");
        return tql.toString();
    }

    /**
     * 解析ODAE的查询结果,返回maxTimeId
     *
     * @param response odae响应数据
     * @return maxTimeId, 错误返回0
     */
    private static long parseLong(String response) {
        // Expects the CSV-style layout of exactly two rows, a header row and one value row with
        // one column; for example data [["maxtime"],[1700]] yields 1700. Any other shape returns
        // 0.
        List<List<Object>> rows = parseDatas(response);
        int size = rows.size();
        if (2 != size) {
            LOGGER.error("datas size is not 2, actual size:[{}], origin reponse:[{}]", size, response);
            return 0;
        }
        List<Object> row = rows.get(1);
        if (row.size() != 1) {
            LOGGER.error("column size is not 1, actual size:[{}], origin reponse:[{}]", row.size(), response);
            return 0;
        }
        Object value = row.get(0);
        // A null cell, or one whose text is empty, returns 0 before parsing.
        if(null == value || StringUtils.isEmpty(String.valueOf(value))){
            LOGGER.error("column value is not a number, actual value:[{}], origin reponse:[{}]",
                String.valueOf(value), response);
            return 0;
        }

        try {
            return Long.parseLong(String.valueOf(value));
        }
        catch (NumberFormatException ex) {
            LOGGER.error("parse long failed , origin response:[{}]", response,
                    ex.getMessage());
            return 0;
        }
    }

    /**
     * Extracts the "data" array as a list of rows by round-tripping through JSON: the array is
     * re-serialized and parsed as a List, then each row is re-serialized and parsed as its own
     * List. A row that is not a non-empty array is skipped, which lowers the row count that
     * parseLong checks. Any failure before the row loop returns an empty list, so parseLong
     * returns 0.
     */
    private static List<List<Object>> parseDatas(String response) {
        // get data field
        Map<String, Object> mapResult = ODAETimeIdQueryUtil.parse(response, Map.class);
        if(null == mapResult){
            LOGGER.error("invalid response,mising data field,response:[{}]", response);
            return new ArrayList<>();
        }

        Object datas = mapResult.get("data");
        if(null == datas){
            LOGGER.error("invalid response,mising data field,response:[{}]", response);
            return new ArrayList<>();
        }

        String datasValue = ODAETimeIdQueryUtil.stringify(datas);
        if(null == datasValue || datasValue.isEmpty()){
            LOGGER.error("invalid datas is null.");
            return new ArrayList<>();
        }

        List<Object> rows = ODAETimeIdQueryUtil.parse(datasValue, List.class);
        if(null == rows || rows.isEmpty()){
            LOGGER.error("invalid rows:[{}], response:[{}]", rows, response);
            return new ArrayList<>();
        }

        List<List<Object>> results = new ArrayList<>(rows.size());
        for (Object row : rows) {
            String rowValue = ODAETimeIdQueryUtil.stringify(row);
            if(null == rowValue || rowValue.isEmpty()){
                LOGGER.warn("invalid row prase, row:[{}], response:[{}]", row, response);
                continue;
            }

            List<Object> columns = ODAETimeIdQueryUtil.parse(rowValue, List.class);
            if(null == columns || columns.isEmpty()){
                LOGGER.warn("invalid row prase, row:[{}], response:[{}]", row, response);
                continue;
            }
            results.add(columns);
        }

        return results;
    }

    /**
     * Returns null instead of throwing when Jackson cannot read the input, so every caller checks
     * for null.
     */
    private static <T> T parse(String jsonstring, Class<T> valueType) {
        T ret = null;
        try {
            ret = mapper.readValue(jsonstring, valueType);
        }
        catch (IOException e) {
            LOGGER.error("parse json fail by jsonstring,input:[{}],error:[{}]", jsonstring, e.getMessage());
        }
        return ret;
    }

    /**
     * Returns null if serialization fails; callers treat null and empty alike.
     */
    private static String stringify(Object msg) {
        String ret = null;
        try {
            ret = mapper.writeValueAsString(msg);
        }
        catch (IOException e) {
            LOGGER.error("write json fail,exception:[{}]",e.getMessage());
        }
        return ret;
    }

    private static boolean isQuerySuccess(String result) {
        return !ERROR_RESPONSE.equals(result);
    }
}
