/*
 * Exercises the group report routes of the running TestServer over HTTP: a JSON query of access
 * ring counts per city, two template exports, and a query-engine export that finishes in the
 * background and is polled until done. Every export follows one path: the export route's body is a
 * file name, download fetches that name from /reportdownload, and rows reads the workbook's first
 * sheet into lists of cell text that hasRow searches. All four tests share TWO_DAYS, a window of
 * two whole days given in milliseconds with a one-day period.
 */
package com.huawei.clouddragon.utrafficreportservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;

/**
 * The group (PTN) reports of the website and the query-engine reports (v2), from stubs/data: the
 * access rings 105001 (Xian) and 105002 (Baoji) of type CSG and the access chain 105003 (Baoji), all
 * of a ptn NE type, and the PW trails of type 2030, on 2024-05-01 and 2024-05-02.
 */
class GroupReportTest {
    /**
     * Base path of the website's group routes; each test appends its own suffix such as /datas or
     * /export.
     */
    private static final String WEB = "/rest/utrafficreportservice/v1/web/groupdataqry";

    /**
     * endTime minus startTime is 172,799,999 ms, two times 86,400,000 less one, so the window ends
     * on the last millisecond of the second day; period 86400 is one day in seconds. It has no
     * braces, so callers wrap it in "{...}" or splice it between other members.
     */
    private static final String TWO_DAYS = "\"startTime\":1714521600000,\"endTime\":1714694399999,\"period\":86400";

    @Test
    void ptnTrafficReportGivesTheAccessRingsOfEachCityOnTheLatestDay() throws Exception {
        HttpResponse<String> rsp = TestServer.post(WEB + "/datas", "{" + TWO_DAYS + "}");
        assertEquals(200, rsp.statusCode(), rsp.body());
        JsonNode report = new ObjectMapper().readTree(rsp.body());
        // 1714608000000 is startTime plus 86,400,000, the start of the second day, so the report
        // answers for the latest day of the window rather than the first.
        assertEquals(1714608000000L, report.path("startTime").asLong());
        JsonNode access = report.path("tabData").get(0);
        assertEquals("CityAccess", access.path("tabName").asText());
        // The CityAccess tab is expected first in tabData and to hold exactly two cities.
        assertEquals(2, access.path("dataNum").asInt());
        for (JsonNode city : access.path("data")) {
            // One 10GE ring in Xian; two GE rows (Ring-Baoji-01 and the access chain) in Baoji.
            boolean xian = "Xian".equals(city.path("cityName").asText());
            // The ternary lets one loop check both cities: any city not named Xian must carry the
            // Baoji counts, so a third city in the data would fail here.
            assertEquals(xian ? 1 : 0, city.path("C10GERingorLinkNum").asInt(), city.toString());
            assertEquals(xian ? 0 : 2, city.path("CGERingorLinkNum").asInt(), city.toString());
        }
    }

    @Test
    void ptnReportsExportIntoTheirTemplates() throws Exception {
        // exportType xls makes the service write a workbook that WorkbookFactory in rows can open;
        // download first asserts that the export route answered 200.
        List<List<String>> traffic = rows(download(TestServer.post(WEB + "/export",
            "{" + TWO_DAYS + ",\"templateName\":\"Daily_PTN_Traffic_Report\",\"exportType\":\"xls\"}")));
        // rows skips no rows, so this count covers every row of the first sheet, header rows
        // included.
        assertEquals(4, traffic.size(), traffic.toString());
        // The export counts the rings of both days.
        assertTrue(hasRow(traffic, "[Shaanxi, Xian, 0, 2, 0]"), traffic.toString());

        List<List<String>> service = rows(download(TestServer.post(WEB + "/exportserviceutrafficdatas",
            "{" + TWO_DAYS + ",\"templateName\":\"Dail_PTN_Service_Traffic_Report\",\"exportType\":\"xls\"}")));
        assertEquals(4, service.size(), service.toString());
        assertTrue(hasRow(service, "[Shaanxi, Baoji, 1, 0, 1]"), service.toString());
    }

    @Test
    void queryEngineReportExportsItsRowsIntoAFile() throws Exception {
        HttpResponse<String> started = TestServer.post("/rest/utrafficreportservice/v2/groupdataqry/export",
            "{\"reportName\":\"LTEBaseStationTraffic\"," + TWO_DAYS + ",\"exportType\":\"xls\"}");
        String fileName = started.body();
        // The file name comes back as the plain response body; the pattern fixes the report's name
        // and start stamp and then requires a 14-digit stamp before the .xls ending.
        assertTrue(fileName.matches("LTE_Base_Station_Traffic_Daily_202405010000_\\d{14}\\.xls"), fileName);
        String status = "";
        // Polls up to 150 times at 200 ms apart, roughly 30 seconds, and stops as soon as
        // filestatus answers "1"; if it never does, the assertion after the loop fails with the
        // file name.
        for (int i = 0; i < 150 && !"1".equals(status); i++) {
            Thread.sleep(200);
            status = TestServer.get("/rest/utrafficreportservice/v1/web/export/filestatus?fileName=" + fileName).body();
        }
        assertEquals("1", status, fileName);
        // download is given the first export response again, because its body is the file name to
        // fetch.
        List<List<String>> rows = rows(download(started));
        assertTrue(rows.size() > 1, rows.toString());
        // skip(1) leaves out the first row as a header; every remaining row's third cell must name
        // a PW trail.
        assertTrue(rows.stream().skip(1).allMatch(row -> row.get(2).startsWith("PW-")), rows.toString());
    }

    @Test
    void secondIdenticalQueryEngineExportIsRefusedWhileTheFirstRuns() throws Exception {
        // Built by hand instead of through TestServer.post so the same request can be sent twice
        // without waiting for an answer; its window covers only the first day (endTime is 1 ms
        // before the second day) and it asks for csv.
        HttpRequest export = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + TestServer.port()
            + "/rest/utrafficreportservice/v2/groupdataqry/export")).header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString("{\"reportName\":\"LTEBaseStationTraffic\",\"startTime\":"
                + "1714521600000,\"endTime\":1714607999999,\"period\":86400,\"exportType\":\"csv\"}")).build();
        // Both requests go out asynchronously on separate clients, so they are in flight at the
        // same time before either get() blocks.
        CompletableFuture<HttpResponse<String>> first = HttpClient.newHttpClient().sendAsync(export,
            HttpResponse.BodyHandlers.ofString());
        CompletableFuture<HttpResponse<String>> second = HttpClient.newHttpClient().sendAsync(export,
            HttpResponse.BodyHandlers.ofString());
        // One starts the export; the other is answered with no file.
        assertEquals(1, Stream.of(first.get().body(), second.get().body()).filter(String::isEmpty).count());
    }

    /**
     * Whether a row begins with the five cells given as a list's text.
     */
    private static boolean hasRow(List<List<String>> rows, String firstFive) {
        // The size check keeps subList(0, 5) from throwing on rows with fewer than five cells; the
        // comparison uses List.toString, so cells are joined by ", " inside brackets.
        return rows.stream().anyMatch(row -> row.size() > 4 && firstFive.equals(row.subList(0, 5).toString()));
    }

    /**
     * Asserts the export answered 200, then fetches the file its body names; the name is appended
     * to the query without encoding, so it must already be URL-safe, as the names checked above
     * are.
     */
    private static byte[] download(HttpResponse<String> export) throws Exception {
        assertEquals(200, export.statusCode(), export.body());
        HttpRequest download = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + TestServer.port()
            + "/reportdownload?filename=" + export.body())).build();
        HttpResponse<byte[]> file = HttpClient.newHttpClient().send(download, HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, file.statusCode(), export.body());
        return file.body();
    }

    private static List<List<String>> rows(byte[] file) throws Exception {
        List<List<String>> rows = new ArrayList<>();
        // WorkbookFactory picks the file format from the bytes, and try-with-resources closes the
        // workbook once the cells are copied out.
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(file))) {
            // Only the first sheet is read; POI's row and cell iterators skip rows and cells that
            // were never written, so a gap in a row shifts later cells to the left in the list.
            for (Row row : workbook.getSheetAt(0)) {
                List<String> cells = new ArrayList<>();
                for (Cell cell : row) {
                    cells.add(cell.toString());
                }
                rows.add(cells);
            }
        }
        return rows;
    }
}
