/*
 * Drives the website's template routes end to end over HTTP as user 2. Each test creates a
 * template with a nanoTime-suffixed name, runs one job on it, checks the outcome through other
 * read routes and deletes it again. Every request goes through send, which targets
 * TestServer.port() on the loopback address. The json overload that takes a response asserts 200
 * before parsing, so a failed read surfaces as an assertion that carries the reply body. All tests
 * share the server's stored templates, so they check only their own ids or directories named after
 * their own template.
 */
package com.huawei.clouddragon.utrafficreportservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The website's report template jobs (rename, move, list, delete, group info, export, iweb
 * registration), each going on to the template service routes (/srv/report) and the database.
 */
class ReportTemplateManageTest {
    /**
     * Prefix of the website's template routes; each call appends a job path and its query string.
     */
    private static final String WEB = "/rest/reportframework/v1/report";

    /**
     * One mapper reused by the string overload of json for every parse in this class.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Test
    void renamedTemplateKeepsItsNewContentAndAuthor() throws Exception {
        String name = unique("jtren");
        String id = create(name, "Misara");
        // Posting content with a name query renames the template to the old name plus "b", and the
        // posted content's own name field matches the new name.
        HttpResponse<String> modified = send("POST", WEB + "/templatecontent/" + id + "?name=" + name + "b",
            content(name + "b"));
        assertEquals(200, modified.statusCode(), modified.body());

        // The lookup uses /Root/jtmpl although create passed path /jtmpl; the reply is an object
        // keyed by template id.
        JsonNode found = json(send("GET", WEB + "/templates?path=/Root/jtmpl&name=" + name + "b", null));
        assertEquals(name + "b", found.path(id).path("name").asText());
        // The author is stored as "2", the same value that send puts in the userId header of every
        // request.
        assertEquals("2", found.path(id).path("author").asText());
        // The content route answers an object keyed by id whose value is the template text as a
        // JSON string, so asText returns exactly what was posted.
        assertEquals(content(name + "b"), json(send("GET", WEB + "/templatecontent/" + id, null)).path(id).asText());
        delete(id);
    }

    @Test
    void movedTemplateIsListedUnderItsNewDirectory() throws Exception {
        String name = unique("jtmove");
        String id = create(name, "Misara");
        // The target directory is named after this template, so no other test's templates can be
        // listed in it.
        String dir = "/Root/jtmpl/" + name;
        // The body is a JSON array of template ids to move.
        assertEquals(200, send("POST", WEB + "/movetopath?pathName=" + dir, "[\"" + id + "\"]").statusCode());

        // specpaths lists the directories below /Root/jtmpl; the check searches the serialized
        // result for the quoted full path.
        assertTrue(json(send("GET", WEB + "/specpaths?name=/Root/jtmpl", null)).toString().contains("\"" + dir + "\""));
        // Listing the parent shows the new subdirectory keyed by its last segment, which is the
        // template's name.
        assertTrue(json(send("GET", WEB + "/pathtemplates?pathName=/Root/jtmpl", null)).has(name));
        // Listing the new directory itself shows the template keyed by its id.
        assertTrue(json(send("GET", WEB + "/pathtemplates?pathName=" + dir, null)).has(id));
        // The POST form of /templates takes name and path in a JSON body and reports each match's
        // directory under pathObj.path.
        JsonNode byBody = json(send("POST", WEB + "/templates", "{\"name\":\"" + name + "\",\"path\":\"" + dir + "\"}"));
        assertEquals(dir, byBody.path(id).path("pathObj").path("path").asText());
        // a template already in the target directory cannot be moved there again
        assertEquals(599, send("POST", WEB + "/movetopath?pathName=" + dir, "[\"" + id + "\"]").statusCode());

        // a sibling whose name begins with the directory's is not its child
        String sibling = create(unique("jtmove"), "Misara");
        // The target is dir + "-moved", whose path begins with dir's path, so the listings below
        // show whether a plain prefix match would wrongly count it.
        assertEquals(200, send("POST", WEB + "/movetopath?pathName=" + dir + "-moved", "[\"" + sibling + "\"]").statusCode());
        JsonNode listed = json(send("GET", WEB + "/pathtemplates?pathName=" + dir, null));
        // Only the first template is in dir, so the listing holds one entry.
        assertEquals(1, listed.size(), listed.toString());
        // specpaths for dir answers dir alone, without dir-moved.
        assertEquals("[\"" + dir + "\"]", json(send("GET", WEB + "/specpaths?name=" + dir, null)).toString());
        // Both templates' names begin with jtmove, so only the path filter can cut the result down
        // to one.
        assertEquals(1, json(send("GET", WEB + "/templates?name=jtmove&path=" + dir, null)).size());
        delete(id);
        delete(sibling);
    }

    @Test
    void deletedTemplateIsGoneAndASecondDeleteIsRefused() throws Exception {
        String name = unique("jtdel");
        String id = create(name, "Misara");
        // an unknown id is refused only while some template is stored
        String other = create(unique("jtkeep"), "Misara");
        // The new name must be among all stored templates before the delete.
        assertTrue(json(send("GET", WEB + "/alltemplates", null)).toString().contains("\"" + name + "\""));
        // A successful delete answers the body 0.
        assertEquals("0", send("POST", WEB + "/template/delete?ids=" + id, null).body());

        // After deletion the content route still answers 200, with an empty JSON object.
        assertEquals("{}", send("GET", WEB + "/templatecontent/" + id, null).body());
        // The service route under /srv/report, called directly, answers an empty body for the
        // deleted id.
        assertEquals("", send("GET", "/rest/reportframework/v1/srv/report/selectTemplateById?id=" + id, null).body());
        // The repeated delete answers 400; the other template stays stored until after this check.
        assertEquals(400, send("POST", WEB + "/template/delete?ids=" + id, null).statusCode());
        delete(other);
    }

    @Test
    void groupInfoIsStoredInTheContentAndMarksTheTemplateUserDefined() throws Exception {
        String name = unique("jtgrp");
        String id = create(name, "Misara");
        // The body wraps the settings in a groupInfo object; a stored update answers the text
        // true.
        HttpResponse<String> saved = send("POST", WEB + "/groupinfo?reportId=" + id,
            "{\"groupInfo\":{\"useGroup\":1,\"groupId\":\"g1\"}}");
        assertEquals("true", saved.body());
        // A literal JSON null body is refused with the text false.
        assertEquals("false", send("POST", WEB + "/groupinfo?reportId=" + id, "null").body());

        // Parsed twice: first the id-keyed wrapper, then the template text it holds as a string;
        // the stored text keeps the posted body under a groupInfo key, hence groupInfo.groupInfo.
        JsonNode stored = json(json(send("GET", WEB + "/templatecontent/" + id, null)).path(id).asText());
        assertEquals("g1", stored.path("groupInfo").path("groupInfo").path("groupId").asText());
        // The template was created with userdefineFlag=0, yet after the group save it is listed as
        // user-defined, both with and without a modelType filter.
        JsonNode custom = json(send("GET", WEB + "/customtemplates?modelType=perf&userdefineFlag=1", null));
        assertTrue(custom.has(id), custom.toString());
        custom = json(send("GET", WEB + "/customtemplates?userdefineFlag=1", null));
        assertTrue(custom.has(id), custom.toString());
        delete(id);
    }

    @Test
    void exportWritesEachTemplateAndTheDirectories() throws Exception {
        String name = unique("jtexp");
        String id = create(name, "Misara");
        // the service's var folder exists on an installed system; the export folder is made in it
        Files.createDirectories(Path.of("target/MisaraReportService"));
        // The export writes below target/MisaraReportService relative to the working directory; an
        // empty string is still sent as a body.
        assertEquals(200, send("POST", WEB + "/template/export", "").statusCode());

        Path dir = Path.of("target/MisaraReportService/export");
        // Each template is written as <id>.json holding its content; trim tolerates surrounding
        // whitespace such as a trailing line break.
        assertEquals(content(name), Files.readString(dir.resolve(id + ".json"), StandardCharsets.UTF_8).trim());
        assertTrue(Files.readString(dir.resolve("_reportPath.json")).contains("\"/Root/jtmpl\""));
        // user_reportDic.properties is parsed as JSON and must be keyed by the template id.
        assertTrue(json(Files.readString(dir.resolve("user_reportDic.properties"))).has(id));
        delete(id);
    }

    @Test
    void iwebTemplateIsRegisteredWithItsWebTier() throws Exception {
        // Runs ReportMenuAndModelTest's published-file registration before a template on the
        // second data source is created.
        ReportMenuAndModelTest.registerPublishedFiles();
        String name = unique("jtiweb");
        String id = create(name, "iweb");
        // Filtering by data source name and model type returns the new template, whose datasource
        // is the ds that create passed.
        JsonNode iweb = json(send("GET", WEB + "/templates?dsName=iweb&modelType=perf", null));
        assertEquals("iweb", iweb.path(id).path("datasource").asText());
        delete(id);
    }

    private static String unique(String prefix) {
        // The nanoTime suffix keeps names of different tests and runs apart on the shared server,
        // e.g. jtren plus a long nanosecond count.
        return prefix + System.nanoTime();
    }

    private static String content(String name) {
        // Minimal template text for resource type 2030 with one indicator and period 900; its name
        // field lets a rename be compared against the stored content.
        return "{\"name\":\"" + name + "\",\"namemap\":[{\"restypeid\":\"2030\",\"name\":\"rate\",\"gId\":\"10024\"}],"
            + "\"query_condition\":{\"resTypeId\":\"2030\",\"period\":[\"900\"]}}";
    }

    private static String create(String name, String ds) throws Exception {
        // Creates the template under /jtmpl as type 1, model perf and not user-defined, for the
        // given data source.
        HttpResponse<String> rsp = send("POST", WEB + "/template?path=/jtmpl&name=" + name + "&type=1&ds=" + ds
            + "&dsbasicurl=/x&modelType=perf&userdefineFlag=0", content(name));
        assertEquals(200, rsp.statusCode(), rsp.body());
        // The reply body is the new template's id, which every test uses as its key.
        return rsp.body();
    }

    private static void delete(String id) throws Exception {
        assertEquals(200, send("POST", WEB + "/template/delete?ids=" + id, null).statusCode());
    }

    private static JsonNode json(HttpResponse<String> rsp) throws Exception {
        // Any status other than 200 fails here with the reply body as the message.
        assertEquals(200, rsp.statusCode(), rsp.body());
        return json(rsp.body());
    }

    private static JsonNode json(String text) throws Exception {
        return MAPPER.readTree(text);
    }

    /**
     * A request as user 2 (the Xian operator).
     */
    static HttpResponse<String> send(String method, String path, String body) throws Exception {
        // A new HttpClient per call; a null body sends no body at all, and every request declares
        // JSON content and user 2.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + TestServer.port() + path))
            .header("userId", "2").header("Content-Type", "application/json")
            .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
            .build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }
}
