/*
 * Converts between JSON strings and objects through the shared ObjectMapper from JsonUtil, with
 * one method per direction: transferResponse parses a response body into the requested class, and
 * tansferRequest serializes an object into a request body. Both log the Jackson IOException
 * message and rethrow it wrapped in a ServiceException, so callers handle one checked exception
 * type for any mapping failure.
 */
package com.misara.app.report.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;

import java.io.IOException;

public final class RestTransferUtil {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory
        .getLogger(RestTransferUtil.class);

    /**
     * The mapper's settings come from JsonUtil, so both directions serialize and parse with the
     * same configuration.
     */
    private static final ObjectMapper MAPPER = JsonUtil.getMapper();

    /**
     * @param responseJson responseJson
     * @param responseClass responseClass
     * @param <T> T
     * @return T
     * @throws ServiceException ServiceException
     */
    public static <T> T transferResponse(String responseJson, Class<T> responseClass)
            throws ServiceException {
        T obj = null;

        try {
            obj = MAPPER.readValue(responseJson, responseClass);
        } catch (IOException e) {
            LOGGER.error("[ServiceException]: transfer the response json string has some error: {}", e.getMessage());
            throw new ServiceException(e);
        }
        return obj;
    }

    /**
     * @param pojoObject the pojo class object
     * @return String json string
     * @throws ServiceException has exception
     */
    public static String tansferRequest(Object pojoObject) throws ServiceException {
        // The empty initial value is never returned: either serialization succeeds or the method
        // throws.
        String requestJsonString = "";

        try {
            requestJsonString = MAPPER.writeValueAsString(pojoObject);
        } catch (IOException e) {
            LOGGER.error("[ServiceException]: transfer the request pojo object to the json string has some error: {}", e.getMessage());
            throw new ServiceException(e);
        }
        return requestJsonString;
    }

    private RestTransferUtil() {
    }
}
