package com.huawei.clouddragon.utrafficreportservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * The website's history data query, answered by the history server stand-in from stubs/data
 * (5 PW trails of type 2030, 15-minute values from 2024-05-01T00:00Z).
 */
class HistoryDataQueryTest {
    private static final String ROUTE = "/rest/utrafficreportservice/v1/web/history/datas";

    private static final long START = 1714521600000L;

    @Test
    void historyDataComeFromTheSampleDataForTheAskedTimeRange() throws Exception {
        JsonNode twoHours = query("[\"10024\"]", START + 2 * 3600_000L);
        assertEquals(45, twoHours.path("total").asInt());
        assertEquals(45, rows(twoHours));
        JsonNode first = twoHours.path("resultSet").get(0).path("rows").get(0);
        assertEquals("203001", first.path("resId").asText());
        assertEquals(3000000.0, first.path("data").path("10024").asDouble());
        assertEquals("Xian", first.path("inventory").path("1101").asText());

        JsonNode oneHour = query("[\"10024\"]", START + 3600_000L);
        assertEquals(25, rows(oneHour));

        JsonNode noIndicators = query("[]", START + 3600_000L);
        assertEquals(0, noIndicators.path("total").asInt());
        assertEquals(0, rows(noIndicators));
    }

    private static JsonNode query(String indicators, long end) throws Exception {
        HttpResponse<String> rsp = TestServer.post(ROUTE, "{\"type\":\"2030\",\"period\":900,\"startTime\":" + START
            + ",\"endTime\":" + end + ",\"indicators\":" + indicators + ",\"properties\":[\"1101\"]}");
        assertEquals(200, rsp.statusCode(), rsp.body());
        return new ObjectMapper().readTree(rsp.body());
    }

    private static int rows(JsonNode rsp) {
        int n = 0;
        for (JsonNode result : rsp.path("resultSet")) {
            n += result.path("rows").size();
        }
        return n;
    }
}
