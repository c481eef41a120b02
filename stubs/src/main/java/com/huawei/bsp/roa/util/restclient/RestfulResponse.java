/*
 * Stand-in for the platform's REST response: the HTTP status, the body as text and the response
 * headers.
 */
package com.huawei.bsp.roa.util.restclient;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RestfulResponse {
    private final int status;

    private final String responseContent;

    private final Map<String, List<String>> headers;

    public RestfulResponse(int status, String responseContent, Map<String, List<String>> headers) {
        this.status = status;
        this.responseContent = responseContent;
        this.headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        this.headers.putAll(headers);
    }

    public int getStatus() {
        return status;
    }

    public String getResponseContent() {
        return responseContent;
    }

    /**
     * The first value of the named header, the name matched without regard to case; null when absent.
     */
    public String getRespHeaderStr(String name) {
        List<String> values = headers.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
