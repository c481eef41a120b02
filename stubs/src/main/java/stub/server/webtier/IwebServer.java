/*
 * Stand-in for the other web tiers that the iweb reports read (POST, body HistoryDataIwebReq: type,
 * period (s), startTime, endTime, filter {condList, criteria}, order {type, name}, range, commonData
 * = the asked property and indicator ids), answered through the history server stand-in from the
 * sample data of stubs/data:
 * - /rest/perfreportwebsite/v1/historydata/datas: the performance values, a row per instance and
 *   period in the time window; it hands back the request's iwebRequestKey header; with
 *   "enableDistinct": true, the distinct combinations of the asked properties instead (as at the
 *   latest data time, in the order first met, the range applied to them);
 * - /rest/ipextwebsite/v1/alarmreport: the alarms, the rows of the window whose indicator crosses a
 *   threshold of stubs/data/iweb_thresholds.csv;
 * - /rest/ipe2einvcollectorservice/v1/getreport and /rest/vpnexpansionservice/v1/iweb/inventory/datas:
 *   the instances with their properties, as at the latest data time.
 * Answers {"total", "time", "resultSet": [{"<id>": "<value as text>", ..., "time" (rows with values)}]}.
 * GET /rest/perfreportwebsite/v1/threshold/{resType}: that type's thresholds of iweb_thresholds.csv as
 * [{"indicatorId", "resourceTypeId", "timePeriod", "compareLogic", "values": {"1": {"raiseValue",
 * "clearValue"}}}] (compareLogic 1 value <= raise value, 2 >=, 3 <, 4 >).
 */
package stub.server.webtier;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.common.HttpContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

import stub.server.StubData;
import stub.server.perfdata.DataTimeServer;
import stub.server.perfdata.HistoryDataServer;

@Component
@Path("/")
public class IwebServer {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final String THRESHOLDS = "iweb_thresholds.csv";

    private static final String[] OPERATORS = {"<=", ">=", "<", ">"};

    private final HistoryDataServer history = new HistoryDataServer();

    @POST
    @Path("/perfreportwebsite/v1/historydata/datas")
    public Object perf(HttpContext context, String body) throws ServiceException {
        String key = context.getHttpServletRequest().getHeader("iwebRequestKey");
        if (key != null) {
            context.setResponseHeader("iwebRequestKey", key);
        }
        JsonNode req = read(body);
        if (req.path("enableDistinct").asBoolean()) {
            return distinct(req);
        }
        return answer(history.report(historyRequest(req, null).toString()), req.path("startTime").asLong(), true);
    }

    private Object distinct(JsonNode req) throws ServiceException {
        ObjectNode all = (ObjectNode) MAPPER.valueToTree(inventory(((ObjectNode) req.deepCopy()).without("range")));
        List<JsonNode> rows = new ArrayList<>();
        all.path("resultSet").forEach(row -> {
            if (!rows.contains(row)) {
                rows.add(row);
            }
        });
        long start = Math.max(1, req.path("range").path("start").asLong(1));
        long end = req.path("range").path("end").asLong(0) > 0 ? req.path("range").path("end").asLong() : rows.size();
        ArrayNode page = all.put("total", rows.size()).putArray("resultSet");
        for (long i = start; i <= Math.min(end, rows.size()); i++) {
            page.add(rows.get((int) i - 1));
        }
        return all;
    }

    @POST
    @Path("/ipextwebsite/v1/alarmreport")
    public Object alarms(String body) throws ServiceException {
        JsonNode req = read(body);
        ObjectNode crossing = JsonNodeFactory.instance.objectNode();
        ArrayNode conditions = crossing.putArray("condList");
        List<String> ids = new ArrayList<>();
        for (Map<String, String> t : StubData.csv(THRESHOLDS)) {
            int logic = Integer.parseInt(t.get("compare_logic"));
            if (t.get("res_type_id").equals(req.path("type").asText()) && logic >= 1 && logic <= OPERATORS.length) {
                ids.add("threshold" + ids.size());
                conditions.addObject().put("id", ids.get(ids.size() - 1)).put("name", t.get("indicator_id"))
                    .put("operator", OPERATORS[logic - 1]).put("value", t.get("raise_value"));
            }
        }
        if (ids.isEmpty()) {
            return answer(JsonNodeFactory.instance.objectNode().put("total", 0), req.path("startTime").asLong(), true);
        }
        crossing.put("criteria", String.join(" or ", ids));
        return answer(history.report(historyRequest(req, crossing).toString()), req.path("startTime").asLong(), true);
    }

    @POST
    @Path("/ipe2einvcollectorservice/v1/getreport")
    public Object services(String body) throws ServiceException {
        return inventory(read(body));
    }

    @POST
    @Path("/vpnexpansionservice/v1/iweb/inventory/datas")
    public Object inventoryData(String body) throws ServiceException {
        return inventory(read(body));
    }

    @GET
    @Path("/perfreportwebsite/v1/threshold/{resType}")
    public Object thresholds(@PathParam("resType") String resType) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> t : StubData.csv(THRESHOLDS)) {
            if (t.get("res_type_id").equals(resType)) {
                Map<String, Object> threshold = new LinkedHashMap<>();
                threshold.put("indicatorId", t.get("indicator_id"));
                threshold.put("resourceTypeId", resType);
                threshold.put("timePeriod", Integer.parseInt(t.get("period")));
                threshold.put("compareLogic", Integer.parseInt(t.get("compare_logic")));
                threshold.put("values", Map.of("1", Map.of("raiseValue", Double.parseDouble(t.get("raise_value")),
                    "clearValue", Double.parseDouble(t.get("clear_value")))));
                list.add(threshold);
            }
        }
        return list;
    }

    private Object inventory(JsonNode req) throws ServiceException {
        ObjectNode latest = ((ObjectNode) req.deepCopy()).put("period", 900);
        long time = Long.parseLong(new DataTimeServer().lastDataTime("tbl_data_res_" + req.path("type").asText() + "_15"));
        latest.put("startTime", time).put("endTime", time);
        return answer(history.report(historyRequest(latest, null).toString()), time, false);
    }

    /**
     * The history query of an iweb request: commonData as properties and as indicators (the history
     * server keeps those of each kind that the type has), its filter, and the extra data filter.
     */
    private static ObjectNode historyRequest(JsonNode req, ObjectNode dataFilter) {
        ObjectNode q = JsonNodeFactory.instance.objectNode();
        q.put("type", req.path("type").asText());
        q.put("period", req.path("period").asLong());
        q.put("startTime", req.path("startTime").asLong());
        q.put("endTime", req.path("endTime").asLong());
        q.set("properties", req.path("commonData").deepCopy());
        q.set("indicators", req.path("commonData").deepCopy());
        ObjectNode filter = q.putObject("filter");
        if (req.path("filter").isObject()) {
            filter.set("invFilter", req.path("filter"));
        }
        if (dataFilter != null) {
            filter.set("dataFilter", dataFilter);
        }
        if (!req.path("order").path("name").asText("").isEmpty()) {
            q.putObject("order").put("type", req.path("order").path("type").asText())
                .putObject("column").put("name", req.path("order").path("name").asText());
        }
        if (req.path("range").isObject()) {
            q.set("range", req.path("range"));
        }
        return q;
    }

    /**
     * The iweb answer of a history answer: a flat row of texts per history row, with its time when
     * it has values.
     */
    private static Object answer(Object historyAnswer, long time, boolean withValues) {
        JsonNode rsp = MAPPER.valueToTree(historyAnswer);
        ObjectNode out = JsonNodeFactory.instance.objectNode();
        out.put("total", rsp.path("total").asLong());
        out.put("time", time);
        ArrayNode rows = out.putArray("resultSet");
        for (JsonNode result : rsp.path("resultSet")) {
            for (JsonNode row : result.path("rows")) {
                ObjectNode flat = rows.addObject();
                row.path("inventory").fields().forEachRemaining(e -> flat.put(e.getKey(), text(e.getValue())));
                if (withValues) {
                    row.path("data").fields().forEachRemaining(e -> flat.put(e.getKey(), text(e.getValue())));
                    flat.put("time", String.valueOf(result.path("time").asLong()));
                }
            }
        }
        return out;
    }

    private static String text(JsonNode value) {
        return value.isNull() ? null : value.asText();
    }

    private static JsonNode read(String body) throws ServiceException {
        JsonNode req = StubData.body(body);
        if (req == null || !req.isObject() || !req.path("type").isTextual()) {
            throw new ServiceException("no iweb request with a type in the body", 400);
        }
        return req;
    }
}
