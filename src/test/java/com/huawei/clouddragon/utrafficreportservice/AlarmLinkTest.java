package com.huawei.clouddragon.utrafficreportservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URLDecoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The alarm link: a threshold alarm that no entry of MBB_AlarmReport.xml maps links to the history
 * page of its resource, with the resource's name and the alarm's indicator as the columns.
 */
class AlarmLinkTest {
    @Test
    void unmappedAlarmLinksToTheHistoryPageOfItsResource() throws Exception {
        HttpResponse<String> rsp = TestServer.post("/rest/utrafficreportservice/v1/alarmlink", "{\"eventTime\":"
            + "1714560000000,\"neDN\":\"105001\",\"neType\":\"1050\",\"moName\":\"Ring-Xian-01\",\"objectInstance\":"
            + "\"indicator=10038\",\"userData\":\"typeid=1050,indicator=10038\",\"additionalInformation\":\"high\"}");
        assertEquals(200, rsp.statusCode(), rsp.body());
        String link = new ObjectMapper().readTree(rsp.body()).path("urlLinkofAlarm").asText();
        String rowdata = link.replaceAll(".*&rowdata=([^&]*).*", "$1");
        JsonNode columns = new ObjectMapper().readTree(URLDecoder.decode(rowdata, StandardCharsets.UTF_8)).path("columns");
        assertEquals(2, columns.size());
        assertEquals("Ring-Xian-01", columns.at("/0/name").asText());
        assertEquals("10038", columns.at("/1/id").asText());
    }
}
