/*
 * Checks the RTN traffic prediction routes over HTTP: dashboard counts per crossing window,
 * cluster details, the filtered expansion table, the link trend, and the xlsx exports. JSON routes
 * go through get() or straight to TestServer, and each export runs in three calls: start it, poll
 * its file status until it reads 1, then download the bytes. rows() then reads the first sheet
 * into cell texts, so the assertions count title and header rows with the data. Every test depends
 * on the same fixed prediction data, so the expected counts, names and percentages move together
 * with it.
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

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;

/**
 * The website's RTN traffic prediction: dashboards, expansion tables, trends and exports, from the
 * prediction data of stubs/data (radio links 600701..600704 crossing the 80 % threshold from the 1st,
 * 2nd and 4th predicted month and never; clusters 602501 with links 600701, 600702, 600704 and
 * 602502 with link 600703). The dashboards read the current month, which the link prediction data
 * covers up to December 2030.
 */
class TrafficPredictionTest {
    /**
     * Prefix of every prediction route; export status and download use other paths.
     */
    private static final String WEB = "/rest/utrafficreportservice/v1/web/rtnsummary/prediction";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * 2024-05-01T00:00Z, a month of the table data.
     */
    private static final long MAY = 1714521600000L;

    /**
     * The link report id shared by the table, trend and link export requests.
     */
    private static final String LINK_REPORT = "dccRdpkmQyCYGV_z5V8Abt";

    @Test
    void clusterDashboardCountsAndListsTheClustersPerCrossingWindow() throws Exception {
        // One count per window (one, three and six months, one year): 602501 counts in the first
        // window through link 600701, and 602502 counts in the third through 600703, which crosses
        // in the 4th month.
        assertEquals("[1,0,1,0]", get("/expansion/cluster-dashboard-summary").path("clusterExpansionDistribution")
            .toString());
        JsonNode detail = get("/expansion/cluster-dashboard-detail?timeWindow=AFTER_SIX_MONTH");
        assertEquals(1, detail.path("total").asInt());
        assertEquals("[\"602502\"]", detail.path("clusterUuidList").toString());
    }

    @Test
    void linkDashboardCountsEachLinkInItsFirstCrossingWindow() throws Exception {
        // 600701 (1st month), 600702 (2nd) and 600703 (4th) fall into the first three windows;
        // 600704 never crosses and is counted nowhere.
        assertEquals("[1,1,1,0]", get("/expansion/link-dashboard-summary").path("linkExpansionDistribution")
            .toString());
    }

    @Test
    void clusterExpansionInfoNamesTheMemberLinksWithTheirResourceIds() throws Exception {
        // Of the members of 602501, 600701 and 600702 land in the first two lists, and 600704,
        // which never crosses, appears in none, so the last two lists are empty.
        JsonNode info = get("/expansion/cluster-expansion-info?clusterLongId=602501&period=month");
        assertEquals("[{\"longId\":\"600701\",\"resId\":\"radiolink-600701\"}]",
            info.path("linksNeedExpAfterOneMonth").toString());
        assertEquals("[{\"longId\":\"600702\",\"resId\":\"radiolink-600702\"}]",
            info.path("linksNeedExpAfterThreeMonth").toString());
        assertEquals(0, info.path("linksNeedExpAfterSixMonth").size() + info.path("linksNeedExpAfterOneYear").size());
    }

    @Test
    void expansionTableKeepsTheClusterLinksOfTheCrossingWindowAndTheRequestFilter() throws Exception {
        // The cluster's links, the links crossing in one to three months and a data condition.
        String req = "{\"reportId\":\"" + LINK_REPORT + "\",\"period\":\"month\",\"currentQryTime\":" + MAY
            + ",\"pageNum\":0,\"pageSize\":10,\"order\":{\"orderColumn\":\"11001\",\"oderType\":\"D\"},"
            + "\"thresholdCrossingFilter\":\"AFTER_THREE_MONTH\",\"filter\":{\"operator\":\"and\",\"invFilter\":"
            + "{\"criteria\":\"clusterUuidFilter\",\"condList\":[{\"id\":\"clusterUuidFilter\",\"name\":\"1004\","
            + "\"operator\":\"=\",\"value\":\"'602501'\"}]},\"dataFilter\":{\"criteria\":\"c1\",\"condList\":"
            + "[{\"id\":\"c1\",\"name\":\"11001\",\"operator\":\">=\",\"value\":\"50\"}]}}}";
        // Cluster filter, crossing window and the 11001 >= 50 data condition together leave a
        // single row.
        HttpResponse<String> rsp = TestServer.post(WEB + "/expansion/tables", req);
        assertEquals(200, rsp.statusCode(), rsp.body());
        JsonNode table = MAPPER.readTree(rsp.body());
        assertEquals(1, table.path("total").asInt(), rsp.body());
        JsonNode row = table.path("expandedList").get(0);
        // The row kept is the link whose first crossing is the second predicted month;
        // 1719792000000 below is MAY plus 31 and 30 days in ms, 2024-07-01T00:00Z.
        assertEquals("MW-Xian-02", row.path("r60071_p1002").asText());
        // First month at or above 80 %: the second predicted month, July 2024.
        assertEquals("1719792000000", row.path("r60071_i11014").asText());

        // Page size 0 asks for every row.
        JsonNode whole = MAPPER.readTree(TestServer.post(WEB + "/expansion/tables", req.replace("\"pageSize\":10",
            "\"pageSize\":0")).body());
        // The filtered table has one row whether pageSize is 10 or 0.
        assertEquals(1, whole.path("expandedList").size(), whole.toString());
    }

    @Test
    void trendJoinsTheLinkHistoryAndItsPrediction() throws Exception {
        JsonNode trend = get("/expansion/trend?rowId=600701&period=month&queryTime=" + MAY + "&reportId="
            + LINK_REPORT).path("trendDatas");
        JsonNode history = trend.path("historyTrendDatas");
        assertEquals(11, history.size());
        // The last history month stays just under 80, and the first predicted month (82.0) is over
        // it, matching 600701 crossing in month one.
        assertEquals("79.0", history.get(10).path("10083").asText());
        JsonNode predicted = trend.path("predictedTrendDatas");
        assertEquals(12, predicted.size());
        assertEquals("82.0", predicted.get(0).path("10083").asText());
        assertEquals("65.5", predicted.get(11).path("10085").asText());
    }

    @Test
    void linkExportWritesTheTableIntoItsTemplate() throws Exception {
        // An empty inventory filter keeps all four links, sorted on 11001 descending.
        String req = "{\"reportId\":\"" + LINK_REPORT + "\",\"period\":\"month\",\"currentQryTime\":" + MAY
            + ",\"pageNum\":0,\"pageSize\":10,\"order\":{\"orderColumn\":\"11001\",\"oderType\":\"D\"},"
            + "\"filter\":{\"operator\":\"and\",\"invFilter\":{\"criteria\":\"\",\"condList\":[]}},"
            + "\"exportInfo\":{\"reportName\":\"Jpred_Links\",\"fileType\":\"xlsx\",\"i18n\":\"en_us\"}}";
        List<List<String>> rows = rows(export("/export", req));
        // Six rows are the title and header rows plus the four links.
        assertEquals(6, rows.size(), rows.toString());
        // Row index 2 is the first data row; 2024/6 is the first predicted month after May, and
        // missing values show as --.
        assertEquals("[MW-Xian-01, RTN-NE-Xian-01, RTN-NE-Xian-02, 1000.00Mb/s, 800.00Mb/s, 2048QAM, 81.00%, 82.00%, "
            + "2024/6, good, 59.50%, 60.00%, --, good]", rows.get(2).toString());

        // As in the table, the crossing filter keeps the one link that crosses in the first month.
        rows = rows(export("/export", req.replace("Jpred_Links", "Jpred_Crossing").replace("\"filter\"",
            "\"thresholdCrossingFilter\":\"AFTER_ONE_MONTH\",\"filter\"")));
        // Title, header and the one link crossing in the first month.
        assertEquals(3, rows.size(), rows.toString());
        assertEquals("MW-Xian-01", rows.get(2).get(0));
    }

    @Test
    void clusterExportWritesEachClusterWithItsSuggestion() throws Exception {
        String req = "{\"period\":\"month\",\"currentQryTime\":" + MAY + ",\"i18n\":\"en_us\","
            + "\"filter\":{\"operator\":\"and\"}}";
        List<List<String>> rows = rows(export("/cluster-report", req));
        // Two header rows and two clusters, Baoji listed before Xian.
        assertEquals(4, rows.size(), rows.toString());
        assertEquals("Cluster-Baoji-01", rows.get(2).get(0));
        assertEquals("Cluster-Xian-01", rows.get(3).get(0));
        // Columns 12 to 19 of the Xian cluster row; the suggestion text follows in column 20.
        assertEquals("[83.00%, 84.00%, 2024/6, good, 60.50%, 61.00%, --, middle]", rows.get(3).subList(12, 20).toString());
        assertEquals("Expansion is suggested before June. Predicted link bandwidth gap is about 15000.00 Mb/s",
            rows.get(3).get(20));
    }

    @Test
    void clusterExportSuggestsInChineseAndWritesTheHeadersOfAMonthWithoutData() throws Exception {
        String req = "{\"period\":\"month\",\"currentQryTime\":" + MAY + ",\"i18n\":\"zh_cn\","
            + "\"filter\":{\"operator\":\"and\"}}";
        String suggestion = rows(export("/cluster-report", req)).get(3).get(20);
        // Under zh_cn the suggestion text is Chinese, but the month still appears as the English
        // name June.
        assertTrue(suggestion.startsWith("建议在June前"), suggestion);
        // January 2020 has no cluster data: the title and header rows only.
        assertEquals(2, rows(export("/cluster-report", req.replace(String.valueOf(MAY), "1577836800000"))).size());
    }

    private static JsonNode get(String path) throws Exception {
        HttpResponse<String> rsp = TestServer.get(WEB + path);
        assertEquals(200, rsp.statusCode(), rsp.body());
        return MAPPER.readTree(rsp.body());
    }

    /**
     * Starts the export, waits for its file status 1 and downloads the file.
     */
    private static byte[] export(String path, String req) throws Exception {
        HttpResponse<String> started = TestServer.post(WEB + path, req);
        // The start call answers with the file name as plain text, used both for the status poll
        // and the download.
        String fileName = started.body();
        assertEquals(200, started.statusCode(), fileName);
        assertTrue(fileName.endsWith(".xlsx"), fileName);
        String status = "";
        // Polls up to 150 times at 200 ms, so an export has about 30 seconds to reach status 1
        // before the assertion below fails.
        for (int i = 0; i < 150 && !"1".equals(status); i++) {
            Thread.sleep(200);
            // The status route answers with bare text, compared as the string "1".
            status = TestServer.get("/rest/utrafficreportservice/v1/web/export/filestatus?fileName=" + fileName).body();
        }
        assertEquals("1", status, fileName);
        // The download is served on the same port, outside the REST prefix, and read as raw bytes
        // because the file is binary.
        HttpRequest download = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + TestServer.port()
            + "/reportdownload?filename=" + fileName)).build();
        HttpResponse<byte[]> file = HttpClient.newHttpClient().send(download, HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, file.statusCode(), fileName);
        return file.body();
    }

    private static List<List<String>> rows(byte[] xlsx) throws Exception {
        List<List<String>> rows = new ArrayList<>();
        // WorkbookFactory detects the format from the bytes; try-with-resources closes the
        // workbook.
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(xlsx))) {
            Sheet sheet = workbook.getSheetAt(0);
            // Every row of the first sheet is kept, title and headers included, so data rows start
            // at index 2.
            for (Row row : sheet) {
                List<String> cells = new ArrayList<>();
                // The row iterator yields only cells that exist, so a blank cell shifts later
                // indexes such as 20.
                for (Cell cell : row) {
                    // toString() gives a cell's text; numeric cells would give the number as text
                    // rather than the shown format.
                    cells.add(cell.toString());
                }
                rows.add(cells);
            }
        }
        return rows;
    }
}
