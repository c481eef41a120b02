/*
 * Stand-in support for the performance data servers: one query over a table of the sample data
 * (PerfStore) as the history and OLAP requests describe it: resource type and period, time window,
 * properties and indicators (bare ids, column names or "id"), a filter (property, indicator and
 * extra conditions whose expressions a criteria text combines; "like" and "contains" match text of
 * any letter case, as the callers ask 'PTN' and '%ptn%' of the same NE type), statistics (formulas)
 * with their group-by columns, a having text, an order and a 1-based record range. Values of the
 * request go into the SQL as parameters; names and formulas only as checked columns and words.
 */
package stub.server.perfdata;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PerfQuery {
    private static final Pattern WORD = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*|\\d+(\\.\\d+)?|\\S");

    private static final Set<String> FORMULA_WORDS = Set.of("sum", "avg", "max", "min", "count", "case", "when",
        "then", "else", "end", "and", "or", "not", "filter", "where", "is", "null", "abs", "round", "distinct", "in");

    private static final Pattern HAVING = Pattern.compile("\\s*([A-Za-z0-9_]+)\\s*(>=|<=|!=|<>|=|>|<)\\s*(-?[0-9.]+)\\s*");

    final PerfStore.Table table;

    /**
     * Output key to column, for properties (inventory) and indicators (data) of a plain query.
     */
    final Map<String, String> props = new LinkedHashMap<>();

    final Map<String, String> inds = new LinkedHashMap<>();

    /**
     * Output key to SQL aggregate and to group-by column, for a statistics query.
     */
    final Map<String, String> stats = new LinkedHashMap<>();

    final Map<String, String> groupBy = new LinkedHashMap<>();

    private final StringBuilder where = new StringBuilder("1 = 1");

    private final List<Object> params = new ArrayList<>();

    private final StringBuilder having = new StringBuilder();

    private final List<Object> havingParams = new ArrayList<>();

    private String order;

    private long rangeStart;

    private long rangeEnd;

    /**
     * Statistics also per time point (ANALYZE without groupBys), the time of each result.
     */
    private boolean byTime;

    /**
     * Start of the time window (ms), the time of a statistics result without a time column.
     */
    long startTime;

    /**
     * A new-model (TINYF_OLAP_...) table, whose rows carry their instance as inventory "id".
     */
    private final boolean newModel;

    PerfQuery(PerfStore.Table table, boolean newModel) {
        this.table = table;
        this.newModel = newModel;
    }

    /**
     * What a request asks: rows of properties and indicators (PLAIN); statistics by its group-by
     * columns (OLAP); its indicators aggregated by their aggregation type per instance and its
     * lastColumns (USER_DEFINE) or per its groupBys, else per instance and time point, of its
     * selectObjs (ANALYZE).
     */
    enum Mode { PLAIN, OLAP, USER_DEFINE, ANALYZE }

    /**
     * The query of a history or OLAP request, or null when the sample data has no table for it.
     */
    static PerfQuery of(JsonNode req, Mode mode) throws ServiceException {
        String type = req.path("type").asText(null);
        PerfStore.Table table = PerfStore.get().table(type, req.path("period").asLong());
        if (table == null) {
            return null;
        }
        PerfQuery q = new PerfQuery(table, type.toUpperCase(Locale.ENGLISH).startsWith("TINYF_"));
        q.time(req.path("startTime"), req.path("endTime"));
        q.filter(req.path("filter"));
        if (mode == Mode.PLAIN || mode == Mode.OLAP && !req.path("stat").elements().hasNext()) {
            for (JsonNode p : req.path("properties")) {
                q.column(q.props, p.asText(), 'p');
            }
            for (JsonNode i : req.path("indicators")) {
                q.column(q.inds, i.asText(), 'i');
            }
        } else if (mode == Mode.OLAP) {
            for (JsonNode s : req.path("stat")) {
                q.stats.put(checkedKey(s.path("name").asText()), q.formula(s.path("formula").asText()));
            }
            for (JsonNode g : req.path("groupBy")) {
                q.column(q.groupBy, g.asText(), 'p');
            }
        } else {
            JsonNode groups = req.path("groupBys");
            if (mode == Mode.USER_DEFINE || !groups.elements().hasNext()) {
                q.byTime = mode == Mode.ANALYZE;
                q.groupBy.put("res_ins_id", "res_ins_id");
                groups = mode == Mode.USER_DEFINE ? req.path("lastColumns") : req.path("properties");
            }
            for (JsonNode g : groups) {
                q.column(q.groupBy, g.asText(), 'p');
            }
            q.aggregate(req.path("indicators"));
            q.selectObjs(req.path("selectObjs"));
        }
        q.order(req.path("order"));
        q.range(req.path("range"));
        q.having(req.path("having").asText(""));
        return q;
    }

    private void selectObjs(JsonNode ids) {
        if (ids.size() > 0) {
            where.append(" and res_ins_id in (").append("?, ".repeat(ids.size() - 1)).append("?)");
            ids.forEach(id -> params.add(id.asText()));
        }
    }

    void time(JsonNode start, JsonNode end) {
        if (start.isNumber()) {
            startTime = start.asLong();
            where.append(" and __time >= ?");
            params.add(startTime);
        }
        if (end.isNumber()) {
            where.append(" and __time <= ?");
            params.add(end.asLong());
        }
    }

    /**
     * Adds a requested name that the table holds; names it does not hold are left out, as the
     * servers leave out what they do not keep.
     */
    void column(Map<String, String> target, String name, char kind) throws ServiceException {
        String col = table.column(checkedKey(name.replace('.', '_')), kind);
        if (col != null) {
            target.put(name, col);
        }
    }

    /**
     * Indicators with their aggregation type (user-defined and analyze queries) as statistics:
     * 1/21 avg, 2/22 sum, 3/23 max, 4/24 min.
     */
    void aggregate(JsonNode indicators) throws ServiceException {
        for (JsonNode i : indicators) {
            String id = i.path("indicatorId").asText();
            String col = table.column(checkedKey(id), 'i');
            if (col != null) {
                String type = i.path("aggregationType").asText("1");
                String fn = type.endsWith("2") ? "sum" : type.endsWith("3") ? "max" : type.endsWith("4") ? "min" : "avg";
                stats.put(id, fn + "(" + col + ")");
            }
        }
    }

    void filter(JsonNode filter) throws ServiceException {
        List<String> parts = new ArrayList<>();
        condition(filter.path("invFilter"), 'p', parts);
        condition(filter.path("dataFilter"), 'i', parts);
        condition(filter.path("extFilter"), 'p', parts);
        if (!parts.isEmpty()) {
            String op = "or".equalsIgnoreCase(filter.path("operator").asText("").trim()) ? " or " : " and ";
            where.append(" and (").append(String.join(op, parts)).append(')');
        }
    }

    private void condition(JsonNode cond, char kind, List<String> parts) throws ServiceException {
        Map<String, String> byId = new LinkedHashMap<>();
        Map<String, List<Object>> paramsById = new LinkedHashMap<>();
        int n = 0;
        for (JsonNode e : cond.path("condList")) {
            List<Object> p = new ArrayList<>();
            String id = e.hasNonNull("id") ? e.path("id").asText() : "c" + n;
            byId.put(id, expression(e, kind, p));
            paramsById.put(id, p);
            n++;
        }
        if (byId.isEmpty()) {
            return;
        }
        String criteria = cond.path("criteria").asText("").trim();
        StringBuilder sql = new StringBuilder();
        if (criteria.isEmpty()) {
            for (String id : byId.keySet()) {
                sql.append(sql.length() == 0 ? "" : " and ").append(byId.get(id));
                params.addAll(paramsById.get(id));
            }
        } else {
            Matcher m = Pattern.compile("[A-Za-z0-9_.-]+|[()]|\\S").matcher(criteria);
            while (m.find()) {
                String t = m.group();
                String lower = t.toLowerCase(Locale.ENGLISH);
                if (byId.containsKey(t)) {
                    sql.append(byId.get(t));
                    params.addAll(paramsById.get(t));
                } else if ("and".equals(lower) || "or".equals(lower) || "not".equals(lower)) {
                    sql.append(' ').append(lower).append(' ');
                } else if ("(".equals(t) || ")".equals(t)) {
                    sql.append(t);
                } else {
                    throw new ServiceException("criteria refers to no condition: " + t, 400);
                }
            }
        }
        parts.add('(' + sql.toString() + ')');
    }

    private String expression(JsonNode e, char kind, List<Object> p) throws ServiceException {
        String name = e.path("name").asText();
        String col = table.column(checkedKey(name), kind);
        if (col == null) {
            col = table.column(name, (char) 0);
        }
        if (col == null) {
            throw new ServiceException("unknown column in filter: " + name, 400);
        }
        String op = e.path("operator").asText("").trim().toLowerCase(Locale.ENGLISH).replaceAll("\\s+", " ");
        String value = e.path("value").asText("").trim();
        if ("null".equalsIgnoreCase(value) || "empty".equalsIgnoreCase(value)) {
            if (op.equals("is") || op.equals("=") || op.equals("==")) {
                return "(" + col + " is null)";
            }
            if (op.equals("is not") || op.equals("!=") || op.equals("<>")) {
                return "(" + col + " is not null)";
            }
        }
        if (op.equals("is") || op.equals("is not")) {
            op = value.startsWith("(") ? (op.equals("is") ? "in" : "not in") : (op.equals("is") ? "=" : "!=");
        }
        switch ("less_than".equals(op) ? "<" : op) {
            case "=": case "==": case "!=": case "<>": case ">": case ">=": case "<": case "<=":
                p.add(unquote(value));
                return "(" + col + " " + ("==".equals(op) ? "=" : "less_than".equals(op) ? "<" : op) + " ?)";
            case "like": case "not like": case "contains": case "not contains":
                String text = unquote(value);
                p.add(text.contains("%") ? text : "%" + text + "%");
                return "(lower(" + col + ")" + (op.startsWith("not") ? " not like lower(?))" : " like lower(?))");
            case "in": case "not in":
                List<String> items = list(value);
                if (items.isEmpty()) {
                    return op.equals("in") ? "(1 = 0)" : "(1 = 1)";
                }
                p.addAll(items);
                return "(" + col + (op.equals("in") ? " in (" : " not in (") + "?, ".repeat(items.size() - 1) + "?))";
            default:
                throw new ServiceException("unknown filter operator: " + op, 400);
        }
    }

    void order(JsonNode order) throws ServiceException {
        String name = order.path("column").path("name").asText("");
        if (name.isEmpty()) {
            return;
        }
        String dir = "desc".equalsIgnoreCase(order.path("type").asText()) ? " desc" : " asc";
        String col = table.column(checkedKey(name), "inventory".equals(order.path("column").path("type").asText()) ? 'p' : 'i');
        if (col == null) {
            col = table.column(name, (char) 0);
        }
        if (!stats.isEmpty()) {
            col = stats.containsKey(name) ? stats.get(name) : groupBy.containsValue(col) ? col : null;
        }
        if (col != null) {
            this.order = col + dir + " nulls last";
        }
    }

    void range(JsonNode range) {
        rangeStart = Math.max(1, range.path("start").asLong(1));
        rangeEnd = range.path("end").asLong(0);
    }

    /**
     * The having text of user-defined queries: "<column><op><number>" parts joined by "and", each on
     * the aggregate of that indicator; other texts (such as "1+1=2") are always true.
     */
    private void having(String text) {
        for (String part : text.split("(?i)\\s+and\\s+")) {
            Matcher m = HAVING.matcher(part);
            String col = m.matches() ? table.column(m.group(1), 'i') : null;
            if (col != null) {
                String aggregate = stats.values().stream().filter(v -> v.endsWith("(" + col + ")")).findFirst()
                    .orElse("avg(" + col + ")");
                having.append(having.length() == 0 ? "" : " and ").append(aggregate).append(' ')
                    .append(m.group(2)).append(" ?");
                havingParams.add(Double.valueOf(m.group(3)));
            }
        }
    }

    /**
     * A statistic's formula with every word checked: aggregate functions and SQL words as they
     * are, other names only when the table holds them.
     */
    String formula(String text) throws ServiceException {
        StringBuilder sql = new StringBuilder();
        Matcher m = WORD.matcher(text);
        while (m.find()) {
            String t = m.group();
            String lower = t.toLowerCase(Locale.ENGLISH);
            if (FORMULA_WORDS.contains(lower) || t.matches("\\d+(\\.\\d+)?") && !(newModel && table.column(t, 'i') != null)
                || t.length() == 1 && "()*/+-<>=!,.".contains(t)) {
                sql.append(t.matches("\\w+") ? " " + t + " " : t);
            } else if (table.column(t, 'i') != null) {
                sql.append(' ').append(table.column(t, 'i')).append(' ');
            } else {
                throw new ServiceException("unknown word in formula: " + t, 400);
            }
        }
        return sql.toString();
    }

    /**
     * Runs the query: the total, and the rows of the range as result sets by time, each row with
     * its resId, data (indicators or statistics) and inventory (properties or group-by columns; a
     * new-model table's rows also carry their instance as "id").
     */
    ObjectNode run() throws ServiceException {
        boolean stat = !stats.isEmpty();
        List<String> keys = new ArrayList<>();
        List<Character> roles = new ArrayList<>();
        StringBuilder select = new StringBuilder();
        if (stat) {
            groupBy.forEach((key, col) -> add(select, keys, roles, key, col,
                "res_ins_id".equals(col) ? 'r' : "__time".equals(col) || "time_id".equals(col) ? 't' : 'p'));
            stats.forEach((key, col) -> add(select, keys, roles, key, col, 'i'));
            if (byTime) {
                add(select, keys, roles, "__time", "__time", 'T');
            }
        } else {
            add(select, keys, roles, "res_ins_id", "res_ins_id", 'r');
            add(select, keys, roles, "__time", "__time", 'T');
            props.forEach((key, col) -> add(select, keys, roles, key, col, "__time".equals(col) ? 't' : 'p'));
            inds.forEach((key, col) -> add(select, keys, roles, key, col, 'i'));
        }
        String from = " from " + table.name + " where " + where
            + (stat && !groupBy.isEmpty() ? " group by " + String.join(", ", groupBy.values()) + (byTime ? ", __time" : "") : "")
            + (having.length() > 0 ? " having " + having : "");
        List<Object> all = new ArrayList<>(params);
        all.addAll(havingParams);
        String sql = "select " + select + from + " order by "
            + (order != null ? order + ", " : "") + (byTime ? "__time, " : "") + (stat ? "1" : "__time, res_ins_id")
            + (rangeEnd > 0 ? " limit " + Math.max(0, rangeEnd - rangeStart + 1) + " offset " + (rangeStart - 1) : "");
        try {
            long total = ((Number) PerfStore.get().query("select count(*) as n from (select 1 as one" + from + ")", all)
                .get(0).get("n")).longValue();
            return answer(total, PerfStore.get().query(sql, all), keys, roles);
        } catch (SQLException e) {
            throw new ServiceException("query failed: " + e.getMessage(), 400);
        }
    }

    private static void add(StringBuilder select, List<String> keys, List<Character> roles, String key, String col,
        char role) {
        select.append(select.length() == 0 ? "" : ", ").append(col).append(" as c").append(keys.size());
        keys.add(key);
        roles.add(role);
    }

    /**
     * Roles: r instance id, T time only, t time also shown, p inventory, i data.
     */
    private ObjectNode answer(long total, List<Map<String, Object>> rows, List<String> keys, List<Character> roles) {
        ObjectNode rsp = JsonNodeFactory.instance.objectNode();
        rsp.put("total", total);
        rsp.putNull("endItr");
        Map<Long, ArrayNode> byTime = new LinkedHashMap<>();
        for (Map<String, Object> row : rows) {
            ObjectNode out = JsonNodeFactory.instance.objectNode();
            ObjectNode data = JsonNodeFactory.instance.objectNode();
            ObjectNode inventory = JsonNodeFactory.instance.objectNode();
            long time = startTime;
            for (int i = 0; i < keys.size(); i++) {
                Object value = row.get("c" + i);
                char role = roles.get(i);
                if (role == 'r') {
                    out.put("resId", PerfStore.text(value));
                    if (newModel || !stats.isEmpty()) {
                        inventory.put(stats.isEmpty() ? "id" : keys.get(i), PerfStore.text(value));
                    }
                } else if (role == 'T' || role == 't') {
                    time = ((Number) value).longValue();
                    if (role == 't') {
                        inventory.put(keys.get(i), PerfStore.text(value));
                    }
                } else if (role == 'i') {
                    data.put(keys.get(i), value == null ? null : ((Number) value).doubleValue());
                } else {
                    inventory.put(keys.get(i), PerfStore.text(value));
                }
            }
            out.set("data", data);
            out.set("inventory", inventory);
            byTime.computeIfAbsent(time, t -> JsonNodeFactory.instance.arrayNode()).add(out);
        }
        ArrayNode results = rsp.putArray("resultSet");
        byTime.forEach((time, list) -> results.addObject().put("time", time).set("rows", list));
        return rsp;
    }

    private static String checkedKey(String name) throws ServiceException {
        if (name == null || !PerfStore.NAME.matcher(name.trim()).matches()) {
            throw new ServiceException("bad name: " + name, 400);
        }
        return name.trim();
    }

    private static String unquote(String value) {
        String v = value.trim();
        return v.length() >= 2 && v.startsWith("'") && v.endsWith("'") ? v.substring(1, v.length() - 1).replace("''", "'") : v;
    }

    /**
     * The items of an "in" value: "('a','b')", "(1, 2)" or "[a, b]".
     */
    private static List<String> list(String value) {
        String v = value.trim();
        if (v.startsWith("(") && v.endsWith(")") || v.startsWith("[") && v.endsWith("]")) {
            v = v.substring(1, v.length() - 1);
        }
        List<String> items = new ArrayList<>();
        Matcher m = Pattern.compile("'((?:[^']|'')*)'|([^,\\s][^,]*)").matcher(v);
        while (m.find()) {
            items.add(m.group(1) != null ? m.group(1).replace("''", "'") : m.group(2).trim());
        }
        return items;
    }
}
