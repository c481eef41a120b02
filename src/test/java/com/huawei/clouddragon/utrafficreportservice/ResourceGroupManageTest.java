/*
 * Exercises the website's resource group routes over HTTP, choosing the acting user per request
 * through the userId header. Groups are built as JSON text by group and object and saved through
 * saveOrUpdateResGroup, which creates when no groupID is given and updates otherwise. The
 * generated id is then learned by looking the group up by name, and getGroupBySource listings are
 * checked with count, which tallies rows by id. Names carry a nanoTime suffix because every test
 * shares the server's database, so tests check their own ids rather than list sizes.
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

import org.junit.jupiter.api.Test;

/**
 * Creating, changing, listing and deleting resource groups through the website's group routes, which
 * go on to the group service routes and the database.
 */
class ResourceGroupManageTest {
    /**
     * Prefix of the website's group routes.
     */
    private static final String WEB = "/rest/utrafficreportservice/v1/web/group";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Test
    void groupIsCreatedChangedListedAndDeleted() throws Exception {
        String name = "jtgroup" + System.nanoTime();
        // success true in the parsed reply means the group was stored.
        assertEquals(true, save("1", group(null, name, "Misara", "r1", object("203001"))).path("success").asBoolean());
        // The save reply holds no id, so the group is looked up by name and resource type 2030 to
        // get it.
        String id = json(send("1", "GET", WEB + "/getResGroupByName?groupName=" + name + "&resID=2030", null))
            .path("groupID").asText();
        // a second group of the same name on the same type is refused
        assertEquals(false, save("1", group(null, name, "Misara", "r1", object("203002"))).path("success").asBoolean());

        // Passing the id turns the save into an update that replaces name, remark and the object
        // list, now two objects.
        assertEquals(true, save("1", group(id, name + "b", "Misara", "r2",
            object("203003") + "," + object("203004"))).path("success").asBoolean());
        JsonNode changed = json(send("1", "GET", WEB + "/getResGroup?groupID=" + id, null));
        assertEquals(name + "b", changed.path("groupName").asText());
        assertEquals("r2", changed.path("remark").asText());
        // objectNum counts the objects in the updated list.
        assertEquals(2, changed.path("objectNum").asInt());
        assertEquals("203003", changed.path("objectList").get(0).path("refObjectID").asText());
        // refObjectItem is filled in by the service as res_ins_id, although object never sends it.
        assertEquals("res_ins_id", changed.path("objectList").get(0).path("refObjectItem").asText());

        // Exactly one row of the data source's listing carries this id.
        assertEquals(1, count(bySource("1", "Misara", 200), id));

        assertEquals(true, json(send("1", "POST", WEB + "/deleteResGroup?groupID=" + id, null)).path("success").asBoolean());
        assertEquals(0, count(bySource("1", "Misara", 200), id));
        // After deletion, reading the group by id no longer answers 200.
        assertNotEquals(200, send("1", "GET", WEB + "/getResGroup?groupID=" + id, null).statusCode());
    }

    @Test
    void iwebGroupIsListedAndDeletedOnlyForItsOwnerOrTheAdmin() throws Exception {
        String name = "jtiwebgroup" + System.nanoTime();
        // User 2 owns this group.
        save("2", group(null, name, "iweb", null, object("203001")));
        String id = json(send("2", "GET", WEB + "/getResGroupByName?groupName=" + name + "&resID=2030", null))
            .path("groupID").asText();
        // The owner sees the group in the listing; user 3 does not.
        assertEquals(1, count(bySource("2", "iweb", 200), id));
        assertEquals(0, count(bySource("3", "iweb", 200), id));
        // the total counts the administrator's groups that the operator also sees
        save("1", group(null, name + "a", "iweb", null, object("203002")));
        String admins = json(send("1", "GET", WEB + "/getResGroupByName?groupName=" + name + "a&resID=2030", null))
            .path("groupID").asText();
        JsonNode seen = bySource("2", "iweb", 200);
        assertEquals(1, count(seen, admins));
        // With a page of 200 the whole list fits, so total must equal the rows returned, the
        // administrator's group included.
        assertEquals(seen.path("data").size(), seen.path("total").asInt(), seen.toString());
        // another user's group that sorts between them leaves the operator's page as long as the total
        save("3", group(null, name + "0", "iweb", null, object("203003")));
        String others = json(send("3", "GET", WEB + "/getResGroupByName?groupName=" + name + "0&resID=2030", null))
            .path("groupID").asText();
        // The page size is set to the earlier total, so if user 3's group took a place the owner's
        // rows would no longer fill it.
        assertEquals(seen.path("total").asInt(), bySource("2", "iweb", seen.path("total").asInt()).path("data").size());
        // Cleanup goes through user 1, who can delete groups owned by others.
        json(send("1", "POST", WEB + "/deleteResGroup?groupID=" + others, null));
        json(send("1", "POST", WEB + "/deleteResGroup?groupID=" + admins, null));

        // User 3 is neither owner nor user 1, so the delete answers success false.
        assertEquals(false, json(send("3", "POST", WEB + "/deleteResGroup?groupID=" + id, null)).path("success").asBoolean());
        // User 3 can still read the group by id, and its object list shows it was left intact.
        JsonNode kept = json(send("3", "GET", WEB + "/getResGroup?groupID=" + id, null));
        assertEquals("203001", kept.path("objectList").get(0).path("refObjectID").asText());
        assertEquals(true, json(send("1", "POST", WEB + "/deleteResGroup?groupID=" + id, null)).path("success").asBoolean());
    }

    private static String object(String instance) {
        // One group member: display name "PW " followed by the instance id, and the instance id as
        // refObjectID.
        return "{\"objectName\":\"PW " + instance + "\",\"refObjectID\":\"" + instance + "\"}";
    }

    private static String group(String id, String name, String dataSource, String remark, String objects) {
        // A null id leaves out groupID so the save creates a group; a null remark leaves out
        // remark; objects is already comma-joined object text.
        return "{" + (id == null ? "" : "\"groupID\":\"" + id + "\",") + "\"groupName\":\"" + name
            + "\",\"resID\":\"2030\",\"resName\":\"PW trail\",\"dataSource\":\"" + dataSource
            + "\",\"modelName\":\"perf\"" + (remark == null ? "" : ",\"remark\":\"" + remark + "\"")
            + ",\"objectList\":[" + objects + "]}";
    }

    private static JsonNode save(String user, String group) throws Exception {
        return json(send(user, "POST", WEB + "/saveOrUpdateResGroup", group));
    }

    private static JsonNode bySource(String user, String dataSource, int size) throws Exception {
        // Page 1 of one data source's groups for model perf and type 2030; size sets the page
        // length.
        return json(send(user, "POST", WEB + "/getGroupBySource", "{\"dataSource\":\"" + dataSource
            + "\",\"modelName\":\"perf\",\"resTypeId\":\"2030\",\"page\":1,\"size\":" + size + "}"));
    }

    private static int count(JsonNode groups, String id) {
        // A missing data field iterates as empty, so the count is then 0.
        int n = 0;
        for (JsonNode group : groups.path("data")) {
            n += id.equals(group.path("groupID").asText()) ? 1 : 0;
        }
        return n;
    }

    private static JsonNode json(HttpResponse<String> rsp) throws Exception {
        assertEquals(200, rsp.statusCode(), rsp.body());
        return MAPPER.readTree(rsp.body());
    }

    private static HttpResponse<String> send(String user, String method, String path, String body) throws Exception {
        // A new HttpClient per call, with the given user in the userId header; a null body sends
        // none.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + TestServer.port() + path))
            .header("userId", user).header("Content-Type", "application/json")
            .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
            .build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }
}
