/*
 * Stand-in for the history data server (svc-history): its history, OLAP, user-defined, analyze,
 * 4K top-N and csv queries, answered from the sample data set (PerfStore, stubs/data). The v1 queries
 * take the request as JSON in the "request" parameter, v2/datas/olap as the body. Answers:
 * {"total", "endItr", "resultSet": [{"time", "rows": [{"resId", "data", "inventory"}]}]}; the csv
 * query writes the rows to the file "path" and answers with its path. A history query without
 * indicators is refused (400), as is a request that cannot be read or names unknown filter columns.
 */
package stub.server.perfdata;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.QueryParam;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.springframework.stereotype.Component;

import stub.server.StubData;

@Component
@Path("/misara/svc-history")
public class HistoryDataServer {

    @GET
    @Path("/v1/datas/report")
    public Object report(@QueryParam("request") String request) throws ServiceException {
        return history(read(request));
    }

    @GET
    @Path("/v1/datas/4KTopn")
    public Object topN4K(@QueryParam("request") String request, @QueryParam("type") String type,
        @QueryParam("reportID") String reportId) throws ServiceException {
        return history(read(request));
    }

    @GET
    @Path("/v1/datas/olap")
    public Object olap(@QueryParam("request") String request) throws ServiceException {
        return run(read(request), PerfQuery.Mode.OLAP);
    }

    @GET
    @Path("/v1/datas/userDefineReport")
    public Object userDefine(@QueryParam("request") String request) throws ServiceException {
        return run(read(request), PerfQuery.Mode.USER_DEFINE);
    }

    @GET
    @Path("/v1/datas/analyze/report")
    public Object analyze(@QueryParam("request") String request) throws ServiceException {
        return run(read(request), PerfQuery.Mode.ANALYZE);
    }

    /**
     * The new-model (TINYF_OLAP_...) query: statistics when it has any, else a history query.
     */
    @POST
    @Path("/v2/datas/olap")
    public Object olapV2(String body) throws ServiceException {
        JsonNode req = read(body);
        return req.path("stat").elements().hasNext() ? run(req, PerfQuery.Mode.OLAP) : history(req);
    }

    /**
     * Writes the rows of the history query to the file path (a folder gets a new file in it):
     * res_ins_id, time_id, then the requested properties and indicators; answers with the path.
     */
    @GET
    @Path("/v1/datas/csv")
    public String csv(@QueryParam("request") String request, @QueryParam("path") String path)
        throws ServiceException {
        if (path == null || path.isEmpty()) {
            throw new ServiceException("no path", 400);
        }
        JsonNode rsp = history(read(request));
        java.nio.file.Path file = java.nio.file.Paths.get(path);
        try {
            if (Files.isDirectory(file)) {
                file = file.resolve("history_" + System.nanoTime() + ".csv");
            }
            Files.createDirectories(file.toAbsolutePath().getParent());
            try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8);
                CSVPrinter csv = new CSVPrinter(out, CSVFormat.DEFAULT)) {
                boolean header = false;
                for (JsonNode result : rsp.path("resultSet")) {
                    for (JsonNode row : result.path("rows")) {
                        if (!header) {
                            csv.print("res_ins_id");
                            csv.print("time_id");
                            row.path("inventory").fieldNames().forEachRemaining(name -> print(csv, name));
                            row.path("data").fieldNames().forEachRemaining(name -> print(csv, name));
                            csv.println();
                            header = true;
                        }
                        csv.print(row.path("resId").asText());
                        csv.print(result.path("time").asLong());
                        row.path("inventory").elements().forEachRemaining(v -> print(csv, v.isNull() ? "" : v.asText()));
                        row.path("data").elements().forEachRemaining(v -> print(csv, v.isNull() ? "" : v.asText()));
                        csv.println();
                    }
                }
            }
        } catch (IOException | IllegalStateException e) {
            throw new ServiceException("cannot write " + file + ": " + e.getMessage(), 500);
        }
        return file.toString();
    }

    private static void print(CSVPrinter csv, String value) {
        try {
            csv.print(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonNode history(JsonNode req) throws ServiceException {
        if (!req.path("indicators").elements().hasNext()) {
            throw new ServiceException("the history query names no indicators", 400);
        }
        return run(req, PerfQuery.Mode.PLAIN);
    }

    private static JsonNode run(JsonNode req, PerfQuery.Mode mode) throws ServiceException {
        PerfQuery query = PerfQuery.of(req, mode);
        if (query != null) {
            return query.run();
        }
        ObjectNode empty = JsonNodeFactory.instance.objectNode();
        empty.put("total", 0);
        empty.putNull("endItr");
        empty.putArray("resultSet");
        return empty;
    }

    static JsonNode read(String json) throws ServiceException {
        JsonNode req = StubData.body(json);
        if (req == null || !req.isObject()) {
            throw new ServiceException("no request", 400);
        }
        return req;
    }
}
