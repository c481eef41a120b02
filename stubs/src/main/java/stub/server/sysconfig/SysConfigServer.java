/*
 * Stand-in for the system configuration service (svc-sysconfig), answering from stubs/data:
 * - GET /rest/misara/svc-sysconfig/v1/paraconfig: the system parameters (parameters.csv) whose
 *   "fun" and "name" equal the query parameters of those names (each only when given), as
 *   [{"fun", "name", "value"}];
 * - GET /rest/misaRa/svc-sysconfig/v1/xmlconfiginfo/value: the XML configuration entries
 *   (xmlconfig.json) whose value equals the "value" parameter, as [{"value", "elements": [{"value",
 *   "children", "additionalData": [{"name", "value"}]}]}];
 * - GET /rest/misaRa/svc-sysconfig/v2/nodemanager/properties/code: the province and city codes
 *   (nodes.csv; a row without a city is a province), as {"provinces": [{"provinceName",
 *   "provinceFullName", "provinceCode"}], "cities": [{..., "cityName", "cityFullName", "cityCode"}]};
 * - the licence server (GET .../svc-sysconfig/v1/license/..., either spelling): always refuses, 403.
 */
package stub.server.sysconfig;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.QueryParam;

import java.util.Map;

import org.springframework.stereotype.Component;

import stub.server.StubData;

@Component
@Path("/")
public class SysConfigServer {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final int FORBIDDEN = 403;

    @GET
    @Path("/misara/svc-sysconfig/v1/paraconfig")
    public String parameters(@QueryParam("fun") String fun, @QueryParam("name") String name) {
        ArrayNode list = MAPPER.createArrayNode();
        for (Map<String, String> row : StubData.csv("parameters.csv")) {
            if ((fun == null || fun.equals(row.get("fun"))) && (name == null || name.equals(row.get("name")))) {
                list.addObject().put("fun", row.get("fun")).put("name", row.get("name")).put("value", row.get("value"));
            }
        }
        return list.toString();
    }

    @GET
    @Path("/misaRa/svc-sysconfig/v1/xmlconfiginfo/value")
    public String xmlConfig(@QueryParam("value") String value) {
        ArrayNode list = MAPPER.createArrayNode();
        for (JsonNode entry : StubData.json("xmlconfig.json")) {
            if (entry.path("value").asText().equals(value)) {
                list.add(entry);
            }
        }
        return list.toString();
    }

    @GET
    @Path("/misaRa/svc-sysconfig/v2/nodemanager/properties/code")
    public String nodeCodes() {
        ObjectNode codes = MAPPER.createObjectNode();
        ArrayNode provinces = codes.putArray("provinces");
        ArrayNode cities = codes.putArray("cities");
        for (Map<String, String> row : StubData.csv("nodes.csv")) {
            ObjectNode node = MAPPER.createObjectNode().put("provinceName", row.get("province"))
                .put("provinceFullName", row.get("province_full"));
            if (row.get("city").isEmpty()) {
                provinces.add(node.put("provinceCode", row.get("province_code")));
            } else {
                cities.add(node.put("cityName", row.get("city")).put("cityFullName", row.get("city_full"))
                    .put("cityCode", row.get("city_code")));
            }
        }
        return codes.toString();
    }

    @GET
    @Path("/misara/svc-sysconfig/v1/license/{rest:.+}")
    public String licence() throws ServiceException {
        throw new ServiceException("licence refused", FORBIDDEN);
    }

    @GET
    @Path("/misaRa/svc-sysconfig/v1/license/{rest:.+}")
    public String licenceModel() throws ServiceException {
        return licence();
    }
}
