/*
 * Exercises the dashboard routes through real HTTP calls and turns each returned wall list into a
 * compact "[[id, name, [bricks]]]" string, so a whole dashboard compares in one assertion. save()
 * sends the user's full wall list with an operation and the wall it acts on. walls() reads back
 * what the server kept, and share() builds a share request from the test user to the receivers.
 * JUnit creates an instance per test method, so each test gets its own user field and its
 * dashboard starts empty.
 */
package com.huawei.clouddragon.utrafficreportservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

import stub.StubSettings;

/**
 * A user's dashboard: walls (tabs) with bricks saved through the web tier's portal route into the
 * database or imported from a legacy portal file at start, dashlet instances, tabs shared with other
 * users, and the dashlets and resource types that schema.sql installs. Users are new on every run.
 */
class DashboardTest {
    private static final String PORTAL = "/rest/reportframework/v1/dashboard/portal?solutionId=metro";

    private static final String SHARE = "/rest/reportframeworkservice/v1/dashboard/sharetabpage";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final String user = "jdash-t" + System.nanoTime();

    @Test
    void portalKeepsTheUsersWallsAndBricks() throws Exception {
        assertEquals(200, save("add", "w1", wall("w1", "Ops view", "b1", "b2")).statusCode());
        // Each save carries every wall the user should end up with, not only the wall named in
        // portalId.
        assertEquals(200, save("add", "w2", wall("w1", "Ops view", "b1", "b2") + "," + wall("w2", "Rings")).statusCode());
        assertEquals(200, save("rename", "w2", wall("w1", "Ops view", "b1", "b2") + "," + wall("w2", "Ring view", "b3"))
            .statusCode());
        // The read below shows w2 ahead of w1 once stick has run.
        assertEquals(200, save("stick", "w2", wall("w1", "Ops view", "b1", "b2") + "," + wall("w2", "Ring view", "b3"))
            .statusCode());
        assertEquals("[[w2, Ring view, [b3]], [w1, Ops view, [b1, b2]]]", walls(user));

        // Deleting w1 sends the remaining list without it.
        assertEquals(200, save("delete", "w1", wall("w2", "Ring view", "b3")).statusCode());
        assertEquals("[[w2, Ring view, [b3]]]", walls(user));
    }

    @Test
    void portalRefusesADuplicateOrIllegalWallName() throws Exception {
        save("add", "w1", wall("w1", "Ops view"));
        // Refused because the new wall repeats the name of w1.
        assertEquals(400, save("add", "w2", wall("w1", "Ops view") + "," + wall("w2", "Ops view")).statusCode());
        // Refused because "v1.0" is not accepted as a wall name.
        assertEquals(400, save("add", "w2", wall("w1", "Ops view") + "," + wall("w2", "v1.0")).statusCode());
        // Both refusals left the stored dashboard as the first save made it.
        assertEquals("[[w1, Ops view, []]]", walls(user));
    }

    @Test
    void legacyPortalFileIsStoredTabByTabAtStartAndRemoved() throws Exception {
        String walls = walls(TestServer.LEGACY_PORTAL_USER);
        // The legacy import runs in the background at start, so this polls up to 50 times at 200
        // ms, about 10 s, until the second wall appears.
        for (int i = 0; i < 50 && !walls.contains("lw2"); i++) {
            Thread.sleep(200);
            walls = walls(TestServer.LEGACY_PORTAL_USER);
        }
        assertEquals("[[lw1, Legacy ops, [lb1, lb2]], [lw2, Legacy rings, [lb3]]]", walls);
        // Once imported, the legacy file is gone from the data folder under var.path.
        assertFalse(Files.exists(Paths.get(StubSettings.get("var.path"), "data", "metro_portal.json")));
    }

    @Test
    void instancesAreNewIdsPerDashlet() throws Exception {
        // A count of 2 asks for two instances of dashlet d1; the assertions below require them to
        // differ.
        HttpResponse<String> rsp = TestServer.post("/rest/reportframework/v1/dashboard/instances",
            "{\"wallId\":\"w1\",\"dashletInfo\":[{\"dashletId\":\"d1\",\"count\":2}]}");
        assertEquals(200, rsp.statusCode(), rsp.body());
        JsonNode dashlet = MAPPER.readTree(rsp.body()).path("dashletInfo").get(0);
        assertEquals("d1", dashlet.path("dashletId").asText());
        assertEquals(2, dashlet.path("instances").size());
        assertNotEquals(dashlet.path("instances").get(0).asText(), dashlet.path("instances").get(1).asText());
    }

    @Test
    void installedDashletsAndResourcesOfUnlicensedSolutions() throws Exception {
        JsonNode groups = MAPPER.readTree(TestServer.get("/rest/reportframework/v1/dashboard/dashletgroups?solutionId=metro")
            .body());
        // Both the order of the groups and the order of the bricks inside a group are asserted.
        assertEquals(List.of("clusterExpansion", "linkExpansion"), groups.at("/0/brickList").findValuesAsText("id"));
        assertEquals("serviceTraffic", groups.at("/1/brickList/0/id").asText());
        assertEquals("Microwave link expansion", MAPPER.readTree(TestServer.get("/rest/reportframeworkservice/v1/dashboard"
            + "/dashlet?solutionId=metro&dashletId=linkExpansion").body()).path("name").asText());
        // The raw body is compared, so key order and spacing matter.
        assertEquals("[{\"resType\":\"1050\",\"resName\":\"Access ring\"},{\"resType\":\"2030\",\"resName\":\"PW trail\"}]",
            TestServer.get("/rest/reportframework/v1/dashboard/resourceinfo?solutionId=rrplus").body());
        // the dashlets of a licensed solution stay behind the licence
        assertEquals(500, TestServer.get("/rest/reportframework/v1/dashboard/dashletgroups?solutionId=mobilecarrier")
            .statusCode());
    }

    @Test
    void shareCopiesTheTabAndCopiesNothingWhenOneReceiverHasIt() throws Exception {
        save("add", "w1", wall("w1", "Ops view", "b1"));
        String first = user + "-a";
        String second = user + "-b";
        // The first share copies w1 to a receiver that has no dashboard yet.
        assertEquals(200, TestServer.post(SHARE, share(first)).statusCode());
        assertEquals("[[w1, Ops view, [b1]]]", walls(first));

        // Fails because the first receiver already has w1. The second receiver, though new, gets
        // nothing, so a share to several users is all or nothing.
        assertEquals(500, TestServer.post(SHARE, share(second, first)).statusCode());
        assertEquals("[]", walls(second));
    }

    private HttpResponse<String> save(String operation, String wallId, String walls) throws Exception {
        // The body names the user again, in addition to the userId header that send() adds.
        String body = "{\"userid\":\"" + user + "\",\"wallList\":[" + walls + "]}";
        return send(user, HttpRequest.newBuilder(uri(PORTAL + "&operation=" + operation + "&portalId=" + wallId))
            .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body)));
    }

    private static String walls(String userId) throws Exception {
        HttpResponse<String> rsp = send(userId, HttpRequest.newBuilder(uri(PORTAL)).GET());
        assertEquals(200, rsp.statusCode(), rsp.body());
        StringBuilder walls = new StringBuilder();
        // A response without wallList yields "[]", because path() returns a missing node that
        // iterates as empty.
        for (JsonNode wall : MAPPER.readTree(rsp.body()).path("wallList")) {
            StringBuilder bricks = new StringBuilder();
            for (JsonNode brick : wall.path("brickList")) {
                bricks.append(bricks.length() == 0 ? "" : ", ").append(brick.path("id").asText());
            }
            walls.append(walls.length() == 0 ? "" : ", ").append("[").append(wall.path("id").asText()).append(", ")
                .append(wall.path("name").asText()).append(", [").append(bricks).append("]]");
        }
        return "[" + walls + "]";
    }

    /**
     * Builds one wall as JSON; with no brick ids, brickList is an empty array.
     */
    private static String wall(String id, String name, String... bricks) {
        StringBuilder list = new StringBuilder();
        for (String brick : bricks) {
            list.append(list.length() == 0 ? "" : ",").append("{\"id\":\"").append(brick).append("\"}");
        }
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"brickList\":[" + list + "]}";
    }

    private String share(String... receivers) {
        // The receivers are joined with "\",\"" so that each one becomes a quoted array element.
        return "{\"srcUserId\":\"" + user + "\",\"wallId\":\"w1\",\"dstUserIds\":[\"" + String.join("\",\"", receivers)
            + "\"]}";
    }

    private static URI uri(String path) throws Exception {
        return URI.create("http://127.0.0.1:" + TestServer.port() + path);
    }

    /**
     * Every request carries the userId header, which selects the dashboard that is read or
     * changed.
     */
    private static HttpResponse<String> send(String userId, HttpRequest.Builder request) throws Exception {
        return HttpClient.newHttpClient().send(request.header("userId", userId).build(),
            HttpResponse.BodyHandlers.ofString());
    }
}
