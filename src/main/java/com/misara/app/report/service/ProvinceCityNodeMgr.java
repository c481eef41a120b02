/*
 * Looks up province and city code records by name, and reads the local node's province name from a
 * system configuration service over REST. getProvincesCitiesCode fetches the full code table and
 * reads it from NodePropertiesUtil when no 200 response arrives. The name lookups either fetch
 * that table themselves on every call or search a table the caller passes in, which saves repeated
 * REST calls. Names match on either the short or the full name, compared exactly, and each lookup
 * returns null rather than throwing when its input or data is missing.
 */
package com.misara.app.report.service;

import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.ralledor.app.sbf.report.bean.CityCode;
import com.ralledor.app.sbf.report.bean.ProvinceCode;
import com.ralledor.app.sbf.report.bean.ProvincesCitiesCode;
import com.misara.app.report.util.NodePropertiesUtil;
import com.misara.cbb.pubbean.para.SysCfgPara;
import com.misara.cbb.sdk.json.JSONParser;

public final class ProvinceCityNodeMgr {
    private static final Logger LOGGER = OssLogFactory.getLogger(ProvinceCityNodeMgr.class);
    
    private static final int HTTP_STATUS_OK = 200;
    /**
     * Endpoint that returns the province and city code table as JSON.
     */
    private static final String GET_NODE_CODE_URL = "/rest/misaRa/svc-sysconfig/v2/nodemanager/properties/code";
    /**
     * Parameter-config endpoint, queried with "fun" and "name" request parameters.
     */
    private static final String GET_NODE_NAME_URL = "/rest/misara/svc-sysconfig/v1/paraconfig";
    private static final String NODE_NAME_PROPERTY = "Node_Name";
    private static final String NODE_MANAGER_FUN_NAME = "nodemanager";

    private ProvinceCityNodeMgr() {
        super();
    }
    
    /**
     * Fetches the whole code table on each call; when looking up many names, use the overload that
     * takes a ProvincesCitiesCode.
     */
    public static ProvinceCode getProvinceCode(final String provinceName) throws ServiceException {
        if (null == provinceName) {
            return null;
        }

        final ProvincesCitiesCode provincesCitiesCode = getProvincesCitiesCode();

        if (null == provincesCitiesCode) {
            LOGGER.error("provincesCitiesCode is null");
            return null;
        }

        if (null == provincesCitiesCode.getProvinces()) {
            LOGGER.error("provincesCode is null");
            return null;
        }

        // The first province whose short or full name equals the argument wins; no match gives
        // null.
        for (final ProvinceCode provinceCode : provincesCitiesCode
                .getProvinces()) {
            if (provinceName.equals(provinceCode.getProvinceName())
                    || provinceName.equals(provinceCode.getProvinceFullName())) {
                return provinceCode;
            }
        }

        return null;
    }
    
    /**
     * Both names must match one entry: first the province by short or full name, then the city by
     * short or full name. A city name shared by two provinces therefore resolves to the one in the
     * given province.
     */
    public static CityCode getCityCode(final String provinceName,
            final String cityName) throws ServiceException {
        // 参数检查，进去的省分和城市名称不能为空
        if (null == provinceName || null == cityName) {
            return null;
        }

        final ProvincesCitiesCode provincesCitiesCode = getProvincesCitiesCode();

        if (null == provincesCitiesCode) {
            LOGGER.error("provincesCitiesCode is null");
            return null;
        }

        if (null == provincesCitiesCode.getCities()) {
            LOGGER.error("citiesCode is null");
            return null;
        }

        for (final CityCode cityCode : provincesCitiesCode.getCities()) {
            if (provinceName.equals(cityCode.getProvinceName())
                    || provinceName.equals(cityCode.getProvinceFullName())) {
                if (cityName.equals(cityCode.getCityName())
                        || cityName.equals(cityCode.getCityFullName())) {
                    return cityCode;
                }
            }
        }

        return null;

    }
    
    /**
     * Same search as the single-argument form, but over a caller-supplied table, so no REST call
     * is made and no ServiceException is declared.
     */
    public static ProvinceCode getProvinceCode(final String provinceName, final ProvincesCitiesCode provincesCitiesCode) {
        if (null == provinceName 
                || null == provincesCitiesCode) {
            return null;
        }

        if (null == provincesCitiesCode.getProvinces()) {
            LOGGER.error("provincesCode is null");
            return null;
        }

        for (final ProvinceCode provinceCode : provincesCitiesCode.getProvinces()) {
            if (provinceName.equals(provinceCode.getProvinceName())
                    || provinceName.equals(provinceCode.getProvinceFullName())) {
                return provinceCode;
            }
        }

        return null;
    }
    
    /**
     * Lookup by province and city over a caller-supplied table; a null table gives null.
     */
    public static CityCode getCityCode(final String provinceName,
            final String cityName, final ProvincesCitiesCode provincesCitiesCode) {
        // 参数检查，进去的省分和城市名称不能为空
        if (null == provinceName
                || null == cityName
                || null == provincesCitiesCode) {
            return null;
        }

        if (null == provincesCitiesCode.getCities()) {
            LOGGER.error("citiesCode is null");
            return null;
        }

        for (final CityCode cityCode : provincesCitiesCode.getCities()) {
            if (provinceName.equals(cityCode.getProvinceName())
                    || provinceName.equals(cityCode.getProvinceFullName())) {
                if (cityName.equals(cityCode.getCityName())
                        || cityName.equals(cityCode.getCityFullName())) {
                    return cityCode;
                }
            }
        }

        return null;
    }
    
    /**
     * Matches on the city name alone, so when several provinces hold a city of that name, the
     * first entry in the table is returned.
     */
    public static CityCode getCityCode(final String cityName, final ProvincesCitiesCode provincesCitiesCode) {
        if (null == cityName || null == provincesCitiesCode) {
            return null;
        }

        if (null == provincesCitiesCode.getCities()) {
            LOGGER.error("citiesCode is null");
            return null;
        }

        for (final CityCode cityCode : provincesCitiesCode.getCities()) {
            if (cityName.equals(cityCode.getCityName())
                    || cityName.equals(cityCode.getCityFullName())) {
                return cityCode;
            }
        }

        return null;
    }

    /**
     * 查询省份城市编码，服务不可用时从本地节点配置读取
     */
    public static ProvincesCitiesCode getProvincesCitiesCode()
            throws ServiceException {

        ProvincesCitiesCode result = null;
        RestfulResponse response = null;

        final RestfulParametes params = new RestfulParametes();
        final RestfulOptions restfulOptions = new RestfulOptions();

        try {
            final RestAdapter restAdapter = new RestAdapter(
                    RestfulBackendProxy.getRestful());
            // A ServiceException here leaves response null, which sends the method to the node
            // properties below.
            response = restAdapter.get(GET_NODE_CODE_URL, params, restfulOptions);

            LOGGER.warn("getProvincesCitiesCode:{}", response.getResponseContent());

            // A non-200 response is logged by httpRspOK and leaves result null until the branch
            // below replaces it.
            if (httpRspOK(GET_NODE_CODE_URL, response)) {
                result = JSONParser.create().readValue(
                        response.getResponseContent(),
                        ProvincesCitiesCode.class);
            }
        } catch (final ServiceException e) {
            // The exception is logged and not rethrown, so callers get the node-properties result
            // instead of an error.
            LOGGER.error("ServiceException in getProvincesCitiesCode",
                    e.getMessage());
        }

        // The choice depends on the response, not on result: after a 200 the parsed value is
        // returned as is, while a missing response or any other status reads the locally stored
        // node codes.
        if (null == response || HTTP_STATUS_OK != response.getStatus() ) {
            final NodePropertiesUtil nodePropertiesUtil = new NodePropertiesUtil();
            result = nodePropertiesUtil.getNodeCode();
        }

        return result;
    }

    /**
     * 判断http响应是否为正常应答 HTTP/1.1 200 OK
     */
    private static boolean httpRspOK(final String uri, final RestfulResponse rsp) {
        // A null response is logged and counts as a failure.
        if (null == rsp) {
            LOGGER.error("Invalid arg input, rsp is null");
            return false;
        }

        // Only status 200 counts as success; any other code, including other 2xx codes, logs the
        // uri, status and body and returns false.
        if (rsp.getStatus() == HTTP_STATUS_OK) {
            return true;
        } else {
            LOGGER.error(
                    "call {} failed. http code: {} , response content: {} ",
                    uri, rsp.getStatus(), rsp.getResponseContent());
            return false;
        }

    }

    /**
     * 获取省份名称
     */
    public static String getProvinceName() {
        // Reads the Node_Name parameter of the nodemanager function; the result is null when the
        // service fails or returns no entries.
        return getParaConfigProperty(NODE_MANAGER_FUN_NAME, NODE_NAME_PROPERTY);
    }

    /**
     * 查询参数配置项的值
     */
    private static String getParaConfigProperty(final String funName,
            final String propertyName) {
        String result = null;

        final RestfulParametes params = new RestfulParametes();
        params.put("fun", funName);
        params.put("name", propertyName);

        final RestfulOptions restfulOptions = new RestfulOptions();
        try {
            final RestAdapter restAdapter = new RestAdapter(
                    RestfulBackendProxy.getRestful());
            final RestfulResponse response = restAdapter.get(GET_NODE_NAME_URL,
                    params, restfulOptions);

            // A non-200 reply yields null, since result has not been set yet.
            if (!httpRspOK(GET_NODE_NAME_URL, response)) {
                return result;
            }

            final SysCfgPara[] sysConfigPara = JSONParser.create()
                    .readValue(response.getResponseContent(),
                            SysCfgPara[].class);
            // An empty or null array means the property is not configured; when several entries
            // come back, only the first value is used.
            if (null == sysConfigPara || 0 == sysConfigPara.length) {
                return null;
            }

            result = sysConfigPara[0].getValue();

        } catch (final ServiceException e) {
            LOGGER.error("ServiceException in getProvincesCitiesCode");
        }

        return result;
    }


}
