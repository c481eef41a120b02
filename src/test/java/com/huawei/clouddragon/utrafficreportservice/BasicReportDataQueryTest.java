/*
 * Posts or gets basic report queries over HTTP and compares the returned JSON with known sample
 * values. The userId header chooses whose view is queried. cities() gathers the city property of
 * every returned object, so the effect of filtering by user can be compared as sets.
 */
package com.huawei.clouddragon.utrafficreportservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * The basic report data query of the website (POST .../web/basicreport/ds/Misara/data), answered
 * from the hourly averages of the sample PW trails (type 2030); an operator (user 2, Xian) only
 * sees the trails of the city.
 */
class BasicReportDataQueryTest {
    private static final String ROUTE = "/rest/utrafficreportservice/v1/web/basicreport/ds/Misara/data";

    /**
     * Three hourly points, 1714521600000 to 1714528800000. Property 1101 is requested so that
     * cities() has a value to read.
     */
    private static final String QUERY = "{\"iCondition\":[{\"id\":\"10024\",\"name\":\"I10024\",\"resTypeID\":\"2030\"}],"
        + "\"pCondition\":[{\"id\":\"1002\",\"name\":\"P1002\",\"resTypeID\":\"2030\"},"
        + "{\"id\":\"1101\",\"name\":\"P1101\",\"resTypeID\":\"2030\"}],"
        + "\"period\":\"h\",\"date_from\":1714521600000,\"date_to\":1714528800000,\"adaptive\":false}";

    @Test
    void dataComeFromTheSampleDataAndStayInTheOperatorsCity() throws Exception {
        JsonNode all = query("1");
        assertEquals(3, all.size());
        // Index 2 holds the hour equal to date_from, the earliest of the three, so the hours come
        // back latest first.
        JsonNode first = all.get(2);
        assertEquals(1714521600000L, first.path("time").asLong());
        // Seven objects per hour, one for each sample trail.
        assertEquals(7, first.path("data").size());
        assertEquals("203001", first.path("data").get(0).path("objID").asText());
        assertEquals(4222743.5, first.path("data").get(0).path("indicators").path("10024").asDouble());
        assertEquals(Set.of("Baoji", "Xian"), cities(all));

        // User 2 is filtered to its own city, so the set shrinks to one entry.
        assertEquals(Set.of("Xian"), cities(query("2")));
    }

    @Test
    void conditionInThePathGivesTheSameData() throws Exception {
        // The condition is URL-encoded into a path segment. "+" is swapped for "%20" because a
        // plus in a path is not read as a space.
        HttpResponse<String> rsp = TestServer.get(ROUTE + "/" + URLEncoder.encode(QUERY, StandardCharsets.UTF_8)
            .replace("+", "%20"));
        assertEquals(200, rsp.statusCode(), rsp.body());
        // Whole JSON trees are compared, so the GET form must match user 1's POST result exactly.
        assertEquals(query("1"), new ObjectMapper().readTree(rsp.body()));
    }

    @Test
    void thresholdValuesOfTheObjectsThatThePathNames() throws Exception {
        String condition = "[{\"resTypeID\":\"2030\",\"objID\":\"203001\",\"indicators\":[\"10026\"]}]";
        HttpResponse<String> rsp = TestServer.get("/rest/utrafficreportservice/v1/web/basicreport/ds/Misara/threshold/value/"
            + URLEncoder.encode(condition, StandardCharsets.UTF_8));
        assertEquals(200, rsp.statusCode(), rsp.body());
        // Reads the first threshold entry of indicator 10026 for object 203001.
        assertEquals(90.0, new ObjectMapper().readTree(rsp.body()).at("/0/indicators/10026/0/value").asDouble());
    }

    @Test
    void iwebResourceDetailsComeFromItsWebTier() throws Exception {
        ReportMenuAndModelTest.registerPublishedFiles();
        // The published files are registered before the call, as the alarm link test also does.
        HttpResponse<String> rsp = TestServer.get("/rest/utrafficreportservice/v1/web/basicreport/ds/iweb/meta/resources"
            + "/1050?modelType=perf");
        assertEquals(200, rsp.statusCode(), rsp.body());
        JsonNode ring = new ObjectMapper().readTree(rsp.body());
        assertEquals("Access ring", ring.path("name").asText());
        // Index 5 of the indicators and index 6 of the properties are checked, so the order of the
        // response is part of the assertion.
        assertEquals("Load peak utilization", ring.at("/indicators/5/name").asText());
        assertEquals("1032", ring.at("/properties/6/value").asText());
    }

    private static JsonNode query(String userId) throws Exception {
        // The request is built by hand rather than with TestServer.post so that the userId header
        // can be set.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + TestServer.port() + ROUTE))
            .header("Content-Type", "application/json").header("userId", userId)
            .POST(HttpRequest.BodyPublishers.ofString(QUERY)).build();
        HttpResponse<String> rsp = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        assertEquals(200, rsp.statusCode(), rsp.body());
        return new ObjectMapper().readTree(rsp.body());
    }

    private static Set<String> cities(JsonNode results) {
        Set<String> cities = new TreeSet<>();
        for (JsonNode result : results) {
            for (JsonNode obj : result.path("data")) {
                cities.add(obj.path("properties").path("1101").asText());
            }
        }
        return cities;
    }
}
