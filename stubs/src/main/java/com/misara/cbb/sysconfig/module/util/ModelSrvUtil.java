/*
 * Stand-in for the system configuration module's ModelSrvUtil: answers questions about resource
 * models from the model service. getAreaProperty reads the resource specification
 * (GET /rest/misaRa/svc-sysconfig/v1/model/res_spec/{resTypeId}, a JSON object whose
 * "propertySpecification" list holds {"id", "name", ...}) and gives the id of the property named
 * "area2", the city-level area of a resource.
 */
package com.misara.cbb.sysconfig.module.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.biz.rest.RestAdapter;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;

import java.io.IOException;

public final class ModelSrvUtil {
    private static final ModelSrvUtil INSTANCE = new ModelSrvUtil();

    private static final String RES_SPEC_URL = "/rest/misaRa/svc-sysconfig/v1/model/res_spec/";

    private static final String AREA_PROPERTY_NAME = "area2";

    private static final int NO_PROPERTY = -1;

    private final ObjectMapper mapper = new ObjectMapper();

    private ModelSrvUtil() {
    }

    public static ModelSrvUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The id of the area property of the resource type, -1 when its specification has none. A
     * failed call or an unreadable answer throws IllegalStateException.
     */
    public int getAreaProperty(int resTypeId) {
        String url = RES_SPEC_URL + resTypeId;
        try {
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
                .get(url, new RestfulParametes());
            if (response.getStatus() / 100 != 2) {
                throw new IllegalStateException("GET " + url + " answered " + response.getStatus());
            }
            JsonNode properties = mapper.readTree(response.getResponseContent()).path("propertySpecification");
            for (JsonNode property : properties) {
                if (AREA_PROPERTY_NAME.equals(property.path("name").asText())) {
                    return property.path("id").asInt();
                }
            }
            return NO_PROPERTY;
        } catch (ServiceException | IOException e) {
            throw new IllegalStateException("GET " + url + " failed: " + e.getMessage(), e);
        }
    }
}
