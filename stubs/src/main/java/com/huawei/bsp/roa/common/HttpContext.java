/*
 * Stand-in for the ROA framework's request context: the servlet request and response of the call
 * that the REST dispatcher is serving.
 */
package com.huawei.bsp.roa.common;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpContext {
    private final HttpServletRequest httpServletRequest;

    private final HttpServletResponse httpServletResponse;

    public HttpContext(HttpServletRequest request, HttpServletResponse response) {
        this.httpServletRequest = request;
        this.httpServletResponse = response;
    }

    public HttpServletRequest getHttpServletRequest() {
        return httpServletRequest;
    }

    public HttpServletResponse getHttpServletResponse() {
        return httpServletResponse;
    }

    public void setResponseStatus(int status) {
        httpServletResponse.setStatus(status);
    }

    public void setResponseHeader(String name, String value) {
        httpServletResponse.setHeader(name, value);
    }
}
