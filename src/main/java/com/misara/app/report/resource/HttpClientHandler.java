/*
 * Wraps one Apache HttpClient 5 client that is built when the handler is constructed, sends
 * classic requests through it and closes it on demand. The same client serves every execute call
 * until close is called, so close belongs after the last request.
 */
package com.misara.app.report.resource;

import java.io.IOException;

import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.core5.http.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HttpClientHandler
 *
 */
public class HttpClientHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(HttpClientHandler.class);
    /**
     * Built once in the constructor and shared by all execute calls; it is final, so it is never
     * replaced, only closed.
     */
    private final CloseableHttpClient httpClient;

    /**
     * HttpClientHandler
     *
     * @param sslConnection SSLConnectionSocketFactory
     */
    public HttpClientHandler(SSLConnectionSocketFactory sslConnection) {
        httpClient = createHttpsClient(sslConnection);
    }

    /**
     * execute method
     *
     * @param request request
     * @return HttpResponse
     * @throws IOException IOException
     */
    public HttpResponse execute(HttpUriRequestBase request) throws IOException {
        // Stays null when there is no client, so callers must handle a null response as well as an
        // IOException; a returned response is closeable and should be closed by the caller.
        CloseableHttpResponse response = null;
        if (httpClient != null) {
            response = httpClient.execute(request);
        }
        return response;
    }

    /**
     * close
     */
    public void close() {
        if (httpClient != null) {
            try {
                httpClient.close();
            } catch (IOException ioexception) {
                // A close failure is logged and swallowed, so close never throws to its caller.
                LOGGER.error("Httpclient close error, The trace is");
            }
        }
    }

    private CloseableHttpClient createHttpsClient(SSLConnectionSocketFactory sslConnection) {
        {
            return HttpClients.createDefault();
        }
    }
}
