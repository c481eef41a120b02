/*
 * Creates a template through the website route and reads its content back by the returned id,
 * checking that the stored text comes back unchanged.
 */
package com.huawei.clouddragon.utrafficreportservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class ReportTemplateStoreTest {

    @Test
    void savedTemplateIsReadBackFromTheDatabase() throws Exception {
        String name = "dbtest" + System.currentTimeMillis();
        String content = "{\"name\":\"" + name + "\",\"namemap\":[]}";
        HttpResponse<String> created = TestServer.post("/rest/reportframework/v1/report/template?path=/dbtest&name="
            + name + "&type=1&ds=Misara&dsbasicurl=/x&modelType=perf&userdefineFlag=0", content);
        assertEquals(200, created.statusCode(), created.body());

        String id = created.body();
        HttpResponse<String> read = TestServer.get("/rest/reportframework/v1/report/templatecontent/" + id);
        assertEquals(200, read.statusCode(), read.body());
        // The reply has the form {"<id>":"<content>"} with the content's quotes escaped, so each
        // quote of the expected text gets a backslash.
        assertEquals("{\"" + id + "\":" + "\"" + content.replace("\"", "\\\"") + "\"}", read.body());
    }
}
