/*
 * Stand-in for the alarm services' performance thresholds, answering from stubs/data/thresholds.csv
 * (one row per level; a row without uuid is a threshold of the whole type, one with a uuid a
 * single-resource threshold). "type" is a resource type id, also as JSON text ("2030", "\"2030\"").
 * - GET /rest/misara/svc-alarm/v1/threshold ("type", "flag" ignored): the type's thresholds,
 *   [{"indicatorId", "resourceTypeId", "compareLogic", "values": {level: {"raiseValue",
 *   "clearValue"}}}];
 * - GET /rest/misara/svc-alarm/v1/threshold/singleresourcethreshold ("type", "indicator") and
 *   GET or POST .../singleresourcethreshold/get ("type"): the single-resource thresholds of the type
 *   (and indicator), the same with "uuid".
 */
package stub.server.alarm;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.QueryParam;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

import stub.server.StubData;

@Component
@Path("/")
public class ThresholdServer {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @GET
    @Path("/misara/svc-alarm/v1/threshold")
    public String thresholds(@QueryParam("type") String type) {
        return list(type, null, false);
    }

    @GET
    @Path("/misara/svc-alarm/v1/threshold/singleresourcethreshold")
    public String singleThresholds(@QueryParam("type") String type, @QueryParam("indicator") String indicator) {
        return list(type, indicator, true);
    }

    @GET
    @Path("/misara/svc-alarm/v1/threshold/singleresourcethreshold/get")
    public String allSingleThresholds(@QueryParam("type") String type) {
        return list(type, null, true);
    }

    @POST
    @Path("/misara/svc-alarm/v1/threshold/singleresourcethreshold/get")
    public String allSingleThresholdsPost(@QueryParam("type") String type) {
        return list(type, null, true);
    }

    /**
     * The thresholds of the type (and indicator when given), of single resources or of the type.
     */
    private static String list(String type, String indicator, boolean single) {
        String resType = unquote(type);
        Map<String, ObjectNode> thresholds = new LinkedHashMap<>();
        for (Map<String, String> row : StubData.csv("thresholds.csv")) {
            String uuid = row.get("uuid");
            if (!row.get("res_type_id").equals(resType) || uuid.isEmpty() == single
                || indicator != null && !row.get("indicator_id").equals(unquote(indicator))) {
                continue;
            }
            ObjectNode threshold = thresholds.computeIfAbsent(uuid + "/" + row.get("indicator_id"), k -> {
                ObjectNode node = MAPPER.createObjectNode();
                if (single) {
                    node.put("uuid", uuid);
                }
                node.put("indicatorId", Integer.parseInt(row.get("indicator_id")))
                    .put("resourceTypeId", resType).put("compareLogic", Integer.parseInt(row.get("compare_logic")));
                node.putObject("values");
                return node;
            });
            ((ObjectNode) threshold.get("values")).putObject(row.get("level"))
                .put("raiseValue", Double.parseDouble(row.get("raise_value")))
                .put("clearValue", Double.parseDouble(row.get("clear_value")));
        }
        ArrayNode list = MAPPER.createArrayNode();
        thresholds.values().forEach(list::add);
        return list.toString();
    }

    private static String unquote(String value) {
        return value == null ? "" : value.trim().replaceAll("^\"|\"$", "");
    }
}
