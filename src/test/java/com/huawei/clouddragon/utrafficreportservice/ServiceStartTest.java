/*
 * Checks over real HTTP, on the server started once by TestServer, that the health route answers
 * 200 and the service-info route answers 200 with the service name as plain text.
 */
package com.huawei.clouddragon.utrafficreportservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class ServiceStartTest {

    @Test
    void healthAndServiceInfoAnswerOverHttp() throws Exception {
        assertEquals(200, TestServer.get("/rest/utrafficreportservice/v1/health").statusCode());

        HttpResponse<String> info = TestServer.get("/rest/utrafficreportservice/v1/serviceinfo");
        assertEquals(200, info.statusCode());
        assertEquals("MisaraReportService", info.body());
    }
}
