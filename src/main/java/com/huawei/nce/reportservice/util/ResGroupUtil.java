/*
 * Gathers licensed resource IDs across every domain of a solution, and filters user resource
 * groups by owner. getSelectDomainResID lists the domains for the solution type and calls
 * getResourceInfo once per domain, which fetches resource info over REST. It then merges the
 * resource IDs as strings without duplicates, in the order first seen. filterResGroupByUserID
 * keeps the groups owned by the given user, by no one, or by the admin ID.
 */
package com.huawei.nce.reportservice.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.clouddragon.reportframeworkservice.dto.UserResGroup;
import com.huawei.clouddragon.utrafficreportservice.model.ResGroup;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.misara.app.report.groupanalysis.bean.ResourceForFunction;
import com.misara.cbb.common.domain.util.DomainInfoUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.sdk.json.JSONParser;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public final class ResGroupUtil {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ResGroupUtil.class);
    /**
     * A group owned by this ID is visible to every non-null user.
     */
    private static final String ADMIN_ID = "1";

    private ResGroupUtil() {
    }

    /**
     * Carries the full List<ResourceForFunction> generic type so the JSON parser can build typed
     * elements.
     */
    private static class TypeRefTwo extends TypeReference<List<ResourceForFunction>> {
        public TypeRefTwo() {
        }
    }

    public static class ResGroupTypeReference extends TypeReference<List<ResGroup>> {
    }

    public static List<String> getSelectDomainResID(String solutionType, int featureID) throws ServiceException {
        List<String> resourceIDs = new ArrayList<>();
        List<String> domainList = DomainInfoUtil.getAllDomainsByAppId(solutionType);
        if (domainList == null || domainList.isEmpty()) {
            return resourceIDs;
        }
        for (String domain : domainList) {
            List<ResourceForFunction> resources = getResourceInfo(domain, featureID);
            for (ResourceForFunction resource : resources) {
                // The list is searched linearly so that first-seen order is kept while duplicates
                // are skipped.
                if (!resourceIDs.contains(String.valueOf(resource.getResourceID()))) {
                    resourceIDs.add(String.valueOf(resource.getResourceID()));
                }
            }
        }
        return resourceIDs;
    }

    private static List<ResourceForFunction> getResourceInfo(String domain, int featureID) throws ServiceException {
        RestfulParametes restfulParametes = new RestfulParametes();
        RestfulResponse response;
        String url = "/rest/misara/svc-sysconfig/v1/license/scene/resourceinfo?solution=" + domain + "&featureid="
                + featureID;
        response = new RestAdapter(RestfulBackendProxy.getRestful()).get(url, restfulParametes);
        // The whole response body is logged at warn level on every call.
        LOGGER.warn("[Commoninfo]: getResourceInfo from basic service: {}", response.getResponseContent());
        // Any non-200 status throws ServiceException, which ends getSelectDomainResID without
        // results for the remaining domains.
        if (200 == response.getStatus()) {
            return JSONParser.create().readValue(response.getResponseContent(), new TypeRefTwo());
        } else {
            throw new ServiceException("getResourceInfo response is null, app error");
        }
    }

    public static List<UserResGroup> filterResGroupByUserID(List<UserResGroup> resGroups, String userID) {
        // A null userID filters out every group and gives an empty list.
        return resGroups.stream()
                .filter(resGroup -> (userID != null
                        && (userID.equals(resGroup.getUserId())
                        || resGroup.getUserId() == null
                        || ADMIN_ID.equals(resGroup.getUserId()))
                ))
                .collect(Collectors.toList());
    }
}
