/*
 * Posts object-tree queries for resource type 2030 and checks the search filter, the begin and
 * pageSize paging window, and that an ordered query still counts every instance.
 */
package com.huawei.clouddragon.utrafficreportservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * The website's resource-group object tree, answered by the inventory server stand-in from stubs/data
 * (7 PW trails of type 2030, three of them in the city Baoji).
 */
class ResourceGroupTreeTest {
    private static final String ROUTE = "/rest/utrafficreportservice/v1/web/group/getTreeObjectList";

    @Test
    void treeListsThePageOfTheSampleInstancesThatTheSearchFinds() throws Exception {
        // The search pairs a key with a value; Baoji matches three instances, which fit one page
        // of ten.
        JsonNode baoji = tree("[{\"searchKey\":\"r2030_p1101\",\"searchValue\":\"Baoji\"}]", 0, 10);
        assertTrue(baoji.path("success").asBoolean());
        assertEquals(3, baoji.path("total").asInt());
        assertEquals(3, baoji.path("rows").size());
        JsonNode first = baoji.path("rows").get(0).path("inventory");
        assertEquals("203003", first.path("res_ins_id").asText());
        // Inventory values are keyed by property id, here 1002, next to res_ins_id.
        assertEquals("PW-Baoji-LTE-01", first.path("1002").asText());

        // begin is a zero-based row offset: begin 4 with pageSize 2 returns rows five and six of
        // seven, the first being 203005.
        JsonNode secondPage = tree("[]", 4, 2);
        assertEquals(7, secondPage.path("total").asInt());
        assertEquals(2, secondPage.path("rows").size());
        assertEquals("203005", secondPage.path("rows").get(0).path("inventory").path("res_ins_id").asText());

        // Sorting ascending on column 1002 with no searchInfo still reports all 7 instances.
        HttpResponse<String> ordered = TestServer.post(ROUTE, "{\"resourceId\":\"2030\",\"begin\":0,\"pageSize\":10,"
            + "\"order\":{\"type\":\"asc\",\"column\":{\"name\":\"1002\"}}}");
        assertEquals(7, new ObjectMapper().readTree(ordered.body()).path("total").asInt(), ordered.body());
    }

    private static JsonNode tree(String searchInfo, int begin, int pageSize) throws Exception {
        // searchInfo is inserted as raw JSON array text; an empty array applies no filter.
        HttpResponse<String> rsp = TestServer.post(ROUTE, "{\"resourceId\":\"2030\",\"searchInfo\":" + searchInfo
            + ",\"begin\":" + begin + ",\"pageSize\":" + pageSize + "}");
        assertEquals(200, rsp.statusCode(), rsp.body());
        return new ObjectMapper().readTree(rsp.body());
    }
}
