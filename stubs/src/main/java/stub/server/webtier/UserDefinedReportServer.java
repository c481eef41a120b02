/*
 * Stand-in for the performance report web tier's registration of user-defined reports (the URL that
 * its published file report_user_defined_report_pmsservice.json gives for the function
 * user-defined-report / sendReportDefine): POST /rest/perfreportwebsite/v1/userdefinedreport/define
 * with the body {"groupId": resource type id, "reportName": template id, "indicatorRecords":
 * [indicator ids]}. Answers the registered report with its indicators as the sample model of
 * stubs/data describes them, {"groupId", "reportName", "indicators": [{"id", "name", "unit"}]}; a
 * resource type or an indicator that the model lacks is refused (404), a body without a report
 * name too (400). Also the resource details (function getResourceDetails): GET
 * /rest/perfreportwebsite/v1/userdefinedreport/resource?indicatorGrpId=<resource type id> answers the
 * type as the sample model describes it, {"type", "name", "indicators": [{"name", "value" (the id),
 * "datatype", "dataUnit"}], "properties": [{"name", "value" (the id), "datatype"}]}; an unknown type
 * is refused (404).
 */
package stub.server.webtier;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.QueryParam;

import java.util.Map;

import org.springframework.stereotype.Component;

import stub.server.StubData;
import stub.server.model.SampleModel;

@Component
@Path("/perfreportwebsite/v1/userdefinedreport")
public class UserDefinedReportServer {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @POST
    @Path("/define")
    public Object define(String body) throws ServiceException {
        JsonNode req = StubData.body(body);
        if (req == null || req.path("reportName").asText().isEmpty()) {
            throw new ServiceException("the report definition names no report", 400);
        }
        SampleModel.Spec spec = SampleModel.get().spec(req.path("groupId").asText());
        if (spec == null) {
            throw new ServiceException("no resource type " + req.path("groupId").asText(), 404);
        }
        ObjectNode answer = MAPPER.createObjectNode();
        answer.put("groupId", String.valueOf(spec.id));
        answer.put("reportName", req.path("reportName").asText());
        ArrayNode indicators = answer.putArray("indicators");
        for (JsonNode id : req.path("indicatorRecords")) {
            Map<String, String> indicator = spec.indicators.stream()
                .filter(i -> i.get("ind_id").equals(id.asText())).findFirst()
                .orElseThrow(() -> new ServiceException("no indicator " + id.asText() + " of type " + spec.id, 404));
            indicators.addObject().put("id", indicator.get("ind_id")).put("name", indicator.get("description"))
                .put("unit", indicator.get("unit"));
        }
        return answer;
    }

    @GET
    @Path("/resource")
    public Object resource(@QueryParam("indicatorGrpId") String type) throws ServiceException {
        SampleModel.Spec spec = SampleModel.get().spec(type);
        if (spec == null) {
            throw new ServiceException("no resource type " + type, 404);
        }
        ObjectNode answer = MAPPER.createObjectNode();
        answer.put("type", String.valueOf(spec.id));
        answer.put("name", spec.description);
        ArrayNode indicators = answer.putArray("indicators");
        for (Map<String, String> indicator : spec.indicators) {
            indicators.addObject().put("name", indicator.get("description")).put("value", indicator.get("ind_id"))
                .put("datatype", indicator.get("data_type")).put("dataUnit", indicator.get("unit"));
        }
        ArrayNode properties = answer.putArray("properties");
        for (Map<String, String> property : spec.properties) {
            properties.addObject().put("name", property.get("description")).put("value", property.get("prop_id"))
                .put("datatype", property.get("type"));
        }
        return answer;
    }
}
