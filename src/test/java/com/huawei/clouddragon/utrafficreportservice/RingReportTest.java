/*
 * Posts ring report queries to the ringdataqry routes and checks the computed figures against
 * known sample values. Query bodies are assembled as JSON text from RING, for type 1050 over one
 * day with an empty filter, and ACTIVE, an inventory filter on property 1005 equal to 1. post
 * parses an object reply as JSON and wraps any other reply, such as an export's file name, as a
 * text node. For load peak exports, loadPeakUtilizations downloads the written workbook and reads
 * its utilization column, so the level and area filters can be checked row by row.
 */
package com.huawei.clouddragon.utrafficreportservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;

/**
 * The website's ring reports (ringdataqry), answered from stubs/data: the access rings of type 1050
 * (data_1050_15.csv and data_1050_15_ring.csv: Ring-Xian-01 and Ring-Baoji-01 are CSG rings with
 * convergence ratios 0.45 and 0.25, Chain-Baoji-02 is a chain) and the ring ports of type 1051.
 */
class RingReportTest {
    private static final String ROUTE = "/rest/utrafficreportservice/v1/web/ringdataqry/";

    /**
     * Start and end in epoch milliseconds, 86399000 apart, so one day less a second.
     */
    private static final String DAY = "\"startTime\":1714521600000,\"endTime\":1714607999000";

    /**
     * Left without its closing brace: callers add period, indicators and properties and then close
     * it.
     */
    private static final String RING = "{\"type\":\"1050\"," + DAY + ",\"filter\":{}";

    /**
     * A single condition c1 on property 1005 equal to 1; criteria refers to it by its id.
     */
    private static final String ACTIVE = "\"filter\":{\"invFilter\":{\"condList\":[{\"id\":\"c1\",\"name\":\"1005\","
        + "\"operator\":\"=\",\"value\":\"1\"}],\"criteria\":\"c1\"}}";

    @Test
    void convergenceRatioOfTheCsgRings() throws Exception {
        // Ratios from 0 to 1 are bucketed in steps of 0.2; the first bucket listed is 0.2-0.4,
        // holding the ring at 0.25, so the empty 0-0.2 bucket is not listed, and the ring at 0.45
        // is in the next one.
        JsonNode pie = post("getconvenceproportion", RING + ",\"period\":60,\"indicators\":[\"10010\"],"
            + "\"properties\":[\"1002\",\"1014\"],\"minValConvergence\":\"0\",\"maxValConvergence\":\"1\","
            + "\"stepVal\":\"0.2\"}");
        assertEquals("0.2-0.4", pie.at("/dataLst/0/sampleTitle").asText());
        assertEquals("105002", pie.at("/dataLst/0/ringIDLst/0").asText());
        assertEquals("105001", pie.at("/dataLst/1/ringIDLst/0").asText());

        String query = RING + ",\"period\":1440,\"indicators\":[\"10010\"],\"properties\":[\"1002\",\"1014\",\"1101\"]}";
        JsonNode report = post("getringreportdata", query);
        // Only the two CSG rings get rows, not the chain.
        assertEquals(2, report.path("reportDataLst").size());
        assertEquals(0.45, report.at("/reportDataLst/0/convergenceRationDown").asDouble());
        // An export answers the written file's name, which starts with the requested fileName.
        assertTrue(post("exportringconvgencyreportdata", "{\"fileName\":\"jringConvergence\",\"headers\":[\"City\","
            + "\"Ring\",\"Alias\",\"Type\",\"Ratio\"],\"queryReq\":" + query + "}").asText().startsWith("jringConvergence"));
    }

    @Test
    void loadPeakTopNCountsThresholdCrossings() throws Exception {
        String query = RING + ",\"period\":60,\"indicators\":[\"10011\"],\"properties\":[\"1002\",\"1101\"]";
        // topnvalue 1 keeps a single ring: the Xian ring with five threshold crossings, one of
        // them critical.
        JsonNode top = post("loadpeakdatatopn", query + ",\"topnvalue\":1,\"criticallevel\":1,\"majorlevel\":1,"
            + "\"minorlevel\":1}");
        assertEquals("Ring-Xian-01", top.at("/resultList/0/ringName").asText());
        assertEquals(5, top.at("/resultList/0/alarmCount").asInt());
        assertEquals(1, top.at("/resultList/0/critialAlarmCount").asInt());
        // selectLevel 7 = 1 + 2 + 4 selects all three levels, giving 8 rows.
        assertEquals(8, loadPeakUtilizations("", query, 7).size());
        // Minor: from the minor threshold (70) up to, not including, the major one (80).
        assertEquals("[75.0, 72.0, 72.0, 75.0]", loadPeakUtilizations("", query, 4).toString());
        // The five rows of the Xian ring only.
        assertEquals("[75.0, 85.0, 95.0, 85.0, 75.0]", loadPeakUtilizations("?cityName=Xian", query, 7).toString());
    }

    @Test
    void ringDisplayColumnsComeFromTheRingInventory() throws Exception {
        JsonNode report = post("getringreportdata", RING + ",\"period\":1440,\"indicators\":[\"10010\"],"
            + "\"properties\":[\"1002\",\"1012\",\"1014\",\"1032\"]}");
        assertEquals("Xian-Access-A", report.at("/reportDataLst/0/aliasName").asText());
        assertEquals("10GE ring", report.at("/reportDataLst/0/ringType").asText());

        JsonNode top = post("loadpeakdatatopn", RING + ",\"period\":60,\"indicators\":[\"10011\"],\"properties\":"
            + "[\"1002\",\"1013\"],\"topnvalue\":1,\"criticallevel\":1,\"majorlevel\":1,\"minorlevel\":1}");
        // The ring bandwidth comes back as the text 10000000000.
        assertEquals("10000000000", top.at("/resultList/0/ringBW").asText());

        // This job takes period 86400 and the ACTIVE filter; topValue, pageNumber and
        // displayLength size and page the result list.
        JsonNode asg = post("peakUtilizationofasg", "{\"type\":\"1050\",\"period\":86400," + DAY + ",\"indicators\":"
            + "[\"10033\"],\"properties\":[\"1002\",\"1101\",\"1214\",\"1215\"]," + ACTIVE + ",\"topValue\":10,"
            + "\"pageNumber\":1,\"displayLength\":10}");
        assertEquals("1GE", asg.at("/resultList/2/ringCapacityType").asText());
        assertEquals("no", asg.at("/resultList/2/isAccessLTE").asText());
    }

    @Test
    void peakUtilizationTrafficTrendAndTidalEffect() throws Exception {
        String asg = "{\"type\":\"1050\",\"period\":86400," + DAY + ",\"indicators\":[\"10033\",\"10034\",\"10038\","
            + "\"10039\"],\"properties\":[\"1002\",\"1100\",\"1101\",\"1019\",\"1033\",\"1034\"]," + ACTIVE;
        // Three rings pass the ACTIVE filter.
        assertEquals(3, post("peakUtilizationofasg", asg + ",\"topValue\":10,\"pageNumber\":1,\"displayLength\":10}")
            .path("total").asInt());
        // asg ends inside its outer object, so the queryReq text closes it before the export body
        // itself is closed.
        assertTrue(post("peakutilizationofasg/export", "{\"fileName\":\"jringAsg\",\"headers\":[\"Province\",\"City\","
            + "\"Ring\",\"Capacity\",\"Busy speed\",\"Max speed\",\"Busy utilization\",\"Max utilization\",\"LTE\","
            + "\"LTE services\",\"OLT\",\"OLT services\"],\"queryReq\":" + asg + "}}").asText().startsWith("jringAsg"));

        // A two-day window, ending a day later than DAY, with a like filter on property 1002 that
        // keeps names containing Ring and so leaves out Chain-Baoji-02.
        String trend = "{\"type\":\"1050\",\"period\":1440,\"startTime\":1714521600000,\"endTime\":1714694399000,"
            + "\"indicators\":[\"10051\",\"10056\"],\"properties\":[\"1002\"],\"filter\":{\"invFilter\":{\"condList\":"
            + "[{\"id\":\"c1\",\"name\":\"1002\",\"operator\":\"like\",\"value\":\"%Ring%\"}],\"criteria\":\"c1\"}}}";
        JsonNode points = post("ringtrafficvarytrend", trend).path("dataList");
        // Twelve points come back for the two-day window.
        assertEquals(12, points.size());
        // The first traffic value is compared within a tolerance of 1000.
        assertEquals(7.15e9, points.at("/0/val").asDouble(), 1e3);
        // The rate is text with two decimals.
        assertEquals("10.00", points.at("/0/rate").asText());
        assertTrue(post("ringtrafficvarytrend/export", "{\"fileName\":\"jringTrend\",\"headers\":[\"Time\",\"Rate\","
            + "\"Traffic\",\"Unit\"],\"queryReq\":" + trend + "}").asText().startsWith("jringTrend"));

        // Type 1051 queries the ring ports at period 60.
        String ports = "{\"type\":\"1051\",\"period\":60," + DAY + ",\"indicators\":[\"10018\"],\"properties\":[\"1002\","
            + "\"1015\",\"1032\",\"1034\",\"1035\"],\"filter\":{}}";
        JsonNode tidal = post("tidaleffect", ports).path("data");
        // Two UNI ports (the second sub-interface of GE0/2/1 is not counted again) and two NNI ports.
        assertEquals(4.0e8, tidal.at("/UNI/23/val").asDouble());
        assertEquals(6.0e8, tidal.at("/NNI/23/val").asDouble());
        assertTrue(post("tidaleffect/export", "{\"fileName\":\"jringTidal\",\"headers\":[\"Time\",\"Role\",\"Rate\"],"
            + "\"queryReq\":" + ports + "}").asText().startsWith("jringTidal"));
    }

    /**
     * The utilization column of the load peak export of the levels selected (1 critical, 2 major, 4 minor), for
     * the city of the area query ("?cityName=…") or every city ("").
     */
    private static List<String> loadPeakUtilizations(String area, String query, int selectLevel) throws Exception {
        // A name that no earlier file holds, so the export writes a new file under it.
        String name = "jringLoadPeak" + System.nanoTime();
        // The export answers exactly the requested name; query is left open, so "}}" closes it and
        // then the outer body.
        assertEquals(name, post("loadpeakdatatopn/export" + area, "{\"fileName\":\"" + name + "\",\"selectLevel\":" + selectLevel
            + ",\"headers\":[\"Time\",\"City\",\"Ring\",\"Alias\",\"Type\",\"Bandwidth\",\"Utilization\"],\"queryReq\":"
            + query + "}}").asText());
        // The written file is fetched as name.xls from /reportdownload on the same server.
        HttpRequest download = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + TestServer.port()
            + "/reportdownload?filename=" + name + ".xls")).build();
        List<String> values = new ArrayList<>();
        // WorkbookFactory detects the workbook format from the bytes, and try-with-resources
        // closes the workbook.
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(HttpClient.newHttpClient()
            .send(download, HttpResponse.BodyHandlers.ofByteArray()).body()))) {
            for (Row row : workbook.getSheetAt(0)) {
                // Row 0 holds the headers, so it is skipped.
                if (row.getRowNum() > 0) {
                    // Column 6 is Utilization, the seventh header; toString of a numeric cell
                    // gives text such as 75.0.
                    values.add(row.getCell(6).toString());
                }
            }
        }
        return values;
    }

    private static JsonNode post(String job, String body) throws Exception {
        // job is appended to ROUTE, which ends in a slash, and may carry its own query string.
        HttpResponse<String> rsp = TestServer.post(ROUTE + job, body);
        assertEquals(200, rsp.statusCode(), rsp.body());
        return rsp.body().startsWith("{") ? new ObjectMapper().readTree(rsp.body())
            : new ObjectMapper().getNodeFactory().textNode(rsp.body());
    }
}
