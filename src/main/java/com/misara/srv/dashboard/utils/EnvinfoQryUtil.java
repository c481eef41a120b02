/*
 * Wraps the REST queries the dashboard makes to the system configuration service: node type,
 * domains of a solution, and resources per domain and feature. Each method builds a URL from Urls,
 * issues a GET through a new RestAdapter, and turns a response that fails RestRspUtil.isGoodRsp
 * into ServiceException. It then decodes the body, as JSON through fromJson, except for
 * getDomainsBySolutionType, which splits plain text on commas. No state is kept between calls.
 */
package com.misara.srv.dashboard.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.util.RestRspUtil;
import com.misara.cbb.pubbean.para.SysCfgPara;
import com.misara.srv.dashboard.model.ResourceForFunction;
import com.misara.srv.dashboard.setting.RegionType;
import com.misara.srv.dashboard.setting.Urls;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class EnvinfoQryUtil {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(EnvinfoQryUtil.class);

    private EnvinfoQryUtil() {

    }

    /**
     * Returns true as soon as any returned parameter's value equals province ignoring case; values
     * city and PROVINCE give true, only city gives false, and a body parsed to null gives false.
     */
    public static boolean isProvince() throws ServiceException {
        RestfulParametes restParam = new RestfulParametes();
        restParam.put("fun", "nodemanager");
        restParam.put("name", "nodetype");
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(Urls.QRY_NODE_TYPE, restParam);
        if (!RestRspUtil.isGoodRsp(response)) {
            throw new ServiceException("isProvince response is null, srv error");
        }

        List<SysCfgPara> params = fromJson(response.getResponseContent(), new TypeReference<List<SysCfgPara>>() {});
        if (params == null) {
            return false;
        }

        for (SysCfgPara para : params) {
            if (para.getValue() != null && para.getValue().equalsIgnoreCase(RegionType.PROVINCE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The int solution type fills the solutiontypeid placeholder, and the parsed list is returned
     * as is, with no null or empty check here.
     */
    public static List<String> getDomainsOfSolution(int solutionType) throws ServiceException {
        RestfulParametes restParam = new RestfulParametes();
        String url = String.format(Urls.QRY_DOMAIN_OF_SOLUTION, solutionType);
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(url, restParam);
        if (!RestRspUtil.isGoodRsp(response)) {
            throw new ServiceException("EnvinfoQryUtil#getDomainsOfSolution is null, srv error");
        }

        return fromJson(response.getResponseContent(), new TypeReference<List<String>>() {});
    }

    public static List<String> getDomainsBySolutionType(String solutionType) throws ServiceException {
        RestfulParametes restParam = new RestfulParametes();
        String url = String.format(Urls.GET_DOMAIN_BY_SOLUTIONTYPE, solutionType);

        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(url, restParam);
        if (!RestRspUtil.isGoodRsp(response)) {
            throw new ServiceException("EnvinfoQryUtil#getDomainsOfSolution is null, srv error");
        }
        // The body is read as comma-separated text, not JSON, and items are not trimmed: a,b gives
        // two items a and b, while a, b keeps a leading space on the second. A blank body gives an
        // empty list rather than null.
        if (null != response && StringUtils.isNotBlank(response.getResponseContent())) {
            String[] domainArray = response.getResponseContent().split(",");
            // Arrays.asList gives a fixed-size list backed by the array, so callers can read and
            // iterate it but cannot add or remove items.
            List<String> domains = Arrays.asList(domainArray);
            LOGGER.warn("print solutions: {}", domains);
            return domains;
        } else {
            return Collections.EMPTY_LIST;
        }
    }

    public static List<ResourceForFunction> getResourcesByDomainAndFeature(String domainId, String featureId)
            throws ServiceException {
        RestfulParametes restParam = new RestfulParametes();
        // The domain id fills the solution parameter and the feature id fills featureid, so domain
        // d1 with feature 1110 queries resourceinfo?solution=d1&featureid=1110.
        String url = String.format(Urls.QRY_FRATURE_OF_DOMAIN, domainId, featureId);

        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(url, restParam);
        if (!RestRspUtil.isGoodRsp(response)) {
            throw new ServiceException("EnvinfoQryUtil#getDomainsOfSolution is null, srv error");
        }

        return fromJson(response.getResponseContent(), new TypeReference<List<ResourceForFunction>>() {});
    }

    // parse failures are reported as ServiceException
    private static <T> T fromJson(String jsonStr, TypeReference<T> typeRef) throws ServiceException {
        try {
            return JsonUtil.fromJson(jsonStr, typeRef);
        } catch (IllegalArgumentException e) {
            LOGGER.error("[ServiceException]: convertResult failed, {}", e.getMessage());
            throw new ServiceException("convertResult failed");
        }
    }

}
