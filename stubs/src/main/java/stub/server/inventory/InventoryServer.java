/*
 * Stand-in for the inventory analysis service (/rest/perfinvolapanlyservice/v1), answering from the
 * sample model (stub.server.model.SampleModel: the instances of inventory_<type>.csv and the
 * relations of relations.csv). A type or specification that the model lacks has no instances.
 * - POST inventory/{type}/0: "attrlist" (property ids, a list's text such as "[1002, 1008]"; all
 *   without it), "invIDList" (res_ins_ids, same form) and an optional JSON body (filter {criteria,
 *   propCondList [{id, invProperty, operator = != in like, values, caseSensitive}]}, order
 *   [{invProperty, sortOrder}], pageSize, pageToken = instances to skip). Answers
 *   {"addedInventoryData": [{"uniqueid", "propValues": [{"propID", "propValue"}]}]}.
 * - GET invdata/solutiontype/{solution}/resspec/{name}: "filter" (JSON object, field name to the
 *   value it must equal), "fields" (JSON array), "pageToken" (the uuid after which the page starts,
 *   in uuid order), "pageSize". Answers {"data": {res_ins_id: {"uuid", property name: value}}}.
 * - GET reldata/resspec/{name}: the relations whose source is of that type; "srcIDList" and
 *   "dstIDList" (JSON arrays of src_uuid / dst_uuid), "filter", "fields", "srcResType" and
 *   "dstResType" (a type id or name). Answers {"data": {rel_id: {field: value}}}, all text.
 * - POST analyzer/inventory/group/getTotalTreeObject and .../getTreeObjectList: "resourceID",
 *   "condition" (clauses r<type>_p<id> in(v1,v2) and r<type>_p<id> like '%v%', joined by "and"),
 *   "begin" (0-based) and "pageSize", and a JSON body of search rules [{searchKey (property id,
 *   column or name), searchValue (contained, any letter case)}]. The total is plain text; the list
 *   is [{"res_ins_id", "r<type>_p<id>": value, ...}] in res_ins_id order.
 */
package stub.server.inventory;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.QueryParam;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.stereotype.Component;

import stub.server.StubData;
import stub.server.model.SampleModel;

/**
 * Each endpoint looks its type up through SampleModel.get() and then filters, orders and pages the
 * instances or relations in memory. Request texts go through read(), so a missing or blank body or
 * parameter becomes an empty object whose path() lookups miss, and filters or field lists then
 * restrict nothing. texts() and listText() give null for "not given" and a list otherwise, so an
 * absent list keeps everything while an empty one matches nothing. Order entries are applied as
 * successive stable sorts, so the last entry is the main key. Both tree endpoints share
 * treeObjects(), so the total counts the rows that the list pages through.
 */
@Component
@Path("/perfinvolapanlyservice/v1")
public class InventoryServer {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final Pattern CLAUSE = Pattern.compile(
        "(?i)(r\\d+_p\\d+)\\s+(?:in\\s*\\(([^)]*)\\)|like\\s+'([^']*)')");

    @POST
    @Path("/inventory/{type}/{flag}")
    public String inventory(@PathParam("type") String type, @QueryParam("attrlist") String attrList,
        @QueryParam("invIDList") String invIdList, String body) throws ServiceException {
        SampleModel.Spec spec = SampleModel.get().spec(type);
        ObjectNode answer = MAPPER.createObjectNode();
        ArrayNode added = answer.putArray("addedInventoryData");
        if (spec == null) {
            return answer.toString();
        }
        List<String> attrs = listText(attrList);
        List<String> ids = listText(invIdList);
        JsonNode req = read(body);
        List<SampleModel.Instance> found = new ArrayList<>();
        for (SampleModel.Instance ins : spec.instances) {
            if ((ids == null || ids.contains(String.valueOf(ins.id))) && matches(spec, ins, req.path("filter"))) {
                found.add(ins);
            }
        }
        for (JsonNode order : req.path("order")) {
            String prop = spec.propertyId(order.path("invProperty").asText());
            Comparator<SampleModel.Instance> by = Comparator.comparing(i -> String.valueOf(i.values.get(prop)));
            found.sort("desc".equalsIgnoreCase(order.path("sortOrder").asText()) ? by.reversed() : by);
        }
        int skip = req.path("pageToken").asInt(0);
        int size = req.path("pageSize").asInt(0) > 0 ? req.path("pageSize").asInt() : Integer.MAX_VALUE;
        for (SampleModel.Instance ins : found.subList(Math.min(skip, found.size()), found.size())) {
            if (added.size() >= size) {
                break;
            }
            ObjectNode node = added.addObject().put("uniqueid", ins.id);
            ArrayNode values = node.putArray("propValues");
            ins.values.forEach((prop, value) -> {
                if (attrs == null || attrs.contains(prop)) {
                    values.addObject().put("propID", Integer.parseInt(prop)).put("propValue", value);
                }
            });
        }
        return answer.toString();
    }

    @GET
    @Path("/invdata/solutiontype/{solution}/resspec/{name}")
    public String invData(@PathParam("name") String name, @QueryParam("filter") String filter,
        @QueryParam("fields") String fields, @QueryParam("pageToken") String pageToken,
        @QueryParam("pageSize") String pageSize) throws ServiceException {
        SampleModel.Spec spec = SampleModel.get().spec(name);
        List<SampleModel.Instance> found = new ArrayList<>();
        JsonNode equal = read(filter);
        if (spec != null) {
            for (SampleModel.Instance ins : spec.instances) {
                boolean after = pageToken == null || pageToken.isEmpty() || spec.uuid(ins).compareTo(pageToken) > 0;
                if (after && equalsAll(spec.fields(ins), equal)) {
                    found.add(ins);
                }
            }
            found.sort(Comparator.comparing(spec::uuid));
        }
        int size = pageSize == null || !pageSize.matches("\\d+") ? Integer.MAX_VALUE : Integer.parseInt(pageSize);
        ObjectNode data = MAPPER.createObjectNode();
        for (SampleModel.Instance ins : found.subList(0, Math.min(size, found.size()))) {
            data.set(String.valueOf(ins.id), pick(spec.fields(ins), read(fields)));
        }
        return "{\"data\":" + data + "}";
    }

    @GET
    @Path("/reldata/resspec/{name}")
    public String relData(@PathParam("name") String name, @QueryParam("srcIDList") String srcIds,
        @QueryParam("dstIDList") String dstIds, @QueryParam("filter") String filter,
        @QueryParam("fields") String fields, @QueryParam("srcResType") String srcResType,
        @QueryParam("dstResType") String dstResType) throws ServiceException {
        SampleModel model = SampleModel.get();
        SampleModel.Spec spec = model.spec(name);
        List<String> src = texts(read(srcIds));
        List<String> dst = texts(read(dstIds));
        JsonNode equal = read(filter);
        ObjectNode data = MAPPER.createObjectNode();
        for (Map<String, String> rel : model.relations()) {
            if (spec != null && String.valueOf(spec.id).equals(rel.get("src_restype"))
                && (src == null || src.contains(rel.get("src_uuid")))
                && (dst == null || dst.contains(rel.get("dst_uuid")))
                && isType(rel.get("src_restype"), srcResType) && isType(rel.get("dst_restype"), dstResType)
                && equalsAll(rel, equal)) {
                data.set(rel.get("rel_id"), pick(rel, read(fields)));
            }
        }
        return "{\"data\":" + data + "}";
    }

    @POST
    @Path("/analyzer/inventory/group/getTotalTreeObject")
    public String totalTreeObject(@QueryParam("resourceID") String resourceId,
        @QueryParam("condition") String condition, String searchRules) throws ServiceException {
        return String.valueOf(treeObjects(resourceId, condition, searchRules).size());
    }

    @POST
    @Path("/analyzer/inventory/group/getTreeObjectList")
    public String treeObjectList(@QueryParam("resourceID") String resourceId,
        @QueryParam("condition") String condition, @QueryParam("begin") String begin,
        @QueryParam("pageSize") String pageSize, String searchRules) throws ServiceException {
        List<ObjectNode> rows = treeObjects(resourceId, condition, searchRules);
        int from = begin != null && begin.matches("\\d+") ? Math.min(Integer.parseInt(begin), rows.size()) : 0;
        int size = pageSize != null && pageSize.matches("\\d+") ? Integer.parseInt(pageSize) : rows.size();
        return MAPPER.createArrayNode().addAll(rows.subList(from, Math.min(from + size, rows.size()))).toString();
    }

    private List<ObjectNode> treeObjects(String resourceId, String condition, String searchRules)
        throws ServiceException {
        SampleModel.Spec spec = SampleModel.get().spec(resourceId);
        List<ObjectNode> rows = new ArrayList<>();
        if (spec == null) {
            return rows;
        }
        JsonNode rules = read(searchRules);
        List<SampleModel.Instance> instances = new ArrayList<>(spec.instances);
        instances.sort(Comparator.comparingLong(i -> i.id));
        for (SampleModel.Instance ins : instances) {
            if (!meetsCondition(spec, ins, condition) || !meetsSearch(spec, ins, rules)) {
                continue;
            }
            ObjectNode row = MAPPER.createObjectNode().put("res_ins_id", String.valueOf(ins.id));
            ins.values.forEach((prop, value) -> row.put("r" + spec.id + "_p" + prop, value));
            rows.add(row);
        }
        return rows;
    }

    private static boolean meetsCondition(SampleModel.Spec spec, SampleModel.Instance ins, String condition) {
        if (condition == null || condition.trim().isEmpty()) {
            return true;
        }
        Matcher m = CLAUSE.matcher(condition);
        while (m.find()) {
            String value = ins.values.get(spec.propertyId(m.group(1)));
            if (value == null) {
                return false;
            }
            if (m.group(2) != null) {
                List<String> in = new ArrayList<>();
                for (String v : m.group(2).split(",")) {
                    in.add(v.trim().replaceAll("^'|'$", ""));
                }
                if (!in.contains(value)) {
                    return false;
                }
            } else if (!like(value, m.group(3), false)) {
                return false;
            }
        }
        return true;
    }

    private static boolean meetsSearch(SampleModel.Spec spec, SampleModel.Instance ins, JsonNode rules) {
        for (JsonNode rule : rules) {
            String value = rule.path("searchValue").asText("");
            if (value.isEmpty()) {
                continue;
            }
            String actual = ins.values.get(spec.propertyId(rule.path("searchKey").asText()));
            if (actual == null || !actual.toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the instance meets the inventory filter: its conditions combined as its criteria says
     * ("a and b", "a or b"; all of them without criteria).
     */
    private static boolean matches(SampleModel.Spec spec, SampleModel.Instance ins, JsonNode filter) {
        Map<String, Boolean> met = new LinkedHashMap<>();
        for (JsonNode cond : filter.path("propCondList")) {
            met.put(cond.path("id").asText(), meets(spec, ins, cond));
        }
        String criteria = filter.path("criteria").asText("").replaceAll("[()]", " ").trim();
        if (criteria.isEmpty()) {
            return !met.containsValue(false);
        }
        for (String any : criteria.split("(?i)\\s+or\\s+")) {
            boolean all = true;
            for (String id : any.split("(?i)\\s+and\\s+")) {
                all &= met.getOrDefault(id.trim(), false);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private static boolean meets(SampleModel.Spec spec, SampleModel.Instance ins, JsonNode cond) {
        String value = ins.values.get(spec.propertyId(cond.path("invProperty").asText()));
        boolean caseSensitive = cond.path("caseSensitive").asBoolean(true);
        List<String> values = texts(cond.path("values"));
        boolean any = false;
        for (String v : values == null ? List.<String>of() : values) {
            any |= value != null && ("like".equalsIgnoreCase(cond.path("operator").asText())
                ? like(value, v, caseSensitive) : caseSensitive ? value.equals(v) : value.equalsIgnoreCase(v));
        }
        return "!=".equals(cond.path("operator").asText()) != any;
    }

    private static boolean like(String value, String pattern, boolean caseSensitive) {
        StringBuilder regex = new StringBuilder(caseSensitive ? "" : "(?i)");
        for (String part : pattern.split("%", -1)) {
            regex.append(Pattern.quote(part)).append(".*");
        }
        return value.matches(regex.substring(0, regex.length() - 2));
    }

    private static boolean isType(String typeId, String asked) {
        if (asked == null || asked.isEmpty()) {
            return true;
        }
        SampleModel.Spec spec = SampleModel.get().spec(asked);
        return spec != null && String.valueOf(spec.id).equals(typeId);
    }

    private static boolean equalsAll(Map<String, String> record, JsonNode filter) {
        for (Map.Entry<String, JsonNode> e : (Iterable<Map.Entry<String, JsonNode>>) filter::fields) {
            if (!e.getValue().asText().equals(record.get(e.getKey()))) {
                return false;
            }
        }
        return true;
    }

    private static ObjectNode pick(Map<String, String> record, JsonNode fields) {
        ObjectNode node = MAPPER.createObjectNode();
        List<String> wanted = texts(fields);
        record.forEach((k, v) -> {
            if (wanted == null || wanted.contains(k)) {
                node.put(k, v);
            }
        });
        return node;
    }

    /**
     * The texts of a JSON array, null when it is not one (not asked).
     */
    private static List<String> texts(JsonNode array) {
        if (!array.isArray()) {
            return null;
        }
        List<String> texts = new ArrayList<>();
        array.forEach(v -> texts.add(v.asText()));
        return texts;
    }

    /**
     * The items of a list's text such as "[1002, 1008]", null when there is none.
     */
    private static List<String> listText(String list) {
        if (list == null || list.trim().isEmpty()) {
            return null;
        }
        List<String> items = new ArrayList<>();
        for (String item : list.replaceAll("^\\s*\\[|]\\s*$", "").split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim().replaceAll("^\"|\"$", ""));
            }
        }
        return items;
    }

    private static JsonNode read(String json) throws ServiceException {
        JsonNode node = StubData.body(json);
        return node == null ? MAPPER.createObjectNode() : node;
    }
}
