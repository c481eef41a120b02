/*
 * Checks what the report framework serves once a published file set is registered: menu paths,
 * table paths and their ordering and moves, the report model's resource types and fields, group
 * condition values, translations and the data source lists. registerPublishedFiles runs once
 * before any test, reading the listing from the deploy-agent route and posting it to
 * registerReportInfo; each test reads back data that this registration puts in place. json asserts
 * 200 and parses, find returns the first element whose field text matches or fails naming the
 * list, and send issues a request with any method and optional header pairs.
 */
package com.huawei.clouddragon.utrafficreportservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * What the published files of the iweb reports register (stubs/data/pub-files: menu tree, report
 * model, group fields, i18n), read back through the website and service routes.
 */
class ReportMenuAndModelTest {
    /**
     * One mapper is shared by the static setup and every test, since all of them parse through
     * json.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final String MODEL = "/rest/utrafficreportservice/v1/reportmodel";

    /**
     * Registers the published set as the deploy agent announces a change: its listing, whose files the
     * service then fetches from the agent's fixed address.
     */
    @BeforeAll
    static void registerPublishedFiles() throws Exception {
        // The cast assumes the listing is a JSON object; put below then changes that parsed object
        // before it is sent back.
        ObjectNode listing = (ObjectNode) json(TestServer.get("/rest/plat/deploy-agent/v1/pub-files?project-name=NCE"
            + "&stage-name=Product&service-name=MisaraReportService&process-type=utrafficreportservice"));
        // The port is added as a JSON string, not a number.
        listing.put("port", "32040");
        HttpResponse<String> rsp = TestServer.post("/rest/reportframework/v1/srv/report/registerReportInfo",
            listing.toString());
        assertEquals(200, rsp.statusCode(), rsp.body());
    }

    @Test
    void registeredMenuTreeIsServedAsReportPathsAndTablePaths() throws Exception {
        String node = "{\"menuId\":\"report.ip\",\"domain\":\"ip\",\"pathId\":\"pms.perfreport\",\"menuIndex\":\"1\"}";
        // A plain substring check, so key order and spacing must match the served JSON exactly.
        assertTrue(TestServer.get("/rest/reportframework/v1/report/ReportPath").body().contains(node));
        // The reportframeworkservice prefix must serve the same menu node as the reportframework
        // prefix.
        assertTrue(TestServer.get("/rest/reportframeworkservice/v1/report/ReportPath").body().contains(node));

        JsonNode tables = json(TestServer.get("/rest/reportframework/v1/report/ReportTablePath?menuId=report.ip"));
        JsonNode ip = find(tables, "domain", "ip").path("reporttables");
        JsonNode pwtrail = find(ip, "reportId", "pms.perfreport.pwtrail");
        // pathid joins menuId, domain and menuIndex with dashes: report.ip, ip and 1 give
        // "report.ip-ip-1".
        assertEquals("report.ip-ip-1", pwtrail.path("pathid").asText());
        assertEquals("pms.perfreport", pwtrail.path("reportPath").asText());
        assertEquals("ipext.alarmreport", find(ip, "reportId", "ipext.alarmreport.pwtrail").path("reportPath").asText());

        // a node shown hides a leaf that says so; a node hidden hides all its leaves
        JsonNode shown = json(TestServer.get("/rest/reportframework/v1/srv/report/showAllAndUnVisibleReport"));
        // Under the shown node pms.perfreport the pwtrail leaf stays at "1" while the ring leaf is
        // "0"; the alarm report's leaf is "0" through its node.
        assertEquals("1", find(shown, "id", "pms.perfreport.pwtrail").path("showbasereport").asText());
        assertEquals("0", find(shown, "id", "pms.perfreport.ring").path("showbasereport").asText());
        assertEquals("0", find(shown, "id", "ipext.alarmreport.pwtrail").path("showbasereport").asText());
    }

    @Test
    void newTablePathGoesAfterTheLastReportOfItsNodeAndCanBeMoved() throws Exception {
        // The nanoTime suffix makes the menu unique, so table paths left on the shared server by
        // earlier runs do not mix into this one.
        String menu = "jtmenu" + System.nanoTime();
        String node = menu + "-jtdom-1";
        // Both reports are created with menuIndex=7, yet they come back as 0 and 1, so creation
        // places each new report after the last one of its node instead of using the given index.
        for (String report : new String[] {menu + "a", menu + "b"}) {
            HttpResponse<String> created = TestServer.post("/rest/reportframework/v1/report/ReportTablePath?menuId="
                + menu + "&domain=jtdom&reportId=" + report + "&menuIndex=7&pathid=" + node
                + "&solutionType=MobileCarrier&region=Xian", "");
            assertEquals("true", created.body());
        }
        JsonNode reports = find(json(TestServer.get("/rest/reportframework/v1/report/ReportTablePath?menuId=" + menu)),
            "domain", "jtdom").path("reporttables");
        assertEquals("0", find(reports, "reportId", menu + "a").path("menuIndex").asText());
        assertEquals("1", find(reports, "reportId", menu + "b").path("menuIndex").asText());

        // On PUT the menuId parameter carries the new path id and menuIndex 5 is kept as given,
        // unlike on creation.
        HttpResponse<String> moved = send("PUT", "/rest/reportframework/v1/report/ReportTablePath?menuId="
            + menu + "-jtdom-2&domain=jtdom&reportId=" + menu + "a&menuIndex=5", "");
        assertEquals("true", moved.body());
        JsonNode after = find(find(json(TestServer.get("/rest/reportframework/v1/report/ReportTablePath?menuId=" + menu)),
            "domain", "jtdom").path("reporttables"), "reportId", menu + "a");
        assertEquals(menu + "-jtdom-2", after.path("pathid").asText());
        assertEquals("5", after.path("menuIndex").asText());
    }

    @Test
    void registeredModelGivesItsResourceTypesFieldsAndGroupFields() throws Exception {
        // The perf model is found among the models of dsName iweb, and its resource list maps type
        // ids to names.
        JsonNode perf = find(json(TestServer.get(MODEL + "/models?dsName=iweb")), "modelName", "perf");
        assertEquals("PW trail", find(perf.path("resourceList"), "resTypeId", "2030").path("resName").asText());
        assertEquals("Access ring", find(perf.path("resourceList"), "resTypeId", "1050").path("resName").asText());

        JsonNode fields = json(TestServer.get(MODEL + "/fieldinfo?dsName=iweb&id=perf&fieldCondition=2030"));
        assertEquals("Busy-hour average rate", find(fields, "id", "10024").path("name").asText());
        JsonNode groupFields = json(TestServer.get(MODEL + "/groupfield?dsName=iweb&id=perf&groupCondition=2030"));
        assertEquals("City", find(groupFields, "id", "1101").path("name").asText());
        JsonNode groupTypes = find(json(TestServer.get(MODEL + "/groupresourcetypes?dsName=iweb&modelPath=perf")),
            "modelName", "perf").path("groupFieldList");
        // The period comes back as text, "900" seconds for the PW trail type.
        assertEquals("900", find(groupTypes, "resTypeId", "2030").path("period").asText());
    }

    @Test
    void groupConditionsAreTheDistinctValuesOfTheWebTier() throws Exception {
        JsonNode cities = json(groupConditions("\"fields\":[\"1101\"],\"range\":{\"start\":1,\"end\":10}"));
        assertEquals(2, cities.path("total").asInt());
        // The exact string fixes the order, Xian before Baoji, as the web tier returns it rather
        // than sorted.
        assertEquals("[{\"1101\":\"Xian\"},{\"1101\":\"Baoji\"}]", cities.path("resultSet").toString());

        // The search key narrows property 1002 to names containing "Baoji", and all three trails
        // returned match it.
        JsonNode baoji = json(groupConditions("\"fields\":[\"1002\"],\"searchKey\":\"Baoji\",\"refObjectItem\":\"1002\""));
        assertEquals("[{\"1002\":\"PW-Baoji-LTE-01\"},{\"1002\":\"PW-Baoji-Group-01\"},{\"1002\":\"PW-Baoji-OLT-01\"}]",
            baoji.path("resultSet").toString());
        // an unknown model type is not asked for
        assertEquals(0, json(send("POST", MODEL + "/groupconditions",
            "{\"url\":\"/rest/perfreportwebsite/v1/historydata/datas\",\"resTypeId\":\"2030\",\"modelType\":\"x\"}",
            "Cookie", "bspsession=jt")).path("resultSet").size());
    }

    @Test
    void i18nOfTheReportsComesFromThePublishedFiles() throws Exception {
        JsonNode en = json(TestServer.get("/rest/utrafficreportservice/v1/report/pub/i18n?languageKey=en&dsName=iweb"));
        assertEquals("Performance report", en.path("pms.perfreport").asText());
        assertEquals("IP alarm report", en.path("ipext.alarmreport").asText());
        // The pub/report order of the path segments answers as well as report/pub.
        JsonNode zh = json(TestServer.get("/rest/utrafficreportservice/v1/pub/report/i18n?languageKey=zh&dsName=iweb"));
        assertEquals("IP告警报表", zh.path("ipext.alarmreport").asText());
        // An unknown language yields an empty body rather than an error object.
        assertEquals("", TestServer.get("/rest/utrafficreportservice/v1/report/pub/i18n?languageKey=fr&dsName=iweb")
            .body());
    }

    @Test
    void uiListsTheDataSourcesAndTheirChartTypes() throws Exception {
        // The exact string fixes both data source names and their order.
        assertEquals("[{\"name\":\"Misara\"},{\"name\":\"iweb\"}]",
            TestServer.get("/rest/reportframework/v1/report/ui/dsdesc").body());
        JsonNode charts = json(TestServer.get("/rest/reportframework/v1/report/ui/charttypes"));
        assertTrue(find(charts, "dsName", "iweb").path("chartTypes").toString().contains("\"line\""));
    }

    private static HttpResponse<String> groupConditions(String more) throws Exception {
        // more is spliced in after a comma inside the braces, so it must be JSON members without
        // braces of its own; the session cookie and lang=en go with every call.
        return send("POST", MODEL + "/groupconditions", "{\"url\":\"/rest/perfreportwebsite/v1/historydata/datas\","
            + "\"resTypeId\":\"2030\",\"modelType\":\"perf\",\"nodeType\":\"attribute\"," + more + "}",
            "Cookie", "bspsession=jt; lang=en");
    }

    private static HttpResponse<String> send(String method, String path, String body, String... headers)
        throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + TestServer.port() + path))
            .header("Content-Type", "application/json").method(method, HttpRequest.BodyPublishers.ofString(body));
        // Headers are read as name and value pairs, so an odd count would throw on the last name.
        for (int i = 0; i < headers.length; i += 2) {
            request.header(headers[i], headers[i + 1]);
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Matching uses asText, so numbers compare by their text and a missing field reads as "".
     */
    private static JsonNode find(JsonNode list, String key, String value) {
        for (JsonNode item : list) {
            if (value.equals(item.path(key).asText())) {
                return item;
            }
        }
        // Throwing AssertionError makes a missing element show up as a test failure that prints
        // the list searched.
        throw new AssertionError("no " + key + " " + value + " in " + list);
    }

    private static JsonNode json(HttpResponse<String> rsp) throws Exception {
        assertEquals(200, rsp.statusCode(), rsp.body());
        return MAPPER.readTree(rsp.body());
    }
}
