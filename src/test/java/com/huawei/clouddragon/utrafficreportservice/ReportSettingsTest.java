/*
 * Writes report settings through the template service's website (WEB) and service (SRV) routes and
 * reads them back. Each test builds its ids, paths or file names with a System.nanoTime suffix, so
 * rows left on the shared server by other runs never match. json asserts 200 and parses, find
 * picks the list element with a given id or fails naming the list, and send covers methods and
 * bodies that TestServer.post and get are not used for.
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

import org.junit.jupiter.api.Test;

/**
 * The report settings kept by the template service: column widths, which reports a domain shows,
 * template directories and the record of imported files.
 */
class ReportSettingsTest {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final String WEB = "/rest/reportframework/v1/report";

    private static final String SRV = "/rest/reportframework/v1/srv/report";

    @Test
    void columnWidthIsStoredThenUpdatedAndBadIdsAreRefused() throws Exception {
        String id = "jtcw" + System.nanoTime();
        // A stored width answers with the text "true".
        assertEquals("true", TestServer.post(WEB + "/columnWidth",
            "{\"id\":\"" + id + "\",\"resTypeId\":\"2030\",\"columnsWidth\":\"120.5,80\"}").body());
        assertEquals("120.5,80", width(id).path("columnsWidth").asText());

        // Posting the same id again replaces the widths and adds extend1, which updates the row
        // rather than adding a second one, as the count of 1 by id confirms.
        assertEquals("true", TestServer.post(WEB + "/columnWidth",
            "{\"id\":\"" + id + "\",\"resTypeId\":\"2030\",\"columnsWidth\":\"90,60\",\"extend1\":\"stat\"}").body());
        JsonNode updated = width(id);
        assertEquals("90,60", updated.path("columnsWidth").asText());
        assertEquals("stat", updated.path("extend1").asText());
        assertEquals(1, json(TestServer.get(SRV + "/columnWidthById?id=" + id)).size());

        // Three refusals, each expected as 403: an id with a dot, no id at all, and widths
        // containing markup.
        for (String bad : new String[] {"{\"id\":\"a.b\",\"resTypeId\":\"2030\"}", "{\"resTypeId\":\"2030\"}",
            "{\"id\":\"" + id + "\",\"resTypeId\":\"2030\",\"columnsWidth\":\"<b>\"}"}) {
            assertEquals(403, TestServer.post(WEB + "/columnWidth", bad).statusCode(), bad);
        }
    }

    @Test
    void domainReportVisibilityIsSavedAndIwebReportsShownByTheUserConfiguration() throws Exception {
        String id = "jtdr" + System.nanoTime();
        String reports = "[{\"id\":\"" + id + "a\",\"domain\":\"jtdom\",\"showbasereport\":\"0\",\"extend1\":\"ipext.alarmreport\"},"
            + "{\"id\":\"" + id + "b\",\"domain\":\"jtdom\",\"showbasereport\":\"0\",\"extend1\":\"jt.other\"}]";
        assertEquals("true", TestServer.post(WEB + "/updateAllReport", reports).body());
        // The second update sends only report b, with showbasereport "1" and no extend1; b still
        // reads back extend1 "jt.other", so fields left out of an update keep their stored values.
        assertEquals("true", TestServer.post(WEB + "/updateAllReport",
            "[{\"id\":\"" + id + "b\",\"domain\":\"jtdom\",\"showbasereport\":\"1\"}]").body());

        // Read from this data source, the stored flags come back as saved: a hidden, b shown.
        JsonNode misara = json(TestServer.get(WEB + "/showAllReport?dataSource=Misara&modelType=perf"));
        assertEquals("0", find(misara, id + "a").path("showbasereport").asText());
        assertEquals("1", find(misara, id + "b").path("showbasereport").asText());
        assertEquals("jt.other", find(misara, id + "b").path("extend1").asText());
        // usercfg.csv lists ipext.alarmreport among the alarm reports to show
        JsonNode alarm = json(TestServer.get(WEB + "/showAllReport?dataSource=iweb&modelType=alarm"));
        // For the iweb alarm reports, a shows "1" although it was saved as "0".
        assertEquals("1", find(alarm, id + "a").path("showbasereport").asText());
        // An empty array answers "false", and an empty body is refused with 400.
        assertEquals("false", TestServer.post(WEB + "/updateAllReport", "[]").body());
        assertEquals(400, TestServer.post(WEB + "/updateAllReport", "").statusCode());
    }

    @Test
    void templateDirectoryIsAddedAndFoundByItsPath() throws Exception {
        String path = "/Root/jtdir" + System.nanoTime();
        // substring(6) drops the six characters "/Root/", so the pathId is "jtdir" plus the
        // nanoTime digits.
        String dir = "{\"pathId\":\"" + path.substring(6) + "\",\"path\":\"" + path + "\"}";
        // The directory JSON travels URL-encoded in the dir query parameter, and the body stays
        // empty.
        HttpResponse<String> added = send("POST", SRV + "/addDirPath?dir=" + java.net.URLEncoder.encode(dir, "UTF-8"), "");
        assertEquals("true", added.body());
        assertEquals(path.substring(6), json(TestServer.get(SRV + "/getPathInfoByPath?reportpath=" + path))
            .path("pathId").asText());
        assertTrue(TestServer.get(SRV + "/getDirPaths").body().contains("\"path\":\"" + path + "\""));
    }

    @Test
    void importedFilesAreRecorded() throws Exception {
        String file = "jtimport" + System.nanoTime() + ".zip";
        // A PUT of a list of import records answers "success"; the GET after it must list this
        // record with its fields in the same order and form.
        HttpResponse<String> changed = send("PUT", SRV + "/importDatas",
            "[{\"fileName\":\"" + file + "\",\"importTime\":1714521600000}]");
        assertEquals("success", changed.body());
        assertTrue(TestServer.get(SRV + "/importDatas").body()
            .contains("{\"fileName\":\"" + file + "\",\"importTime\":1714521600000}"));
    }

    private static JsonNode width(String id) throws Exception {
        // Fetches every stored column width and picks the one with this id.
        return find(json(TestServer.get(WEB + "/columnWidth")), id);
    }

    private static JsonNode find(JsonNode list, String id) {
        for (JsonNode item : list) {
            if (id.equals(item.path("id").asText())) {
                return item;
            }
        }
        throw new AssertionError("no " + id + " in " + list);
    }

    private static JsonNode json(HttpResponse<String> rsp) throws Exception {
        assertEquals(200, rsp.statusCode(), rsp.body());
        return MAPPER.readTree(rsp.body());
    }

    private static HttpResponse<String> send(String method, String path, String body) throws Exception {
        // Used for PUT and for posts with query parameters; it always sends a JSON content type,
        // even with an empty body.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + TestServer.port() + path))
            .header("Content-Type", "application/json").method(method, HttpRequest.BodyPublishers.ofString(body)).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }
}
