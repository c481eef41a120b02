/*
 * Stand-in for the platform's REST response helper: whether a call succeeded (a 2xx status) and
 * its JSON body read into objects; a failed call or an unreadable body gives a ServiceException.
 */
package com.misara.cbb.common.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;

import java.util.List;

public final class RestRspUtil {
    private RestRspUtil() {
    }

    public static boolean isGoodRsp(RestfulResponse response) {
        return response != null && response.getStatus() >= 200 && response.getStatus() < 300;
    }

    public static <T> T getContent(RestfulResponse response, Class<T> type) throws ServiceException {
        check(response);
        try {
            return JsonUtil.fromJson(response.getResponseContent(), type);
        } catch (IllegalArgumentException e) {
            throw new ServiceException(e);
        }
    }

    public static <T> List<T> getContentList(RestfulResponse response, Class<T> elementType) throws ServiceException {
        check(response);
        try {
            return JsonUtil.jsonToList(response.getResponseContent(), elementType);
        } catch (IllegalArgumentException e) {
            throw new ServiceException(e);
        }
    }

    private static void check(RestfulResponse response) throws ServiceException {
        if (!isGoodRsp(response)) {
            throw new ServiceException(response == null ? "no response" : "REST call failed with status "
                + response.getStatus(), response == null ? 500 : response.getStatus());
        }
    }
}
