/*
 * Sends one fixed top-speed request as different users and collects the distinct city values of
 * the answer, so each test reads as which cities a user may see. send always sets the userId
 * header and adds projectId only when one is given; cities asserts 200 and gathers the city of
 * each resultList row into a set, so neither row order nor duplicates affect the result.
 */
package com.huawei.clouddragon.utrafficreportservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * The website's region lookup (RegionService) limits the PW trail top-speed report to the asking
 * user's city: user 2 of stubs/data/users.json works in Xian, the admin (1) has no region unless the
 * request names one (projectId).
 */
class RegionLookupTest {
    private static final String ROUTE = "/rest/utrafficreportservice/v1/web/history/topspeedltesite";

    /**
     * The window is one hour (1714525200000 minus 1714521600000 is 3,600,000 ms) at a 900-second
     * period, and the inventory filter keeps resources whose property 1005 equals "1".
     */
    private static final String REQ = "{\"type\":\"2030\",\"period\":900,\"startTime\":1714521600000,"
        + "\"endTime\":1714525200000,\"indicators\":[\"10024\",\"10025\"],\"properties\":[\"1002\",\"1004\","
        + "\"1014\",\"1015\",\"1016\",\"1101\",\"1213\",\"1214\",\"1215\"],\"filter\":{\"invFilter\":{\"condList\":"
        + "[{\"id\":\"c1\",\"name\":\"1005\",\"operator\":\"=\",\"value\":\"1\"}],\"criteria\":\"c1\"}}}";

    @Test
    void reportShowsTheCitiesOfTheAskingUsersRegion() throws Exception {
        assertEquals(Set.of("Xian"), cities("2", null));
        assertEquals(Set.of("Baoji", "Xian"), cities("1", null));
        // The project id is given in lower case, yet it still selects Baoji rows.
        assertEquals(Set.of("Baoji"), cities("1", "baoji"));
    }

    @Test
    void unknownUserIsRefused() throws Exception {
        // Any status but 200 passes, so the exact refusal code is left open.
        assertNotEquals(200, send("9", null).statusCode());
    }

    private static Set<String> cities(String userId, String projectId) throws Exception {
        HttpResponse<String> rsp = send(userId, projectId);
        assertEquals(200, rsp.statusCode(), rsp.body());
        // A TreeSet drops repeated cities, so many rows of one city still count as that one city.
        Set<String> cities = new TreeSet<>();
        for (JsonNode row : new ObjectMapper().readTree(rsp.body()).path("resultList")) {
            cities.add(row.path("city").asText());
        }
        return cities;
    }

    private static HttpResponse<String> send(String userId, String projectId) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + TestServer.port() + ROUTE))
            .header("Content-Type", "application/json").header("userId", userId)
            .POST(HttpRequest.BodyPublishers.ofString(REQ));
        // Passing null leaves the header out entirely instead of sending it empty.
        if (projectId != null) {
            request.header("projectId", projectId);
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }
}
