/*
 * Drives the export routes over HTTP and opens the files they produce. Background exports go
 * through export(), which starts the job, polls the file status route and downloads the file by
 * name. Immediate xls exports go through xls(), which downloads at once and flattens the first
 * sheet with Apache POI. Templates are built from format strings with a new report name on each
 * call. Every request goes through send(), which sets the user and a session cookie and uses POST
 * when there is a body.
 */
package com.huawei.clouddragon.utrafficreportservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.jupiter.api.Test;

/**
 * The website's export of a report template: the export job writes the file in the background,
 * the file status route follows it, and the ReportDownload servlet serves it. Data: the 7 PW trails
 * (type 2030) of stubs/data, hour values of 2024-05-01 00:00 to 02:00 UTC (21 rows). The history
 * exports of the access health (access NEs, 8002), physical presence (ports, 1051) and busy/idle
 * (a port, 1051) write their xls file at once.
 */
class ExportReportTest {
    private static final String WEB = "/rest/utrafficreportservice/v1/web";

    /**
     * %1$s is the resource type, used twice, and %2$s splices extra keys after period. The window
     * is three hourly points from 1714521600000 to 1714528800000.
     */
    private static final String CONDITION = "{\"iCondition\":[{\"id\":\"10024\",\"name\":\"10024\",\"resTypeID\":\"%1$s\"}],"
        + "\"pCondition\":[{\"id\":\"1002\",\"name\":\"1002\",\"resTypeID\":\"%1$s\"}],\"period\":\"h\"%2$s,"
        + "\"date_from\":1714521600000,\"date_to\":1714528800000}";

    private static final String MISARA = condition("2030", "");

    /**
     * Maps column titles to a property and an indicator; these titles head the CSV, followed by
     * Time and Period.
     */
    private static final String NAMES = "[{\"name\":\"Name\",\"p_id\":\"1002\"},{\"name\":\"Rate\",\"i_id\":\"10024\"}]";

    /**
     * Counts the templates built so far and gives each one a distinct report name.
     */
    private static int exports;

    /**
     * Group conditions for the other data source: the property and the indicator both go in
     * gCondition and are matched to the name map by g_id.
     */
    private static final String IWEB = "{\"gCondition\":[{\"id\":\"1002\",\"resTypeID\":\"2030\"},"
        + "{\"id\":\"10024\",\"resTypeID\":\"2030\"}],\"modelType\":\"perf\",\"period\":\"h\","
        + "\"date_from\":1714521600000,\"date_to\":1714528800000}";

    @Test
    void eachFormatIsWrittenAndServedByReportDownload() throws Exception {
        // One background export per format. pdf arrives unzipped, and the other formats arrive as
        // a zip with a single entry.
        for (String type : Arrays.asList("csv", "xls", "xlsx", "pdf")) {
            // The Xian operator: the website adds the city filter to the query.
            byte[] file = export("2", template("Misara", type, MISARA, NAMES));
            if ("pdf".equals(type)) {
                // Only the first five bytes are decoded, and ISO-8859-1 maps each byte to one
                // char, which is enough to check the "%PDF" start.
                assertTrue(new String(file, 0, 5, StandardCharsets.ISO_8859_1).startsWith("%PDF"), type);
                continue;
            }
            byte[] entry = onlyEntry(file, "." + type);
            if ("csv".equals(type)) {
                List<String> rows = lines(entry);
                assertEquals("Name,Rate,Time,Period", rows.get(0));
                // A header plus 12 of the 21 rows: only the hours of the Xian trails remain.
                assertEquals(13, rows.size(), rows.toString());
                assertTrue(rows.stream().skip(1).allMatch(row -> row.startsWith("PW-Xian-")), rows.toString());
            }
        }
    }

    @Test
    void newModelAndIwebTemplatesExportThroughTheirHandlers() throws Exception {
        // Type PWTRAIL with modelType newmodel and a solution key sends the template to another
        // handler, while the window and name map stay the same.
        String newModel = template("Misara", "csv", condition("PWTRAIL", ",\"modelType\":\"newmodel\",\"solution\":\"MobileCarrier\""),
            NAMES);
        List<String> rows = lines(onlyEntry(export("1", newModel), ".csv"));
        // User 1 has no city filter, so the file holds a header plus all 21 rows.
        assertEquals(22, rows.size(), rows.toString());
        // Each row carries the time as year/month/day with hours, minutes and seconds and a +0000
        // offset, then the period label.
        assertTrue(rows.contains("PW-Baoji-LTE-01,5150777.0,2024/05/01 00:00:00 +0000,Hour"), rows.toString());

        String iwebNames = "[{\"name\":\"Name\",\"g_id\":\"1002\",\"restypeid\":\"2030\"},"
            + "{\"name\":\"Rate\",\"g_id\":\"10024\",\"restypeid\":\"2030\"}]";
        rows = lines(onlyEntry(export("1", template("iweb", "csv", IWEB, iwebNames)), ".csv"));
        assertEquals(22, rows.size(), rows.toString());
        // This handler writes only the name-mapped columns, without Time and Period.
        assertTrue(rows.contains("PW-Baoji-LTE-01,5150777.0"), rows.toString());
        // without group conditions no column of the name map is filtered out
        String alarms = "{\"modelType\":\"alarm\",\"period\":\"h\",\"date_from\":1714521600000,\"date_to\":1714528800000}";
        rows = lines(onlyEntry(export("1", template("iweb", "csv", alarms, iwebNames)), ".csv"));
        // Only the header is checked here; the number of alarm rows is not asserted.
        assertEquals("Name,Rate", rows.get(0));
    }

    @Test
    void totalRecordsCountsTheRowsOfTheQuery() throws Exception {
        // Sent as user 1, who is unfiltered, so the plain-text answer is the full 21.
        HttpResponse<byte[]> rsp = send("1", WEB + "/basicreport/export/totalrecords/Misara", MISARA);
        assertEquals(200, rsp.statusCode());
        assertEquals("21", new String(rsp.body(), StandardCharsets.UTF_8));
    }

    @Test
    void accessHealthExportWritesEveryColumnTheRequestNames() throws Exception {
        // Uses a one-day period of 86400 s with equal start and end. columnIdList picks the cells
        // after the Time column, in header order.
        List<String> rows = xls("/history/exportaccesshealthdata/export", "{\"type\":\"8002\",\"period\":86400,"
            + "\"startTime\":1714521600000,\"endTime\":1714521600000,\"indicators\":[\"10008\",\"10009\",\"10010\"],"
            + "\"properties\":[\"1102\"],\"filter\":{\"invFilter\":{\"criteria\":\"c1\",\"condList\":[{\"id\":\"c1\","
            + "\"name\":\"1005\",\"operator\":\"=\",\"value\":\"1\"}]}},\"fileName\":\"jexp_health\",\"columnIdList\":"
            + "[\"1102Area\",\"totalCount\",\"10008total\",\"10009total\",\"10010total\"],"
            + "\"headers\":[\"Time\",\"Region\",\"NEs\",\"CPU\",\"Memory\",\"Temperature\"]}");
        // A header plus one row per region.
        assertEquals(3, rows.size(), rows.toString());
        // endsWith skips the Time cell. Numeric cells print as doubles, hence 2.0.
        assertTrue(rows.get(1).endsWith(",Xian,2.0,1.0,1.0,0.0"), rows.toString());
        assertTrue(rows.get(2).endsWith(",Baoji,2.0,1.0,0.0,1.0"), rows.toString());
    }

    @Test
    void physicalPresenceExportWritesTheGroupsOfThePortsInUse() throws Exception {
        // a new name each run: an xls export appends to a file of the same name and minute
        String export = "{\"fileName\":\"jexp_presence" + System.nanoTime() + "%s\",\"fileType\":\"XLS\",\"headers\":[\"Region\","
            + "\"Type\",\"Ports\",\"Total\",\"Average\"],\"queryReq\":{\"type\":\"1051\",\"period\":86400,\"startTime\":1714521600000,"
            + "\"endTime\":1714521600000,\"indicators\":[\"10018\"],\"properties\":[\"1006\",\"1019\",\"1020\"],"
            + "\"filter\":{\"invFilter\":{\"criteria\":\"\",\"condList\":[%s]}}}}";
        // Cells are joined by commas and rows by ", " through List.toString. The average is the
        // total divided by the ports: 2000.00 / 2.0 = 1000.00.
        assertEquals("[Region,Type,Ports,Total,Average, Xian,GE,2.0,2000.00,1000.00, Baoji,GE,1.0,1000.00,1000.00]",
            xls("/history/exportreportsofphysicalpresence", String.format(export, "", "")).toString());
        // an aggregate condition filters the groups and is not sent to the history server
        assertEquals("[Region,Type,Ports,Total,Average, Xian,GE,2.0,2000.00,1000.00]",
            xls("/history/exportreportsofphysicalpresence", String.format(export, "_count", "{\"id\":\"condition_1020count\","
                + "\"name\":\"1020\",\"operator\":\"=\",\"value\":\"2\"}")).toString());
    }

    @Test
    void busyIdleExportSortsTheHoursOfThePortByTheirAverageRate() throws Exception {
        // Period 60 from 1714521600000 to 1714604400000, a span of 82800000 ms, or 23 hours. Only
        // port 105101 is selected.
        List<String> rows = xls("/history/busyidledataexport", "{\"fileName\":\"jexp_busy\",\"headers\":[\"Time\",\"Busy\","
            + "\"Idle\"],\"queryReq\":{\"type\":\"1051\",\"period\":60,\"startTime\":1714521600000,\"endTime\":1714604400000,"
            + "\"indicators\":[\"10021\"],\"properties\":[\"1002\"],\"filter\":{\"invFilter\":{\"criteria\":\"c1\","
            + "\"condList\":[{\"id\":\"c1\",\"name\":\"id\",\"operator\":\"=\",\"value\":\"105101\"}]}},"
            + "\"busyparam\":1.5,\"idleparam\":0.6,\"workingday\":1}}");
        // 6 busy hours of the day-time peak (03:00-08:00 UTC) and 14 idle hours at the base rate
        assertEquals(21, rows.size(), rows.toString());
        // A busy row has its value in exponent form, followed by "-" in the idle column.
        assertEquals(6, rows.stream().filter(row -> row.matches(".*,[0-9.]+E8,\\s*-")).count(), rows.toString());
        // An idle row ends with the base rate, 1.0E8, in the last column.
        assertEquals(14, rows.stream().filter(row -> row.endsWith(",1.0E8")).count(), rows.toString());
        // One known busy average must appear among the rows.
        assertTrue(rows.stream().anyMatch(row -> row.contains(",3.967731695E8,")), rows.toString());
    }

    @Test
    void refusedRequestsAndUnknownFiles() throws Exception {
        // Putting "<" into the inner template name makes the server refuse the request with error
        // code 10000.
        String bad = template("Misara", "csv", MISARA, NAMES).replace("JexpPW", "Jexp<PW");
        String rsp = new String(send("1", WEB + "/basicreport/export/commonreport", bad).body(), StandardCharsets.UTF_8);
        assertTrue(rsp.contains("\"errorCode\":10000"), rsp);
        // An unknown file's status is -1, the value that export() treats as failure.
        assertEquals("-1", new String(send("1", WEB + "/export/filestatus?fileName=jexp_none.zip", null).body(),
            StandardCharsets.UTF_8));
        // Downloading a file that does not exist answers 599.
        assertEquals(599, send("1", "/reportdownload?filename=jexp_none.zip", null).statusCode());
    }

    private static String condition(String resType, String extra) {
        return String.format(CONDITION, resType, extra);
    }

    /**
     * Each export has its own report name: the file name only tells exports apart by the second.
     */
    private static String template(String ds, String type, String condition, String names) {
        // ++exports gives Jexp1, Jexp2 and so on, and this report name also starts the file name
        // checked in export().
        return "{\"reportID\":\"jexp_rpt\",\"reportsName\":\"Jexp" + (++exports) + "\",\"dsName\":\"" + ds + "\","
            + "\"type\":\"COMMON\",\"exportFileType\":\"" + type + "\",\"periodLabel\":\"Hour\",\"exportReportContents\":[{\"singleReportTemplate\":"
            + "{\"name\":\"JexpPW\",\"ds\":{\"name\":\"" + ds + "\"},\"chart_type\":\"table\",\"namemap\":" + names + ","
            + "\"query_condition\":" + condition + "}}]}";
    }

    /**
     * Starts the export, waits for its file status 1 and downloads the file.
     */
    private static byte[] export(String user, String template) throws Exception {
        HttpResponse<byte[]> started = send(user, WEB + "/basicreport/export/commonreport", template);
        String fileName = new String(started.body(), StandardCharsets.UTF_8);
        assertEquals(200, started.statusCode(), fileName);
        // The file name is the report name, the period label, the window start to the minute and a
        // 14-digit stamp. pdf is delivered bare and the other types are zipped.
        assertTrue(fileName.matches("Jexp\\d+_Hour_202405010000_\\d{14}\\.(zip|pdf)"), fileName);
        String status = "";
        // Up to 150 polls at 200 ms, about 30 s. A -1 status fails at once instead of waiting out
        // the loop.
        for (int i = 0; i < 150 && !"1".equals(status); i++) {
            Thread.sleep(200);
            status = new String(send(user, WEB + "/export/filestatus?fileName=" + encode(fileName), null).body(),
                StandardCharsets.UTF_8);
            if ("-1".equals(status)) {
                fail("export failed: " + fileName);
            }
        }
        assertEquals("1", status, fileName);
        HttpResponse<byte[]> file = send(user, "/reportdownload?filename=" + encode(fileName), null);
        assertEquals(200, file.statusCode(), fileName);
        return file.body();
    }

    /**
     * Runs an export that answers with the name of the xls file it wrote, and reads the file's rows
     * (cells joined by commas).
     */
    private static List<String> xls(String route, String body) throws Exception {
        HttpResponse<byte[]> started = send("1", WEB + route, body);
        String fileName = new String(started.body(), StandardCharsets.UTF_8);
        assertEquals(200, started.statusCode(), fileName);
        // Some routes return the name without an extension, so .xls is appended before
        // downloading.
        HttpResponse<byte[]> file = send("1", "/reportdownload?filename=" + encode(fileName.endsWith(".xls") ? fileName : fileName + ".xls"), null);
        assertEquals(200, file.statusCode(), fileName);
        List<String> rows = new ArrayList<>();
        // HSSFWorkbook reads the binary xls format, which is the format these routes write.
        try (Workbook book = new HSSFWorkbook(new ByteArrayInputStream(file.body()))) {
            // Only the first sheet is read, and a row that was never created is not visited.
            for (Row row : book.getSheetAt(0)) {
                List<String> cells = new ArrayList<>();
                row.forEach(cell -> cells.add(cell.toString()));
                rows.add(String.join(",", cells));
            }
        }
        return rows;
    }

    private static byte[] onlyEntry(byte[] zip, String suffix) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry entry = in.getNextEntry();
            // The archive must start with an entry whose name ends with the expected suffix.
            assertTrue(entry != null && entry.getName().endsWith(suffix), String.valueOf(entry));
            byte[] content = in.readAllBytes();
            assertTrue(content.length > 0);
            // A second entry would fail here, so each zip must hold exactly one file.
            assertEquals(null, in.getNextEntry());
            return content;
        }
    }

    private static List<String> lines(byte[] csv) {
        // Drops the byte order mark so that the first header cell compares equal.
        return new String(csv, StandardCharsets.UTF_8).replace("\uFEFF", "").lines().collect(Collectors.toList());
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static HttpResponse<byte[]> send(String user, String path, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + TestServer.port() + path))
            .header("userId", user).header("Cookie", "bspsession=jexp");
        // A null body means GET; otherwise the body is sent as JSON with POST.
        if (body == null) {
            request.GET();
        } else {
            request.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body));
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    }
}
