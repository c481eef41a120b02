/*
 * Finds the city name for the current request by trying three sources in turn: the cityName
 * request parameter, then the text after the last marker character in the user's description from
 * the user service, then the name of the region whose id is the token's project id. Each remote
 * lookup is a GET through restfulGetRequest to the platform REST backend, and its JSON body is
 * read with Jackson. Two per-thread slots hold a city name and the token's project id. Other calls
 * on the same thread can read them later without the request, so setRegionIDThreadLocal has to run
 * before getCityNameByRegionID on that thread.
 */
package com.misara.website.app.report.service.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.exception.AuthServiceException;
import com.huawei.cloudsop.common.tokenhelper.token.CommonTokenManager;
import com.huawei.cloudsop.common.tokenhelper.token.OMToken;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.misara.website.app.report.service.inf.IRegionService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class RegionService implements IRegionService {
    /**
     * Error id put on the ServiceException thrown when a cityName fails the pattern check.
     */
    public static final String DOMAINERROR_CODE = "3000400";

    private static final Logger LOGGER = LoggerFactory.getLogger(RegionService.class);

    private static final String GER_REGION_URL_HEADER = "/rest/plat/uam/v1/regions/";

    private static final String GET_USER_INFO_URL_HEADER = "/rest/plat/uam/v1/_users/";

    /**
     * Allow-list pattern that matches only strings with no carriage return, newline, double or
     * single quote, semicolon, caret, pipe, ampersand, angle bracket, square bracket or backtick.
     * For example, "Paris" matches and "a;b" does not.
     */
    private static final String INPUTFORBIDDENSTR = "^[^\\r\\n\"';\\^\\|\\&><\\[\\]\\`]*$";

    /**
     * Project id for which no region lookup is made, so getCityNameByProjectId returns null for
     * it.
     */
    private static final String GLOBAL_REGION_ID = "global";

    /**
     * Per-thread values stay on a reused thread until they are set again or removed.
     */
    private static final ThreadLocal<String> CITY_NAME_THREAD_LOCAL = new ThreadLocal<>();

    private static final ThreadLocal<String> REGION_ID_THREAD_LOCAL = new ThreadLocal<>();

    private static final CommonTokenManager COMMON_TOKEN_MANAGER = CommonTokenManager.getInstanse();

    /**
     * 获取用户的CityName
     *
     * @param request HttpServletRequest
     * @return cityName
     */
    @Override
    public String getUserCityName(HttpServletRequest request) throws ServiceException {
        String cityName = null;
        // Lookup failures are only logged. cityName keeps whatever value it had, possibly null,
        // and the validation below still runs.
        try {
            cityName = request.getParameter("cityName");
            // A non-empty request parameter wins, and neither remote lookup is made. Without a
            // token, both lookups are skipped.
            if (StringUtils.isEmpty(cityName)) {
                OMToken token = COMMON_TOKEN_MANAGER.parserOMToken(request);
                if (token != null) {
                    cityName = getCityNameFromUserDescription(token.getUserID());
                    if (StringUtils.isEmpty(cityName)) {
                        String projectId = token.getProjectId();
                        cityName = getCityNameByProjectId(projectId);
                    }
                }
            }
        } catch (ServiceException e) {
            LOGGER.error("get user projectId failed!");
        } catch (IOException e) {
            LOGGER.error("analyze region info to json failed.");
        } catch (AuthServiceException e) {
            LOGGER.error("AuthServiceException .");
        }
        LOGGER.info("cityName: {}", cityName);
        // Only non-empty names are checked, so null and "" are returned unchanged. For example,
        // "a|b" fails the pattern and results in HTTP 400.
        if (StringUtils.isNotEmpty(cityName) && !cityName.matches(INPUTFORBIDDENSTR)) {
            LOGGER.error("cityName {} is invalid, please check it", cityName);
            ServiceException exception = new ServiceException("cityName invalid");
            exception.setId(DOMAINERROR_CODE);
            exception.setHttpCode(400);
            throw exception;
        }
        return cityName;
    }

    @Override
    public String getCityNameThreadLocal() {
        return CITY_NAME_THREAD_LOCAL.get();
    }

    @Override
    public void setCityNameThreadLocal(HttpServletRequest request) throws ServiceException {
        String cityName = this.getUserCityName(request);
        CITY_NAME_THREAD_LOCAL.set(cityName);
    }

    @Override
    public void setCityNameThreadLocal(String cityName) {
        CITY_NAME_THREAD_LOCAL.set(cityName);
    }

    @Override
    public void setRegionIDThreadLocal(HttpServletRequest request) {
        // Cleared first so that, on a missing token or an auth failure, this thread holds null
        // instead of an earlier request's project id.
        REGION_ID_THREAD_LOCAL.remove();
        try {
            OMToken token = COMMON_TOKEN_MANAGER.parserOMToken(request);
            if (token != null) {
                String projectId = token.getProjectId();
                REGION_ID_THREAD_LOCAL.set(projectId);
            }
        } catch (AuthServiceException e) {
            LOGGER.error("AuthServiceException !");
        }
    }

    @Override
    public String getCityNameByRegionID() {
        String cityName = null;
        try {
            // Null unless setRegionIDThreadLocal ran earlier on this thread. A null id skips the
            // lookup and yields a null city name.
            String projectId = REGION_ID_THREAD_LOCAL.get();
            cityName = getCityNameByProjectId(projectId);
        } catch (ServiceException e) {
            LOGGER.error("get user projectId failed.");
        } catch (IOException e) {
            LOGGER.error("analyze region info to json failed.");
        }
        return cityName;
    }

    private String getCityNameByProjectId(String projectId) throws ServiceException, IOException {
        String cityName = null;
        // Empty ids and the global id return null without any remote call.
        if (!StringUtils.isEmpty(projectId) && !GLOBAL_REGION_ID.equals(projectId)) {
            String url = GER_REGION_URL_HEADER + projectId;
            Map<String, String> parameterMap = new HashMap<>();
            // The region id is sent twice, in the path and as a query parameter.
            parameterMap.put("region-id", projectId);
            String responseContent = restfulGetRequest(url, parameterMap);
            if (!StringUtils.isEmpty(responseContent)) {
                ObjectMapper objectMapper = new ObjectMapper();
                JsonNode regionInfo = objectMapper.readTree(responseContent);
                JsonNode regionNameNode = regionInfo.get("name");
                cityName = regionNameNode.textValue();
            }
        }
        return cityName;
    }

    private String getCityNameFromUserDescription(String userId) throws ServiceException, IOException {
        String cityName = null;
        if (!StringUtils.isEmpty(userId)) {
            String url = GET_USER_INFO_URL_HEADER + userId;
            String responseContent = restfulGetRequest(url, new HashMap<>());
            ObjectMapper objectMapper = new ObjectMapper();
            final JsonNode userInfo = objectMapper.readTree(responseContent);
            String description = userInfo.get("description").textValue();
            // Takes the text after the last occurrence of the character with code 36. If that
            // character is last in the description, the result is "", which getUserCityName treats
            // as empty and so falls back to the region lookup.
            if (description != null && description.lastIndexOf(36) >= 0 && description.lastIndexOf(36) < description.length()) {
                cityName = description.substring(description.lastIndexOf(36) + 1);
            }
        }
        return cityName;
    }

    private String restfulGetRequest(String url, Map<String, String> parameterMap) throws ServiceException {
        // 调用restful接口
        RestfulParametes restfulParametes = new RestfulParametes();
        // A null map sends the request with no query parameters.
        if (parameterMap != null) {
            for (Map.Entry<String, String> entry : parameterMap.entrySet()) {
                restfulParametes.put(entry.getKey(), entry.getValue());
            }
        }
        RestfulResponse rsp = new RestAdapter(RestfulBackendProxy.getRestful()).get(url, restfulParametes);
        // The raw body is returned without checking the HTTP status; callers parse it as JSON.
        return rsp.getResponseContent();
    }
}
