/*
 * Stand-in for the ROA framework's request context: the servlet request and response of the call
 * that the REST dispatcher is serving.
 */
package com.huawei.bsp.roa.common;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpContext {
    private final HttpServletRequest request;

    private final HttpServletResponse response;

    public HttpContext(HttpServletRequest request, HttpServletResponse response) {
        this.request = request;
        this.response = response;
    }

    public HttpServletRequest getHttpServletRequest() {
        return request;
    }

    public HttpServletResponse getHttpServletResponse() {
        return response;
    }

    public void setResponseStatus(int status) {
        response.setStatus(status);
    }

    public void setResponseHeader(String name, String value) {
        response.setHeader(name, value);
    }
}
