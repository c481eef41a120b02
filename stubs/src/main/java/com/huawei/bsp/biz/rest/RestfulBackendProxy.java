/*
 * Stand-in for the platform's REST backend proxy: the client that RestAdapters send through. It
 * sends real HTTP with the JDK client; a path starting with "/" goes to the base address from the
 * settings (rest.base), an http(s) URL goes as given, but for one that starts with a base address
 * listed in the setting rest.redirect (comma-separated; fixed addresses that the code names), which
 * goes to rest.base instead, with the header X-Forwarded-Host naming the host and port it was meant
 * for. Characters that a URI may not hold are percent-encoded. Every HTTP status comes back as a
 * response; only a failed exchange throws.
 */
package com.huawei.bsp.biz.rest;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import stub.StubSettings;

public final class RestfulBackendProxy {
    private static final RestfulBackendProxy INSTANCE = new RestfulBackendProxy();

    private static final int CONNECT_WAIT_SECONDS = 30;

    private final HttpClient client = HttpClient.newHttpClient();

    private RestfulBackendProxy() {
    }

    public static RestfulBackendProxy getRestful() {
        return INSTANCE;
    }

    /**
     * Callers only clear the handler (null); the stand-in never turns a status into an error, so
     * there is nothing to keep.
     */
    public static void setErrorHandler(Object handler) {
    }

    /**
     * Sends one request: the parameters' map as the query string, their headers (null values left
     * out) and their raw data as the UTF-8 body; the options' timeout when one is set.
     */
    public RestfulResponse send(String method, String url, RestfulParametes params, RestfulOptions options)
        throws ServiceException {
        try {
            String redirected = redirect(url);
            HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(fullUrl(redirected, params.getParamMap())));
            if (!redirected.equals(url)) {
                builder.header("X-Forwarded-Host", URI.create(url).getRawAuthority());
            }
            for (Map.Entry<String, String> header : params.getHeaderMap().entrySet()) {
                if (header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
            if (options != null && options.getRestTimeout() > 0) {
                builder.timeout(Duration.ofMillis(options.getRestTimeout()));
            }
            String body = params.getRawData();
            builder.method(method, body == null ? HttpRequest.BodyPublishers.noBody()
                : HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
            HttpResponse<String> response = sendWhenUp(builder.build(), redirected.startsWith("/"));
            return new RestfulResponse(response.statusCode(), response.body(), response.headers().map());
        } catch (IOException | IllegalArgumentException e) {
            throw new ServiceException(method + " " + url + " failed: " + e, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ServiceException(method + " " + url + " interrupted", e);
        }
    }

    /**
     * The stand-in servers of rest.base run in this web application, whose port opens only after its
     * start-up work has begun: a call to them that finds the port closed waits for it (up to
     * CONNECT_WAIT_SECONDS) instead of failing.
     */
    private HttpResponse<String> sendWhenUp(HttpRequest request, boolean toThisServer)
        throws IOException, InterruptedException {
        for (int second = 0;; second++) {
            try {
                return client.send(request, HttpResponse.BodyHandlers.ofString());
            } catch (ConnectException e) {
                if (!toThisServer || second >= CONNECT_WAIT_SECONDS) {
                    throw e;
                }
                Thread.sleep(1000L);
            }
        }
    }

    /**
     * The path on this machine for a URL that starts with a base address of rest.redirect, else the
     * URL as it is.
     */
    private static String redirect(String url) {
        for (String base : StubSettings.get("rest.redirect").split(",")) {
            base = base.trim();
            if (!base.isEmpty() && url.startsWith(base)
                && (url.length() == base.length() || "/?".indexOf(url.charAt(base.length())) >= 0)) {
                return "/" + url.substring(base.length()).replaceFirst("^/", "");
            }
        }
        return url;
    }

    /**
     * The URL with the characters that a URI may not hold (such as the quotes and braces of a JSON
     * path segment) percent-encoded, as UTF-8.
     */
    private static String encodeIllegal(String url) {
        StringBuilder encoded = new StringBuilder(url.length());
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xFF);
            if (c < 0x80 && (Character.isLetterOrDigit(c) || "-._~:/?#@!$&'()*+,;=%".indexOf(c) >= 0)) {
                encoded.append(c);
            } else {
                encoded.append('%').append(String.format("%02X", b & 0xFF));
            }
        }
        return encoded.toString();
    }

    private static String fullUrl(String url, Map<String, String> query) {
        StringBuilder full = new StringBuilder(encodeIllegal(url.startsWith("/") ? StubSettings.get("rest.base") + url : url));
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> entry : query.entrySet()) {
            if (entry.getValue() != null) {
                full.append(separator).append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
                separator = '&';
            }
        }
        return full.toString();
    }
}
