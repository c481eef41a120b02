/*
 * Builds an HttpClient request from a method name and a URL string, keeping both raw values while
 * the request itself targets the normalized URI.
 */
package com.misara.app.report.resource;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;

/**
 * HttpRequest
 *
 */
public class HttpRequest extends HttpUriRequestBase {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -8018731009166485866L;
    private final String httpMethod;
    private final String urlPattern;

    /**
     * HttpRequest
     *
     * @param method method
     * @param url    url
     * @throws URISyntaxException URISyntaxException
     */
    public HttpRequest(final String method, final String url) throws URISyntaxException {
        // A malformed URL throws URISyntaxException here, before any field is set.
        super(method, new URI(url));
        this.httpMethod = method;
        this.urlPattern = url;
        URI u = URI.create(url).normalize();
        super.setUri(u);
    }

    /**
     * getMethod
     *
     * @return httpMethod
     */
    public String getMethod() {
        return this.httpMethod;
    }

    /**
     * getUrlPattern
     *
     * @return urlPattern
     */
    public String getUrlPattern() {
        return this.urlPattern;
    }
}
