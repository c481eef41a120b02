/*
 * Drives the website's history routes on the running TestServer with JSON bodies built around
 * START and checks counts and values taken from the sample data. query posts to the history data
 * route for type 2030 at a 900-second period, with the caller choosing the indicator list and the
 * window end; post sends any body to a named history subroute. Both assert 200 and parse the
 * reply, after which rows sums the row counts of every resultSet entry and group flattens one
 * physical-presence group into a single string for comparison.
 */
package com.huawei.clouddragon.utrafficreportservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * The website's history data query, answered by the history server stand-in from stubs/data
 * (7 PW trails of type 2030, 15-minute values from 2024-05-01T00:00Z), and the history reports of
 * the website: microwave link stability (6021), physical presence (ports, 1051) and OLT service
 * traffic (the home broadband and OLT trails).
 */
class HistoryDataQueryTest {
    private static final String ROUTE = "/rest/utrafficreportservice/v1/web/history/datas";

    /**
     * First sample instant in milliseconds; every window in these tests is START plus an offset.
     */
    private static final long START = 1714521600000L;

    @Test
    void historyDataComeFromTheSampleDataForTheAskedTimeRange() throws Exception {
        // 2 * 3600_000 is 7,200,000 ms. With 7 trails at 900 s, two hours hold 9 points per trail
        // counting both ends (7 × 9 = 63) and one hour holds 5 (7 × 5 = 35), so the window
        // includes its end instant.
        JsonNode twoHours = query("[\"10024\"]", START + 2 * 3600_000L);
        // total must equal the rows actually returned, so nothing is held back by paging.
        assertEquals(63, twoHours.path("total").asInt());
        assertEquals(63, rows(twoHours));
        JsonNode first = twoHours.path("resultSet").get(0).path("rows").get(0);
        assertEquals("203001", first.path("resId").asText());
        // data is keyed by the asked indicator id and inventory by the asked property id.
        assertEquals(3000000.0, first.path("data").path("10024").asDouble());
        assertEquals("Xian", first.path("inventory").path("1101").asText());

        JsonNode oneHour = query("[\"10024\"]", START + 3600_000L);
        assertEquals(35, rows(oneHour));

        // An empty indicator list yields no rows at all rather than every indicator.
        JsonNode noIndicators = query("[]", START + 3600_000L);
        assertEquals(0, noIndicators.path("total").asInt());
        assertEquals(0, rows(noIndicators));
    }

    @Test
    void microwaveLinkStabilityComesFromTheDayValuesOfTheLinks() throws Exception {
        // The window spans one day at a one-day period and two day entries come back, so both the
        // start and the end day are included.
        JsonNode days = post("getmicrowavelinkinfo", "{\"type\":\"6021\",\"period\":86400,\"startTime\":" + START
            + ",\"endTime\":" + (START + 86400_000L) + ",\"indicators\":[\"10008\"],\"properties\":[\"1002\",\"1015\"]}")
            .path("data");
        assertEquals(2, days.size());
        JsonNode link = days.get(0).path("allLinkInfo").get(1);
        assertEquals("MW-Xian-02", link.path("showName").asText());
        assertEquals("1+1", link.path("pType").asText());
        assertEquals(120.0, link.path("UASValue").asDouble());
        assertEquals(0.25, days.get(0).path("stability10004").asDouble());
        // Availability is 1 minus unavailable seconds over 86,400: 30 s on the first day and 216 s
        // on the second; the 1e-9 tolerance absorbs rounding in the division.
        assertEquals(1 - 30 / 86400.0, days.get(0).path("availability10004").asDouble(), 1e-9);
        assertEquals(1 - 216 / 86400.0, days.get(1).path("availability10004").asDouble(), 1e-9);
    }

    @Test
    void physicalPresenceCountsThePortsInUseByRegionAndType() throws Exception {
        // startTime equals endTime, so the window is a single instant; an empty criteria and
        // condList mean no inventory filter.
        JsonNode groups = post("getreportsofphysicalpresence", "{\"type\":\"1051\",\"period\":86400,\"startTime\":" + START
            + ",\"endTime\":" + START + ",\"indicators\":[\"10018\"],\"properties\":[\"1006\",\"1019\",\"1020\"],"
            + "\"filter\":{\"invFilter\":{\"criteria\":\"\",\"condList\":[]}},\"pageNumber\":1,\"displayLength\":10}")
            .path("resultList");
        assertEquals(2, groups.size());
        // group prints region, type, region count and total capacity, so this reads as two Xian GE
        // ports with 2000.0 capacity in total.
        assertEquals("Xian GE 2 2000.0", group(groups.get(0)));
        assertEquals("Baoji GE 1 1000.0", group(groups.get(1)));
    }

    @Test
    void oltServiceTrafficListsTheHomeBroadbandAndOltTrails() throws Exception {
        // The filter keeps resources whose property 1005 equals "1"; criteria names condition c1
        // to combine the conditions.
        JsonNode trails = post("getoltservicetraffic", "{\"type\":\"2030\",\"period\":86400,\"startTime\":" + START
            + ",\"endTime\":" + START + ",\"indicators\":[\"10024\",\"10025\"],\"properties\":[\"1002\",\"1016\",\"1215\"],"
            + "\"filter\":{\"invFilter\":{\"criteria\":\"c1\",\"condList\":[{\"id\":\"c1\",\"name\":\"1005\","
            + "\"operator\":\"=\",\"value\":\"1\"}]}},\"pageNumber\":1,\"displayLength\":10}");
        assertEquals(2, trails.path("total").asInt());
        JsonNode home = trails.path("resultList").get(0);
        assertEquals("PW-Xian-Home-01", home.path("showName").asText());
        assertEquals(200.0, home.path("pir").asDouble());
        // The busy-hour average rate is read from the first entry of the trail's dataSet.
        assertEquals(26.35, home.path("dataSet").get(0).path("rateBusyAverage").asDouble());
        assertEquals("PW-Baoji-OLT-01", trails.path("resultList").get(1).path("showName").asText());
    }

    private static JsonNode query(String indicators, long end) throws Exception {
        HttpResponse<String> rsp = TestServer.post(ROUTE, "{\"type\":\"2030\",\"period\":900,\"startTime\":" + START
            + ",\"endTime\":" + end + ",\"indicators\":" + indicators + ",\"properties\":[\"1101\"]}");
        assertEquals(200, rsp.statusCode(), rsp.body());
        return new ObjectMapper().readTree(rsp.body());
    }

    private static JsonNode post(String route, String body) throws Exception {
        HttpResponse<String> rsp = TestServer.post("/rest/utrafficreportservice/v1/web/history/" + route, body);
        assertEquals(200, rsp.statusCode(), rsp.body());
        return new ObjectMapper().readTree(rsp.body());
    }

    private static String group(JsonNode group) {
        // TotalCapacity is read with asDouble, so string concatenation prints it with a decimal
        // point, as in "2000.0".
        return group.path("region").asText() + " " + group.path("type").asText() + " " + group.path("regionNum").asInt()
            + " " + group.path("TotalCapacity").asDouble();
    }

    private static int rows(JsonNode rsp) {
        // A reply without resultSet yields a missing node whose iteration is empty, so the count
        // is 0 instead of an error.
        int n = 0;
        for (JsonNode result : rsp.path("resultSet")) {
            n += result.path("rows").size();
        }
        return n;
    }
}
