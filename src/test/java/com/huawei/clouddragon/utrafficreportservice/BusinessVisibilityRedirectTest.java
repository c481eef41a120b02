/*
 * Sends GET requests to the redirect route with a system type and checks the status, the Location
 * header or the error body that comes back.
 */
package com.huawei.clouddragon.utrafficreportservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * The redirect to the other systems named by verifyInfo.json (app root config).
 */
class BusinessVisibilityRedirectTest {
    private static final String ROUTE = "/rest/utrafficreportservice/v1/businessvisibility/redirect";

    @Test
    void sigIsRedirectedToItsPageWithTheIdItsVerifyServerGave() throws Exception {
        HttpResponse<String> sig = TestServer.get(ROUTE + "?type=sig");
        assertEquals(302, sig.statusCode(), sig.body());
        String location = sig.headers().firstValue("Location").orElse("");
        // The regex pins the whole target, the locale, and a 36-character reqid made of hex digits
        // and dashes.
        assertTrue(location.matches(
            "https://127\\.0\\.0\\.1:8443/sig/index\\.html\\?request_locale=en_US&reqid=[0-9a-f-]{36}"), location);
    }

    @Test
    void misaRaIsRedirectedToItsPageAndUnknownSystemsAreRefused() throws Exception {
        HttpResponse<String> misaRa = TestServer.get(ROUTE + "?type=misaRa");
        assertEquals(302, misaRa.statusCode(), misaRa.body());
        // Scheme and host are stripped, so only the path of the location is compared.
        assertEquals("/utrafficbasicwebsite/pages/historyperfquery.html",
            misaRa.headers().firstValue("Location").orElse("").replaceFirst("^https?://[^/]+", ""));

        HttpResponse<String> unknown = TestServer.get(ROUTE + "?type=other");
        // An unknown type answers 400 with the error code as a plain body.
        assertEquals(400, unknown.statusCode());
        assertEquals("1000006", unknown.body());
    }
}
