/*
 * Stand-in for the resource model servers, answering from the sample model (SampleModel):
 * - the system configuration service's model: GET /rest/misaRa/svc-sysconfig/v1/model/res_spec
 *   ("solution_ids", a JSON array of solution ids; all types without it) answers
 *   {"response": "<JSON text of the list of specifications>"}, and GET .../model/res_spec/{id}
 *   (a type id or name) the one specification, 404 when there is none. A specification:
 *   {"id", "solutionID", "name", "description", "inheritanceResSpecID": "[]",
 *   "propertySpecification": [{"id", "name", ...}], "indicatorSpecification": [{"id", "name",
 *   "unit", "dataType", "aggregationType", ...}]};
 * - the analysis model service: POST /rest/anlymodelservice/v1/res/metadata-detail with
 *   {"resources": [{"solution", "measurableTypes": [type id or name]}]} answers, for each entry,
 *   {"solution", "resourceList": [{"resourceType", "properties": [{"propertyId", "dataType"}],
 *   "metrics": [{"metricId", "dataType", "unit", "precision", "groupAggregationType"}]}]} with the
 *   asked types of that solution.
 */
package stub.server.model;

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

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Component;

import stub.server.StubData;

@Component
@Path("/")
public class ModelServer {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Group aggregation of the model's aggregation type numbers (1 AVG, 2 SUM, 3 MAX, 4 MIN).
     */
    private static final String[] AGGREGATIONS = {"NONE", "AVG", "SUM", "MAX", "MIN"};

    @GET
    @Path("/misaRa/svc-sysconfig/v1/model/res_spec")
    public String specs(@QueryParam("solution_ids") String solutionIds) throws ServiceException {
        Set<Integer> solutions = null;
        if (solutionIds != null && !solutionIds.isEmpty()) {
            solutions = new HashSet<>();
            for (JsonNode id : read(solutionIds)) {
                solutions.add(id.asInt());
            }
        }
        ArrayNode list = MAPPER.createArrayNode();
        for (SampleModel.Spec spec : SampleModel.get().specs()) {
            if (solutions == null || solutions.contains(spec.solutionId)) {
                list.add(spec(spec));
            }
        }
        return MAPPER.createObjectNode().put("response", list.toString()).toString();
    }

    @GET
    @Path("/misaRa/svc-sysconfig/v1/model/res_spec/{id}")
    public String spec(@PathParam("id") String id) throws ServiceException {
        SampleModel.Spec spec = SampleModel.get().spec(id);
        if (spec == null) {
            throw new ServiceException("no resource specification " + id, 404);
        }
        return spec(spec).toString();
    }

    @POST
    @Path("/anlymodelservice/v1/res/metadata-detail")
    public String metadata(String body) throws ServiceException {
        ArrayNode answer = MAPPER.createArrayNode();
        for (JsonNode resource : read(body).path("resources")) {
            String solution = resource.path("solution").asText();
            ObjectNode config = answer.addObject().put("solution", solution);
            ArrayNode resources = config.putArray("resourceList");
            for (JsonNode type : resource.path("measurableTypes")) {
                SampleModel.Spec spec = SampleModel.get().spec(type.asText());
                if (spec == null || !spec.solution.equalsIgnoreCase(solution)) {
                    continue;
                }
                ObjectNode res = resources.addObject().put("resourceType", type.asText());
                ArrayNode properties = res.putArray("properties");
                for (Map<String, String> p : spec.properties) {
                    properties.addObject().put("propertyId", p.get("prop_id")).put("dataType", p.get("type"));
                }
                ArrayNode metrics = res.putArray("metrics");
                for (Map<String, String> i : spec.indicators) {
                    int aggregation = Integer.parseInt(i.get("aggregation_type"));
                    metrics.addObject().put("metricId", i.get("ind_id")).put("dataType", i.get("data_type"))
                        .put("unit", i.get("unit")).put("precision", 2)
                        .put("groupAggregationType",
                            aggregation < AGGREGATIONS.length ? AGGREGATIONS[aggregation] : "NONE");
                }
            }
        }
        return answer.toString();
    }

    private static ObjectNode spec(SampleModel.Spec spec) {
        ObjectNode node = MAPPER.createObjectNode().put("id", spec.id).put("solutionID", spec.solutionId)
            .put("name", spec.name).put("description", spec.description).put("inheritanceResSpecID", "[]");
        ArrayNode properties = node.putArray("propertySpecification");
        for (Map<String, String> p : spec.properties) {
            properties.addObject().put("id", Integer.parseInt(p.get("prop_id"))).put("resourceSpecificationID", spec.id)
                .put("solutionId", spec.solutionId).put("name", p.get("name")).put("description", p.get("description"))
                .put("type", p.get("type")).put("isVisible", true);
        }
        ArrayNode indicators = node.putArray("indicatorSpecification");
        for (Map<String, String> i : spec.indicators) {
            indicators.addObject().put("id", Integer.parseInt(i.get("ind_id"))).put("resourceSpecificationID", spec.id)
                .put("solutionID", spec.solutionId).put("name", i.get("name")).put("description", i.get("description"))
                .put("unit", i.get("unit")).put("dataType", i.get("data_type"))
                .put("aggregationType", Integer.parseInt(i.get("aggregation_type")));
        }
        return node;
    }

    static JsonNode read(String json) throws ServiceException {
        JsonNode node = StubData.body(json);
        return node == null ? MAPPER.createObjectNode() : node;
    }
}
