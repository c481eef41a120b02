/*
 * Stand-in for the platform's REST adapter: GET, POST and PUT calls sent through the backend proxy
 * that it wraps.
 */
package com.huawei.bsp.biz.rest;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;

public class RestAdapter {
    private final RestfulBackendProxy restful;

    public RestAdapter(RestfulBackendProxy restful) {
        this.restful = restful;
    }

    public RestfulResponse get(String url, RestfulParametes params) throws ServiceException {
        return restful.send("GET", url, params, null);
    }

    public RestfulResponse get(String url, RestfulParametes params, RestfulOptions options) throws ServiceException {
        return restful.send("GET", url, params, options);
    }

    public RestfulResponse post(String url, RestfulParametes params) throws ServiceException {
        return restful.send("POST", url, params, null);
    }

    public RestfulResponse post(String url, RestfulParametes params, RestfulOptions options) throws ServiceException {
        return restful.send("POST", url, params, options);
    }

    public RestfulResponse put(String url, RestfulParametes params) throws ServiceException {
        return restful.send("PUT", url, params, null);
    }
}
