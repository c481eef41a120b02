/*
 * Stand-in for the sign-in platform's user and region service (/rest/plat/uam/v1), a plain one with
 * no authentication, answering from stubs/data/users.json:
 * - GET _users/{userId}: the user as JSON (id, name, email, roles, region, description); a user with
 *   a region gets "$<region name>" at the end of the description, the platform's way of naming the
 *   user's city there. An unknown user is refused (404, with a JSON error body).
 * - GET regions/{regionId}: the region as JSON (id, name); an unknown one is refused the same way.
 * - GET ex/users/admuser: the name of the first user with the role Administrators, as text.
 */
package stub.server.plat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;

import java.util.Collections;

import org.springframework.stereotype.Component;

import stub.server.StubData;

@Component
@Path("/plat/uam/v1")
public class UserRegionServer {
    static final String USERS_FILE = "users.json";

    @GET
    @Path("/_users/{userId}")
    public Object user(@PathParam("userId") String userId, HttpContext context) {
        JsonNode data = StubData.json(USERS_FILE);
        JsonNode found = find(data.path("users"), userId);
        if (found == null) {
            return refuse(context, "no such user: " + userId);
        }
        ObjectNode user = found.deepCopy();
        String description = user.path("description").asText("");
        JsonNode region = find(data.path("regions"), user.path("region").asText());
        if (region != null) {
            description += "$" + region.path("name").asText();
        }
        user.put("description", description);
        return user;
    }

    @GET
    @Path("/regions/{regionId}")
    public Object region(@PathParam("regionId") String regionId, HttpContext context) {
        JsonNode region = find(StubData.json(USERS_FILE).path("regions"), regionId);
        return region == null ? refuse(context, "no such region: " + regionId) : region;
    }

    @GET
    @Path("/ex/users/admuser")
    @Produces("text/plain")
    public String adminUser() throws ServiceException {
        for (JsonNode user : StubData.json(USERS_FILE).path("users")) {
            for (JsonNode role : user.path("roles")) {
                if ("Administrators".equals(role.asText())) {
                    return user.path("name").asText();
                }
            }
        }
        throw new ServiceException("no administrator", 404);
    }

    /**
     * The entry of the list with this id, or null.
     */
    static JsonNode find(JsonNode list, String id) {
        for (JsonNode entry : list) {
            if (entry.path("id").asText().equals(id)) {
                return entry;
            }
        }
        return null;
    }

    private static Object refuse(HttpContext context, String message) {
        context.setResponseStatus(404);
        return Collections.singletonMap("error", message);
    }
}
