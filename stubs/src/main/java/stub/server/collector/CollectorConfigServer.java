/*
 * Stand-in for the configuration of two collector services: the application collector
 * (GET /rest/applicationcollectorservice/v1/config) and the video experience analysis
 * (GET /rest/videoexpanalyseservice/v1/config), answering from stubs/data/collector_config.csv the
 * service's entries [{"attrName", "attrValue"}]: the one named "key", those named in "keyList"
 * (comma-separated), or all when neither is given.
 */
package stub.server.collector;

import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.QueryParam;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

import stub.server.StubData;

@Component
@Path("/")
public class CollectorConfigServer {
    @GET
    @Path("/applicationcollectorservice/v1/config")
    public Object applicationConfig(@QueryParam("key") String key, @QueryParam("keyList") String keyList) {
        return config("applicationcollectorservice", key, keyList);
    }

    @GET
    @Path("/videoexpanalyseservice/v1/config")
    public Object videoConfig(@QueryParam("key") String key, @QueryParam("keyList") String keyList) {
        return config("videoexpanalyseservice", key, keyList);
    }

    private static List<Map<String, String>> config(String service, String key, String keyList) {
        List<String> names = new ArrayList<>();
        if (key != null && !key.isEmpty()) {
            names.add(key);
        }
        if (keyList != null && !keyList.isEmpty()) {
            for (String name : keyList.split(",")) {
                names.add(name.trim());
            }
        }
        List<Map<String, String>> entries = new ArrayList<>();
        for (Map<String, String> row : StubData.csv("collector_config.csv")) {
            if (service.equals(row.get("service")) && (names.isEmpty() || names.contains(row.get("attr_name")))) {
                Map<String, String> entry = new LinkedHashMap<>();
                entry.put("attrName", row.get("attr_name"));
                entry.put("attrValue", row.get("attr_value"));
                entries.add(entry);
            }
        }
        return entries;
    }
}
