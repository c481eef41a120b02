/*
 * Stand-in for the servers that tell the latest data time of a resource type and period: the OLAP
 * service (GET /rest/perfolapservice/v2/lastdatatime/tablename/{tableName}, a new-model or
 * tbl_data_res table name) and the calculator service (GET
 * /rest/misara/svc-calculator/v1/datatime/resspecid/{resSpecId}/period/{periodMinutes}, with an
 * optional "filter" parameter in the history filter's JSON form). Both answer the latest __time
 * (ms) of the sample data that matches, as plain text, or 0 when there is none.
 */
package stub.server.perfdata;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;

import org.springframework.stereotype.Component;

@Component
@Path("/")
public class DataTimeServer {
    @GET
    @Path("/perfolapservice/v2/lastdatatime/tablename/{tableName}")
    @Produces("text/plain")
    public String lastDataTime(@PathParam("tableName") String tableName) throws ServiceException {
        ObjectNode req = JsonNodeFactory.instance.objectNode();
        req.put("type", tableName);
        return latest(req);
    }

    @GET
    @Path("/misara/svc-calculator/v1/datatime/resspecid/{resSpecId}/period/{period}")
    @Produces("text/plain")
    public String dataTime(@PathParam("resSpecId") String resSpecId, @PathParam("period") String period,
        @QueryParam("filter") String filter) throws ServiceException {
        ObjectNode req = JsonNodeFactory.instance.objectNode();
        req.put("type", resSpecId);
        req.put("period", period.matches("\\d+") ? Long.parseLong(period) * 60 : 0);
        if (filter != null && !filter.isEmpty() && !"null".equals(filter)) {
            req.set("filter", HistoryDataServer.read(filter));
        }
        return latest(req);
    }

    private static String latest(ObjectNode req) throws ServiceException {
        req.putArray("stat").addObject().put("name", "latest").put("formula", "max(time_id)");
        PerfQuery query = PerfQuery.of(req, PerfQuery.Mode.OLAP);
        if (query == null) {
            return "0";
        }
        for (com.fasterxml.jackson.databind.JsonNode result : query.run().path("resultSet")) {
            for (com.fasterxml.jackson.databind.JsonNode row : result.path("rows")) {
                return row.path("data").path("latest").isNumber() ? String.valueOf(row.path("data").path("latest").asLong()) : "0";
            }
        }
        return "0";
    }
}
