package com.huawei.clouddragon.utrafficreportservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URLDecoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The alarm link: a threshold alarm that no entry of MBB_AlarmReport.xml maps links to the history
 * page of its resource, with the resource's name and the alarm's indicator as the columns; a mapped
 * one (1050 / 10011) takes the columns of the published report template pms.perfreport.ring.
 */
class AlarmLinkTest {
    @Test
    void unmappedAlarmLinksToTheHistoryPageOfItsResource() throws Exception {
        JsonNode columns = rowdata("10038").path("columns");
        assertEquals(2, columns.size());
        assertEquals("Ring-Xian-01", columns.at("/0/name").asText());
        assertEquals("10038", columns.at("/1/id").asText());
    }

    @Test
    void mappedAlarmLinksWithTheColumnsOfItsReportTemplate() throws Exception {
        ReportMenuAndModelTest.registerPublishedFiles();
        JsonNode rowdata = rowdata("10011");
        assertEquals(List.of("1002", "1101", "10011"), rowdata.path("columns").findValuesAsText("id"));
        assertEquals("Xian", rowdata.path("1101").asText());
        assertEquals(3, rowdata.path("periodList").size());
    }

    private static JsonNode rowdata(String indicator) throws Exception {
        HttpResponse<String> rsp = TestServer.post("/rest/utrafficreportservice/v1/alarmlink", "{\"eventTime\":"
            + "1714560000000,\"neDN\":\"105001\",\"neType\":\"1050\",\"moName\":\"Ring-Xian-01\",\"objectInstance\":"
            + "\"indicator=" + indicator + "\",\"userData\":\"typeid=1050,indicator=" + indicator + "\","
            + "\"additionalInformation\":\"high\"}");
        assertEquals(200, rsp.statusCode(), rsp.body());
        String link = new ObjectMapper().readTree(rsp.body()).path("urlLinkofAlarm").asText();
        String rowdata = link.replaceAll(".*&rowdata=([^&]*).*", "$1");
        return new ObjectMapper().readTree(URLDecoder.decode(rowdata, StandardCharsets.UTF_8));
    }
}
