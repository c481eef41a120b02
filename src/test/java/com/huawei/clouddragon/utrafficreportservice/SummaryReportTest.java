/*
 * Drives the summary report jobs end to end, posting hand-built JSON to the running web
 * application and reading the answers with Jackson. The request bodies are built from brace-less
 * JSON fragments, so each test adds its own period, time range or export fields before closing the
 * object. The helper post() checks the status and turns the reply into a JsonNode, whether the job
 * answers with JSON or with a bare export file name. The tests share no state but the one server.
 */
package com.huawei.clouddragon.utrafficreportservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * The website's summary reports (rtnsummary), answered from stubs/data: the interval table
 * pwPeakUtilization of RTNSummary.properties over the PW trails (2030) and the service traffic of
 * the location pipes (5012) per city and pipe type.
 */
class SummaryReportTest {
    /**
     * Every job name is appended to this prefix, so it must keep its trailing slash.
     */
    private static final String ROUTE = "/rest/utrafficreportservice/v1/web/rtnsummary/";

    /**
     * The three hours from 1714557600000 to 1714568400000 (10800000 ms) at period 3600, with one
     * inventory condition; the caller supplies the braces and further fields.
     */
    private static final String TRAILS_IN_USE = "\"type\":\"2030\",\"period\":3600,\"startTime\":1714557600000,"
        + "\"endTime\":1714568400000,\"properties\":[],\"filter\":{\"invFilter\":{\"condList\":[{\"id\":\"c1\","
        + "\"name\":\"1005\",\"operator\":\"=\",\"value\":\"1\"}],\"criteria\":\"c1\"}}";

    /**
     * No period or time range here, so each test picks its own; the like value with % on both
     * sides keeps the pipes whose 1100 contains Shaanxi.
     */
    private static final String PIPES = "\"type\":\"5012\",\"indicators\":[\"10006\"],\"properties\":[\"1006\","
        + "\"1007\",\"1100\"],\"filter\":{\"invFilter\":{\"condList\":[{\"id\":\"c1\",\"name\":\"1100\","
        + "\"operator\":\"like\",\"value\":\"%Shaanxi%\"}],\"criteria\":\"c1\"}}";

    @Test
    void intervalCountsAndSums() throws Exception {
        HttpResponse<String> cfg = TestServer.get(ROUTE + "propertiescfgdata?docName=RTNSummary&tableId=pwPeakUtilization");
        // The config lists three interval columns under r2030_i10026, the same three that the
        // export below names as 0.0_50.0, 50.0_80.0 and 80.0_100.0; the body is the failure
        // message.
        assertEquals(3, read(cfg).at("/resultList/r2030_i10026").size(), cfg.body());

        // Left without its closing brace so that the export call can append its file fields before
        // closing it.
        String bars = "{" + TRAILS_IN_USE + ",\"indicators\":[\"10026\"],\"tableId\":\"pwPeakUtilization\"";
        JsonNode counts = post("tabledata", bars + "}");
        assertEquals(4, counts.path("total").asInt());
        // Interval keys are the lower and upper bound joined by an underscore; the second row
        // (index 1) holds 5 trails below 50 and 1 from 50 to 80.
        assertEquals(5, counts.at("/data/1/value/10026/0.0_50.0").asInt());
        assertEquals(1, counts.at("/data/1/value/10026/50.0_80.0").asInt());
        // The export answers with a bare file name, not JSON, which post() wraps as a text node so
        // that asText() gives the name back.
        assertTrue(post("exportsummarydata", bars + ",\"fileName\":\"jsumBars\",\"fileType\":\"xlsx\",\"headers\":"
            + "[\"Time\",\"0-50\",\"50-80\",\"80-100\"],\"columnIdList\":[\"0.0_50.0\",\"50.0_80.0\",\"80.0_100.0\"]}")
            .asText().matches("jsumBars_.*\\.xlsx"));
        // Read with no wait after the export call, so this expects the summary export to report
        // status 1 as soon as that call has returned.
        assertEquals(1, read(TestServer.get(ROUTE + "exportsummarydata/filestatus?filename=jsumBars"))
            .path("fileStatus").asInt());

        // The table id x names no configured interval table, so indicator 10024 comes back as one
        // positive number per row rather than per-interval counts.
        JsonNode sums = post("getformatdatarsp", "{" + TRAILS_IN_USE + ",\"indicators\":[\"10024\"],\"tableId\":\"x\"}");
        assertEquals(4, sums.path("total").asInt());
        assertTrue(sums.at("/data/0/value/10024").asDouble() > 0);
    }

    @Test
    void serviceTrafficPerCityByDayAndHour() throws Exception {
        // One whole day: 1714521600000 is 2024-05-01T00:00Z, and the end, 86399000 ms later, is
        // one second before the next midnight.
        String day = "{" + PIPES + ",\"period\":3600,\"startTime\":1714521600000,\"endTime\":1714607999000";
        // Eight service types per city; the rtn950 pipe of Baoji is left out (not a PTN NE).
        JsonNode tables = post("getformatdatalistrsp", day + "}");
        // Sixteen tables are two cities times the eight service types.
        assertEquals(16, tables.size());
        // Three label columns and 24 hour columns from repeat(24); the day list exports as .xls.
        assertTrue(post("exportformatdatalistrsp", day + ",\"fileName\":\"jsumDay\",\"headers\":[\"Province\",\"City\","
            + "\"Service\"" + ",\"h\"".repeat(24) + "]}").asText().endsWith(".xls"));

        // With period 3601 and a range one second short of an hour, the list gives one row per
        // city with valueOf fields, and its export is a .zip.
        String hour = "{" + PIPES + ",\"period\":3601,\"startTime\":1714561200000,\"endTime\":1714564799000";
        // The first row of the first table, which is expected to be Xian.
        JsonNode xian = post("getformatdatalistrsp", hour + "}").at("/0/data/0/value");
        assertEquals("Xian", xian.path("cityName").asText());
        assertEquals(5494408836.0, xian.path("valueOfLTE").asDouble());
        assertEquals(1373602209.0, xian.path("valueOfGroupCustomer").asDouble());
        assertEquals(0.0, xian.path("valueOf3G").asDouble());
        assertTrue(post("exportformatdatalistrsp", hour + ",\"fileName\":\"jsumHour\",\"headers\":[\"Time\",\"Province\","
            + "\"City\",\"LTE\",\"3G\",\"2G\",\"Group\",\"Home\",\"Other\",\"Sum\"]}").asText().endsWith(".zip"));

        // The service traffic table asks once per city; its second condition takes the city.
        JsonNode lte = post("getformatdatarsp", "{\"type\":\"5012\",\"period\":3600,\"startTime\":1714561200000,"
            + "\"endTime\":1714561200000,\"indicators\":[\"10006\"],\"properties\":[],\"tableId\":"
            + "\"xEbBsz_rSyK_5fIJZ8s5OA\",\"filter\":{\"invFilter\":{\"condList\":[{\"id\":\"c1\",\"name\":\"1007\","
            + "\"operator\":\"like\",\"value\":\"%LTE%\"},{\"id\":\"c2\",\"name\":\"1006\",\"operator\":\"=\","
            + "\"value\":\"any\"}],\"criteria\":\"c1 and c2\"}}}");
        // Start and end are the same instant, so the rows differ only by what the second condition
        // adds, not by time.
        assertEquals(2, lte.path("data").size());
    }

    @Test
    void dayListPutsEachPipeUnderItsServiceType() throws Exception {
        JsonNode tables = post("getformatdatalistrsp", "{" + PIPES + ",\"period\":3600,\"startTime\":1714521600000,"
            + "\"endTime\":1714607999000}");
        // Eight tables per city (LTE, 3G, 2G, group, home, network management, other, sum), at 00:00 UTC.
        int xian = "Xian".equals(tables.at("/0/data/0/value/1006").asText()) ? 0 : 8;
        assertEquals(3.0e9, tables.at("/" + xian + "/data/0/value/10006").asDouble());
        // Base plus 3 is Xian's group customer table, the fourth of the eight.
        assertEquals(7.5e8, tables.at("/" + (xian + 3) + "/data/0/value/10006").asDouble());
        // 8 - xian + 4 lands on the other city's home table: 12 when Xian has base 0, and 4 when
        // it has base 8.
        assertEquals(1.0e9, tables.at("/" + (8 - xian + 4) + "/data/0/value/10006").asDouble());
        // Base plus 6 is Xian's other table, which has no traffic in this data.
        assertEquals(0.0, tables.at("/" + (xian + 6) + "/data/0/value/10006").asDouble());
    }

    /**
     * Fails with the body as the message on any status but 200; a body that starts with { or [ is
     * parsed, and any other text becomes a text node.
     */
    private static JsonNode post(String job, String body) throws Exception {
        HttpResponse<String> rsp = TestServer.post(ROUTE + job, body);
        assertEquals(200, rsp.statusCode(), rsp.body());
        return rsp.body().startsWith("{") || rsp.body().startsWith("[") ? read(rsp)
            : new ObjectMapper().getNodeFactory().textNode(rsp.body());
    }

    private static JsonNode read(HttpResponse<String> rsp) throws Exception {
        return new ObjectMapper().readTree(rsp.body());
    }
}
