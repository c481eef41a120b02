/*
 * Stand-in for the management console's user configuration (POST /rest/mc/v1/usercfg/quary_usercfg,
 * body {"strSubSystemName", "strItemName", "strItemVal"}), answering from stubs/data/usercfg.csv:
 * {"UserCfgInfoList": [{"UserCfgInfo": [{"strSubSystemName", "strItemName", "strItemValue"}]}]}
 * with the items of that sub-system and name (an empty one matches every sub-system or name).
 */
package stub.server.plat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;

import java.util.Map;

import org.springframework.stereotype.Component;

import stub.server.StubData;

@Component
@Path("/mc/v1/usercfg")
public class UserConfigServer {

    @POST
    @Path("/quary_usercfg")
    public Object query(String body) throws ServiceException {
        JsonNode req = StubData.body(body);
        if (req == null || !req.isObject()) {
            throw new ServiceException("no request in the body", 400);
        }
        String subSystem = req.path("strSubSystemName").asText("");
        String name = req.path("strItemName").asText("");
        ObjectNode rsp = JsonNodeFactory.instance.objectNode();
        ArrayNode items = rsp.putArray("UserCfgInfoList").addObject().putArray("UserCfgInfo");
        for (Map<String, String> row : StubData.csv("usercfg.csv")) {
            if ((subSystem.isEmpty() || subSystem.equals(row.get("sub_system")))
                && (name.isEmpty() || name.equals(row.get("item_name")))) {
                items.addObject().put("strSubSystemName", row.get("sub_system"))
                    .put("strItemName", row.get("item_name")).put("strItemValue", row.get("item_value"));
            }
        }
        return rsp;
    }
}
