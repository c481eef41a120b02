/*
 * Stand-in for the query engine (ODAE, /rest/odae/v1): TQL queries answered in csv style, and the
 * dump (export task) service, both over the sample data set (PerfStore, stubs/data).
 *
 * - POST queryengine/tql/query/bycsvstyle, body {"tql": "..."}: the TQL rewritten into H2 SQL
 *   (table options such as ['datasource'='rdb'] dropped, "x contains 'v'" / "not contains" as
 *   (NOT) LIKE '%v%' unless v holds a %, "is [not] empty" as IS [NOT] NULL, a full join as
 *   a left join, a closing "order by cast(alias as type)" on an outer query) and run; the answer
 *   is {"data": [[column labels], [values], ...]}; a __time column is ISO-8601 text. A TQL that
 *   does not run is answered 400.
 * - POST dump/export, body: the export task request (type = table name, properties, indicators,
 *   stat, groupBy, filter, order): the rows are computed at once; answer {"data": {"exportId"},
 *   "retCode": 0, "retInfo"}.
 * - GET dump/export/{taskId}?detail=: {"data": [{"exportId", "status": "success", "statusInfo",
 *   "total"}], "retCode": 0, "retInfo", "total": row count}.
 * - GET dump/export/{taskId}/data?count=N: the task's next N rows, {"total", "header", "datas",
 *   "statusInfo"}; header and cells as text, time_id in ms.
 */
package stub.server.perfdata;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.QueryParam;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.stereotype.Component;

@Component
@Path("/odae/v1")
public class QueryEngineServer {
    private static final Pattern OPTIONS = Pattern.compile("\\[\\s*'[^']*'\\s*=\\s*'[^']*'\\s*]");

    private static final Pattern CONTAINS = Pattern.compile(
        "(?i)\\b(not\\s+)?contains\\s*(?:\\(\\s*'((?:[^']|'')*)'\\s*\\)|'((?:[^']|'')*)')");

    /**
     * A TQL that ends in an order by a cast of one of its select aliases, which H2 takes only from an
     * outer query.
     */
    private static final Pattern CAST_ORDER = Pattern.compile(
        "(?is)^(\\s*select\\b.*)\\border\\s+by\\s+(cast\\s*\\(\\s*\\w+\\s+as\\s+\\w+\\s*\\))\\s*$");

    private final Map<String, Task> tasks = new ConcurrentHashMap<>();

    @POST
    @Path("/queryengine/tql/query/bycsvstyle")
    public Object query(String body) throws ServiceException {
        String tql = HistoryDataServer.read(body).path("tql").asText("");
        List<Map<String, Object>> rows;
        try {
            rows = PerfStore.get().query(toSql(tql), List.of());
        } catch (SQLException e) {
            throw new ServiceException("TQL failed: " + e.getMessage(), 400);
        }
        ObjectNode rsp = JsonNodeFactory.instance.objectNode();
        ArrayNode data = rsp.putArray("data");
        if (!rows.isEmpty()) {
            ArrayNode header = data.addArray();
            rows.get(0).keySet().forEach(header::add);
        }
        for (Map<String, Object> row : rows) {
            data.addArray().addAll(values(row));
        }
        return rsp;
    }

    private static List<JsonNode> values(Map<String, Object> row) {
        List<JsonNode> values = new ArrayList<>();
        for (Object v : row.values()) {
            values.add(v == null ? JsonNodeFactory.instance.nullNode()
                : v instanceof Number ? JsonNodeFactory.instance.numberNode(new java.math.BigDecimal(PerfStore.text(v)))
                : JsonNodeFactory.instance.textNode(String.valueOf(v)));
        }
        return values;
    }

    /**
     * The few TQL forms that the service writes, as H2 SQL.
     */
    static String toSql(String tql) {
        String sql = OPTIONS.matcher(tql).replaceAll("");
        Matcher m = CONTAINS.matcher(sql);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String value = m.group(2) != null ? m.group(2) : m.group(3);
            String pattern = value.contains("%") ? value : "%" + value + "%";
            m.appendReplacement(out, Matcher.quoteReplacement((m.group(1) == null ? "like '" : "not like '") + pattern + "'"));
        }
        m.appendTail(out);
        sql = CAST_ORDER.matcher(out).replaceAll("select * from ($1) q order by $2");
        return sql.replaceAll("(?i)\\bis\\s+not\\s+empty\\b", "is not null")
            .replaceAll("(?i)\\bis\\s+empty\\b", "is null")
            .replaceAll("(?i)\\bfull\\s+(outer\\s+)?join\\b", "left join");
    }

    @POST
    @Path("/dump/export")
    public Object createTask(String body) throws ServiceException {
        JsonNode req = HistoryDataServer.read(body);
        PerfQuery query = PerfQuery.of(req, PerfQuery.Mode.OLAP);
        Task task = new Task();
        List<String> names = new ArrayList<>();
        if (query != null && !query.stats.isEmpty()) {
            names.addAll(query.groupBy.keySet());
            names.addAll(query.stats.keySet());
        } else {
            req.path("properties").forEach(p -> names.add(p.asText()));
            req.path("indicators").forEach(i -> names.add(i.asText()));
        }
        if (query != null) {
            for (JsonNode result : query.run().path("resultSet")) {
                for (JsonNode row : result.path("rows")) {
                    List<String> cells = new ArrayList<>();
                    for (String name : names) {
                        cells.add(cell(name, result, row));
                    }
                    task.rows.add(cells);
                }
            }
        }
        task.header.addAll(names);
        String id = UUID.randomUUID().toString();
        tasks.put(id, task);
        ObjectNode rsp = JsonNodeFactory.instance.objectNode();
        rsp.putObject("data").put("exportId", id);
        rsp.put("retCode", 0);
        rsp.put("retInfo", "success");
        return rsp;
    }

    private static String cell(String name, JsonNode result, JsonNode row) {
        JsonNode value = row.path("inventory").has(name) ? row.path("inventory").get(name) : row.path("data").get(name);
        if (value == null && ("time_id".equalsIgnoreCase(name) || "__time".equalsIgnoreCase(name))) {
            return result.path("time").asText();
        }
        if (value == null && ("res_ins_id".equalsIgnoreCase(name) || "id".equalsIgnoreCase(name))) {
            return row.path("resId").asText();
        }
        return value == null || value.isNull() ? "" : PerfStore.text(value.isNumber() ? value.doubleValue() : value.asText());
    }

    @GET
    @Path("/dump/export/{taskId}")
    public Object taskStatus(@PathParam("taskId") String taskId, @QueryParam("detail") String detail)
        throws ServiceException {
        Task task = task(taskId);
        ObjectNode rsp = JsonNodeFactory.instance.objectNode();
        rsp.putArray("data").addObject().put("exportId", taskId).put("status", "success").put("statusInfo", "")
            .put("total", task.rows.size());
        rsp.put("retCode", 0);
        rsp.put("retInfo", "success");
        rsp.put("total", task.rows.size());
        return rsp;
    }

    @GET
    @Path("/dump/export/{taskId}/data")
    public Object taskData(@PathParam("taskId") String taskId, @QueryParam("count") int count)
        throws ServiceException {
        Task task = task(taskId);
        ObjectNode rsp = JsonNodeFactory.instance.objectNode();
        rsp.put("total", task.rows.size());
        ArrayNode header = rsp.putArray("header");
        task.header.forEach(header::add);
        ArrayNode datas = rsp.putArray("datas");
        synchronized (task) {
            for (int end = Math.min(task.rows.size(), task.next + Math.max(0, count)); task.next < end; task.next++) {
                ArrayNode cells = datas.addArray();
                task.rows.get(task.next).forEach(cells::add);
            }
        }
        rsp.put("statusInfo", "success");
        return rsp;
    }

    private Task task(String taskId) throws ServiceException {
        Task task = taskId == null ? null : tasks.get(taskId);
        if (task == null) {
            throw new ServiceException("no export task " + taskId, 404);
        }
        return task;
    }

    /**
     * The rows of one export task and how far they have been read.
     */
    private static final class Task {
        private final List<String> header = new ArrayList<>();

        private final List<List<String>> rows = new ArrayList<>();

        private int next;
    }
}
