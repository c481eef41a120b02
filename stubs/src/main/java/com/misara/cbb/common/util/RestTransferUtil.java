/*
 * Stand-in for the platform's REST transfer helper: a request object written as JSON text and a
 * JSON response read into an object, through JsonUtil's mapper; failures give a ServiceException.
 */
package com.misara.cbb.common.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.huawei.bsp.remoteservice.exception.ServiceException;

public final class RestTransferUtil {
    private RestTransferUtil() {
    }

    public static String tansferRequest(Object request) throws ServiceException {
        try {
            return JsonUtil.getMapper().writeValueAsString(request);
        } catch (JsonProcessingException e) {
            throw new ServiceException(e);
        }
    }

    public static <T> T transferResponse(String json, Class<T> type) throws ServiceException {
        if (json == null) {
            throw new ServiceException("no response content");
        }
        try {
            return JsonUtil.getMapper().readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new ServiceException(e);
        }
    }
}
