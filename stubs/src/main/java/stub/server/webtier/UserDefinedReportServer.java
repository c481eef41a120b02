/*
 * Stand-in for the performance report web tier's registration of user-defined reports (the URL that
 * its published file report_user_defined_report_pmsservice.json gives for the function
 * user-defined-report / sendReportDefine): POST /rest/perfreportwebsite/v1/userdefinedreport/define
 * with the body {"groupId": resource type id, "reportName": template id, "indicatorRecords":
 * [indicator ids]}. Answers the registered report with its indicators as the sample model of
 * stubs/data describes them, {"groupId", "reportName", "indicators": [{"id", "name", "unit"}]}; a
 * resource type or an indicator that the model lacks is refused (404), a body without a report
 * name too (400).
 */
package stub.server.webtier;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;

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
}
