/*
 * Drives the analysis routes over HTTP against the test server and checks the values against known
 * sample data. A shared query window is spliced into each request body. The export helper starts a
 * background job, polls the file status route until the status leaves 0, and then downloads the
 * file by the name the start call returned.
 */
package com.huawei.clouddragon.utrafficreportservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The basic report analyses of the website (.../web/basicreport/ds/Misara/analyze/...), answered
 * from the hourly averages of the sample PW trails (type 2030): the ring compare takes each hour of
 * 01:00-03:00 against the hour before, the group analysis averages the window per city, and an
 * analysis export is written in the background and downloaded once its file status is 1.
 */
class BasicReportAnalysisTest {
    private static final String ROUTE = "/rest/utrafficreportservice/v1/web/basicreport/ds/Misara";

    /**
     * Three hourly points, 1714525200000 to 1714532400000 in steps of 3600000, for one indicator
     * and one property. The closing brace is left to each caller so that extra keys can follow.
     */
    private static final String WINDOW = "\"iCondition\":[{\"id\":\"10024\",\"name\":\"I10024\",\"resTypeID\":\"2030\"}],"
        + "\"pCondition\":[{\"id\":\"1002\",\"name\":\"P1002\",\"resTypeID\":\"2030\"}],\"period\":\"h\","
        + "\"date_from\":1714525200000,\"date_to\":1714532400000,\"resType\":\"2030\"";

    /**
     * The ring compare covers the single trail 203001, so each result row is one hour of that
     * trail.
     */
    private static final String RING = "{" + WINDOW + ",\"res_obj_id\":[\"203001\"]}";

    @Test
    void ringCompareAndGroupAnalysisComeFromTheSampleData() throws Exception {
        JsonNode ring = post("/analyze/indicator/ringcompare", RING).path("result");
        assertEquals(3, ring.size());
        // The first row's previous hour is 1714525200000 - 3600000 = 1714521600000, one step
        // before the window start.
        assertEquals(1714521600000L, ring.get(0).path("preTime").asLong());
        assertEquals(4222743.5, ring.get(0).path("preIndValue").asDouble());
        assertEquals(3057651.25, ring.get(0).path("curIndValue").asDouble());
        assertEquals(6019743.0, ring.get(1).path("curIndValue").asDouble());
        // Row 1 is compared with row 0's current value: (6019743.0 - 3057651.25) / 3057651.25 ×
        // 100 ≈ 96.87.
        assertEquals(96.87, ring.get(1).path("radio").asDouble(), 0.01);

        JsonNode groups = post("/analyze/group", "{" + WINDOW + ",\"groupBy\":[\"R2030_P1101\"]}")
            .path("result").get(0).path("data");
        // Grouping by the city property gives one entry for each city found in the window, two
        // here.
        assertEquals(2, groups.size());
        assertEquals("Baoji", groups.get(0).path("properties").path("R2030_P1101").asText());
        assertEquals(14139741.25, groups.get(0).path("indicators").path("10024").asDouble(), 0.001);
    }

    @Test
    void analysesOfATypeWithoutIndicatorSpecificationsAnswerNoResult() throws Exception {
        // Changing 2030 to 3001 keeps the same window for another type. The previous window starts
        // 1714525200000 - 1714438800000 = 86400000 ms earlier.
        String query = "{" + WINDOW.replace("2030", "3001") + ",\"res_obj_id\":[\"300101\"],\"curDateFrom\":1714525200000,"
            + "\"curDateTo\":1714532400000,\"preDateFrom\":1714438800000,\"preDateTo\":1714446000000}";
        assertTrue(post("/analyze/indicator/samecompare", query).path("curResult").isNull());
        // The same queries sent to the other data source segment of the route must also answer
        // null rather than fail.
        String iweb = ROUTE.replace("Misara", "iweb");
        assertTrue(new ObjectMapper().readTree(TestServer.post(iweb + "/analyze/indicator/samecompare", query).body())
            .path("curResult").isNull());
        assertTrue(new ObjectMapper().readTree(TestServer.post(iweb + "/analyze/group", query).body()).path("result")
            .isNull());
    }

    @Test
    void analysisExportIsWrittenAndDownloaded() throws Exception {
        String csv = export("/analyze/indicator/ringcompare", "jbasic_ring", RING, "jbasic_ring_RingCompare_Hour_");
        assertTrue(csv.lines().anyMatch(line -> line.startsWith("203001,") && line.contains(",6019743.0,")
            && line.contains(",3057651.25,")), csv);

        // The group analysis export keeps a row per city.
        csv = export("/analyze/group", "jbasic_group", "{" + WINDOW + ",\"groupBy\":[\"R2030_P1101\"]}",
            "jbasic_group_GroupAnalysis_Hour_");
        // Three lines: a header plus one row for each of the two cities.
        assertEquals(3, csv.lines().count(), csv);
        // The group average 14139741.25 asserted above appears in the file in exponent form.
        assertTrue(csv.contains(",1.413974125E7,"), csv);
    }

    /**
     * Starts the analysis export, waits for its file status 1 and downloads the file.
     */
    private static String export(String analysis, String name, String query, String prefix) throws Exception {
        // The analysis query is embedded as the queryCondition object, so it must be complete JSON
        // on its own.
        String body = "{\"name\":\"" + name + "\",\"fileType\":\"CSV\",\"periodLable\":\"Hour\",\"queryCondition\":"
            + query + "}";
        HttpResponse<String> rsp = TestServer.post(ROUTE + analysis + "/export", body);
        assertEquals(200, rsp.statusCode(), rsp.body());
        String file = rsp.body();
        // The start call answers at once with the file name, whose prefix is the export name, the
        // analysis kind and the period label.
        assertTrue(file.startsWith(prefix), file);
        // The name is encoded once and reused for both the status query and the download query.
        String encoded = URLEncoder.encode(file, StandardCharsets.UTF_8);
        int status = 0;
        // Polls at most 100 times at 100 ms, about 10 s. Any status other than 0 ends the loop,
        // and the assertion below then requires it to be 1.
        for (int i = 0; i < 100 && status == 0; i++) {
            Thread.sleep(100);
            status = new ObjectMapper().readTree(TestServer.get(ROUTE + "/export/filestatus?filename=" + encoded).body())
                .path("fileStatus").asInt();
        }
        assertEquals(1, status);
        return TestServer.get("/reportdownload?filename=" + encoded).body();
    }

    private static JsonNode post(String path, String body) throws Exception {
        HttpResponse<String> rsp = TestServer.post(ROUTE + path, body);
        assertEquals(200, rsp.statusCode(), rsp.body());
        return new ObjectMapper().readTree(rsp.body());
    }
}
